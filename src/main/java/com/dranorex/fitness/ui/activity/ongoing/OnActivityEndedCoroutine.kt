/*
 * Parses the ended-activity payload into an ActivityInfo, checks the elapsed workout time against
 * its minimum duration threshold, and reports "ENDED" or "ENDED_TOO_EARLY" to workoutEnded on the
 * main thread.
 */
package com.dranorex.fitness.ui.activity.ongoing

import com.dranorex.fitness.data.entity.activities.sync.ActivityInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

suspend fun WorkoutHelper.onActivityEndedCoroutine(args: Array<out Any?>) {
    try {
        val json = JSONArray(args[0])
        val activityInfo =
            gson.fromJson(json.get(0).toString(), ActivityInfo::class.java)

        // Elapsed milliseconds divided by THOUSAND are compared with the threshold; a null
        // ActivityInfo or threshold counts as not too early.
        val isTooEarly = activityInfo?.minimum_duration_threshold?.let { minimum_duration_threshold ->
            ((workoutElapsedDurationInMiliSeconds / THOUSAND) < minimum_duration_threshold)
        } ?: false

        withContext(Dispatchers.Main) {
            if(isTooEarly) {
                workoutEnded("ENDED_TOO_EARLY")
            } else {
                workoutEnded("ENDED")
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        // Any parsing failure still ends the workout, reported as a normal end.
        withContext(Dispatchers.Main) {
            workoutEnded("ENDED")
        }
    }
}
