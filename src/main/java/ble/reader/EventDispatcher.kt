/*
 * Delivers library events to the app's subscribers, with one dispatcher per application context
 * held in a weak map. Events are plain objects, such as the ConnectionEvents values built here,
 * and each subscriber decides what to do with them by type. TrackerHolder carries the running
 * scan's tracker.
 */
package ble.reader

import android.content.Context
import com.assaabloy.mobilekeys.api.ble.OpeningResult
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** The library's events, one dispatcher per application; the app subscribes to receive them. */
class EventDispatcher private constructor() {
    /**
     * Copy-on-write: a subscriber added during a dispatch does not disturb that loop and is not
     * reached by it.
     */
    private val subscribers = CopyOnWriteArrayList<(Any) -> Unit>()

    fun subscribe(subscriber: (Any) -> Unit) {
        subscribers += subscriber
    }

    fun dispatch(event: Any) {
        // Runs on the caller's thread in subscription order; a subscriber that throws stops the
        // rest.
        subscribers.forEach { it(event) }
    }

    companion object {
        private val dispatchers = WeakHashMap<Context, EventDispatcher>()

        @JvmStatic
        @Synchronized
        fun from(context: Context): EventDispatcher = dispatchers.getOrPut(context.applicationContext) { EventDispatcher() }
    }
}

/**
 * Values dispatched when a reader connection opens, closes or fails.
 */
object ConnectionEvents {
    data class Opened(val reader: Reader?, val openingType: OpeningType)

    data class Closed(val reader: Reader?, val result: OpeningResult)

    data class Failed(val reader: Reader?, val openingType: OpeningType?, val status: OpeningStatus)

    @JvmStatic
    fun opened(reader: Reader?, openingType: OpeningType) = Opened(reader, openingType)

    @JvmStatic
    fun closed(reader: Reader?, result: OpeningResult) = Closed(reader, result)

    @JvmStatic
    fun failed(reader: Reader?, openingType: OpeningType?, status: OpeningStatus) = Failed(reader, openingType, status)
}

object ScannerService {
    /** Holds the tracker of the running scan, or null. */
    class TrackerHolder {
        /**
         * Null while no scan runs; the stop test expects null after stopScanning.
         */
        private var tracker: ReaderTracker? = null

        fun setTracker(tracker: ReaderTracker?) {
            this.tracker = tracker
        }

        fun tracker() = tracker
    }
}
