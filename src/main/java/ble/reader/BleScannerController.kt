/*
 * Runs a Bluetooth reader scan loop and turns what it finds into reader openings. startScanning
 * builds a ScanSession on the executor. Each scan result then goes through the reader tracker and
 * the opening-trigger mediator, which decide whether to open the reader over the network, connect
 * over Bluetooth, or do nothing. A shared connection lock allows one reader session at a time.
 * Every way a session can end (timeout, failure, disconnect) leads to scheduleRestart, which
 * releases the lock and then either resumes scanning or finishes a stop that was held back while
 * the lock was taken. Methods that read session need startScanning's posted task to have run
 * first.
 */
package ble.reader

import android.content.Context
import android.content.IntentFilter
import android.net.Uri
import android.os.SystemClock
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.R
import com.assaabloy.mobilekeys.api.ble.BleScanner
import com.assaabloy.mobilekeys.api.ble.BleSessionReport
import com.assaabloy.mobilekeys.api.ble.NetworkTriggerHelper
import com.assaabloy.mobilekeys.api.ble.OpeningResult
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerMediator
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener
import com.assaabloy.mobilekeys.api.ble.ReaderVisibilityEvent
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.ble.ScanStateEvent
import com.assaabloy.mobilekeys.api.ble.SessionState
import com.assaabloy.mobilekeys.api.ble.SignalFilterCreator
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Implements the public scanner API and the internal listener interfaces at once. It passes itself
 * to the tracker, trigger, connection and reader sessions as their listener, so their callbacks
 * all come back to this class.
 */
class BleScannerController(
    private val executor: TaskExecutor,
    private val callbacks: ReaderRangeListener,
    private val scanFactory: ScannerFactory,
    private val connectionFactory: ConnectionFactory,
    private val sessionFactory: ReaderSessionFactory,
    private val sessionObserver: SessionObserver,
    private val trackerHolder: ScannerService.TrackerHolder
) :
    BleScanner,
    ReaderConnectionListener,
    ScanListener,
    ReaderRangeListener,
    ReaderVisibilityListener,
    ConnectionListener,
    SessionListener {

    private val log: Logger = LoggerFactory.getLogger(BleScannerController::class.java)
    /**
     * Set only when resetSession resumes scanning, and stays 0 until then. Passed with each
     * session report to the statistics.
     */
    private var lastScanTime: Long = 0
    /**
     * Set only after a successful connect in connectToReader and never cleared. Timeout, failure
     * and EOT handlers read it to learn the reader and opening type, so they report against the
     * last connected action.
     */
    private var currentAction: OpeningTriggerAction? = null
    /**
     * Assigned inside startScanning's posted task; reading it before that task runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var session: ScanSession
    /**
     * A stop requested while the lock is held is recorded in this callback and stopDeferred.
     * scheduleRestart later sees the flag and calls stopScanning again.
     */
    private var pendingCallback: (() -> Unit)? = null
    private var stopDeferred = false
    /**
     * A new report is made for each connection attempt in connectToReader. The handlers that write
     * to it assume such an attempt has already happened.
     */
    private lateinit var sessionReport: BleSessionReport

    val mobileKeys: MobileKeys
        get() = MobileKeysApi.getInstance().mobileKeys

    /**
     * The cast throws ClassCastException if the mobile keys instance does not implement
     * StatisticsProvider; connectionLock relies on the same kind of cast.
     */
    val mobileKeysSettings: StatisticsConfig
        get() = (mobileKeys as StatisticsProvider).statisticsConfig()

    /**
     * True if at least one tracked reader supports it; false when no readers are tracked.
     */
    val isEnhancedTapSupported: Boolean
        get() = session.readerTracker.readers().any { it.isEnhancedTapSupported }

    private val connectionLock: ConnectionLock
        get() = (mobileKeys as ConnectionLockProvider).connectionLock()

    fun isScanEnabled(): Boolean = session.scanner.isScanning()

    override fun onScanFailed(code: Int) {
    }

    /**
     * CLOSED finishes the report. Any other state is logged with its enum name turned to a leading
     * capital and lower-case rest, so CONNECTED becomes Connected before the replace runs.
     */
    override fun onSessionStateChanged(state: SessionState) {
        if (state == SessionState.CLOSED) {
            sessionReport.onClose()
        } else {
            sessionReport.logEvent(String.format(StringDecoder.decode("", '\u00e3', '\u0002'), state.name.substring(0, 1).toUpperCase() + state.name.toLowerCase().substring(1).replace(StringDecoder.decode("", 'g', '\u0003'), StringDecoder.decodeKeyed("", '\u00f9', '\u0005', '\u0000'))))
        }
    }

    fun startScanning(context: Context, scanParam: ScanConfiguration) {
        // All setup runs on the executor thread in this order: connection, root trigger (created
        // with this as its listener), tracker, statistics, then the scanner, initialized before it
        // is stored. Only after that are the parts bundled into the session and the tracker
        // published.
        this.executor.post(Runnable {
            val sessionSettings = SessionSettings()
            val connection = connectionFactory.createConnection(context, executor, scanParam.lockServiceCodeUuids(), this@BleScannerController, scanParam.readerConnectionParams, sessionSettings.connectionSettings())
            scanParam.rootOpeningTrigger.create(this@BleScannerController)
            val readerTracker = this@BleScannerController.createReaderTracker(scanParam, executor, scanParam.readerScanningParams.signalFilterCreator)
            val statistics = SessionStatistics(mobileKeysSettings)
            val scanner = scanFactory.createScanner(context, executor, this@BleScannerController, scanParam).apply { initialize() }
            this@BleScannerController.session = ScanSession(sessionSettings, context, readerTracker, scanParam.rootOpeningTrigger, statistics, scanParam, scanner, connection)
            IntentFilter(StringDecoder.decode("", 'a', '\u0003')).addAction(StringDecoder.decode("", '\u001d', '\u0002'))
            trackerHolder.setTracker(this@BleScannerController.session.readerTracker)
        })
    }

    /**
     * Ends and drops the link, dispatches TIMED_OUT for the current action, then releases the lock
     * through scheduleRestart.
     */
    override fun onSessionTimeout(type: TimeoutType, timeoutMillis: Long) {
        sessionReport.onTimeout(type)
        session.connection.endSession()
        session.connection.disconnect()
        onReaderConnectionFailed(currentAction?.reader(), currentAction?.openingType(), OpeningStatus.TIMED_OUT)
        scheduleRestart()
    }

    fun stopScanning(onStopped: (() -> Unit)? = null) {
        this.executor.post(Runnable {
            // While a reader session holds the lock, the stop is deferred until that session ends
            if (connectionLock.isHeldBy(this@BleScannerController)) {
                stopDeferred = true
                pendingCallback = onStopped
                return@Runnable
            }
            // Tear-down order: the scanner stops and cleanedUp is set, so scan results arriving
            // late are dropped in onScanResult before the mediator is destroyed and the connection
            // closed.
            session.scanner.stop()
            session.cleanedUp = true
            session.mediator.destroy()
            session.scanner.release()
            session.connection.disconnect()
            session.readerTracker.clear()
            trackerHolder.setTracker(null)
            // A stored callback from a deferred stop wins over onStopped. The rerun from
            // scheduleRestart passes no callback, so the caller's original one is still invoked.
            val callback = pendingCallback
            pendingCallback = null
            stopDeferred = false
            (callback ?: onStopped)?.invoke()
        })
    }

    fun resetSession() {
        executor.post(Runnable {
            // Resumes only when the scanner is not already scanning, and records that moment as
            // the scan start used in statistics.
            if (!isScanEnabled()) {
                lastScanTime = SystemClock.elapsedRealtime()
                session.scanner.resume()
            }
        })
    }

    fun refreshScan() {
        this.executor.post(Runnable {
            // Refreshes the scan only while no reader link is open.
            if (!session.connection.isConnected()) {
                session.scanner.refresh()
            }
        })
    }

    override fun onBluetoothDisabled() {
        callbacks.onBluetoothDisabled()
    }

    override fun onBluetoothEnabled() {
        callbacks.onBluetoothEnabled()
    }

    /**
     * Scanner start and stop are passed to the tracker and mediator and dispatched as scan-state
     * events.
     */
    override fun stopScan() {
        session.readerTracker.scanStopped()
        session.mediator.stop()
        EventDispatcher.from(session.context).dispatch(ScanStateEvent.scanningStopped())
    }

    override fun startScan() {
        session.readerTracker.scanStarted()
        session.mediator.start()
        EventDispatcher.from(session.context).dispatch(ScanStateEvent.scanningStarted())
    }

    /**
     * Handles each scan result from the scanner.
     */
    override fun onScanResult(scanResult: ReaderScanResult) {
        if (session.cleanedUp) {
            return
        }
        val connected = session.connection.isConnected()
        // The tracker is updated even while connected, so reader visibility stays current. Trigger
        // decisions are skipped until the link closes.
        val reader = session.readerTracker.update(scanResult)
        if (connected) {
            return
        }
        val triggerResult = session.mediator.onScanReceivedInternal(session.context, reader)
        val decision = triggerResult.decision()
        val action = triggerResult.action()
        // Both network decisions open over the network; the BLE fallback flag is true only for
        // NETWORK_WITH_BLE_FALLBACK. Decisions other than these and BLUETOOTH are ignored.
        if (ValueChecks.isAnyOf(decision, arrayOf(TriggerDecision.NETWORK_ONLY, TriggerDecision.NETWORK_WITH_BLE_FALLBACK))) {
            openNetwork(reader, action.openingType(), decision == TriggerDecision.NETWORK_WITH_BLE_FALLBACK)
            return
        }
        if (decision == TriggerDecision.BLUETOOTH) {
            if (!isConnectedTo(reader)) {
                connectToReader(action)
                return
            }
            // Already linked: the mediator is told this attempt finished as BUSY, and no second
            // connection is tried.
            session.mediator.sessionFinished(action.readerAddress, OpeningStatus.BUSY, action.openingType())
        }
    }

    /**
     * Always accepts the connection after recording the target speed.
     */
    override fun onConnected(device: ReaderDevice, targetSpeed: Int): Boolean {
        sessionReport.onConnect(targetSpeed)
        return true
    }

    /**
     * Handles a failed connection attempt or link.
     */
    override fun onConnectionFailed(device: ReaderDevice?, sessionState: SessionState) {
        val address = DeviceAddresses.addressOf(device)
        StringBuilder(StringDecoder.decodeKeyed("", 'X', '\u009e', '\u0001')).append(address)
            .append(StringDecoder.decodeKeyed("", '\u00c3', 'z', '\u0003')).append(sessionState.name)
        // A failed link is reported four ways with BLUETOOTH_COMMUNICATION_FAILED: an event, the
        // report, statistics and the mediator. Then scheduleRestart frees the lock.
        onReaderConnectionFailed(device as Reader?, currentAction?.openingType(), OpeningStatus.BLUETOOTH_COMMUNICATION_FAILED)
        sessionReport.onDisconnect(sessionState)
        sessionReport.onClose(OpeningStatus.BLUETOOTH_COMMUNICATION_FAILED)
        this@BleScannerController.session.statistics.reportSession(sessionReport, lastScanTime)
        this@BleScannerController.session.mediator.sessionFinished(address, OpeningStatus.BLUETOOTH_COMMUNICATION_FAILED, currentAction?.openingType())
        scheduleRestart()
    }

    /**
     * Only records the state and restarts. Outcome events come from the EOT, failure and timeout
     * paths.
     */
    override fun onDisconnected(device: ReaderDevice?, sessionState: SessionState) {
        val address = DeviceAddresses.addressOf(device)
        StringBuilder(StringDecoder.decode("", 's', '\u0001')).append(address)
            .append(StringDecoder.decodeKeyed("", '\u00fe', '\u0097', '\u0001'))
            .append(sessionState.name)
        sessionReport.onDisconnect(sessionState)
        scheduleRestart()
    }

    /**
     * Handles the end-of-transmission message that closes a reader session.
     */
    override fun onEotReceived(message: ByteArray) {
        val eot = EotMessage(message)
        sessionReport.onEotReceived(eot)
        session.connection.endSession()
        session.statistics.reportSession(sessionReport, lastScanTime)
        // The mediator receives the status the report derived from the EOT. The outward event uses
        // the EOT's own status: SUCCESS dispatches a closed event with the payload, and any other
        // status dispatches a failed event.
        session.mediator.sessionFinished(currentAction?.readerAddress, sessionReport.openingStatus, currentAction?.openingType())
        if (eot.openingStatus() == OpeningStatus.SUCCESS) {
            this@BleScannerController.onReaderConnectionClosed(currentAction?.reader(), OpeningResult(eot.openingStatus(), eot.payload(), currentAction?.openingType()))
        } else {
            this@BleScannerController.onReaderConnectionFailed(currentAction?.reader(), currentAction?.openingType(), eot.openingStatus())
        }
    }

    override fun onFragmentReceived(fragment: ByteArray) {
        sessionReport.fragmentReceived(fragment)
    }

    override fun onSendingFragment(fragment: ByteArray) {
        sessionReport.sendingFragment(fragment)
    }

    // Releases the connection lock, then either runs a deferred stop or resumes scanning
    private fun scheduleRestart() {
        // The lock is released first so that the rerun of stopScanning finds it free in its
        // isHeldBy check; otherwise the stop would defer itself again.
        this.connectionLock.release(this@BleScannerController)
        if (stopDeferred) {
            stopScanning()
            return
        }
        resetSession()
    }

    override fun onScanInterrupted() {
    }

    override fun getReaderConnectionListener(): BleScannerController {
        return this
    }

    override fun getScanConfiguration(): ScanConfiguration {
        return session.scanParams
    }

    override fun listReaders(): List<Reader> {
        return session.readerTracker.readers()
    }

    override fun open(reader: Reader, openingType: OpeningType) {
        // The availability check runs on the calling thread before posting; connectToReader checks
        // again on the executor.
        if (isReaderAvailable(reader)) {
            executor.post(Runnable {
                connectToReader(OpeningTriggerAction.openReader(reader, openingType))
            })
        }
    }

    override fun openNetwork(reader: Reader, openingType: OpeningType, fallBackToBle: Boolean) {
        executor.post(Runnable {
            // The network attempt runs on the executor. Only when it returns false and fallback
            // was requested does open post a second, Bluetooth, task.
            if (tryOpenNetwork(reader).not() && fallBackToBle) {
                open(reader, openingType)
            }
        })
    }

    private fun tryOpenNetwork(reader: Reader): Boolean {
        // Returns false without trying when the reader lacks network support or no network is
        // available. Otherwise it builds a URI from the scheme resource and the reader's network
        // address, then opens it synchronously, blocking the executor until it returns.
        if (reader.isNetworkSupported && NetworkTriggerHelper.isNetworkAvailable(session.context)) {
            val readerConnectionController = MobileKeysApi.getInstance().readerConnectionController
            val networkReaderController = readerConnectionController.networkReaderController()
            return networkReaderController.openNetworkReaderSynchronous(Uri.parse(session.context.getString(R.string.networkreaderscheme) + StringDecoder.decodeKeyed("", '\u00a1', 'o', '\u0000') + reader.networkAddress()))
        }

        return false
    }

    private fun isReaderAvailable(reader: Reader): Boolean {
        return !isConnectedTo(reader)
    }

    private fun isConnectedTo(reader: Reader): Boolean {
        // True whenever the connected device is a Reader and the connection is up; the reader
        // argument is not compared.
        if (session.connection.connectedDevice() is Reader) {
            return session.connection.isConnected()
        } else {
            return false
        }
    }

    private fun connectToReader(openingTriggerAction: OpeningTriggerAction) {
        StringBuilder(StringDecoder.decode("", '\u00d9', '\u0002')).append(openingTriggerAction.action())
            .append(StringDecoder.decode("", 'g', '\u0002'))
            .append(openingTriggerAction.openingType())
        // The lock is taken before anything else. Failing to take it dispatches BUSY and changes
        // no state.
        if (!connectionLock.tryAcquire(this)) {
            onReaderConnectionFailed(openingTriggerAction.reader(), openingTriggerAction.openingType(), OpeningStatus.BUSY)
            return
        }
        val reader = openingTriggerAction.reader()

        if (isReaderAvailable(openingTriggerAction.reader())) {
            if (session.scanParams.connectingToReaderStopsScanning()) {
                // Scanning pauses only if the configuration asks for it; a failed connect resumes
                // it through resetSession.
                session.scanner.pause()
            }
            sessionReport = BleSessionReport(openingTriggerAction)
            val readerSession = sessionFactory.createSession(getScanConfiguration().readerConnectionParams, this, executor, sessionObserver)
            // On success the method returns still holding the lock; scheduleRestart frees it when
            // the session ends. If connect returns false, or the reader is not available, the lock
            // is released here.
            if (session.connection.connect(reader, readerSession)) {
                currentAction = openingTriggerAction
                session.statistics.markConnectionOpened()
                onReaderConnectionOpened(reader, openingTriggerAction.openingType())
                return
            }
            resetSession()
        }
        connectionLock.release(this)
    }

    override fun onReaderAppeared(reader: ReaderDevice) {
        // Casts to Reader, so a ReaderDevice of another type throws ClassCastException.
        postEvent(ReaderVisibilityEvent.readerAppeared(reader as Reader))
    }

    override fun onReaderUpdated(reader: ReaderDevice) {
        postEvent(ReaderVisibilityEvent.readerUpdated(reader as Reader))
    }

    override fun onReaderDisappeared(reader: ReaderDevice) {
        postEvent(ReaderVisibilityEvent.readerDisappeared(reader as Reader))
    }

    override fun onReaderConnectionOpened(reader: Reader?, openingType: OpeningType) {
        postEvent(ConnectionEvents.opened(reader, openingType))
    }

    override fun onReaderConnectionClosed(reader: Reader?, result: OpeningResult) {
        postEvent(ConnectionEvents.closed(reader, result))
    }

    override fun onReaderConnectionFailed(reader: Reader?, openingType: OpeningType?, status: OpeningStatus) {
        postEvent(ConnectionEvents.failed(reader, openingType, status))
    }

    /**
     * Every outward event is dispatched through the session's context, so this needs startScanning
     * to have completed.
     */
    private fun postEvent(event: Any) {
        EventDispatcher.from(this@BleScannerController.session.context).dispatch(event)
    }

    override fun onNoReadersInRange() {
        // Range changes go to the mediator, the scanner, and then the outer callbacks, in that
        // order.
        session.mediator.noReadersInRange()
        session.scanner.noReadersInRange()
        callbacks.onNoReadersInRange()
    }

    override fun onReadersInRange() {
        session.mediator.readersInRange()
        session.scanner.readersInRange()
        callbacks.onReadersInRange()
    }

    /**
     * Passes this controller for both listener arguments, so the tracker's callbacks come back
     * here.
     */
    fun createReaderTracker(scanParam: ScanConfiguration, runner: TaskRunner, signalFilterCreator: SignalFilterCreator): ReaderTracker {
        return ReaderTracker(scanParam, runner, this, this, signalFilterCreator)
    }

    companion object {
        private val TAG: String = StringDecoder.decodeKeyed("", 'h', '\u00be', '\u0002')
    }

    /**
     * Groups the parts built by one startScanning call. cleanedUp is the only mutable field and is
     * set by stopScanning.
     */
    data class ScanSession(val sessionSettings: SessionSettings, val context: Context, val readerTracker: ReaderTracker, val mediator: OpeningTriggerMediator, val statistics: SessionStatistics, val scanParams: ScanConfiguration, val scanner: ReaderScanner, val connection: ReaderConnection, var cleanedUp: Boolean = false)
}
