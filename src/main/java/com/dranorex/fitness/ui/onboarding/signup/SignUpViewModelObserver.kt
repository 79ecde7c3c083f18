package com.dranorex.fitness.ui.onboarding.signup

import com.dranorex.fitness.base.view.BaseView
import com.dranorex.fitness.data.entity.UserData

/**
 * Reference : use to communicate between the view and its view model
 *
 */
interface SignUpViewModelObserver : BaseView {
    /**
     * Called on every validateForm run with whether both fields pass.
     */
    fun enableDisableSignUpButton(isEnable: Boolean)
    fun afterSignUpOrFbLoginSuccess(userData: UserData)
}
