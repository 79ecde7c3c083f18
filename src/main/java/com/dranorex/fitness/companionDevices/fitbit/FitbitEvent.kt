/*
 * Holds one Fitbit event decoded by Gson under the annotated JSON keys; eventName and heartBeat
 * are nullable, so messages may omit them.
 */
package com.dranorex.fitness.companionDevices.fitbit

import com.google.gson.annotations.SerializedName

data class FitbitEvent(
    @SerializedName(FitbitEventConstant.EVENT_NAME)
    var eventName: String?,
    @SerializedName("heartBeat")
    var heartBeat: Int?,
    @SerializedName("deviceName")
    var deviceName: String,
    @SerializedName("deviceId")
    var deviceId: String
)
