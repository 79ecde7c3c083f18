/*
 * Callbacks the listing view model calls on its attached observer to fill the studio lists, their
 * empty states, the title, the location picker and success dialogs.
 */
package com.dranorex.fitness.ui.onboarding.studio

import com.dranorex.fitness.base.view.BaseView
import com.dranorex.fitness.data.entity.Location
import com.dranorex.fitness.data.entity.studio.Studio

interface StudioListingViewModelObserver : BaseView {
  fun cancelLinkStudioRequestSuccess(studio: Studio)
  fun requestAgainLinkStudioSuccess(studio: Studio)
  fun setApprovedStudios(studios: ArrayList<Studio>)
  fun setPendingStudios(studios: ArrayList<Studio>)
  fun setScreenTitle(titleResId: Int)
  /**
   * Names in mLocationNameList are matched by index to entries in mLocationList.
   */
  fun showLocationSelectDialog(
    mLocationList: ArrayList<Location>,
    mLocationNameList: Array<String>,
    studio: Studio
  )
  fun hidePendingStudios()
  fun setApprovedStudiosZeroState()
}
