/*
 * Callback through which the controller view model passes the user data and paired devices, either
 * possibly null, with the originating screen name.
 */
package com.dranorex.fitness.ui

import com.dranorex.fitness.base.view.BaseView
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.companiondevice.PairedDevice

interface ControllerViewModelObserver : BaseView {
    fun onboardingNavigation(
        userData: UserData?,
        pairedDevices: List<PairedDevice>?,
        navigatingFromScreen: String,
    )
}
