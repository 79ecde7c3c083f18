/*
 * Adds the Facebook-login success callback to BaseView for the welcome screen.
 */
package com.dranorex.fitness.ui.onboarding.welcome

import com.dranorex.fitness.base.view.BaseView
import com.dranorex.fitness.data.entity.UserData

interface WelcomeViewModelObserver : BaseView {
    fun afterFbLoginSuccess(userData: UserData)
}
