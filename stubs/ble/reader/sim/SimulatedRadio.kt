// Stand-in for the phone's Bluetooth radio and the door readers around it (a device, not rebuilt):
// the caller sets up the simulated readers, runs scan windows and switches Bluetooth off and on; the
// radio's scanners, links and reader sessions follow those readers. Every callback is posted on the
// TaskRunner given to them, never made from inside the call that started it.
package ble.reader.sim

import android.content.Context
import ble.reader.ConnectionFactory
import ble.reader.ConnectionListener
import ble.reader.ConnectionSettings
import ble.reader.ReaderConnection
import ble.reader.ReaderDevice
import ble.reader.ReaderScanResult
import ble.reader.ReaderScanner
import ble.reader.ReaderSession
import ble.reader.ReaderSessionFactory
import ble.reader.ScanListener
import ble.reader.ScannerFactory
import ble.reader.SessionListener
import ble.reader.SessionObserver
import ble.reader.TaskRunner
import ble.reader.TimeoutType
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionParams
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.ble.SessionState
import java.util.UUID

/** A simulated door reader: what it advertises, how strong its signal is and how it answers a session. */
class SimulatedReader(
    val address: String,
    var rssi: Int,
    val serviceUuid: UUID,
    val enhancedTap: Boolean = false,
    val networkAddress: String? = null,
    var answer: Answer = Answer.EOT,
    var status: OpeningStatus = OpeningStatus.SUCCESS,
    var payload: ByteArray = byteArrayOf(),
    var networkAccepts: Boolean = true
) {
    /**
     * EOT: an EOT with [status] and [payload]; the others fail the link (reporting the reader, or no
     * device), stay silent or drop the link.
     */
    enum class Answer { EOT, LINK_FAILS, LINK_FAILS_WITHOUT_DEVICE, SILENT, DROPS }

    fun scanResult() = ReaderScanResult(address, rssi, enhancedTap, networkAddress)
}

class SimulatedRadio : ScannerFactory, ConnectionFactory, ReaderSessionFactory {
    val readers = mutableListOf<SimulatedReader>()
    private val scanners = mutableListOf<Scanner>()
    private var bluetoothOn = true

    fun reader(address: String) = readers.firstOrNull { it.address == address }

    /** One scan window of every scanner. */
    fun scanWindow() = scanners.forEach { it.scanWindow() }

    fun setBluetooth(on: Boolean) {
        bluetoothOn = on
        scanners.forEach { it.bluetoothChanged(on) }
    }

    override fun createScanner(context: Context, runner: TaskRunner, listener: ScanListener, config: ScanConfiguration): ReaderScanner =
        Scanner(runner, listener, config).also { scanners += it }

    override fun createConnection(
        context: Context,
        runner: TaskRunner,
        lockServiceCodeUuids: List<UUID>,
        listener: ConnectionListener,
        params: ReaderConnectionParams,
        settings: ConnectionSettings
    ): ReaderConnection = Link(runner, lockServiceCodeUuids, listener, settings)

    override fun createSession(params: ReaderConnectionParams, listener: SessionListener, runner: TaskRunner, observer: SessionObserver): ReaderSession =
        Session(params, listener, runner)

    inner class Scanner(private val runner: TaskRunner, private val listener: ScanListener, private val config: ScanConfiguration) : ReaderScanner {
        private var scanning = false
        private var released = false

        override fun initialize() {
            scanning = true
        }

        override fun isScanning() = scanning

        override fun pause() {
            scanning = false
        }

        override fun resume() {
            scanning = !released
        }

        override fun refresh() = scanWindow()

        override fun stop() = pause()

        override fun release() {
            released = true
            scanning = false
        }

        // The simulated radio has one scan mode: nothing changes with the readers in range.
        override fun readersInRange() {}

        override fun noReadersInRange() {}

        fun scanWindow() = runner.post {
            if (scanning && bluetoothOn) {
                listener.startScan()
                readers.filter { it.serviceUuid in config.lockServiceCodeUuids() }.forEach { listener.onScanResult(it.scanResult()) }
                listener.stopScan()
            }
        }

        fun bluetoothChanged(on: Boolean) = runner.post { if (on) listener.onBluetoothEnabled() else listener.onBluetoothDisabled() }
    }

    inner class Link(
        private val runner: TaskRunner,
        private val serviceUuids: List<UUID>,
        private val listener: ConnectionListener,
        private val settings: ConnectionSettings
    ) : ReaderConnection {
        private var device: Reader? = null
        private var session: ReaderSession? = null

        override fun connect(reader: Reader, session: ReaderSession): Boolean {
            val simulated = reader(reader.address)
            if (device != null || simulated == null || simulated.serviceUuid !in serviceUuids) {
                return false
            }
            device = reader
            this.session = session
            runner.post {
                when (simulated.answer) {
                    SimulatedReader.Answer.LINK_FAILS, SimulatedReader.Answer.LINK_FAILS_WITHOUT_DEVICE -> {
                        device = null
                        listener.onConnectionFailed(reader.takeIf { simulated.answer == SimulatedReader.Answer.LINK_FAILS }, SessionState.CONNECTING)
                    }
                    SimulatedReader.Answer.DROPS -> {
                        listener.onConnected(reader, settings.targetSpeed)
                        drop(SessionState.CONNECTED)
                    }
                    else -> if (listener.onConnected(reader, settings.targetSpeed)) session.start(reader)
                }
            }
            return true
        }

        override fun isConnected() = device != null

        override fun connectedDevice() = device

        override fun endSession() = disconnect()

        override fun disconnect() = drop(SessionState.CLOSED)

        private fun drop(state: SessionState) {
            val dropped = device ?: return
            device = null
            session?.close()
            session = null
            runner.post { listener.onDisconnected(dropped, state) }
        }
    }

    inner class Session(private val params: ReaderConnectionParams, private val listener: SessionListener, private val runner: TaskRunner) : ReaderSession {
        override fun start(device: ReaderDevice) = runner.post {
            listener.onSessionStateChanged(SessionState.CONNECTED)
            listener.onSendingFragment(device.address.toByteArray())
            val simulated = reader(device.address)
            if (simulated == null || simulated.answer == SimulatedReader.Answer.SILENT) {
                listener.onSessionTimeout(TimeoutType.SESSION, params.sessionTimeoutMillis)
                return@post
            }
            val eot = byteArrayOf(simulated.status.ordinal.toByte()) + simulated.payload
            listener.onFragmentReceived(eot)
            listener.onEotReceived(eot)
        }

        override fun close() = runner.post { listener.onSessionStateChanged(SessionState.CLOSED) }
    }
}
