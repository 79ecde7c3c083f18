/*
 * Callbacks through which the deep-link view model shows each outcome of a link: error messages,
 * gym link popups, the activity detail screen or joining an activity.
 */
package com.dranorex.fitness.deeplink

import com.dranorex.fitness.base.view.BaseView
import com.dranorex.fitness.data.entity.DevicePairingData
import com.dranorex.fitness.data.entity.activities.ActivityData

interface DeeplinkHandlerViewModelObserver : BaseView {

    fun displayUserNotSignedInError()

    fun displayOnboardingNotCompleteError()

    fun displayCreateGymLinkReqPopup(gymName: String?)

    fun displayGymApprovalPendingPopup()

    fun displayWorkoutNoLongerAvailableError(msg: String?)

    fun displayInvalidLinkError()

    fun onClickBack()

    fun openActivityDetail(activityData: ActivityData, parentActivityID: String?)

    fun onJoinActivity(model: DevicePairingData)

}
