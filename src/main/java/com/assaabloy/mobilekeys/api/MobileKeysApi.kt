/*
 * Holds the library's single API instance, created when the class loads. Every caller of
 * getInstance gets the same controller, the same connection lock and statistics that are always
 * enabled.
 */
package com.assaabloy.mobilekeys.api

import ble.reader.ConnectionLock
import ble.reader.ConnectionLockProvider
import ble.reader.InternalReaderController
import ble.reader.StatisticsConfig
import ble.reader.StatisticsProvider

interface MobileKeys

/** The library's entry point; whoever sets up the device side hands the network reader to [readerConnectionController]. */
class MobileKeysApi private constructor() {
    val mobileKeys: MobileKeys = LibraryMobileKeys()
    val readerConnectionController = InternalReaderController()

    private class LibraryMobileKeys : MobileKeys, StatisticsProvider, ConnectionLockProvider {
        // One lock for the process: each call to connectionLock returns this object.
        private val lock = ConnectionLock()
        // Always enabled, so each reported session is recorded.
        override fun statisticsConfig() = StatisticsConfig(statisticsEnabled = true)
        override fun connectionLock() = lock
    }

    companion object {
        private val instance = MobileKeysApi()

        @JvmStatic
        fun getInstance() = instance
    }
}
