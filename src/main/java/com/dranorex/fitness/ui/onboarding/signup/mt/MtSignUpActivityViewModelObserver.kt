/*
 * Callbacks the sign-up view model calls to send user data, button state, sign-up success and
 * location names to the view.
 */
package com.dranorex.fitness.ui.onboarding.signup.mt

import com.dranorex.fitness.base.view.BaseView
import com.dranorex.fitness.data.entity.UserData

interface MtSignUpActivityViewModelObserver : BaseView {
    /**
     * Called with null when no user data is stored.
     */
    fun setUserData(userData: UserData?)
    fun enableDisableSignUpButton(isEnable: Boolean)
    fun afterSignUpSuccess()
    fun showLocationList(mLocationList: Array<String>)
}
