/*
 * Tests ReaderTracker by feeding it scan windows by hand and recording the visibility and range
 * callbacks it makes. Each window is scanStarted, then one update per result, then scanStopped.
 * One anonymous object serves as both listeners and appends a text line per callback to a shared
 * list. Each assertion checks only the newest callbacks by dropping those an earlier step already
 * checked.
 */
package ble.reader

import android.os.Looper
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerMediator
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.ble.SignalFilterCreator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReaderTrackerTest {
    /**
     * Callbacks are kept in arrival order across all windows of a test, so drop(n) skips the n
     * already asserted.
     */
    private val seen = mutableListOf<String>()
    private val listener = object : ReaderVisibilityListener, ReaderRangeListener {
        override fun onReaderAppeared(reader: ReaderDevice) { seen += "appeared ${reader.address}" }
        override fun onReaderUpdated(reader: ReaderDevice) { seen += "updated ${reader.address}" }
        override fun onReaderDisappeared(reader: ReaderDevice) { seen += "disappeared ${reader.address}" }
        override fun onReadersInRange() { seen += "in range" }
        override fun onNoReadersInRange() { seen += "none in range" }
        // The Bluetooth callbacks record nothing, so they never shift the counts the tests pass to
        // drop.
        override fun onBluetoothDisabled() {}
        override fun onBluetoothEnabled() {}
    }
    private val tracker = ReaderTracker(
        ScanConfiguration(emptyList(), OpeningTriggerMediator(OpeningType.PROXIMITY, 0)),
        TaskExecutor(Looper.getMainLooper()), listener, listener, SignalFilterCreator.DEFAULT
    )

    /**
     * Every result has enhanced tap off and no network address. A reader seen in an earlier window
     * but absent from this one is expected to disappear when scanStopped runs.
     */
    private fun window(vararg results: Pair<String, Int>) {
        tracker.scanStarted()
        results.forEach { (address, rssi) -> tracker.update(ReaderScanResult(address, rssi, false, null)) }
        tracker.scanStopped()
    }

    @Test
    fun `readers appear, update with a filtered signal and disappear after a window without them`() {
        // "in range" comes right after the first reader appears and is not repeated for B.
        window("A" to -60, "B" to -80)
        assertEquals(listOf("appeared A", "in range", "appeared B"), seen)
        window("A" to -80)
        assertEquals(listOf("updated A", "disappeared B"), seen.drop(3))
        // The DEFAULT filter is expected to turn readings of -60 and then -80 for A into -70,
        // their mean.
        assertEquals(-70, tracker.readers().single().signalStrength)
        // An empty window removes A and, with no readers left, reports none in range once.
        window()
        assertEquals(listOf("disappeared A", "none in range"), seen.drop(5))
    }

    @Test
    fun `clear forgets every reader`() {
        window("A" to -60, "B" to -60)
        // clear reports each reader disappearing in the order they appeared, then none in range.
        tracker.clear()
        assertEquals(listOf("disappeared A", "disappeared B", "none in range"), seen.drop(3))
        assertEquals(emptyList<Any>(), tracker.readers())
    }
}
