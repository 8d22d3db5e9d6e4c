/*
 * Decides, for each scan result, whether a reader should be opened, and wraps that decision with
 * an open-reader action. The scanner drives its lifecycle: create binds it, start and stop gate
 * it, and the range callbacks record whether readers are near. sessionFinished marks a reader as
 * done until the range empties. Every gate is checked on each result, so if any one fails the
 * answer is NONE.
 */
package com.assaabloy.mobilekeys.api.ble

import android.content.Context
import ble.reader.TriggerDecision

/**
 * The opening trigger. While it is started and readers are in range, a reader whose filtered signal
 * reaches [signalThreshold] gets [decision] with [openingType]; a reader whose session finished is
 * not triggered again until no readers are in range.
 */
class OpeningTriggerMediator(
    private val openingType: OpeningType,
    private val signalThreshold: Int,
    private val decision: TriggerDecision = TriggerDecision.BLUETOOTH
) {
    private var scanner: BleScanner? = null
    private var started = false
    private var inRange = false
    /**
     * Addresses whose session finished; cleared only when no readers are in range.
     */
    private val finished = HashSet<String>()

    fun create(scanner: BleScanner) {
        this.scanner = scanner
    }

    fun start() {
        started = true
    }

    fun stop() {
        started = false
    }

    fun destroy() {
        stop()
        // With the scanner dropped, a later start still leaves every answer NONE.
        scanner = null
    }

    fun readersInRange() {
        inRange = true
    }

    fun noReadersInRange() {
        inRange = false
        finished.clear()
    }

    fun sessionFinished(address: String?, status: OpeningStatus?, openingType: OpeningType?) {
        // A null address marks nothing; status and opening type are not used.
        address?.let { finished += it }
    }

    /**
     * With threshold -60, a filtered signal of -60 triggers and -61 does not.
     */
    fun onScanReceivedInternal(context: Context, reader: Reader): TriggerResult {
        val triggered = scanner != null && started && inRange && reader.address !in finished &&
            reader.signalStrength >= signalThreshold
        // The action is built even for NONE, so callers always get the reader with it.
        return TriggerResult(if (triggered) decision else TriggerDecision.NONE, OpeningTriggerAction.openReader(reader, openingType))
    }
}

class TriggerResult(private val decision: TriggerDecision, private val action: OpeningTriggerAction) {
    fun decision() = decision

    fun action() = action
}

class OpeningTriggerAction private constructor(private val action: String, private val reader: Reader, private val openingType: OpeningType) {
    val readerAddress: String
        get() = reader.address

    fun action() = action

    fun reader() = reader

    fun openingType() = openingType

    companion object {
        @JvmStatic
        fun openReader(reader: Reader, openingType: OpeningType) = OpeningTriggerAction("openReader", reader, openingType)
    }
}
