/*
 * Callbacks the activities view model uses to drive its screen, implemented by ActivitiesFragment
 * and attached through attachObserver. They cover showing user totals, swapping or appending list
 * data, toggling progress, refresh, zero-state and filter controls, and opening the studio picker.
 */
package com.dranorex.fitness.ui.home.activities

import com.dranorex.fitness.base.view.BaseView
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.activities.ActivityData
import com.dranorex.fitness.data.entity.studio.Studio
import java.util.ArrayList

interface ActivitiesViewModelObserver : BaseView {
    fun setUserInfo(userData: UserData)

    fun hideZeroState()

    fun showGymNotApprovedZeroState()

    fun showZeroState(forSearch: Boolean)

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
     * Lets the view model read how many rows the list currently holds.
     */
    fun getItemCount(): Int

    fun setList(list: ArrayList<ActivityData>)

    fun insertList(list: ArrayList<ActivityData>)

    fun setSelectStudioText(studioName: String)

    fun setSearchText(searchText: String)

    fun showSelectStudioPopup(gymsList: ArrayList<Studio>)

    fun setErrorMessage(errorMessage: String)
}
