/*
 * Declares the callbacks a studio-code view model uses to report to its view: success results
 * carrying a Studio or UserData, error displays, and a location picker request that takes parallel
 * location and name lists.
 */
package com.dranorex.fitness.ui.onboarding.studio.addstudio

import com.dranorex.fitness.base.view.BaseView
import com.dranorex.fitness.data.entity.Location
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.studio.Studio

interface StudioCodeViewModelObserver :BaseView {
    fun afterVerifyStudioCodeSuccess(studio: Studio)
    fun afterJoinStudioSuccess(userData:UserData)
    fun afterSkipJoinStudioSuccess(userData:UserData)
    fun showInvalidStudioCodeError()
    fun showEmailMissingError()
    fun showLocationSelectDialog(mLocationList:ArrayList<Location>,mLocationNameList:Array<String>,studio: Studio)
    fun showError(errorMessageId:Int)
}
