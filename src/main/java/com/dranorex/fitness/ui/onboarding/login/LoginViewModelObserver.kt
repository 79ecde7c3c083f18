package com.dranorex.fitness.ui.onboarding.login

import com.dranorex.fitness.base.view.BaseView
import com.dranorex.fitness.data.entity.UserData

/**
 * Callbacks LoginFragmentViewModel uses to drive the login screen, in addition to BaseView's
 * loader and error methods.
 */
interface LoginViewModelObserver : BaseView {
    fun afterLoginSuccess(userData: UserData)
    fun showLoginUnauthorizedError(errorMessage: String)
    fun enableDisableLoginButton(isEnable: Boolean)
}
