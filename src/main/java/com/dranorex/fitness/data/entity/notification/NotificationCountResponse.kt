package com.dranorex.fitness.data.entity.notification

import com.google.gson.annotations.SerializedName

/**
 * Gson-mapped notification count that defaults to 0 when built without one.
 */
data class NotificationCountResponse(
    @SerializedName("notification_count") val notification_count: Int? = 0
)
