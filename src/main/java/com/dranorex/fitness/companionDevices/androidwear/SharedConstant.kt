/*
 * Message paths, DataMap keys and status codes that phone and watch must both use. Paths name each
 * message, keys name fields inside its DataMap payload, and the two status codes are the values of
 * the sensor-permission field.
 */
package com.dranorex.fitness.companionDevices.androidwear

class SharedConstant {

    companion object {
        /**
         * Capability name used to find watch nodes in connectToWearDevice.
         */
        val CAPABILITY_SHOW_HEART_RATE_DATA = getCapibility()
        private fun getCapibility(): String {
            return "capability_tribe"
        }
        const val KEY_HEART_RATE = "heart_rate"
        const val KEY_CALORIES = "calories"
        const val KEY_MAX_HEART_RATE = "max_heart_rate"
        const val KEY_DURATION = "duration"
        const val KEY_SENSOR_PERMISSION_STATUS = "sensor_permission_status"
        const val EVENT_HEART_RATE = "/heart_rate"
        const val EVENT_CALORIE = "/calories"
        const val EVENT_START_WORKOUT = "/start_workout"
        const val EVENT_STOP_WORKOUT = "/stop_workout"
        const val EVENT_PAUSE_WORKOUT = "/pause_workout"
        const val EVENT_RESUME_WORKOUT = "/resume_workout"
        const val EVENT_CHECK_SENSOR_PERMISSION = "/check_sensor_permission"
        const val EVENT_SENSOR_PERMISSION_STATUS = "/sensor_permission_status"
        /**
         * Values of KEY_SENSOR_PERMISSION_STATUS; a missing value is read as DENIED.
         */
        const val SENSOR_PERMISSION_GRANTED = 1002
        const val SENSOR_PERMISSION_DENIED = 1003
        const val KEY_SHOULD_WORKOUT_ENDED_SCREEN = "shouldShowWorkoutEndedScreen"
    }

}
