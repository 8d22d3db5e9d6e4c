/*
 * The enums and result value of an opening.
 */
package com.assaabloy.mobilekeys.api.ble

/**
 * Order matters: an end message's first byte is read as this enum's ordinal.
 */
enum class OpeningStatus { SUCCESS, BUSY, TIMED_OUT, BLUETOOTH_COMMUNICATION_FAILED }

enum class OpeningType { PROXIMITY, MANUAL }

enum class SessionState { CONNECTING, CONNECTED, CLOSED }

class OpeningResult(val status: OpeningStatus, val payload: ByteArray, val openingType: OpeningType?)
