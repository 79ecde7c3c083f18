/*
 * Callbacks that a view implements for the forgot-password screen, on top of BaseView.
 */
package com.dranorex.fitness.ui.onboarding.forgotpassword

import com.dranorex.fitness.base.view.BaseView

interface ForgotPasswordViewModelObserver : BaseView {
    fun enableDisableResendOption(isEnable: Boolean)
    fun afterSendForgotPasswordLinkSuccess()
}
