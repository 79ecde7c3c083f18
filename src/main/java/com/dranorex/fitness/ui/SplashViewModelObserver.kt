/*
 * Declares the view callbacks SplashViewModel relies on for device checks, token fetching, the
 * update dialog and navigation.
 */
package com.dranorex.fitness.ui

import com.dranorex.fitness.base.view.BaseView

interface SplashViewModelObserver : BaseView {

    fun getUniqueDeviceId():String?
    fun showDeviceRootedAlert(mRootConfirmationListener: RootConfirmationListener)
    fun isPlayServiceAvailable(): Boolean
    fun fetchFcmToken()
    fun exit()
    fun openHomeScreen()
    fun openOnboardingFlow()
    fun openWelcomeScreen()

    fun showAppUpdateDialog(
        isCritical: Boolean,
        title: String?,
        message: String?
    )

}
