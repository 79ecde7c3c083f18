/*
 * Lists the calls that drive the on-demand screen: full-page, pagination and swipe-refresh loading
 * indicators, replacing or appending activity data, zero states, search, studio selection and
 * filter controls, and the card and list switch. getItemCount lets the caller read back how many
 * items the view currently holds.
 */
package com.dranorex.fitness.ui.home.onDemand

import com.dranorex.fitness.base.view.BaseView
import com.dranorex.fitness.data.entity.activities.ActivityData
import com.dranorex.fitness.data.entity.studio.Studio

interface OnDemandViewModelObserver : BaseView {

    fun showFullProgressbar()

    fun hideFullProgressbar()

    fun showPaginationProgressbar()

    fun hidePaginationProgressbar()

    fun showSwipeToRefresh()

    fun hideSwipeToRefresh()

    fun setErrorMessage(errorMessage: String)

    fun getItemCount(): Int

    fun setList(list: ArrayList<ActivityData>)

    fun insertList(list: ArrayList<ActivityData>)

    fun showZeroState(forSearch: Boolean)

    fun showGymNotApprovedZeroState()

    fun hideZeroState()

    fun checkAndShowTooltips()

    fun setSearchText(searchText: String)

    fun showCardAndListSwitchView()

    fun hideCardAndListSwitchView()

    fun showSearchOption()

    fun hideSearchOption()

    fun setSelectStudioText(studioName: String)

    fun showSelectStudioPopup(gymsList: ArrayList<Studio>)

    fun showStudioFilterOption()

    fun hideStudioFilterOption()

}
