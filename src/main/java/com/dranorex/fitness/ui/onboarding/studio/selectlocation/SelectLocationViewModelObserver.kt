/*
 * Callbacks that SelectLocationViewModel calls to show the studio, errors, the location picker and
 * the saved user data; the loader and API error calls it also uses come from BaseView.
 */
package com.dranorex.fitness.ui.onboarding.studio.selectlocation

import com.dranorex.fitness.base.view.BaseView
import com.dranorex.fitness.data.entity.Location
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.studio.Studio

interface SelectLocationViewModelObserver : BaseView {
    fun setLocationEnabledStudioInfo(studio: Studio)
    fun showError(errorMessageId: Int)
    fun afterLocationUpdateSuccess(userData: UserData)
    fun showLocationSelectDialog(mLocationList: ArrayList<Location>, mLocationNameList: Array<String>, studio: Studio)
}
