/*
 * Accumulates one session's log lines, byte counts and final status as the session runs. Its
 * action supplies the reader address and opening type that the statistics read.
 */
package com.assaabloy.mobilekeys.api.ble

import ble.reader.EotMessage
import ble.reader.TimeoutType

/** The record of one reader session, handed to the statistics when the session ends. */
class BleSessionReport(val action: OpeningTriggerAction) {
    val events = mutableListOf<String>()
    var openingStatus: OpeningStatus? = null
        private set
    var bytesSent = 0
        private set
    var bytesReceived = 0
        private set

    fun logEvent(event: String) {
        events += event
    }

    fun onConnect(targetSpeed: Int) = logEvent("connected at speed $targetSpeed")

    fun onDisconnect(state: SessionState) = logEvent("disconnected in $state")

    fun onTimeout(type: TimeoutType) = logEvent("timed out: $type")

    fun onEotReceived(eot: EotMessage) {
        // Reads the status from the end message's first byte; a later onClose(status) overrides
        // it.
        openingStatus = eot.openingStatus()
    }

    fun fragmentReceived(bytes: ByteArray) {
        bytesReceived += bytes.size
    }

    fun sendingFragment(bytes: ByteArray) {
        bytesSent += bytes.size
    }

    fun onClose() = logEvent("closed")

    /**
     * The status is set before closed is logged, so it replaces any status taken from an end
     * message.
     */
    fun onClose(status: OpeningStatus) {
        openingStatus = status
        onClose()
    }
}
