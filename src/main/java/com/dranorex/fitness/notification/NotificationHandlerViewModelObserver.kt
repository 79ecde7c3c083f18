package com.dranorex.fitness.notification

import android.content.Intent
import com.dranorex.fitness.base.view.BaseView

interface NotificationHandlerViewModelObserver : BaseView {
    fun handleIntent(intent: Intent)
    fun redirectToLoginScreen()
    fun navigateToOnBoardingScreen()
    fun showProgressBar()
    fun hideProgressbar()

    /*
    * Open the list of upcoming activities...
    * */
    fun navigateToUpcomingActivitiesListScreen(studioId: String?)

    /*
    * Open the list of OnDemand activities streams...
    * */
    fun navigateToOnDemandActivitiesListScreen(studioId: String?)
}
