/*
 * Integer codes for device kinds; NONE is zero and the others run from one to five.
 */
package com.dranorex.fitness.constant

class DeviceType {
    companion object {
        const val NONE = 0
        const val BLUETOOTH_SENSOR = 1
        const val ANDROID_WEAR = 2
        const val GARMIN = 3
        const val FITBIT = 4
        const val SAMSUNG = 5
    }
}
