/*
 * Booking outcome callbacks, which the login activity implements to close itself.
 */
package com.dranorex.fitness.ui.onboarding.login.mt

import com.dranorex.fitness.base.view.BaseView

interface MtLoginActivityViewModelObserver : BaseView {

    fun onBookingSuccess()

    fun onBookingFailed()
}
