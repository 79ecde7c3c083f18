/*
 * Carries the activity's status, playback URL and minimum duration threshold from JSON; the
 * playbackUrl key is camelCase while the others use snake_case.
 */
package com.dranorex.fitness.data.entity.activities.sync

import com.google.gson.annotations.SerializedName

data class ActivityInfo(@SerializedName("activity_status")                      var activity_status: String?,
                        @SerializedName("playbackUrl")                          var playbackUrl: String?,
                        @SerializedName("minimum_duration_threshold")           var minimum_duration_threshold: Double?)
