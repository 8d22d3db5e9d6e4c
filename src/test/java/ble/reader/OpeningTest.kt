/*
 * Checks Bluetooth openings end to end through the Harness. Cases cover the proximity opening,
 * opening on request, each failure the simulated reader can give, a lock held by another owner,
 * and a stop during a session. The trigger's gates are also checked on their own. Most cases
 * expect each session to end with the lock released and scanning resumed.
 */
package ble.reader

import android.os.Looper
import ble.reader.sim.SimulatedReader
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerMediator
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OpeningTest {
    @Test
    fun `a reader reaching the threshold opens automatically, once while in range`() {
        val h = Harness()
        // A at -50 meets the -60 threshold; B at the default -80 does not.
        h.reader("A", rssi = -50).payload = byteArrayOf(7)
        h.reader("B")
        h.window()
        // The expected order has scanning stopped before the close, matching the configuration's
        // default that connecting stops scanning.
        assertEquals(listOf("scanning started", "APPEARED A", "opened A PROXIMITY", "APPEARED B", "scanning stopped", "closed A SUCCESS [7]"), h.events)
        assertTrue(h.sessionEnded())
        // A second window with A still in range must not open it again, since its session
        // finished.
        h.window()
        assertEquals(1, h.events.count { it.startsWith("opened") })
        assertEquals(listOf("A PROXIMITY SUCCESS"), h.records())
    }

    @Test
    fun `open on request opens a reader`() {
        val h = openOnRequest {}
        assertEquals(listOf("opened A MANUAL", "closed A SUCCESS []"), h.events)
        assertTrue(h.sessionEnded())
    }

    /**
     * The reader sits at -80, so only the explicit open reaches it.
     */
    private fun openOnRequest(setUp: (SimulatedReader) -> Unit): Harness {
        val h = Harness()
        setUp(h.reader("A"))
        h.window()
        h.events.clear()
        h.controller.open(h.listed("A"), OpeningType.MANUAL)
        h.idle()
        return h
    }

    private fun assertOutcome(setUp: (SimulatedReader) -> Unit, failure: String, records: List<String>) {
        val h = openOnRequest(setUp)
        assertEquals(listOf("opened A MANUAL", failure), h.events)
        assertEquals(records, h.records())
        assertTrue(h.sessionEnded())
    }

    @Test
    fun `a reader answering another status fails with that status`() =
        assertOutcome({ it.status = OpeningStatus.BUSY }, "failed A MANUAL BUSY", listOf("A MANUAL BUSY"))

    @Test
    fun `a failing link fails the connection, with or without the device`() {
        assertOutcome(
            { it.answer = SimulatedReader.Answer.LINK_FAILS },
            "failed A MANUAL BLUETOOTH_COMMUNICATION_FAILED",
            listOf("A MANUAL BLUETOOTH_COMMUNICATION_FAILED")
        )
        // Without a device the failure names no reader, yet the record still names A, taken from
        // the action.
        assertOutcome(
            { it.answer = SimulatedReader.Answer.LINK_FAILS_WITHOUT_DEVICE },
            "failed null MANUAL BLUETOOTH_COMMUNICATION_FAILED",
            listOf("A MANUAL BLUETOOTH_COMMUNICATION_FAILED")
        )
    }

    @Test
    fun `a silent reader times out`() =
        assertOutcome({ it.answer = SimulatedReader.Answer.SILENT }, "failed A MANUAL TIMED_OUT", emptyList())

    @Test
    fun `an open while another owner holds the lock is busy`() {
        val other = Any()
        val h = Harness()
        // Another owner holds the one process-wide lock, so the open can't take it.
        h.lock.tryAcquire(other)
        try {
            h.reader("A")
            h.window()
            h.controller.open(h.listed("A"), OpeningType.MANUAL)
            h.idle()
            assertEquals("failed A MANUAL BUSY", h.events.last())
            // The failed open must leave the other owner's hold in place.
            assertTrue(h.lock.isHeldBy(other))
        } finally {
            // Released in finally because later tests share the lock.
            h.lock.release(other)
        }
    }

    @Test
    fun `a stop during a session waits for the session to end`() {
        val h = Harness()
        h.reader("A")
        h.window()
        h.controller.open(h.listed("A"), OpeningType.MANUAL)
        // Runs only the first queued task, so the session is still underway when stop is called.
        shadowOf(Looper.getMainLooper()).runOneTask()
        var eventsAtStop: List<String>? = null
        h.controller.stopScanning { eventsAtStop = h.events.toList() }
        h.idle()
        // The stop callback sees the close and the reader disappearing before it runs.
        assertEquals(listOf("closed A SUCCESS []", "DISAPPEARED A"), eventsAtStop?.takeLast(2))
        assertFalse(h.controller.isScanEnabled())
        assertNull(h.holder.tracker())
        // Started again: a session ends with scanning resumed, and a later stop calls only its own callback
        eventsAtStop = null
        h.controller.startScanning(h.context, h.controller.getScanConfiguration())
        h.idle()
        h.window()
        h.controller.open(h.listed("A"), OpeningType.MANUAL)
        h.idle()
        assertTrue(h.sessionEnded())
        var stopped = false
        h.controller.stopScanning { stopped = true }
        h.idle()
        assertTrue(stopped)
        // The first stop's callback must not run again.
        assertNull(eventsAtStop)
    }

    @Test
    fun `the trigger decides only while started, in range and at the threshold, once a session`() {
        val h = Harness()
        val trigger = OpeningTriggerMediator(OpeningType.PROXIMITY, -60, TriggerDecision.NETWORK_ONLY)
        // Exactly at the -60 threshold.
        val reader = Reader("A", false, null).apply { signalStrength = -60 }
        fun decide(r: Reader = reader) = trigger.onScanReceivedInternal(h.context, r).decision()
        trigger.create(h.controller)
        trigger.readersInRange()
        // Not started yet, so NONE despite range and signal.
        assertEquals(TriggerDecision.NONE, decide())
        trigger.start()
        assertEquals(TriggerDecision.NETWORK_ONLY, decide())
        // -61 is one below the threshold.
        assertEquals(TriggerDecision.NONE, decide(Reader("B", false, null).apply { signalStrength = -61 }))
        trigger.sessionFinished("A", OpeningStatus.SUCCESS, OpeningType.PROXIMITY)
        // A's session finished, so it is not triggered again.
        assertEquals(TriggerDecision.NONE, decide())
        trigger.noReadersInRange()
        assertEquals(TriggerDecision.NONE, decide())
        trigger.readersInRange()
        // The range emptied in between, which cleared the finished set.
        assertEquals(TriggerDecision.NETWORK_ONLY, decide())
        trigger.destroy()
        // Destroyed: scanner dropped and stopped.
        assertEquals(TriggerDecision.NONE, decide())
    }
}
