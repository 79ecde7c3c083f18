/*
 * Declares the callbacks a class detail screen implements on top of BaseView so a caller can drive
 * it: dialogs and messages, activity details, which action button appears, progress and top bar
 * visibility, the countdown, the cancel option, and routing to credit selection, device pairing or
 * login.
 */
package com.dranorex.fitness.ui.activity.scheduling.detail

import com.dranorex.fitness.base.view.BaseView
import com.dranorex.fitness.data.entity.activities.ActivityData
import com.dranorex.fitness.data.entity.booking.BookActivityResponse
import com.dranorex.fitness.data.entity.booking.MtMemberCredit

interface ClassDetailViewModelObserver : BaseView {

    fun showActivityCancelDialog(errMsg: String?)
    fun showDialog(msg: String?)

    fun setActivityDetails(activityData: ActivityData)
    fun showJoinButton(activityData: ActivityData, isJoinNowEnabled: Boolean)
    fun showBookMeButton(activityData: ActivityData)
    fun hideTopbar()
    /**
     * Takes a java.util.ArrayList, the same type that
     * MemberCreditSelectionDialogFragment.newInstance accepts for its arguments bundle.
     */
    fun showMemberCreditSelectionForBooking(mMemberCreditList: java.util.ArrayList<MtMemberCredit>)
    fun setCountDownTick(displayText: String)
    fun hideProgressBar()
    fun goForDevicePairingAndJoinActivity()
    fun showWaitingRoomOpensInLabel()
    fun navigateToMtLoginForAuth(bookActivityResponse: BookActivityResponse)
    fun showBookingErrorMessage(gymName: String, message: String?)
    fun showBookingSuccessMessage(message: String?)
    fun showProgressBar()
    fun showCancelBookingOption()
    fun hideCancelBookingOption()
    fun showCancelBookingSuccessMessage(message: String?)
    fun showCancelBookingPenaltyError(errorMessage: String)
}
