package ble.reader

import android.net.Uri

/** Faces a reader that opens over the network. */
interface NetworkReaderController {
    fun openNetworkReaderSynchronous(uri: Uri): Boolean
}

/** The library's reader connection controller; [networkReader] is handed in with the device side. */
class InternalReaderController {
    lateinit var networkReader: NetworkReaderController

    fun networkReaderController() = networkReader
}
