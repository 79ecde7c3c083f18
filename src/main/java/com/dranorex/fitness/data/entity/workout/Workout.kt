/*
 * Carries one heart-rate and calorie record tied to an activity, user and session, with minimum,
 * maximum, sum and average values.
 */
package com.dranorex.fitness.data.entity.workout

/**
 * Every property is a var, so callers can update a record in place; only isActualHeartBeat,
 * secondsElapsed and isSent have defaults.
 */
data class Workout
(
    var recievedAt: Long,
    var activity_id: String,
    var user_id: String,
    var user_activity_session_id: String,
    var isActualHeartBeat: Boolean = false,
    var current_heart_rate: Int,
    var maxHeartRate: Int,
    var minHeartRate: Int,
    var sumOfHeartRate: Long,
    var secondsElapsed: Int = 0,
    var average_heart_rate: Double,
    var caloriesBurnt: Double,
    var totalCalorieBurned: Double,
    var isSent: Boolean = false,

    var currentHeartRateOfMyMaxHeartRateInPercent: Double,
    var maxHeartRateOfMyMaxHeartBeatInPercent: Double,
    var minHeartRateOfMyMaxHeartBeatInPercent: Double,
    var sumOfMaxHeartRates: Double
)
