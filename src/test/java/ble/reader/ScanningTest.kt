/*
 * Runs one scenario end to end through a Harness that owns a simulated radio, a controller and
 * lists of app events and calls. It adds and removes simulated readers and runs scan windows. It
 * then checks that readers appear, update and disappear in order, and that enhanced tap support
 * follows the readers currently seen. It also covers Bluetooth toggling, pausing the scanner, and
 * a session reset that re-enables scanning.
 */
package ble.reader

import ble.reader.sim.SimulatedReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class ScanningTest {
    @Test
    fun `scanning tracks readers, tells the app and resumes`() {
        val h = Harness()
        assertSame(h.controller.session.readerTracker, h.holder.tracker())
        // The simulated scanner reports only readers whose service UUID is in the scan
        // configuration. So this reader never shows up, despite having the strongest signal.
        h.radio.readers += SimulatedReader("other service", -40, UUID.randomUUID(), enhancedTap = true)
        val a = h.reader("A")
        val tap = SimulatedReader("T", -90, Harness.SERVICE, enhancedTap = true).also { h.radio.readers += it }
        h.window()
        assertEquals(listOf("scanning started", "APPEARED A", "APPEARED T", "scanning stopped"), h.events)
        assertEquals(listOf("in range"), h.calls)
        // Only T advertises enhanced tap, so support is expected to switch off once T leaves, as
        // checked after the next window.
        assertTrue(h.controller.isEnhancedTapSupported)

        h.radio.readers -= tap
        h.window()
        assertEquals(listOf("scanning started", "UPDATED A", "DISAPPEARED T", "scanning stopped"), h.events.drop(4))
        assertEquals(listOf("A"), h.controller.listReaders().map { it.address })
        assertFalse(h.controller.isEnhancedTapSupported)

        h.radio.readers -= a
        h.window()
        h.radio.setBluetooth(false)
        h.radio.setBluetooth(true)
        // Idling is needed because the simulated radio posts Bluetooth callbacks on the runner
        // instead of making them during setBluetooth.
        h.idle()
        assertEquals(listOf("in range", "no readers in range", "bluetooth off", "bluetooth on"), h.calls)

        h.controller.session.scanner.pause()
        h.events.clear()
        // A paused scanner skips its window entirely, so not even scanning started is reported.
        h.window()
        assertEquals(emptyList<String>(), h.events)
        h.controller.resetSession()
        h.idle()
        assertTrue(h.controller.isScanEnabled())
        // The window after the reset has no readers left, so only its start and stop appear.
        h.controller.refreshScan()
        h.idle()
        assertEquals(listOf("scanning started", "scanning stopped"), h.events)
    }
}
