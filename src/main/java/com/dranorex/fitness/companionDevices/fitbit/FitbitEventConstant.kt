/*
 * Holds Fitbit message key and event-name strings as compile-time constants, so EVENT_NAME can
 * serve as FitbitEvent's annotation key.
 */
package com.dranorex.fitness.companionDevices.fitbit

class FitbitEventConstant {
    companion object {
        const val EVENT_NAME = "eventName"
        const val MAX_HEART_RATE = "maxHeartRate"
        const val STOP_WORKOUT = "stopWorkout"
        const val CALORIE = "calorie"
    }
}
