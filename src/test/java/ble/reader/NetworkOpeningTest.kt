/*
 * Checks how a reader with a network address gets opened. Cases cover the trigger with the
 * network-with-fallback decision, and the app's openNetwork with and without fallback, without an
 * active network and without network support. The helper starts each case from a reader whose
 * network open is refused at -80, below the trigger threshold. Any Bluetooth opening seen there
 * therefore comes from the open call itself.
 */
package ble.reader

import android.net.ConnectivityManager
import com.assaabloy.mobilekeys.api.ble.OpeningType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NetworkOpeningTest {
    @Test
    fun `the trigger opens a network reader over the network`() {
        val h = Harness(TriggerDecision.NETWORK_WITH_BLE_FALLBACK)
        // -50 meets the -60 default threshold, so the trigger fires on the first window.
        h.reader("N", rssi = -50, networkAddress = "door-n")
        h.window()
        assertEquals(listOf("netreaderdoor-n"), h.networkReader.requests.map { it.toString() })
        assertEquals(listOf("scanning started", "APPEARED N", "scanning stopped"), h.events)
        // Nothing went over Bluetooth, so no connection was counted.
        assertEquals(0, h.controller.session.statistics.connectionsOpened)
    }

    private fun openNetwork(fallBackToBle: Boolean, setUp: (Harness) -> Unit = {}, networkAddress: String? = "door-n"): Harness {
        val h = Harness()
        h.reader("N", networkAddress = networkAddress).networkAccepts = false
        setUp(h)
        h.window()
        // Cleared so only the events of the open itself are compared.
        h.events.clear()
        h.controller.openNetwork(h.listed("N"), OpeningType.MANUAL, fallBackToBle)
        h.idle()
        return h
    }

    /**
     * A manual Bluetooth opening that succeeds with an empty payload.
     */
    private val openedOverBluetooth = listOf("opened N MANUAL", "closed N SUCCESS []")

    @Test
    fun `a refused network open falls back to Bluetooth when asked`() {
        val h = openNetwork(fallBackToBle = true)
        assertEquals(1, h.networkReader.requests.size)
        assertEquals(openedOverBluetooth, h.events)
    }

    @Test
    fun `a refused network open without fallback opens nothing`() {
        val h = openNetwork(fallBackToBle = false)
        assertEquals(1, h.networkReader.requests.size)
        assertEquals(emptyList<String>(), h.events)
    }

    @Test
    fun `without a network the reader opens over Bluetooth`() {
        // Removes the active network, so no network request is expected.
        val h = openNetwork(true, { shadowOf(it.context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null) })
        assertEquals(0, h.networkReader.requests.size)
        assertEquals(openedOverBluetooth, h.events)
    }

    @Test
    fun `a reader without network support never reaches the network reader`() {
        // No network address leaves isNetworkSupported false.
        val h = openNetwork(true, networkAddress = null)
        assertEquals(0, h.networkReader.requests.size)
        assertEquals(openedOverBluetooth, h.events)
    }
}
