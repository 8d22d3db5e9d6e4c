/*
 * The scanner as the trigger and the app see it, plus callbacks for a reader connection opening,
 * closing or failing. The reader or opening type may be null on failure.
 */
package com.assaabloy.mobilekeys.api.ble

interface BleScanner {
    fun getReaderConnectionListener(): ReaderConnectionListener
    fun getScanConfiguration(): ScanConfiguration
    fun listReaders(): List<Reader>
    fun open(reader: Reader, openingType: OpeningType)
    fun openNetwork(reader: Reader, openingType: OpeningType, fallBackToBle: Boolean)
}

interface ReaderConnectionListener {
    fun onReaderConnectionOpened(reader: Reader?, openingType: OpeningType)
    fun onReaderConnectionClosed(reader: Reader?, result: OpeningResult)
    fun onReaderConnectionFailed(reader: Reader?, openingType: OpeningType?, status: OpeningStatus)
}
