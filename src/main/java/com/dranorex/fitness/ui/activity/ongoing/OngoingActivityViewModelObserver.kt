/*
 * Callback contract the ongoing-workout view model uses to drive the phone screen. It covers
 * loading, workout metrics, the board, casting and web preview errors, wearable connection and the
 * end-of-workout result.
 */
package com.dranorex.fitness.ui.activity.ongoing

import com.dranorex.fitness.data.entity.activities.BoardModel

interface OngoingActivityViewModelObserver {

    fun initUi()
    fun hideLoading()
    fun showLoading()
    fun setCalorieBurned(calorie: String)

    fun setActualHeartRate(heartRate: Int, gradientColor: Int)

    fun setAverageHeartRate(avgHearRate: Int, gradientColot: Int)

    fun setWorkoutElapseTime(text: String, timeInMs: Long)

    fun setMaxHeartRate(currentMaxHR: Int, gradientColot: Int)
    fun openBarcodeScanner()
    fun refreshBorad()
    fun setMembers(members: Int?)
    fun setRank(rank: Int)
    fun showCastDeviceNotFoundError()
    fun showSettingsForCast()
    fun showErrorDisableVidepPublisingToStartWebPreview()
    fun showWebPreviewError(deviceName: String)
    fun showCastingError()
    fun setTvAndWebCastingStatus(isTvCastingEnable: Boolean, isWebCastingEnable: Boolean)
    fun afterEndWorkoutTooEarly(errorMessage: String?, isShowPopup: Boolean)
    /**
     * Called both when the leave calls succeed and when they fail with anything other than a
     * too-early error; shouldShowSummaryPopup is true for on-demand workouts.
     */
    fun onEndWorkoutApiSuccess(shouldShowSummaryPopup: Boolean, isBootedOut: Boolean)
    fun showWebPreviewErrorInvalidBarcode()
    fun connectToOtherDevices()
    fun connectToHrSensor()
    fun connecToAndroidWear()
    fun connectToSamsungWear()
    fun showEndConfirmationDialog(titleResId: Int, messageResId: Int, negativeButtonResId: Int, positiveButtonResId: Int)
    fun showMemberTagCountExceedError()
    /**
     * Has an empty default body, so implementers may ignore board updates.
     */
    fun setBoard(workoutModelLocal: BoardModel) {}
}
