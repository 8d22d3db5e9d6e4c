package ble.reader

import com.assaabloy.mobilekeys.api.ble.OpeningStatus

/** A reader's end of transmission: the opening status's ordinal in the first byte, the payload after it. */
class EotMessage(private val bytes: ByteArray) {
    fun openingStatus() = OpeningStatus.values()[bytes[0].toInt()]

    fun payload() = bytes.copyOfRange(1, bytes.size)
}
