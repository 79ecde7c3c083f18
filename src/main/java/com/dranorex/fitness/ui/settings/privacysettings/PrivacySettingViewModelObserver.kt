/*
 * Callbacks the privacy view model uses to fill the screen and to confirm a heart-rate toggle,
 * alongside BaseView's methods.
 */
package com.dranorex.fitness.ui.settings.privacysettings

import com.dranorex.fitness.base.view.BaseView
import com.dranorex.fitness.data.entity.UserData

interface PrivacySettingViewModelObserver : BaseView {
    fun setUserData(userData: UserData)
    fun showHideHeartBeatDuringWorkoutSuccess(privacySettingsModel: PrivacySettingsModel)
}
