package com.dranorex.fitness.data.entity.notification

import com.google.gson.annotations.SerializedName

/**
 * Gson-mapped ids attached to a notification; Notification turns null values into empty strings.
 */
data class NotificationData(
    @SerializedName("gym_id") val gym_id: String? = null,
    @SerializedName("activity_id") val activity_id: String? = null
)
