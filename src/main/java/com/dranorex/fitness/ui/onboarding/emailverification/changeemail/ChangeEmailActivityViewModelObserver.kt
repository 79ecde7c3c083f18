/*
 * Callbacks that the change-email view model makes on its screen, in addition to BaseView's.
 */
package com.dranorex.fitness.ui.onboarding.emailverification.changeemail

import com.dranorex.fitness.base.view.BaseView

interface ChangeEmailActivityViewModelObserver :BaseView{
    fun setUserPreviousEmail(email : String)
    fun enableDisableContinueButton(isEnable : Boolean)
    fun onNewEmailSavedSuccess()
}
