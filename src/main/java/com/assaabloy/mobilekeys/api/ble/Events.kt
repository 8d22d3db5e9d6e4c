/*
 * Event values the app receives through the dispatcher: a reader appearing, being updated or
 * disappearing, and scanning starting or stopping. The factories fix the enum value or flag, so
 * callers never pass it.
 */
package com.assaabloy.mobilekeys.api.ble

data class ReaderVisibilityEvent(val visibility: Visibility, val reader: Reader) {
    enum class Visibility { APPEARED, UPDATED, DISAPPEARED }

    companion object {
        @JvmStatic
        fun readerAppeared(reader: Reader) = ReaderVisibilityEvent(Visibility.APPEARED, reader)

        @JvmStatic
        fun readerUpdated(reader: Reader) = ReaderVisibilityEvent(Visibility.UPDATED, reader)

        @JvmStatic
        fun readerDisappeared(reader: Reader) = ReaderVisibilityEvent(Visibility.DISAPPEARED, reader)
    }
}

data class ScanStateEvent(val scanning: Boolean) {
    companion object {
        @JvmStatic
        fun scanningStarted() = ScanStateEvent(true)

        @JvmStatic
        fun scanningStopped() = ScanStateEvent(false)
    }
}
