/*
 * Keeps one record per finished reader session while the config enables statistics, and counts
 * connections opened regardless of that config. Each record takes the reader and opening type from
 * the report's action and the status from the report. It also stores the milliseconds since
 * lastScanTime on the elapsed-realtime clock.
 */
package ble.reader

import android.os.SystemClock
import com.assaabloy.mobilekeys.api.ble.BleSessionReport
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningType
import org.slf4j.LoggerFactory

data class StatisticsConfig(val statisticsEnabled: Boolean)

interface StatisticsProvider {
    fun statisticsConfig(): StatisticsConfig
}

/** Keeps, when enabled, one record of each finished reader session, for the app to read. */
class SessionStatistics(private val config: StatisticsConfig) {
    private val log = LoggerFactory.getLogger(SessionStatistics::class.java)
    private val records = mutableListOf<Record>()
    var connectionsOpened = 0
        private set

    data class Record(val readerAddress: String, val openingType: OpeningType, val status: OpeningStatus?, val millisSinceScanResumed: Long)

    /**
     * Returns a copy, so callers can't change the kept list.
     */
    fun records(): List<Record> = records.toList()

    fun markConnectionOpened() {
        connectionsOpened++
    }

    /**
     * lastScanTime must come from SystemClock.elapsedRealtime: resumed at 10000 and reported at
     * 10250 gives 250.
     */
    fun reportSession(report: BleSessionReport, lastScanTime: Long) {
        if (!config.statisticsEnabled) {
            return
        }
        // Status is null when no end message or closing status was recorded.
        val record = Record(report.action.readerAddress, report.action.openingType(), report.openingStatus, SystemClock.elapsedRealtime() - lastScanTime)
        records += record
        log.info("Reader session: {}", record)
    }
}
