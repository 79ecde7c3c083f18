/*
 * Callbacks the listing view model sends to its screen for progress, loading state, first and
 * later pages, and the empty state.
 */
package com.dranorex.fitness.ui.activity.scheduling.ongoing

import com.dranorex.fitness.base.view.BaseView
import com.dranorex.fitness.data.entity.activities.ActivityData

interface OngoingActivityListingViewModelObserver : BaseView {

    /**
     * Signals that a request has finished, whether it succeeded or failed.
     */
    fun loadingUpcomingActivitiesStopped()

    fun onHideProgressBar()

    fun onOngoingAcititiesFetched(list: ArrayList<ActivityData>)

    fun onOngoingAcititiesPageFetched(list: ArrayList<ActivityData>)

    fun onShowProgressBar()

    fun onShowZeroState()

}
