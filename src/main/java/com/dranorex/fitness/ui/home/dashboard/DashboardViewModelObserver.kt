/*
 * Declares the callbacks a dashboard screen implements so that data and errors can be pushed to
 * it. Its sections (ongoing, upcoming, on-demand, my activities, my classes) are each filled with
 * an ArrayList of ActivityData plus a showSeeAll flag, and most have a matching hide call. Further
 * methods cover pending studios and their zero state, a location choice dialog, and the result of
 * cancelling a studio link request.
 */
package com.dranorex.fitness.ui.home.dashboard

import com.dranorex.fitness.base.view.BaseView
import com.dranorex.fitness.data.entity.Location
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.activities.ActivityData
import com.dranorex.fitness.data.entity.studio.Studio

import java.util.ArrayList

interface DashboardViewModelObserver : BaseView {

    fun showError(errorMessage: String)

    fun showApiDashboardError(errorMessage: String)

    fun setCommonDetails(userData: UserData)

    /**
     * showSeeAll is passed alongside each list so the implementer can decide on a "see all"
     * control from that flag rather than from the list size.
     */
    fun showOnGoingSection(list: ArrayList<ActivityData>,showSeeAll: Boolean)

    fun showUpcomingActivitySection(onDemandList: ArrayList<ActivityData>,showSeeAll: Boolean)

    fun showOnDemandSection(onDemandList: ArrayList<ActivityData>,showSeeAll: Boolean)

    fun hideOnDemandSection()

    fun hideOngoingSection()

    fun hideUpcomingActivitySection()

    fun showMyActivities(list: ArrayList<ActivityData>,showSeeAll: Boolean)

    fun showMyClassesSection(list: ArrayList<ActivityData>,showSeeAll: Boolean)

    fun hideMyClassesSection()

    fun showPendingStudioZeroState()

    fun setPendingStudios(studios: ArrayList<Studio>)

    fun setMyActivitiesZeroState()

    fun showLocationSelectDialog(mLocationList: ArrayList<Location>,
                                 mLocationNameList: Array<String>,
                                 studio: Studio)
    /**
     * Receives the Studio whose link request was cancelled, so the view can update the entry for
     * that studio.
     */
    fun cancelLinkStudioRequestSuccess(studio: Studio)
}
