/*
 * Runs the screen for a workout in progress on top of a bound service. Once the service is bound,
 * its WorkoutHelper is handed to the view model, and LiveData observers on that helper turn
 * status, loader, video and web-preview events into view-model calls or dialogs. Every way out
 * (back press, server status, ending too early, being removed) ends in leave or
 * afterEndWorkoutTooEarly. These stop the workout service and open the summary or home screen,
 * then close the activity. Permission, barcode and casting flows return through onActivityResult,
 * keyed by the request codes in the companion object.
 */
package com.dranorex.fitness.ui.activity.ongoing

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.media.MediaRouter
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.integration.android.IntentIntegrator
import com.google.zxing.integration.android.IntentResult
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseActivity
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.companionDevices.ProviderService
import com.dranorex.fitness.data.entity.ActivityStatusModel
import com.dranorex.fitness.data.entity.activities.ActivityUsers
import com.dranorex.fitness.ui.activity.StreamingStatus
import com.dranorex.fitness.ui.activity.chat.ChatDialogFragment
import com.dranorex.fitness.ui.activity.chat.OnNewMessageListener
import com.dranorex.fitness.ui.activity.ongoing.barcodeScanner.BarcodeScannerActivity
import com.dranorex.fitness.ui.activity.summary.ActivitySummaryActivity
import com.dranorex.fitness.ui.customview.ActivitySummaryDialog
import com.dranorex.fitness.ui.customview.SingleButtonDialog
import com.dranorex.fitness.ui.customview.TwoButtonDialog
import com.dranorex.fitness.ui.home.HomeActivity
import com.dranorex.fitness.ui.permission.PermissionUtil
import com.dranorex.fitness.ui.permission.SystemPermissionActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Subclasses supply getBoard for casting and hideTooltips for the summary popup. They also receive
 * the view-model observer callbacks that this class does not override.
 */
abstract class OngoingBaseActivity : BaseActivity<OngoingActivityViewModel>(),
    OngoingActivityViewModelObserver, OnNewMessageListener, ChatDialogFragment.MyDialogCloseListener {


    companion object {
        const val THOUSAND: Int = 1000
        /**
         * Delay in milliseconds that onEndClick waits after dismissing the chat dialog before
         * leaving.
         */
        private const val TWO_HUNDRED: Int = 200
        /**
         * The four request codes must stay distinct, because onActivityResult picks its branch by
         * equality on them.
         */
        const val PERM_REQ_CODE_VIDEO_STREAMING: Int = 101
        const val PERM_REQ_CODE_CAMERA_FOR_BAR_CODE: Int = 102
        const val PERM_REQ_CODE_BARCODE_SCANNER: Int = 103
        const val REQ_CODE_CASTING = 104
        const val ACTION_CASTING_SETTINGS = "android.settings.CAST_SETTINGS"
    }

    /**
     * The single dialog owned by this class. Each show path calls dismissDialog first and then
     * overwrites this field, so at most one tracked dialog is open.
     */
    protected var dialog: Dialog? = null
    /**
     * Assigned only in onServiceBinded from the bound service. Until then it is null and every
     * safe call on it does nothing.
     */
    protected var workoutHelper: WorkoutHelper?=null
    protected var mMediaRouter: MediaRouter?=null
    protected var mChatDialogFragment: ChatDialogFragment? = null


    /**
     * Passed to startCastingOnTv when the casting request returns; may be null.
     */
    protected abstract fun getBoard(): RecyclerView?



    override fun attachComponent() {
        super.attachComponent()
        this.viewModel = ViewModelProvider(this, ViewModelProviderFactory()).get(
            OngoingActivityViewModel::class.java)

        mMediaRouter = getSystemService(Context.MEDIA_ROUTER_SERVICE) as MediaRouter
    }

    /**
     * Without an ongoing activity model the screen cannot run, so the workout service is stopped
     * and the activity finishes before anything is wired. Otherwise the helper is given to the
     * view model before the observer is attached and onStart runs.
     */
    override fun onServiceBinded() {
        super.onServiceBinded()
        workoutHelper = getService()?.workoutHelper
        val onGoingActivityData: OnGoingActivityData? = workoutHelper?.getOnGoingActivityModel()
        if (onGoingActivityData == null) {
            stopService("onServiceBinded")
            finish()
            return
        }

        viewModel?.setWorkoutHelper(workoutHelper)
            viewModel?.attachOngoingActivityViewModelObserver(this)
            viewModel?.onStart()
            workoutHelper?.startDataSync()

            viewModel?.checkWearableType(onGoingActivityData)

    }

    /**
     * Pairs with onStop: the observer is detached when the activity stops and attached again on
     * restart. The first attachment happens in onServiceBinded.
     */
    override fun onRestart() {
        super.onRestart()
        viewModel?.attachOngoingActivityViewModelObserver(this)
        viewModel?.onStart()
    }

    override fun onStop() {
        super.onStop()
        viewModel?.detachOngoingActivityViewModelObserver()
        viewModel?.onStop()
    }

    /**
     * Each observer uses this activity as lifecycle owner. If workoutHelper is still null when
     * this runs, the safe calls attach nothing.
     */
    override fun initUi() {
        attachLoaderLiveData()
        attachActivityStatusEventObserver()
        attachMyVideoStatusObserver()
        attachMemberVideoStatusObserver()
        attachWebPreviewStatusObserver()
    }

    private fun attachLoaderLiveData() {
        // true shows the loader; false or null hides it.
        workoutHelper?.loaderLiveData?.observe(this, Observer<Boolean?> { aBoolean ->
            if (aBoolean == true) {
                showLoader()
            } else {
                hideLoader()
            }
        })
    }

    private fun attachActivityStatusEventObserver() {
        workoutHelper?.activityStatusLiveData?.observe(
            this,
            Observer<ActivityStatusModel?> { activityStatusModel ->
                if (activityStatusModel != null) {
                    // Only four statuses act. ENDED leaves with the summary popup,
                    // activity_ended_from_wear leaves without it, USER_REMOVED shows the
                    // non-cancelable booted-out dialog, and ENDED_TOO_EARLY shows the message. Any
                    // other value is ignored.
                    val status: String? = activityStatusModel.status
                    if (!status.isNullOrEmpty()) {
                        if ("ENDED" == status) {
                            onEndClick(true)
                        } else if ("activity_ended_from_wear" == status) {
                            onEndClick(false)
                        } else if ("USER_REMOVED" == status) {
                            showBootedOutDialog()
                        } else if ("ENDED_TOO_EARLY" == status) {
                            afterEndWorkoutTooEarly(activityStatusModel.message, true)
                        }
                    }
                }
            })
    }


    private fun attachMyVideoStatusObserver() {
        workoutHelper?.myVideoStatusLiveData?.observe(
            this,
            Observer<StreamingStatus> { streamingStatus ->
                hideLoader()
                viewModel?.updateMyVideoStatus(streamingStatus)
            })
    }

    private fun attachMemberVideoStatusObserver() {
        workoutHelper?.memberVideoStatusLiveData?.observe(
            this,
            Observer<ActivityUsers?> { users ->
                if (users?.video_stream == true) {
                    viewModel?.onItemClickTagLiveMemberVideo(users, false)
                } else {
                    viewModel?.onItemClickUntagLiveMemberVideo(users, false)
                }
            })
    }

    private fun attachWebPreviewStatusObserver() {
        workoutHelper?.webPreviewStatusLiveData?.observe(this, Observer<String?> { status ->
            if ("started" == status) {
                viewModel?.onWebPreviewStarted()
            } else if ("stopped" == status) {
                viewModel?.onWebPreviewStopped("attachWebPreviewStatusObserber")
            } else if ("erroor" == status) {
                showWebPreviewErrorInvalidBarcode()
                workoutHelper?.webPreviewStatusLiveData?.postValue("na")
            }
        })
    }


    private fun startWorkout() {
        workoutHelper?.startWorkout()
    }

    /**
     * The four connect callbacks all start the workout. Only the Android Wear path also starts the
     * activity on the watch, passing the user's maximum heart rate.
     */
    override fun connectToHrSensor() {
        startWorkout()

    }

    override fun connecToAndroidWear() {
        startWorkout()
        workoutHelper?.androidWearClient?.startActivityOnWear(workoutHelper?.userData?.maxHeartRate)
    }

    override fun connectToSamsungWear() {
        startWorkout()
    }

    override fun connectToOtherDevices() {
        startWorkout()
    }


    protected abstract fun hideTooltips()


    protected fun showEndWorkoutConfirmationDialog() {
        // The nullable-receiver equals gives false when the workout type is null. In that case the
        // live-workout confirmation dialog is shown.
        if (workoutHelper?.getWorkoutType().equals("ON_DEMAND")) {
            viewModel?.checkOnDemand10PercentWorkoutDone()
        } else {
            showEndConfirmationDialog(
                R.string.text_leaving_the_workout,
                R.string.text_live_workout_end_confirmation_msg,
                R.string.text_go_back_to_class,
                R.string.text_leave
            )
        }
    }

    override fun showEndConfirmationDialog(
        titleResId: Int,
        messageResId: Int,
        negativeButtonResId: Int,
        positiveButtonResId: Int
    ) {
        // The elapsed time is saved before the dialog appears, even if the activity is finishing
        // and no dialog is shown.
        workoutHelper?.saveActivityElapseTime()
        dismissDialog()
        // A finishing activity gets no dialog. Only the positive button leaves; the negative
        // button has no listener and just closes the dialog.
        try {
            if (isFinishing) {
                return
            }
        } catch (e: Exception) {
            //ignore
        }

        dialog =
            TwoButtonDialog.TwoButtonDialogBuilder(this).setTitle(titleResId)
                .setMessage(messageResId).setPositiveListener(
                    positiveButtonResId,
                    object : TwoButtonDialog.TwoButtonDialogListener {
                        override fun onClick() {
                            notifyServerToLeaveActivity(false)
                        }
                    }).setNegativeListener(negativeButtonResId, null).setCancelable(true).show()
    }


    /**
     * Close goes home. The summary button reads the session id at click time, not when the popup
     * was built.
     */
    private fun showSummaryOpenPopup(actvityId: String?, workoutType: String?) {
        hideTooltips()
        dismissDialog()
        dialog = ActivitySummaryDialog(
            this
        ).show(object : ActivitySummaryDialog.ActivitySummaryDialogCallback {
            override fun onCloseClicked() {
                openHomeScreen(workoutType)
            }

            override fun onActivitySummaryClicked() {
                val sessionId: String? = workoutHelper?.getUserActivitySessionId()
                openActivitySummary(actvityId, sessionId, workoutType)
            }
        })
    }

    /**
     * Not cancelable, so the only way out is OK, which leaves without a summary popup.
     */
    private fun showBootedOutDialog() {
        dismissDialog()
        dialog =
            SingleButtonDialog.SingleButtonDialogBuilder(this)
                .setMessage(getString(R.string.text_user_boot_out_msg)).setPositiveListener(
                    getString(R.string.text_ok),
                    object : SingleButtonDialog.SingleButtonDialogListener {
                        override fun onClick() {
                            onEndClick(false)
                        }

                    }).setCancelable(false).show()
    }


    private fun notifyServerToLeaveActivity(isBootedOut: Boolean) {
        // The loader stays until hideLoader is called, which onEndWorkoutApiSuccess,
        // afterEndWorkoutTooEarly and leave do. isBootedOut only matters for live workouts.
        showLoader()
        if (workoutHelper?.getWorkoutType().equals("ON_DEMAND")) {
            leaveOndemandActivity()
        } else {
            leaveLiveWorkout(isBootedOut)
        }
    }


    /**
     * When chat is open, it is dismissed and the new-message listener cleared. leave then runs
     * about 200 ms later on the main thread; the launch is bound to lifecycleScope. Without chat,
     * leaving happens at once.
     */
    private fun onEndClick(showSummaryPopup: Boolean) {
        if (this.isChatDialogVisible) {
            closeChatDialog(false)
            lifecycleScope.launch(Dispatchers.IO) {
                delay(TWO_HUNDRED.toLong())
                withContext(Dispatchers.Main){
                    viewModel?.onWebPreviewStopped("onEndClick")
                    leave(showSummaryPopup)
                }
            }
        } else {
            viewModel?.onWebPreviewStopped("onEndClick")
            leave(showSummaryPopup)
        }
    }

    private fun leaveLiveWorkout(isBootedOut: Boolean) {
        viewModel?.leaveActivity(workoutHelper?.getUserActivitySessionId(), isBootedOut)
    }


    private fun leaveOndemandActivity() {
        viewModel?.leaveOnDemandActivity(
            workoutHelper?.getActivityId(),
            workoutHelper?.getUserActivitySessionId()
        )
    }


    /**
     * The activity id is read inside try. On failure it stays null, and a null id later prevents
     * openActivitySummary from starting the summary screen. The workout is marked ended and the
     * service stopped before either screen opens.
     */
    private fun leave(showSummaryPopup: Boolean) {
        val workoutType: String? = workoutHelper?.getWorkoutType()
        var activityId: String? = null
        try {
            activityId = workoutHelper?.getOnGoingActivityModel()?.joinActivityData?.activity_id
        } catch (e: Exception) {
            e.printStackTrace()
        }

        dismissDialog()
        viewModel?.workoutEnded()
        stopService("Leave")
        hideLoader()
        if (showSummaryPopup) {
            showSummaryOpenPopup(activityId, workoutType)
        } else {
            openHomeScreen(workoutType)
        }


    }

    /**
     * The workout-ended status is set before leaving through onEndClick.
     */
    override fun onEndWorkoutApiSuccess(shouldShowSummaryPopup: Boolean, isBootedOut: Boolean) {
        hideLoader()
        viewModel?.endOnDemandActivityAndWebPreview()
        workoutHelper?.setActvityStatusEndedOnEndClick()
        onEndClick(shouldShowSummaryPopup)

    }


    /**
     * Follows the leave sequence but shows a message instead of the summary. The dialog is
     * dismissed inside showWorkoutEndedTooEarlyMessage.
     */
    override fun afterEndWorkoutTooEarly(errorMessage: String?, isShowPopup: Boolean) {
        hideLoader()
        closeChatDialog(false)
        viewModel?.endOnDemandActivityAndWebPreview()
        workoutHelper?.setActvityStatusEndedOnEndClick()
        lifecycleScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main){
                viewModel?.onWebPreviewStopped("onEndClick")
                viewModel?.workoutEnded()
                stopService("Leave")
                val workoutType: String? = workoutHelper?.getWorkoutType()
                if (isShowPopup) {
                    showWorkoutEndedTooEarlyMessage(errorMessage, workoutType)
                } else {
                    openHomeScreen(workoutType)
                }
            }
        }
    }

    private fun showWorkoutEndedTooEarlyMessage(errorMessage: String?, workoutType: String?) {
        dismissDialog()
        // null or "" falls back to the default too-early text.
        val message: String =
            if ((errorMessage == null || errorMessage.isEmpty())) getString(R.string.error_workout_ended_too_early) else errorMessage
        dialog =
            SingleButtonDialog.SingleButtonDialogBuilder(this).setMessage(message)
                .setPositiveListener(
                    getString(R.string.text_ok),
                    object : SingleButtonDialog.SingleButtonDialogListener {
                        override fun onClick() {
                            openHomeScreen(workoutType)
                        }

                    }).setCancelable(false).show()
    }


    private fun openActivitySummary(
        actvityId: String?,
        sessionId: String?,
        workoutType: String?
    ) {
        // true only for exactly "LIVE". The summary screen starts only when both ids are
        // non-empty, and this activity closes in every case.
        val workoutTypeLive: Boolean =
            (!workoutType.isNullOrEmpty()) && "LIVE" == workoutType
        if (!actvityId.isNullOrEmpty() && !sessionId.isNullOrEmpty()) {
            ActivitySummaryActivity.start(this, actvityId, sessionId, workoutTypeLive)
        }
        closeActivity()
    }

    /**
     * Only a "LIVE" workout starts HomeActivity; any other type, including null, just closes this
     * activity.
     */
    private fun openHomeScreen(workoutType: String?) {
        if ("LIVE" == workoutType) {
            HomeActivity.start(this)
        }

        closeActivity()
    }


    /**
     * Missing permissions open permission screen type 4. A RESULT_OK for
     * PERM_REQ_CODE_VIDEO_STREAMING then calls onClickMyVideo.
     */
    protected fun checkMyVideoPermission() {
        if (PermissionUtil.hasPermissions(
                this,
                *SystemPermissionActivity.STREAMING_PERMISSIONS
            )
        ) {
            viewModel?.onClickMyVideo()
        } else {
            // 4: permission screen type for video streaming
            SystemPermissionActivity.start(this, 4, PERM_REQ_CODE_VIDEO_STREAMING)
        }
    }

    /**
     * Without camera permission, the permission screen returns under
     * PERM_REQ_CODE_CAMERA_FOR_BAR_CODE. On RESULT_OK this method runs again and checks the
     * permission once more. A scan returns under PERM_REQ_CODE_BARCODE_SCANNER.
     */
    override fun openBarcodeScanner() {
        if (PermissionUtil.hasPermissions(this, Manifest.permission.CAMERA)) {
            BarcodeScannerActivity.start(this, PERM_REQ_CODE_BARCODE_SCANNER)
        } else {
            // 2: permission screen type for the camera
            SystemPermissionActivity.start(
                this, 2,
                PERM_REQ_CODE_CAMERA_FOR_BAR_CODE
            )
        }
    }

    override fun showErrorDisableVidepPublisingToStartWebPreview() {
        showToast(getString(R.string.text_can_not_start_web_preview))
    }

    override fun showWebPreviewErrorInvalidBarcode() {
        showToast(getString(R.string.text_invalid_barcode))
    }

    override fun showMemberTagCountExceedError() {
        showToast("", R.string.text_only_five_members_video_is_allowed)
    }


    /**
     * Only a showing dialog is dismissed; the field keeps its reference.
     */
    private fun dismissDialog() {
        if (dialog != null && dialog!!.isShowing) {
            dialog?.dismiss()
        }
    }

    /**
     * A visible chat dialog is dismissed and replaced by a new instance. This activity is set as
     * its dismiss listener.
     */
    protected open fun openChatScreen() {
        if (mChatDialogFragment != null && mChatDialogFragment!!.isVisible) {
            mChatDialogFragment?.dismiss()
        }

        mChatDialogFragment = ChatDialogFragment.newInstance()
        mChatDialogFragment?.setOnDialogDismissListener(this)
        mChatDialogFragment?.show(supportFragmentManager, "ChatDialogFragment")
    }

    /**
     * false when no chat dialog has been created yet.
     */
    protected val isChatDialogVisible: Boolean
        get() = if (mChatDialogFragment != null) {
            mChatDialogFragment!!.isVisible
        } else {
            false
        }


    fun setMessageCallbackListener() {
        workoutHelper?.setOnNewMessageListener(this)
    }


    /**
     * Any exception from dismissing or changing the listener is swallowed.
     */
    override fun closeChatDialog(isAttachListener: Boolean) {
        try {
            if (mChatDialogFragment != null && mChatDialogFragment!!.isVisible) {
                mChatDialogFragment?.dismiss()
            }
            if (isAttachListener) {
                // Passing true registers this activity again (the chat button lights up on new
                // messages), and passing false clears the new-message listener.
                setMessageCallbackListener()
            } else {
                workoutHelper?.setOnNewMessageListener(null)
            }
        } catch (e: Exception) {
            //ignore
        }
    }


    override fun initView(savedInstanceState: Bundle?) {

    }

    /**
     * Back never closes the screen directly; it always goes through the end-workout confirmation.
     */
    override fun onBackPressed() {
        showEndWorkoutConfirmationDialog()
    }

    /**
     * The label is only logged, to tell which path stopped the workout.
     */
    private fun stopService(comingFrom: String) {
        Log.v("OngoingBaseActivityNew", comingFrom)
        ProviderService.stopWorkout(this)
    }


    /**
     * The service is stopped here only when there is no ongoing activity model. Clearing the chat
     * listener stops the helper from calling back into this activity after it is torn down.
     */
    override fun detachComponent() {
        if (workoutHelper?.getOnGoingActivityModel() == null) {
            stopService("detachComponent")
        }
        closeChatDialog(false)
        super.detachComponent()
    }


    override fun onActivityResult(requestCode:Int,resultCode:Int,data:Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            PERM_REQ_CODE_VIDEO_STREAMING -> {
                if (resultCode == RESULT_OK) {
                    viewModel?.onClickMyVideo()
                }
            }
            PERM_REQ_CODE_CAMERA_FOR_BAR_CODE -> {
                if (resultCode == RESULT_OK) {
                    openBarcodeScanner()
                }
            }
            PERM_REQ_CODE_BARCODE_SCANNER -> {
                // The parsed result can be null, for example for an unrelated result. It is passed
                // on unchecked.
                val result: IntentResult? =
                    IntentIntegrator.parseActivityResult(resultCode, data)
                viewModel?.emitStartWebPreviewEvent(result)
            }
            // Casting starts whatever the result code is.
            REQ_CODE_CASTING -> {
                viewModel?.startCastingOnTv(this, getBoard())
            }
        }
    }


}
