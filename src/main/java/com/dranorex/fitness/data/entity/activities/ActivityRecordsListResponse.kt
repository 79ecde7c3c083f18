/*
 * Gson target pairing user activity summaries with the "activityInfo" object, read as
 * onDemandActivityData.
 */
package com.dranorex.fitness.data.entity.activities

import com.google.gson.annotations.SerializedName

data class ActivityRecordsListResponse(
    @SerializedName("list") val list: ArrayList<UserActivitySummary>,
    @SerializedName("activityInfo") val onDemandActivityData: ActivityData
)
