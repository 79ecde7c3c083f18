/*
 * Navigation requests that home-screen fragments send to their host, which decides how each
 * detail, listing, summary or account screen opens.
 */
package com.dranorex.fitness.ui.home

import android.os.Bundle
import com.dranorex.fitness.data.entity.activities.ActivityData

/** Listener for all the fragments which has operation in home screen tab. */
interface HomeScreenTabListener {
    fun openOngoingActivityDetail(data: ActivityData)
    fun openOngoingActivityListing()
    fun openUpcomingActivityDetail(data: ActivityData)
    fun openActivitySummary(data: ActivityData)
    fun openOnDemandActivityDetail(data: ActivityData)
    fun openAccountDetail()
    fun openStudioListingScreen()
    /**
     * The bundle defaults to null, and implementations inherit that default because overrides
     * cannot redeclare it.
     */
    fun openControllerActivity(screenToOpen: Int, bundle: Bundle? = null)
    fun openUpcomingActivityListing(studioId: String?)
    fun openMyClassesListing()
    fun openBookedActivityDetail(data: ActivityData)
    /**
     * Overload of openActivitySummary for callers that hold only ids instead of an ActivityData.
     */
    fun openActivitySummary(activityId: String, user_activity_session_id: String)
    fun showMyActivitiesScreen()
    fun showOnDemandActivitiesScreen()
}
