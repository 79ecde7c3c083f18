/*
 * Lists the callbacks a view model uses to drive the upcoming-activities screen: progress
 * indicators, zero states, filter and search visibility, and list contents. It also has one query,
 * getItemCount.
 */
package com.dranorex.fitness.ui.activity.scheduling.upcoming

import com.dranorex.fitness.base.view.BaseView
import com.dranorex.fitness.data.entity.activities.ActivityData
import com.dranorex.fitness.data.entity.studio.Studio

interface UpcomingActivityListingViewModelObserver : BaseView {

    fun hideZeroState()

    fun showZeroState(forSearch: Boolean)
    fun showGymNotApprovedZeroState()

    fun showFullProgressbar()

    fun hideFullProgressbar()

    fun showPaginationProgressbar()

    fun hidePaginationProgressbar()

    fun showSwipeToRefresh()

    fun hideSwipeToRefresh()

    fun showStudioFilterOption()

    fun hideStudioFilterOption()

    fun showSearchOption()

    fun hideSearchOption()

    /**
     * Lets the caller read how many items are currently shown, for example to pick a zero state.
     */
    fun getItemCount(): Int

    fun setList(list: ArrayList<ActivityData>)

    fun insertList(list: ArrayList<ActivityData>)

    fun setSelectStudioText(studioName: String)

    fun setSearchText(searchText: String)
    fun showSelectStudioPopup(gymsList: ArrayList<Studio>)
}
