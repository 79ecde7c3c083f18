/*
 * Defines the callbacks the coach videos view model uses to drive its screen. These cover progress
 * and refresh indicators, the zero-state messages, whether the studio filter and search controls
 * are shown, and the list contents, which are either replaced or appended. getItemCount lets the
 * view model read how many items the screen currently holds.
 */
package com.dranorex.fitness.ui.home.onDemand.videos

import com.dranorex.fitness.base.view.BaseView
import com.dranorex.fitness.data.entity.activities.ActivityData
import com.dranorex.fitness.data.entity.studio.Studio

interface CoachVideosViewModelObserver : BaseView {
  fun showGymNotApprovedZeroState()
  fun hideZeroState()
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
  fun getItemCount(): Int
  fun setList(list: ArrayList<ActivityData>)
  fun insertList(list: ArrayList<ActivityData>)
  fun setSelectStudioText(studioName: String)
  fun setSearchText(searchText: String)
  fun showSelectStudioPopup(gymsList: ArrayList<Studio>)
}
