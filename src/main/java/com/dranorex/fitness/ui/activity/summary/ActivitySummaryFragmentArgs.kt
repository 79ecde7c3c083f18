/*
 * Holds the two navigation arguments of the summary fragment, both nullable strings. toBundle
 * writes them under "activity_id" and "user_activity_session_id", and fromBundle reads the same
 * keys back. A key that is absent becomes null, and so does a key stored with a null value, so a
 * round trip through a Bundle keeps both values unchanged.
 */
package com.dranorex.fitness.ui.activity.summary

import android.os.Bundle
import androidx.navigation.NavArgs

data class ActivitySummaryFragmentArgs(
    val activityId: String? = null,
    val userActivitySessionId: String? = null
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("activity_id", this.activityId)
        result.putString("user_activity_session_id", this.userActivitySessionId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ActivitySummaryFragmentArgs {
            // The class loader is set on the bundle before any value is read from it.
            bundle.classLoader = ActivitySummaryFragmentArgs::class.java.classLoader
            val __activityId : String?
            if (bundle.containsKey("activity_id")) {
                __activityId = bundle.getString("activity_id")
            } else {
                __activityId = null
            }
            val __userActivitySessionId : String?
            if (bundle.containsKey("user_activity_session_id")) {
                __userActivitySessionId = bundle.getString("user_activity_session_id")
            } else {
                __userActivitySessionId = null
            }
            return ActivitySummaryFragmentArgs(__activityId, __userActivitySessionId)
        }
    }
}
