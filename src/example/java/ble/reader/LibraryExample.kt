/*
 * Runs the library end to end as an app would. Robolectric supplies the application context and
 * main looper, and a simulated radio supplies four readers that share one service UUID. A
 * simulated network reader is handed to the shared API instance before scanning starts. The
 * controller is given a TaskExecutor on the main looper, so each call on it is followed by idling
 * that looper to run what was posted. Dispatcher events and range callbacks are printed as they
 * arrive, and the statistics records are printed at the end.
 */
package ble.reader

import android.os.Looper
import ble.reader.sim.SimulatedNetworkReader
import ble.reader.sim.SimulatedRadio
import ble.reader.sim.SimulatedReader
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerMediator
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/** Plays the app's part, with Robolectric as its Android host and the simulated radio as its phone. */
@RunWith(RobolectricTestRunner::class)
class LibraryExample {
    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        val looper = shadowOf(Looper.getMainLooper())
        val service = UUID.randomUUID()
        val radio = SimulatedRadio()
        // At -45 the front door meets the -50 proximity threshold given at start. The office at
        // -75, the garage at -80 and the server room at -70 all fall below it.
        radio.readers += SimulatedReader("front-door", -45, service, payload = "welcome".toByteArray())
        radio.readers += SimulatedReader("office", -75, service, enhancedTap = true)
        radio.readers += SimulatedReader("garage", -80, service, networkAddress = "garage.local")
        radio.readers += SimulatedReader("server-room", -70, service, status = OpeningStatus.BUSY)
        val networkReader = SimulatedNetworkReader(radio)
        // Set before any network open, since networkReader is lateinit and reading it earlier
        // throws.
        MobileKeysApi.getInstance().readerConnectionController.networkReader = networkReader

        val app = object : ReaderRangeListener {
            override fun onReadersInRange() = println("app: readers in range")
            override fun onNoReadersInRange() = println("app: no readers in range")
            override fun onBluetoothDisabled() = println("app: Bluetooth off")
            override fun onBluetoothEnabled() = println("app: Bluetooth on")
        }
        val scanner = BleScannerController(TaskExecutor(Looper.getMainLooper()), app, radio, radio, radio, object : SessionObserver {}, ScannerService.TrackerHolder())
        // Closed events are unpacked to show status and payload as text; other events print their
        // own toString.
        EventDispatcher.from(context).subscribe { event ->
            println("event: " + if (event is ConnectionEvents.Closed) "closed ${event.reader}: ${event.result.status} '${String(event.result.payload)}'" else event)
        }

        println("-- scanning; the front door is near enough to open by itself")
        // The decision is left at its default, BLUETOOTH.
        scanner.startScanning(context, ScanConfiguration(listOf(service), OpeningTriggerMediator(OpeningType.PROXIMITY, -50)))
        looper.idle()
        // The idles around the window let the start, and then the handling of the window's
        // results, run.
        radio.scanWindow()
        looper.idle()
        // Keyed by address so each reader can be fetched by name; getValue throws if a reader was
        // not listed.
        val readers = scanner.listReaders().associateBy { it.address }
        println("-- the app opens the office, the garage over the network, then the server room")
        scanner.open(readers.getValue("office"), OpeningType.MANUAL)
        looper.idle()
        // true asks for a Bluetooth opening if the network open is refused.
        scanner.openNetwork(readers.getValue("garage"), OpeningType.MANUAL, true)
        looper.idle()
        networkReader.requests.forEach { println("network reader opened: $it") }
        // The server room answers BUSY, so this opening should end in a failure event.
        scanner.open(readers.getValue("server-room"), OpeningType.MANUAL)
        looper.idle()
        radio.setBluetooth(false)
        // Bluetooth is toggled off and on before a single idle.
        radio.setBluetooth(true)
        looper.idle()
        scanner.session.statistics.records().forEach { println("statistics: $it") }
        println("-- stopping")
        // The callback prints once stopping completes; the idle below lets it run.
        scanner.stopScanning { println("app: scanning stopped") }
        looper.idle()
    }
}
