/*
 * Holds one video stream record as Gson maps it from JSON, with every field nullable and mutable,
 * and decides whether the participant's chosen video visibility lets the video be shown.
 */
package com.dranorex.fitness.data.entity.activities

import com.google.gson.annotations.SerializedName
import com.dranorex.fitness.constant.ParticipantVideoVisibility

data class VideoStreamObject (@SerializedName("user_id")                            var user_id: String?,
                              @SerializedName("activity_id")                            var activity_id: String?,
                              @SerializedName("tagged_user_id")                         var tagged_user_id: String?,
                              @SerializedName("tagged_user_activity_session_id")        var tagged_user_activity_session_id: String?,
                              @SerializedName("user_activity_session_id")               var user_activity_session_id: String?,
                              @SerializedName("web_socket_id")                          var web_socket_id: String?,
                              @SerializedName("tagged_user_session_ids")                var tagged_user_session_ids: ArrayList<Any>?,
                              @SerializedName("current_duration")                       var current_duration: Double?,
                              @SerializedName("status")                                 var videoStatus: String?,
                              @SerializedName("participant_video_visibility_in_attempt")var participant_video_visibility_in_attempt: String?)
{
    fun isParticipantVideoVisibilityEnabled(): Boolean {
        // The raw string becomes an enum value through ParticipantVideoVisibility.fromString,
        // which decides how null or unknown text is handled.
        val appliedStateEnum = ParticipantVideoVisibility.fromString(participant_video_visibility_in_attempt)

        // Only FRIENDS_ONLY and ALL count as enabled; any other result yields false.
        return appliedStateEnum == ParticipantVideoVisibility.FRIENDS_ONLY ||
                appliedStateEnum == ParticipantVideoVisibility.ALL
    }
}
