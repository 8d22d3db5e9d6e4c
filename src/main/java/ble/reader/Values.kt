/*
 * Shared enums for trigger decisions and timeouts, and an array membership check.
 */
package ble.reader

enum class TriggerDecision { NONE, BLUETOOTH, NETWORK_ONLY, NETWORK_WITH_BLE_FALLBACK }

enum class TimeoutType { SESSION }

object ValueChecks {
    @JvmStatic
    fun <T> isAnyOf(value: T, values: Array<T>) = value in values
}
