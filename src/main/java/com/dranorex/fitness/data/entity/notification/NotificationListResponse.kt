package com.dranorex.fitness.data.entity.notification

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Gson-mapped response wrapping the notifications found under the JSON key list.
 */
class NotificationListResponse(
    @SerializedName("list") val list: ArrayList<Notification>,
)
