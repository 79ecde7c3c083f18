/*
 * Lists the callbacks the booked-classes view model uses to drive its screen: loaders, zero-state
 * messages, search and studio filter visibility, list content and the studio picker. The view
 * model only shows and hides things through these calls and never touches views directly.
 */
package com.dranorex.fitness.ui.activity.scheduling.booked

import com.dranorex.fitness.base.view.BaseView
import com.dranorex.fitness.data.entity.activities.ActivityData
import com.dranorex.fitness.data.entity.studio.Studio

interface BookedActivityListingViewModelObserver : BaseView {

    fun showZeroState(forSearch: Boolean)

    fun hideZeroState()

    fun showGymNotApprovedZeroState()

    fun hideFullProgressbar()

    fun showFullProgressbar()

    fun hidePaginationProgressbar()

    fun showPaginationProgressbar()

    /**
     * Lets the view model read how many rows the view currently holds.
     */
    fun getItemCount(): Int

    fun setList(list: ArrayList<ActivityData>)

    fun insertList(list: ArrayList<ActivityData>)


    fun showSwipeToRefresh()

    fun hideSwipeToRefresh()


    fun showStudioFilterOption()

    fun hideStudioFilterOption()


    fun showSearchOption()

    fun hideSearchOption()


    fun setSelectStudioText(studioName: String)

    fun setSearchText(searchText: String)


    fun showSelectStudioPopup(gymsList: ArrayList<Studio>)

}
