/*
 * Runs the ongoing-workout screen. It passes WorkoutHelper callbacks (timer, board, heart rate,
 * coach video) on to the phone observers and, while a PresentationView exists, to the cast screen
 * as well. It also turns taps into helper or repository calls. setWorkoutHelper must be called
 * first: it registers this class as the helper's observer and caches the user's max heart rate.
 * The shared flags tvCastingEnabled and webPreviewEnabled decide where coach and member videos
 * play. When either flag is set, the video fragment shows a casting view and videos go to the
 * presentation or to web events. onStop pauses an on-demand workout, onStart resumes it if that
 * pause was automatic, and onCleared detaches observers and tears casting down.
 */
package com.dranorex.fitness.ui.activity.ongoing

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.media.MediaRouter
import android.util.Log
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.integration.android.IntentResult
import com.dranorex.fitness.base.viewmodel.BaseViewModel
import com.dranorex.fitness.constant.DeviceType
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.BaseLiveData
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.activities.ActivityBoardDataLocal
import com.dranorex.fitness.data.entity.activities.ActivityUsers
import com.dranorex.fitness.data.entity.activities.BoardModel
import com.dranorex.fitness.data.entity.workout.Workout
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.extention.formattedCalorie
import com.dranorex.fitness.repository.activities.ActivitiesRepository
import com.dranorex.fitness.ui.activity.StreamingStatus
import com.dranorex.fitness.ui.activity.ongoing.casting.BoardAdapterMobile
import com.dranorex.fitness.ui.activity.ongoing.casting.PresentationView
import com.dranorex.fitness.ui.activity.ongoing.coachvideo.ViewModelObserverForVideosFragment
import com.dranorex.fitness.ui.activity.ongoing.membervideo.PlayLiveMemberVideoUseCase
import com.dranorex.fitness.ui.videoplayer.OndemandMemberVideoUseCase
import com.dranorex.fitness.ui.videoplayer.OndemandVideoPlayer
import com.dranorex.fitness.utill.AppLog
import com.dranorex.fitness.utill.HeartbeatUtill
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

//region OngoingActivityViewModel CLASS
class OngoingActivityViewModel(
    repository: ActivitiesRepository
) :
    BaseViewModel<ActivitiesRepository>(repository), OndemandVideoPlayer.OnDemandVideoPlayerCallback,
    WorkoutHelperObserver {

    /**
     * Milliseconds in one hour, used by getChronometerTimeToDisplay to split elapsed time into
     * hours.
     */
    private val THIRTY_SIX_THOUSAND = 3600000.0
    /**
     * Milliseconds in one minute.
     */
    private val SIXTY_THOUSAND = 60000
    /**
     * Values below this get a leading zero in the chronometer text.
     */
    private val TEN = 10
    /**
     * Largest number of tagged members in one playlist; a tap is rejected once the playlist
     * already holds this many.
     */
    private val MEMBER_VIDEO_ALLOWED_COUNT = 5
    val HUNDRED: Long = 100

    /**
     * One second in milliseconds; used as the delay before stopping a cast and before tagging a
     * live member.
     */
    val THOUSAND: Long = 1000
    /**
     * Suffix that scanned QR contents must end with to count as a web preview code; it is stripped
     * before the rest is used.
     */
    private val WEB_PRE_VALIDATION_STRING = "_tribeWeb"
    var userData : UserData? = null
    var mWorkoutHelper: WorkoutHelper? = null
    var mViewModelObserver: OngoingActivityViewModelObserver? = null
    var mmViewModelObserverForVideoFragment: ViewModelObserverForVideosFragment? = null
    var mPresentation: PresentationView? = null
    /**
     * Copied once in setWorkoutHelper and used as the reference for every heart rate colour in
     * onMyWorkoutData.
     */
    private var userMaxHeartRate = 0.0
    var mMediaRouter: MediaRouter? = null
    /**
     * A null value counts as not full screen in both fullScreenClicked and isFullScreenEnabled.
     */
    var fullScreenEnabled: BaseLiveData<Boolean> = BaseLiveData()

    //Casting
    var tvCastingEnabled = false
    /**
     * The button handlers refuse to start one of these two modes while the other is on, so at most
     * one of them is normally true.
     */
    var webPreviewEnabled = false

    /**
     * userData is loaded on the IO dispatcher and set on the main thread. leaveActivity loads it
     * itself when it is not set yet.
     */
    init {
        viewModelScope.launch(Dispatchers.IO){
            val data = repository.userDataDao.getUserData()
            withContext(Dispatchers.Main) { userData = data }
        }
    }
    val workoutHelper: WorkoutHelper?
        get() = mWorkoutHelper

    fun attachOngoingActivityViewModelObserver(observer: OngoingActivityViewModelObserver?) {
        mViewModelObserver = observer
    }

    fun attachOngoingActivityViewModelObserverForVideoFragment(observer: ViewModelObserverForVideosFragment) {
        mmViewModelObserverForVideoFragment = observer
    }

    fun detachOngoingActivityViewModelObserver() {
        mViewModelObserver = null
    }

    fun onStart() {
        // Re-applies the current coach video so the view matches the casting state when the screen
        // comes back.
        onCoachVideoStatus(mWorkoutHelper?.coachVideoUrl)
        val isWorkoutPaused = mWorkoutHelper?.isWorkoutPausedTempWhenAppKilled
        // Resumes only when pauseODWorkout set the flag for an automatic pause; a pause the user
        // chose stays in place.
        if (mWorkoutHelper?.getWorkoutType() == "ON_DEMAND" && isWorkoutPaused == true) {
            resumeODWorkout()
        }
    }

    fun onStop() {
        // Passing false marks this as an automatic pause; it is skipped while casting so the TV or
        // web copy keeps playing.
        pauseODWorkout(false)
    }

    fun detachOngoingActivityViewModelObserverForVideoFragment() {
        mmViewModelObserverForVideoFragment = null
    }

    fun setWorkoutHelper(workoutHelper: WorkoutHelper?) {
        mWorkoutHelper = workoutHelper
        // The helper and its userData must both be non-null here, because the max heart rate is
        // read with !! before the observer is attached.
        userMaxHeartRate = mWorkoutHelper?.userData?.maxHeartRate!!
        mWorkoutHelper?.attachWorkoutHelperObserber(this)
    }

    fun checkOnDemand10PercentWorkoutDone() {
        viewModelScope.launch(Dispatchers.IO) {
            checkOnDemand10PercentWorkoutDoneBody()
        }
    }

    fun setMediaRouter(mediaRouter: MediaRouter?) {
        mMediaRouter = mediaRouter
    }

    fun fullScreenClicked() {
        fullScreenEnabled.data = !(fullScreenEnabled.data ?: false)
    }

    fun isFullScreenEnabled(): Boolean {
        return fullScreenEnabled.data ?: false
    }

    private val isCastingEnabled: Boolean
        get() = tvCastingEnabled || webPreviewEnabled

    /**
     * If the init load has not finished, the user data is read here on IO so the access token is
     * available for the call.
     */
    fun leaveActivity(userActivitySessionId: String?, isBootedOut: Boolean) {
        viewModelScope.launch {
            if (userData == null) {
                userData = withContext(Dispatchers.IO) { repository.userDataDao.getUserData() }
            }
            repository.leaveActivity(
                userData?.access_token,
                userActivitySessionId,
                object : ApiResponseListener {
                    override fun onApiSuccess(apiResponse: ApiResponse) {
                        // Failure is handled the same as success, so the screen always ends the
                        // workout even when the leave call fails.
                        mViewModelObserver?.onEndWorkoutApiSuccess( false, isBootedOut)
                    }

                    override fun onApiFailure(apiError: ApiError) {
                        mViewModelObserver?.onEndWorkoutApiSuccess( false, isBootedOut)
                    }
                })
        }
    }

    fun leaveOnDemandActivity(activityId: String?, userActivitySessionId: String?) {
        repository.leaveOnDemandActivity(activityId, userActivitySessionId, object :
            ApiResponseListener {
            override fun onApiSuccess(apiResponse: ApiResponse) {
                mViewModelObserver?.onEndWorkoutApiSuccess( true, false)
            }

            override fun onApiFailure(apiError: ApiError) {
                // Status 425 means the workout is being ended too early; the server message is
                // shown instead of closing the workout.
                if (apiError.statusCode == 425) {
                    mViewModelObserver?.afterEndWorkoutTooEarly (apiError.message, false)
                } else {
                    mViewModelObserver?.onEndWorkoutApiSuccess( true, false)
                }
            }
        })
    }

    /**
     * Routes the coach video. With no casting the fragment plays it; with casting the fragment
     * shows the casting view and the presentation plays it. A null or empty url stops playback on
     * both. Workout types other than ON_DEMAND and LIVE play nothing.
     */
    internal fun setCoachVideoStreamStatus(url: String?) {
        // Named for the in-app player: it is hidden only when casting is off, so the fragment's
        // own player is touched only then.
        val isCoachVideoHidden = !isCastingEnabled
        if (isCoachVideoHidden) {
            mmViewModelObserverForVideoFragment?.updateViewOnCastingStopped()
        }
        mViewModelObserver?.setTvAndWebCastingStatus(tvCastingEnabled, webPreviewEnabled)
        if (url.isNullOrEmpty()) {
            if (mWorkoutHelper?.getWorkoutType() == "ON_DEMAND") {
                mPresentation?.stopOndemandWorkoutVideo()
                if (isCoachVideoHidden) {
                    mmViewModelObserverForVideoFragment?.stopOnDemandWorkoutCoachVideo()
                }
            } else {
                mPresentation?.stopLiveWorkoutVideo()
                if (isCoachVideoHidden) {
                    mmViewModelObserverForVideoFragment?.stopLiveWorkoutCoachVideo()
                }
            }
        } else {
            if (mWorkoutHelper?.getWorkoutType() == "ON_DEMAND") {
                playOndemandWorkoutCoachVideo(url)
            } else if (mWorkoutHelper?.getWorkoutType() == "LIVE") {
                playLiveWorkoutCoachVideo(url)
            }
        }
    }

    private fun playLiveWorkoutCoachVideo(url: String) {
        mPresentation?.playLiveWorkoutVideo(url)
        if (isCastingEnabled) {
            mmViewModelObserverForVideoFragment?.updateViewOnCastingInProgress(webPreviewEnabled)
        } else {
            mmViewModelObserverForVideoFragment?.playLiveWorkoutCoachVideo(url)
        }
    }

    private fun playOndemandWorkoutCoachVideo(url: String) {
        // The presentation is given the helper's elapsed time and paused state so the TV copy
        // starts at the workout's position. The !! on the helper is reached only when a
        // presentation exists.
        mPresentation?.playOndemandWorkoutVideo(
            url, mWorkoutHelper!!.getWorkoutElapsedTime(),
            mWorkoutHelper!!.isWorkoutPaused
        )
        // Registers this view model as the player callback so the cast player's duration, pause
        // and resume events drive the helper's timer.
        mPresentation?.coachVideoPlayerOndemand?.onAttach(this)
        if (isCastingEnabled) {
            mmViewModelObserverForVideoFragment?.updateViewOnCastingInProgress(webPreviewEnabled)
        } else {
            mmViewModelObserverForVideoFragment?.playOnDemandWorkoutCoachVideo(url)
        }
    }

    /**
     * A single toggle: it stops whichever casting mode is active, and only when neither is active
     * does it offer the casting options.
     */
    fun onCastButtonClicked() {
        if (tvCastingEnabled) {

            stopCast()
        } else if (webPreviewEnabled) {
            emitStopWebPreview("onCastButtonClicked")
        } else {
            mmViewModelObserverForVideoFragment?.showCastingOptions()
        }
    }

    fun tvCastButtonClicked(mActivity: Activity, rvBoard: RecyclerView?) {
        // TV casting is refused while a web preview runs.
        if (webPreviewEnabled) {
            mViewModelObserver?.showCastingError()
        } else if (tvCastingEnabled) {
            stopCast()
        } else {
            try {
                // A missing route or a failing MediaRouter call ends up in the catch and is shown
                // as a device-not-found error.
                val isDeviceAvailableForCast: Boolean = PresentationView.isCastingEnabled(mMediaRouter)
                if (isDeviceAvailableForCast) {
                    startCastingOnTv(mActivity, rvBoard)
                } else {
                    mViewModelObserver?.showSettingsForCast()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                mViewModelObserver?.showCastDeviceNotFoundError()
            }
        }
    }

    fun startCastingOnTv(mActivity: Activity, rvBoard: RecyclerView?) {
        // Done off the main thread on the Default dispatcher.
        viewModelScope.launch(Dispatchers.Default) {
            startCastingOnTvBody(mActivity,rvBoard)
        }
    }

    fun stopCast() {
        // Loading is shown at once and stays up during the one-second wait in stopCastBody.
        mViewModelObserver?.showLoading()
        viewModelScope.launch(Dispatchers.IO) {
            stopCastBody()
        }
    }

    // Waits a second before stopping the cast on the main thread
    private suspend fun stopCastBody() {
        delay(THOUSAND)
        withContext(Dispatchers.Main) {
            stopCastOnMain()
        }
    }

    val onTvCastShownListener : DialogInterface.OnShowListener = OnTvCastShownListener(this)

    /**
     * When the cast dialog closes, casting state is reset and the presentation dropped before the
     * coach video is routed again. Because of that order, setCoachVideoStreamStatus sees casting
     * off and plays the video in the app.
     */
    val onTvCastDismissListener : DialogInterface.OnDismissListener =
        object : DialogInterface.OnDismissListener{
            override fun onDismiss(dialog: DialogInterface?) {
                tvCastingEnabled = false
                PresentationView.stopCasting(mPresentation)
                mPresentation = null
                mViewModelObserver?.hideLoading()
                setCoachVideoStreamStatus(mWorkoutHelper?.coachVideoUrl)
            }
        }

    fun webPreviewButtonClicked() {
        if (tvCastingEnabled) {
            // Web preview cannot start during TV casting; the error names the device being cast
            // to.
            val deviceName: String = castingDeviceName
            mViewModelObserver?.showWebPreviewError(deviceName)
        } else if (webPreviewEnabled) {
            emitStopWebPreview("WebPreviewButton")
        } else {
            // Web preview is refused while the user's own video is being published.
            val isMyVideoStarted = mWorkoutHelper?.myVideoStatusLiveData?.value == StreamingStatus.STARTED
            if (isMyVideoStarted) {
                mViewModelObserver?.showErrorDisableVidepPublisingToStartWebPreview()
            } else {
                mViewModelObserver?.openBarcodeScanner()
            }
        }
    }

    val castingDeviceName: String
        get() {
            val deviceName: String? = PresentationView.getCastedDeviceName(mMediaRouter)
            // Gives an empty string when no device name is available, so callers never get null.
            return if (deviceName != null) deviceName else ""
        }

    /**
     * Example: contents "abc_tribeWeb" ends with the suffix, so "abc" is saved as the web socket
     * id and sent in the start event. replace removes every occurrence of the suffix, not only the
     * trailing one. Null or empty contents, such as a cancelled scan, are ignored.
     */
    fun emitStartWebPreviewEvent(result: IntentResult?) {
        val contents: String? = result?.contents
        if (contents.isNullOrEmpty()) return
        if (contents.endsWith(WEB_PRE_VALIDATION_STRING)) {
            mWorkoutHelper?.saveWebSocketId(contents.replace(WEB_PRE_VALIDATION_STRING, ""))
            mWorkoutHelper?.emitStartWebPreviewEvent(
                contents.replace(
                    WEB_PRE_VALIDATION_STRING,
                    ""
                )
            )
        } else {
            mViewModelObserver?.showWebPreviewErrorInvalidBarcode()
        }
    }

    private fun emitStopWebPreview(comingFromWhere: String) {
        Log.v("comingFromWhere", comingFromWhere)
        mWorkoutHelper?.emitStopWebPreviewEvent()
    }

    fun endOnDemandActivityAndWebPreview() {
        mWorkoutHelper?.emitWebPreviewSync()
    }

    fun onWebPreviewStarted() {
        // The flag is set before routing so setCoachVideoStreamStatus takes the casting branch.
        webPreviewEnabled = true
        setCoachVideoStreamStatus(mWorkoutHelper?.coachVideoUrl)
        mmViewModelObserverForVideoFragment?.updateViewOnCastingInProgress(webPreviewEnabled)
        // Tags every member already in either playlist again. With the flag now set, tagMember
        // sends each one to the web preview as a tag event.
        viewModelScope.launch(Dispatchers.IO) {
            val livePlaylist = mWorkoutHelper?.getMemberVideoPlayList()
            val ondemandPlaylist = mWorkoutHelper?.getOnDemandMemberVideoList()
            tagMemberPlaylist(false, livePlaylist, ondemandPlaylist)
        }
    }

    fun onWebPreviewStopped(comingFromWhere: String) {
        Log.v("comingFromWhere", comingFromWhere)
        // The flag is cleared before routing so the coach video goes back to the in-app player.
        webPreviewEnabled = false
        mmViewModelObserverForVideoFragment?.updateViewOnCastingStopped()
        setCoachVideoStreamStatus(mWorkoutHelper?.coachVideoUrl)
    }

    fun findMeClicked(rvBoard: RecyclerView?) {
        try {
            var adapterPosition : Int? = null
            if (mWorkoutHelper?.getWorkoutType() != "ON_DEMAND") {
                // Live board ranks start at 1 and adapter positions at 0, so rank 3 scrolls to
                // position 2. Live boards do not need the adapter.
                adapterPosition = mWorkoutHelper!!.boardModel!!.currentUserRank - 1
            } else if (rvBoard != null) {
                // On-demand boards get the position from the adapter. A null board model or an
                // adapter of another type throws, and the exception is caught and only logged.
                val mBoardAdapter = rvBoard.adapter as BoardAdapterMobile
                adapterPosition = mBoardAdapter.getCurrentUserSessionPosition()
            }
            if (adapterPosition != null) {
                rvBoard?.smoothScrollToPosition(adapterPosition)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun onClickMyVideo() {
        if (mWorkoutHelper == null) return
        val status: StreamingStatus? =
            mWorkoutHelper?.myVideoStatusLiveData?.value
        mViewModelObserver?.showLoading()
        // NONE or STOPPED starts the user's video. Any other status, including a null value, stops
        // it. Both paths run on IO after showing loading.
        if (status == StreamingStatus.NONE || status == StreamingStatus.STOPPED) {
            viewModelScope.launch(Dispatchers.IO) {
                startCurrentUserVideoAfterDelay()
            }
        } else {
            viewModelScope.launch(Dispatchers.IO) {
                stopMyVideoAfterDelay()
            }
        }
    }

    internal fun stopMyVideo() {
        val status: StreamingStatus? = mWorkoutHelper?.myVideoStatusLiveData?.value
        // Stops only a video that has actually started.
        if (status == StreamingStatus.STARTED) {
            mWorkoutHelper?.stopCurrentUserVideo()
        }
    }

    fun checkWearableType(onGoingActivityModel: OnGoingActivityData) {
        // The device type picks the connection path, and a null device falls to
        // connectToOtherDevices. initUi runs afterwards in every case.
        if (onGoingActivityModel.device?.deviceType == DeviceType.ANDROID_WEAR) {
            mViewModelObserver?.connecToAndroidWear()
        } else if (onGoingActivityModel.device?.deviceType == DeviceType.BLUETOOTH_SENSOR) {
            mViewModelObserver?.connectToHrSensor()
        } else if (onGoingActivityModel.device?.deviceType == DeviceType.SAMSUNG) {
            mViewModelObserver?.connectToSamsungWear()
        } else {
            mViewModelObserver?.connectToOtherDevices()
        }
        mViewModelObserver?.initUi()
    }

    fun updateMyVideoStatus(streamingStatus: StreamingStatus) {
        when (streamingStatus) {
            // Statuses other than these three leave the controls as they are.
            StreamingStatus.NONE -> mmViewModelObserverForVideoFragment?.setControlWhenMyVideoOff()
            StreamingStatus.STARTED -> mmViewModelObserverForVideoFragment?.setControlWhenMyVideoStarted()
            StreamingStatus.STOPPED -> mmViewModelObserverForVideoFragment?.setControlWhenMyVideoStopped()
            else -> {}
        }
    }

    fun onItemClickTagOndemandMemberVideo(activityUsers: ActivityUsers?) {
        if (activityUsers == null) return
        val playList: HashMap<String, OndemandMemberVideoUseCase>? =
            mWorkoutHelper?.getOnDemandMemberVideoList()
        if (playList == null) return
        // Example: a playlist of 5 is rejected, while one of 4 is accepted and grows to 5.
        if (playList.size >= MEMBER_VIDEO_ALLOWED_COUNT) {
            mViewModelObserver?.showMemberTagCountExceedError()
        } else {
            viewModelScope.launch(Dispatchers.IO) {
                // Unlike the live version, the member is added and tagged right away on IO, with
                // no delay.
                mWorkoutHelper?.addMemberInPlayList(activityUsers)
                tagMember(activityUsers, null, playList)
            }
        }
    }

    fun onItemClickUntagOndemandMemberVideo(activityUsers: ActivityUsers?) {
        // During web preview untagging is done at once on the calling thread; the other path runs
        // on IO.
        if (webPreviewEnabled) {
            unTagMemberOnWeb(activityUsers)
        } else {
            viewModelScope.launch(Dispatchers.IO) {
                untagOndemandMemberVideo(activityUsers)
            }
        }
    }

    fun onItemClickTagLiveMemberVideo(
        activityUsers: ActivityUsers?,
        isShowLoading: Boolean
    ) {
        if (activityUsers == null) return
        val playList: HashMap<String, PlayLiveMemberVideoUseCase>? =
            mWorkoutHelper?.getMemberVideoPlayList()
        if (playList == null) return
        if (playList.size >= MEMBER_VIDEO_ALLOWED_COUNT) {
            mViewModelObserver?.showMemberTagCountExceedError()
        } else {
            if (isShowLoading) {
                mViewModelObserver?.showLoading()
            }
            // The member is added at once on the tap, and tagged one second later.
            mWorkoutHelper?.addMemberInPlayList(activityUsers)
            viewModelScope.launch(Dispatchers.IO) {
                delay(THOUSAND.toLong())
                tagMember(activityUsers, playList, null)
            }
        }
    }

    fun onItemClickUntagLiveMemberVideo(
        activityUsers: ActivityUsers?,
        isShowLoading: Boolean
    ) {
        if (webPreviewEnabled) {
            unTagMemberOnWeb(activityUsers)
        } else {
            // Loading is shown only when the caller asks for it.
            if (isShowLoading) {
                mViewModelObserver?.showLoading()
            }
            viewModelScope.launch(Dispatchers.IO) {
                untagLiveMemberVideo(activityUsers)
            }
        }
    }

    // Tags again every member already in the live and on-demand playlists
    internal suspend fun tagMemberPlaylist(
        hideLoadingWhenDone: Boolean,
        livePlaylist: HashMap<String, PlayLiveMemberVideoUseCase>?,
        ondemandPlaylist: HashMap<String, OndemandMemberVideoUseCase>?
    ) {
        // The whole loop runs on Main. Each tagMember call also hides loading and refreshes the
        // board, so hideLoadingWhenDone only adds one more hide at the end.
        withContext(Dispatchers.Main) {
            if (!livePlaylist.isNullOrEmpty()) {
                for ((_, v) in livePlaylist) {
                    // Null entries pass a null user to tagMember, which then sends null ids.
                    tagMember(v?.activityUsers, livePlaylist, null)

                }
            }
            if (!ondemandPlaylist.isNullOrEmpty()) {
                for ((_, v) in ondemandPlaylist) {
                    tagMember(v?.activityUsers, null, ondemandPlaylist)
                }
            }
            if (hideLoadingWhenDone) {
                mViewModelObserver?.hideLoading()
            }
        }
    }

    internal suspend fun tagMember(
        activityUser: ActivityUsers?,
        livePlaylist: HashMap<String, PlayLiveMemberVideoUseCase>?,
        ondemandPlaylist: HashMap<String, OndemandMemberVideoUseCase>?
    ) {

        // Web preview wins over TV casting. With neither active, nothing is played here and only
        // loading and the board are updated.
        if (webPreviewEnabled) {
            mWorkoutHelper?.emitTagVideoEvent(
                activityUser?.user_id,
                activityUser?.user_activity_session_id
            )
        } else if (tvCastingEnabled) {
            withContext(Dispatchers.Main){
                // Both playlists are passed through as given, one of them null, and the last
                // argument is true while the workout is not paused. This branch needs a non-null
                // helper because of !!.
                mPresentation?.playMemberVideo(
                    mWorkoutHelper?.userData,
                    activityUser?.user_id,
                    livePlaylist,
                    ondemandPlaylist,
                    !mWorkoutHelper!!.isWorkoutPaused
                )
            }
        }
        withContext(Dispatchers.Main) {
            mViewModelObserver?.hideLoading()
            mViewModelObserver?.refreshBorad()
        }

    }

    private fun unTagMemberOnWeb(activityUsers: ActivityUsers?) {
        mWorkoutHelper?.emitUntagVideoEvent(
            activityUsers?.user_id,
            activityUsers?.user_activity_session_id
        )
        // Removing the member locally right after the event keeps the board in step without
        // waiting for a reply.
        mWorkoutHelper?.removeMemberFromPlayList(activityUsers?.user_id)
        mViewModelObserver?.refreshBorad()
    }

    fun sendWorkoutMessage(
        receiverId: String?,
        message: String,
        receiverName: String,
        isSendMessageToCoach: Boolean
    ) {
        // receiverName is passed before message, the reverse of this method's parameter order.
        mWorkoutHelper?.emitWorkoutChatMessageEvent(
            receiverId,
            receiverName,
            message,
            isSendMessageToCoach
        )
    }

    fun onClickFastForwardVideo() {
        // These controls act only on the cast presentation and do nothing when no presentation
        // exists.
        mPresentation?.fastForwardVideo()
    }

    fun seekVideo(pos: Long) {
        mPresentation?.seekVideo(pos)
    }

    fun onClickRewindVideo() {
        mPresentation?.rewindVideo()
    }

    //Pauses a started on-demand workout when the button is clicked or the screen stops
    //An automatic pause is remembered so that onStart can resume the workout
    fun pauseODWorkout(isManuallyClicked: Boolean): Boolean? {
        // Only a STARTED activity can be paused. Otherwise, or when casting is on and the pause is
        // automatic, the result is false.
        val status: String? = mWorkoutHelper?.activityStatusLiveData?.value?.status
        if (!status.isNullOrEmpty() && status == "STARTED") {
            if (isManuallyClicked || !isCastingEnabled) {
                // A null helper returns false here. For a workout that is not ON_DEMAND the method
                // returns the flag without pausing anything.
                val isWorkoutPaused = mWorkoutHelper?.isWorkoutPaused ?: return false
                if (mWorkoutHelper?.getWorkoutType() == "ON_DEMAND") {
                    // Only an automatic pause of a running workout is remembered, so a manual
                    // pause or an already paused workout is not resumed by onStart.
                    if (!isManuallyClicked && !isWorkoutPaused) {
                        mWorkoutHelper?.isWorkoutPausedTempWhenAppKilled = true
                    }
                    mWorkoutHelper?.pauseWorkout()
                    mPresentation?.pauseVideo()
                    mmViewModelObserverForVideoFragment?.onPauseODCoachVideo()
                }
                return mWorkoutHelper?.isWorkoutPausedTempWhenAppKilled
            }
        }
        return false
    }

    fun resumeODWorkout() {
        // Resumes the helper timer, the cast video and the in-app coach video together so they
        // stay at the same point.
        if (mWorkoutHelper?.getWorkoutType() == "ON_DEMAND") {
            mWorkoutHelper?.resumeWorkout()
            mPresentation?.resumeVideo()
            mmViewModelObserverForVideoFragment?.onResumeODCoachVideo()
        }
    }

    // region On-Demand Video Player callbacks
    override fun onInitVideoDuration(
        elapsedDuration: Long,
        videoDuration: Long,
        isPlaying: Boolean
    ) {
        AppLog.v("elapsedDuration", elapsedDuration.toString())
        // The position and length reported by the cast player seed the helper's workout duration.
        mWorkoutHelper?.initWorkoutDuration(
            elapsedDuration,
            videoDuration,
            true,
            "ViewModel"
        )
    }

    override fun onVideoPaused() {
        // Keeps the helper's timer in step with pauses and resumes that come from the player
        // itself.
        mWorkoutHelper?.pauseWorkout()
    }

    override fun onVideoResumed() {
        mWorkoutHelper?.resumeWorkout()
    }

    // endregion
    // region Helper Observer
    override fun onWorkoutTimer(value: Long?) {
        // Null ticks are ignored; the formatted time goes to both the phone and the cast screen on
        // Main.
        if (value == null) return
        viewModelScope.launch(Dispatchers.Main) {
            val textToDisplay = getChronometerTimeToDisplay(value)
            mViewModelObserver?.setWorkoutElapseTime(textToDisplay, value)
            mPresentation?.setTimeElapsed(textToDisplay)
        }
    }

    override fun onBoardData(model: BoardModel?) {
        if (model == null) return
        viewModelScope.launch(Dispatchers.Main){
            val rankingList: ArrayList<ActivityBoardDataLocal>? =
                if (mWorkoutHelper?.getWorkoutType() == "ON_DEMAND") model.rankingsForOnDemand else model.rankings
            val members = rankingList?.size

            mViewModelObserver?.setBoard(model)
            mViewModelObserver?.setRank(model.currentUserRank)
            mViewModelObserver?.setMembers(members)

            mPresentation?.setData(mWorkoutHelper?.userData, model.rankings,
                model.usersMap)
            mPresentation?.setRank(model.currentUserRank)
            mPresentation?.setMembersLive(members)
        }
    }

    override fun onMyWorkoutData(context: Context?, workout: Workout) {
        val calorieBurned: String =
            workout.totalCalorieBurned.formattedCalorie()
        // Raw values are read on the calling thread, and colours are computed on Main against
        // userMaxHeartRate.
        val actualHeartRate: Int = workout.current_heart_rate
        val averageHeartRate = workout.average_heart_rate.roundToInt()
        val maxHeartRate: Int = workout.maxHeartRate
        viewModelScope.launch(Dispatchers.Main) {
            val actualHrColor =
                HeartbeatUtill.getHeartBeatColor(context, userMaxHeartRate, actualHeartRate)
            val maxHrColor =
                HeartbeatUtill.getHeartBeatColor(context, userMaxHeartRate, maxHeartRate)
            val averageHrColor =
                HeartbeatUtill.getHeartBeatColor(context, userMaxHeartRate, averageHeartRate)
            // A current heart rate of 0 is still shown, while max and average show only when above
            // 0. Calories are always updated.
            if (actualHeartRate >= 0) {
                mViewModelObserver?.setActualHeartRate(actualHeartRate, actualHrColor)
                mPresentation?.setActualHeartRate(actualHeartRate, actualHrColor)
            }
            if (maxHeartRate > 0) {
                mViewModelObserver?.setMaxHeartRate(maxHeartRate, maxHrColor)
                mPresentation?.setMaxHeartRate(maxHeartRate, maxHrColor)
            }
            if (averageHeartRate > 0) {
                mViewModelObserver?.setAverageHeartRate(averageHeartRate, averageHrColor)
                mPresentation?.setAverageHeartRate(averageHeartRate, averageHrColor)
            }
            mViewModelObserver?.setCalorieBurned(calorieBurned)
            mPresentation?.setCalorieBurned(calorieBurned)
        }
    }

    override fun onCoachVideoStatus(videoUrl: String?) {
        // Hops to Main because the routing touches views and the presentation.
        viewModelScope.launch(Dispatchers.Main){
            setCoachVideoStreamStatus(videoUrl)
        }
    }

    override fun onSyncCoachVideo() {
        viewModelScope.launch(Dispatchers.Main){
            mPresentation?.syncCoachVideo()
            mmViewModelObserverForVideoFragment?.syncCoachVideo()
        }
    }

    //endregion
    fun getChronometerTimeToDisplay(time: Long): String {
        val textToDisplay: String
        // Example: 3,725,000 ms gives 1 hour, then 125,000 ms left gives 2 minutes, then 5,000 ms
        // gives 5 seconds, so "01:02:05". 65,000 ms has no hours and gives "01:05".
        val timeInHr = time / THIRTY_SIX_THOUSAND
        val hrToDisplay = timeInHr.toInt()
        val timeInMinutes = (time - hrToDisplay * THIRTY_SIX_THOUSAND) / SIXTY_THOUSAND
        val minutesToDisplay = timeInMinutes.toInt()
        val timeInSeconds = (time - hrToDisplay * THIRTY_SIX_THOUSAND - minutesToDisplay * SIXTY_THOUSAND) / THOUSAND
        val secondsToDisplay = timeInSeconds.toInt()
        try {
            var time1 = ""
            var time2 = ""
            var time3 = ""
            if (hrToDisplay < TEN) {
                time1 = time1 + "0" + hrToDisplay
            } else {
                time1 += hrToDisplay
            }
            if (minutesToDisplay < TEN) {
                time2 = time2 + "0" + minutesToDisplay
            } else {
                time2 += minutesToDisplay
            }
            if (secondsToDisplay < TEN) {
                time3 = time3 + "0" + secondsToDisplay
            } else {
                time3 += secondsToDisplay
            }
            // The hours part is left out when it is zero, so short workouts show mm:ss.
            textToDisplay = if (hrToDisplay > 0) {
                "$time1:$time2:$time3"
            } else {
                "$time2:$time3"
            }
            Log.v("textToDisplay", textToDisplay)
            return textToDisplay
        } catch (exception: Exception) {
        }
        return ""
    }

    fun workoutEnded() {
        stopMyVideo()
        // An empty url stops the coach video in the app and on the presentation. This runs while
        // tvCastingEnabled still holds its old value, so routing sees the casting state before
        // teardown.
        setCoachVideoStreamStatus("")
        PresentationView.stopCasting(mPresentation)
        mPresentation = null
        tvCastingEnabled = false
        // Live workouts close any web preview. On-demand workouts are only paused, both the helper
        // and the in-app coach video.
        if (mWorkoutHelper?.getWorkoutType() == "LIVE") {
            emitStopWebPreview("Oncleared")
        } else if (mWorkoutHelper?.getWorkoutType() == "ON_DEMAND") {
            mWorkoutHelper?.pauseWorkout()
            mmViewModelObserverForVideoFragment?.onPauseODCoachVideo()
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Observers are detached before workoutEnded, so UI callbacks made during that teardown
        // reach nothing.
        mWorkoutHelper?.detachWorkoutHelperObserber()
        detachOngoingActivityViewModelObserver()
        detachOngoingActivityViewModelObserverForVideoFragment()
        workoutEnded()
    }
}
//endregion
