package com.assaabloy.mobilekeys.api.ble

import java.util.UUID

class ScanConfiguration(
    private val lockServiceCodeUuids: List<UUID>,
    val rootOpeningTrigger: OpeningTriggerMediator,
    val readerConnectionParams: ReaderConnectionParams = ReaderConnectionParams(),
    val readerScanningParams: ReaderScanningParams = ReaderScanningParams(),
    private val connectingToReaderStopsScanning: Boolean = true
) {
    fun lockServiceCodeUuids() = lockServiceCodeUuids

    fun connectingToReaderStopsScanning() = connectingToReaderStopsScanning
}

data class ReaderConnectionParams(val sessionTimeoutMillis: Long = 5_000)

data class ReaderScanningParams(val signalFilterCreator: SignalFilterCreator = SignalFilterCreator.DEFAULT)

/** Makes the signal filter that the tracker applies to each reader's raw signal strengths. */
fun interface SignalFilterCreator {
    fun create(): (Int) -> Int

    companion object {
        /** Each value is the mean of the new signal and the previous filtered one. */
        val DEFAULT = SignalFilterCreator {
            var filtered: Int? = null
            { rssi -> (filtered?.let { (it + rssi) / 2 } ?: rssi).also { filtered = it } }
        }
    }
}
