package ble.reader

import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.ble.SignalFilterCreator

interface ReaderDevice {
    val address: String
}

object DeviceAddresses {
    @JvmStatic
    fun addressOf(device: ReaderDevice?): String? = device?.address
}

/** One reader as the scanner saw it in one scan. */
data class ReaderScanResult(val address: String, val rssi: Int, val enhancedTapSupported: Boolean, val networkAddress: String?)

/**
 * The readers in range. A new address appears, and the first brings readers in range; a known one is
 * updated; a reader not seen since the last [scanStarted] disappears at [scanStopped]; when none is
 * left, no readers are in range.
 */
class ReaderTracker(
    config: ScanConfiguration,
    runner: TaskRunner,
    private val visibilityListener: ReaderVisibilityListener,
    private val rangeListener: ReaderRangeListener,
    private val filterCreator: SignalFilterCreator
) {
    private val readers = LinkedHashMap<String, Reader>()
    private val filters = HashMap<String, (Int) -> Int>()
    private val seen = HashSet<String>()

    fun update(result: ReaderScanResult): Reader {
        seen += result.address
        val known = readers[result.address]
        val reader = known ?: Reader(result.address, result.enhancedTapSupported, result.networkAddress)
        reader.signalStrength = filters.getOrPut(reader.address) { filterCreator.create() }(result.rssi)
        if (known != null) {
            visibilityListener.onReaderUpdated(reader)
            return reader
        }
        readers[reader.address] = reader
        visibilityListener.onReaderAppeared(reader)
        if (readers.size == 1) {
            rangeListener.onReadersInRange()
        }
        return reader
    }

    fun readers(): List<Reader> = readers.values.toList()

    fun scanStarted() {
        seen.clear()
    }

    fun scanStopped() {
        readers.keys.filter { it !in seen }.forEach(::remove)
    }

    /** Forgets every reader, as if each disappeared. */
    fun clear() {
        readers.keys.toList().forEach(::remove)
    }

    private fun remove(address: String) {
        filters.remove(address)
        visibilityListener.onReaderDisappeared(readers.remove(address)!!)
        if (readers.isEmpty()) {
            rangeListener.onNoReadersInRange()
        }
    }
}
