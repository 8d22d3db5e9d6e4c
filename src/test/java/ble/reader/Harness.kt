/*
 * Joins the library as an app does, on the simulated radio and Robolectric's main looper, and
 * records what reaches the app. Dispatcher events are kept as short strings in events, and
 * range-listener calls go into calls. Construction sets the network reader, subscribes and starts
 * scanning with a proximity trigger at the given threshold and decision, then idles. Each test
 * therefore begins with scanning started already in events. Tests then add readers, run scan
 * windows and idle the looper.
 */
package ble.reader

import android.content.Context
import android.os.Looper
import ble.reader.sim.SimulatedNetworkReader
import ble.reader.sim.SimulatedRadio
import ble.reader.sim.SimulatedReader
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerMediator
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.ReaderVisibilityEvent
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.ble.ScanStateEvent
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/** The library joined as an app joins it, on the simulated radio, recording what the app receives. */
class Harness(decision: TriggerDecision = TriggerDecision.BLUETOOTH, threshold: Int = -60) {
    val context: Context = RuntimeEnvironment.getApplication()
    val radio = SimulatedRadio()
    val networkReader = SimulatedNetworkReader(radio)
    val holder = ScannerService.TrackerHolder()
    val events = mutableListOf<String>()
    val calls = mutableListOf<String>()
    /**
     * The process-wide lock, shared with every other Harness, so a test that takes it must release
     * it.
     */
    val lock = (MobileKeysApi.getInstance().mobileKeys as ConnectionLockProvider).connectionLock()
    private val app = object : ReaderRangeListener {
        override fun onReadersInRange() { calls += "in range" }
        override fun onNoReadersInRange() { calls += "no readers in range" }
        override fun onBluetoothDisabled() { calls += "bluetooth off" }
        override fun onBluetoothEnabled() { calls += "bluetooth on" }
    }
    val controller = BleScannerController(TaskExecutor(Looper.getMainLooper()), app, radio, radio, radio, object : SessionObserver {}, holder)

    init {
        // The API instance is shared, so each new Harness replaces the previous network reader.
        MobileKeysApi.getInstance().readerConnectionController.networkReader = networkReader
        EventDispatcher.from(context).subscribe { events += describe(it) }
        controller.startScanning(context, ScanConfiguration(listOf(SERVICE), OpeningTriggerMediator(OpeningType.PROXIMITY, threshold, decision)))
        idle()
    }

    /**
     * The default of -80 is below the default -60 threshold, so such a reader is listed but never
     * opened by itself.
     */
    fun reader(address: String, rssi: Int = -80, networkAddress: String? = null) =
        SimulatedReader(address, rssi, SERVICE, networkAddress = networkAddress).also { radio.readers += it }

    /**
     * One scan window, then an idle so the results are handled before the test checks.
     */
    fun window() {
        radio.scanWindow()
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * first throws if the reader isn't listed, failing the test.
     */
    fun listed(address: String) = controller.listReaders().first { it.address == address }

    /**
     * Each record as address, type and status, leaving out the elapsed time.
     */
    fun records() = controller.session.statistics.records().map { "${it.readerAddress} ${it.openingType} ${it.status}" }

    /** Every session ends with the lock released and scanning resumed. */
    fun sessionEnded() = !lock.isHeldBy(controller) && controller.isScanEnabled()

    companion object {
        // A random UUID per run, used for both the simulated readers and the scan configuration.
        val SERVICE: UUID = UUID.randomUUID()

        // The format every assertion uses: a close with payload 7 from A reads closed A SUCCESS
        // [7].
        fun describe(event: Any) = when (event) {
            is ScanStateEvent -> if (event.scanning) "scanning started" else "scanning stopped"
            is ReaderVisibilityEvent -> "${event.visibility} ${event.reader}"
            is ConnectionEvents.Opened -> "opened ${event.reader} ${event.openingType}"
            is ConnectionEvents.Closed -> "closed ${event.reader} ${event.result.status} ${event.result.payload.toList()}"
            is ConnectionEvents.Failed -> "failed ${event.reader} ${event.openingType} ${event.status}"
            else -> event.toString()
        }
    }
}
