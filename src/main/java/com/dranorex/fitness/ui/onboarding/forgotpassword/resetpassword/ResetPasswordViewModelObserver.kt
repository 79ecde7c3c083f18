/*
 * Callback through which the reset-password view model reports a successful password change.
 */
package com.dranorex.fitness.ui.onboarding.forgotpassword.resetpassword

import com.dranorex.fitness.base.view.BaseView

interface ResetPasswordViewModelObserver : BaseView {
    fun afterSettingNewPasswordSuccess()
}
