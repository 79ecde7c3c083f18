package com.dranorex.fitness.companionDevices.gatt

import java.util.UUID

/**
 * The Bluetooth SIG's heart-rate service, its measurement characteristic and the client
 * configuration descriptor that turns notifications on.
 */
object GattAttributes {
    val HEART_RATE_SERVICE_UUID: UUID = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb")
    const val HEART_RATE_MEASUREMENT_CHARACTERSTIC = "00002a37-0000-1000-8000-00805f9b34fb"
    const val CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb"
}
