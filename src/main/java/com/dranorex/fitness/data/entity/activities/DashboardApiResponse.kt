/*
 * Holds a dashboard response that Gson maps from JSON. Activities arrive as separate ActivityData
 * lists for on-demand, upcoming, ongoing, booked, history and a general list. The response also
 * carries an optional Studio for a requested gym link. Only bookedActivities and gymLinkRequested
 * are declared nullable, so callers need to check those two before use.
 */
package com.dranorex.fitness.data.entity.activities

import com.google.gson.annotations.SerializedName
import com.dranorex.fitness.data.entity.studio.Studio

data class DashboardApiResponse(@SerializedName("ondemandActivities")val ondemandActivities: ArrayList<ActivityData>,
                                @SerializedName("upcomingActivities")       val upcomingActivities: ArrayList<ActivityData>,
                                @SerializedName("ongoingActivities")        val ongoingActivities: ArrayList<ActivityData>,
                                @SerializedName("bookedActivities")         val bookedActivities: ArrayList<ActivityData> ? = null,
                                @SerializedName("activityHistory")          val activityHistory: ArrayList<ActivityData>,
                                @SerializedName("list")          val list: ArrayList<ActivityData>,
                                @SerializedName("gymLinkRequested")          val gymLinkRequested:Studio?   )
