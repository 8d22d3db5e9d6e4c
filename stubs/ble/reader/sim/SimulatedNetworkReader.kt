// Stand-in for the door readers that open over the network (a device, not rebuilt): it opens a
// simulated reader of the radio whose network address the Uri names, when that reader accepts.
package ble.reader.sim

import android.net.Uri
import ble.reader.NetworkReaderController

class SimulatedNetworkReader(private val radio: SimulatedRadio) : NetworkReaderController {
    /** Every Uri it was asked to open, in order. */
    val requests = mutableListOf<Uri>()

    override fun openNetworkReaderSynchronous(uri: Uri): Boolean {
        requests += uri
        return radio.readers.any { it.networkAccepts && it.networkAddress != null && uri.toString().endsWith(it.networkAddress) }
    }
}
