/*
 * Holds a user's id, calories burnt, heart rate and rank for Gson; rank has no annotation, so it
 * maps by field name.
 */
package com.dranorex.fitness.data.entity.activities

import com.google.gson.annotations.SerializedName

data class ActivityBoardDataLocal(
    @SerializedName("user_id") var user_id: String,
    @SerializedName("calories_burnt") var calories_burnt: Double? = 0.0,
    @SerializedName("heartrate") var heartrate: Int = 0,
    var rank: Int? = null
)
