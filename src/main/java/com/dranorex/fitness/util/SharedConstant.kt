/*
 * Holds the values shared with the phone side: the capability name, event paths that start with
 * "/", data keys, and the two permission status codes. The phone and watch code must agree on
 * these strings and numbers exactly.
 */
package com.dranorex.fitness.util

class SharedConstant {

    companion object {

        /**
         * This works even though capibility is declared below it. capibility has no stored field,
         * and its getter returns the string when called.
         */
        val CAPABILITY_SHOW_HEART_RATE_DATA = capibility

        private val capibility: String
            get() = "capability_tribe"


        const val EVENT_START_WORKOUT = "/start_workout"

        const val EVENT_CALORIE = "/calories"
        const val EVENT_HEART_RATE = "/heart_rate"
        const val KEY_HEART_RATE = "heart_rate"
        const val KEY_MAX_HEART_RATE = "max_heart_rate"
        const val KEY_CALORIES = "calories"
        const val KEY_DURATION = "duration"
        const val KEY_SENSOR_PERMISSION_STATUS = "sensor_permission_status"

        const val EVENT_PAUSE_WORKOUT = "/pause_workout"
        const val EVENT_RESUME_WORKOUT = "/resume_workout"
        const val EVENT_STOP_WORKOUT = "/stop_workout"
        const val EVENT_CHECK_SENSOR_PERMISSION = "/check_sensor_permission"
        const val EVENT_SENSOR_PERMISSION_STATUS = "/sensor_permission_status"
        const val KEY_SHOULD_WORKOUT_ENDED_SCREEN = "shouldShowWorkoutEndedScreen"

        /**
         * The status codes are sent to the phone by SplashFragment. Only GRANTED leads to the
         * workout screen.
         */
        const val SENSOR_PERMISSION_DENIED = 1003
        const val SENSOR_PERMISSION_GRANTED = 1002

    }

}
