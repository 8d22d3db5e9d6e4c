package ble.reader

import com.assaabloy.mobilekeys.api.ble.SessionState

/** What the scanner reports, Bluetooth going off and on among it. */
interface ScanListener {
    fun startScan()
    fun stopScan()
    fun onScanResult(scanResult: ReaderScanResult)
    fun onScanFailed(code: Int)
    fun onScanInterrupted()
    fun onBluetoothDisabled()
    fun onBluetoothEnabled()
}

interface ReaderRangeListener {
    fun onReadersInRange()
    fun onNoReadersInRange()
    fun onBluetoothDisabled()
    fun onBluetoothEnabled()
}

interface ReaderVisibilityListener {
    fun onReaderAppeared(reader: ReaderDevice)
    fun onReaderUpdated(reader: ReaderDevice)
    fun onReaderDisappeared(reader: ReaderDevice)
}

/** What a [ReaderConnection] reports of its link. */
interface ConnectionListener {
    fun onConnected(device: ReaderDevice, targetSpeed: Int): Boolean
    fun onConnectionFailed(device: ReaderDevice?, sessionState: SessionState)
    fun onDisconnected(device: ReaderDevice?, sessionState: SessionState)
}

/** What a [ReaderSession] reports of its exchange with the reader. */
interface SessionListener {
    fun onSessionStateChanged(state: SessionState)
    fun onSendingFragment(fragment: ByteArray)
    fun onFragmentReceived(fragment: ByteArray)
    fun onEotReceived(message: ByteArray)
    fun onSessionTimeout(type: TimeoutType, timeoutMillis: Long)
}

/** The app's observer of reader sessions, handed on to each session. */
interface SessionObserver
