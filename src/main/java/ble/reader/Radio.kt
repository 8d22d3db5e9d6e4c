package ble.reader

import android.content.Context
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionParams
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import java.util.UUID

// The library's side of the radio and the readers: implemented by the device layer.

fun interface ScannerFactory {
    fun createScanner(context: Context, runner: TaskRunner, listener: ScanListener, config: ScanConfiguration): ReaderScanner
}

interface ReaderScanner {
    fun initialize()
    fun isScanning(): Boolean
    fun pause()
    fun resume()
    fun refresh()
    fun stop()
    fun release()
    fun readersInRange()
    fun noReadersInRange()
}

fun interface ConnectionFactory {
    fun createConnection(
        context: Context,
        runner: TaskRunner,
        lockServiceCodeUuids: List<UUID>,
        listener: ConnectionListener,
        params: ReaderConnectionParams,
        settings: ConnectionSettings
    ): ReaderConnection
}

interface ReaderConnection {
    /** Starts connecting to [reader]; once linked, runs [session] over the link. */
    fun connect(reader: Reader, session: ReaderSession): Boolean
    fun isConnected(): Boolean
    fun connectedDevice(): ReaderDevice?
    fun endSession()
    fun disconnect()
}

fun interface ReaderSessionFactory {
    fun createSession(params: ReaderConnectionParams, listener: SessionListener, runner: TaskRunner, observer: SessionObserver): ReaderSession
}

/** One exchange with a reader, started and closed by the connection that carries it. */
interface ReaderSession {
    fun start(device: ReaderDevice)
    fun close()
}

class SessionSettings {
    fun connectionSettings() = ConnectionSettings()
}

data class ConnectionSettings(val targetSpeed: Int = 1)
