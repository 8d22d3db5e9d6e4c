package com.assaabloy.mobilekeys.api.ble

import ble.reader.ReaderDevice

/** A door reader seen by the scanner; [signalStrength] is its filtered signal. */
class Reader(
    override val address: String,
    val isEnhancedTapSupported: Boolean,
    private val networkAddress: String?
) : ReaderDevice {
    val isNetworkSupported: Boolean
        get() = networkAddress != null

    var signalStrength: Int = 0
        internal set

    fun networkAddress() = networkAddress

    override fun toString() = address
}
