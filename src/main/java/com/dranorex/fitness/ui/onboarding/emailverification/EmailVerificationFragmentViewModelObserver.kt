/*
 * Callbacks the email verification view model uses to toggle the resend option, confirm a resend
 * and pass the loaded user.
 */
package com.dranorex.fitness.ui.onboarding.emailverification

import com.dranorex.fitness.base.view.BaseView
import com.dranorex.fitness.data.entity.UserData

interface EmailVerificationFragmentViewModelObserver : BaseView {
    fun enableDisableResendOption(isEnable: Boolean)
    fun onResendEmailVerificationLinkSuccess()
    fun setUserData(userData: UserData)
}
