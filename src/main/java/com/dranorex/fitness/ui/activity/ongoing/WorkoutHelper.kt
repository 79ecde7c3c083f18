/*
 * Runs one workout session. It takes heart rate from the companion device named in the session
 * model and turns each reading into calorie and heart-rate statistics, kept per activity through
 * the repository's workout DAO. It also feeds a leaderboard, a timer and a coach-video URL to an
 * attached observer. startWorkout starts a coroutine that ticks about once a second to advance the
 * timer and save statistics. SocketHelper callbacks update the shared BoardModel, the member-video
 * playlists and the web-preview state. setOnGoingActivityModel has to come first, because
 * getActivityId dereferences that model. workoutEnded and stopWorkoutClearResources cancel the
 * shared job, so nothing launched later in this scope runs.
 */
package com.dranorex.fitness.ui.activity.ongoing

import android.content.Context
import android.os.Handler
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.garmin.android.connectiq.IQDevice
import com.google.gson.Gson
import com.dranorex.fitness.companionDevices.CompanionDeviceToWorkoutListener
import com.dranorex.fitness.companionDevices.DeviceConnectionState
import com.dranorex.fitness.companionDevices.ProviderService
import com.dranorex.fitness.companionDevices.androidwear.AndroidWearClient
import com.dranorex.fitness.companionDevices.fitbit.FitbitClient
import com.dranorex.fitness.companionDevices.garmin.GarminClient
import com.dranorex.fitness.companionDevices.gatt.GATTHelper
import com.dranorex.fitness.companionDevices.samsung.SamsungClient
import com.dranorex.fitness.companionDevices.socket.SocketHelper
import com.dranorex.fitness.companionDevices.socket.WorkoutSocketListener
import com.dranorex.fitness.config.Config
import com.dranorex.fitness.constant.DeviceType
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.ActivityStatusModel
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.activities.ActivityBoardDataLocal
import com.dranorex.fitness.data.entity.activities.ActivityUsers
import com.dranorex.fitness.data.entity.activities.BoardModel
import com.dranorex.fitness.data.entity.activities.VideoStreamObject
import com.dranorex.fitness.data.entity.activities.sync.ActivityInfo
import com.dranorex.fitness.data.entity.activities.sync.SyncApiResponse
import com.dranorex.fitness.data.entity.chat.ChatMessage
import com.dranorex.fitness.data.entity.chat.ReceiverInfo
import com.dranorex.fitness.data.entity.companiondevice.PairedDevice
import com.dranorex.fitness.data.entity.workout.Workout
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.notification.NotificationHelper
import com.dranorex.fitness.repository.activities.ActivitiesRepository
import com.dranorex.fitness.ui.activity.StreamingStatus
import com.dranorex.fitness.ui.activity.chat.OnNewMessageListener
import com.dranorex.fitness.ui.activity.ongoing.membervideo.PlayLiveMemberVideoUseCase
import com.dranorex.fitness.ui.activity.ongoing.membervideo.PublishCurrentUserVideoUseCase
import com.dranorex.fitness.ui.videoplayer.OndemandMemberVideoUseCase
import com.dranorex.fitness.utill.AppLog
import com.dranorex.fitness.utill.CalorieCalculator
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import org.webrtc.SurfaceViewRenderer

/**
 * Acts as the heart-beat sink for every companion client, the socket event listener, the video
 * publisher listener and the Garmin client listener. When mSamsungClient is null, each SAMSUNG
 * branch below does nothing.
 */
class WorkoutHelper(
    private var context: Context, private var repository: ActivitiesRepository,
    private var gattHelper: GATTHelper, var androidWearClient: AndroidWearClient,
    private var fitbitClient: FitbitClient, private var garminClient: GarminClient,
    private var mSamsungClient: SamsungClient?
) :
    CompanionDeviceToWorkoutListener, CoroutineScope,
    WorkoutSocketListener,
    PublishCurrentUserVideoUseCase.PublishVideoStreamStatusListener,
    GarminClient.GarminClientListener {

    /**
     * Serves as the one-second tick in milliseconds and as the divisor that turns milliseconds
     * into seconds.
     */
    val THOUSAND = 1000
    val TWO_HUNDRED_MILLI = 200
    /**
     * While true, the tick loop in startWorkout still adds to the continue duration but skips
     * timer updates and statistic saves.
     */
    var isWorkoutPaused = false
    /**
     * When set, startDataSync resumes the workout, and emitStartWebPreviewEvent reports "not
     * paused" to the web preview.
     */
    var isWorkoutPausedTempWhenAppKilled = false
    private var onGoingActivityData: OnGoingActivityData? = null
    private var mListener: CompanionDeviceToWorkoutListener? = null
    /**
     * Set by onHeartBeatReceived and cleared after each save, then stored as isActualHeartBeat. A
     * saved row therefore shows whether a fresh reading arrived since the previous tick.
     */
    private var newHeartBeatRecieved = false
    /**
     * Advanced by updateWorkoutTimer. It is overwritten by initWorkoutDuration, by the web-preview
     * stop and sync callbacks, and by the value restored from Config in setOnGoingActivityModel.
     */
    var workoutElapsedDurationInMiliSeconds: Long = 0
    /**
     * Counts update-branch saves. When it reaches 5, a heart-beat event goes out over the socket
     * and the counter resets to 0.
     */
    private var heartBeatAndCalorieCalculationSecondsInterval = 0
    var boardModel: BoardModel? = null
        private set
    private var currentHeartBeat = 0
    /**
     * Keeps the default of 208 until the user data loads. It caps incoming readings and is the
     * denominator of every percent-of-max value.
     */
    private var maxhHeartBeat = 208
    var userData: UserData? = null
    var socketHelper: SocketHelper? = null
    var coachVideoUrl: String? = ""
    /**
     * Gates the five-second board loop. stopWorkoutClearResources sets it back to false, and the
     * loop ends on its next pass.
     */
    private var isBoardUpdateStarted = false
    /**
     * Set by stopOnDemandActivity so that the once-a-second timeout check sends only one leave
     * request.
     */
    private var isEndOnGoingActivityAlreadyCalled = false
    /**
     * Only the ON_DEMAND branch of updateWorkoutTimer reads this. While it is false, the on-demand
     * timer does not move.
     */
    private var isTimerStarted = false
    /**
     * Grows by 1000 on every loop second, paused or not. workoutElapsedDurationInMiliSeconds stops
     * while paused.
     */
    private var workoutContinueElapsedDurationInMilliSeconds: Long = 0L
    private var mCurrentUserVideoUseCase: PublishCurrentUserVideoUseCase? = null
    private var recieverInfo: ReceiverInfo? = null

    private var mWorkoutHelperObserber: WorkoutHelperObserver? = null
    val gson = Gson()
    private val job = Job()

    /**
     * Every launch without its own dispatcher runs on the main thread. All of them are children of
     * the single job, so job.cancel stops them together.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    val heartRateLiveData = MutableLiveData<Int>()
    val memberVideoStatusLiveData = MutableLiveData<ActivityUsers>()
    val myVideoStatusLiveData = MutableLiveData<StreamingStatus>(StreamingStatus.NONE)
    /**
     * Holds one of the strings this class posts: "na" at first, then "started", "stopped" or
     * "erroor". checkForOnDemandActivityTimeOut and onActivitySubscribed compare it with
     * "started".
     */
    val webPreviewStatusLiveData = MutableLiveData<String>("na")

    var activityStatusLiveData = MutableLiveData<ActivityStatusModel>()
    var loaderLiveData = MutableLiveData<Boolean>(false)
    /**
     * Null means the workout never started, true means the loop is running, and false means it was
     * stopped. startWorkout returns early on any non-null value, so the loop starts at most once.
     */
    var isWorkoutInProgress: Boolean? = null

    /**
     * Keyed by user_id. Holds the live member streams that stopWorkoutClearResources stops one by
     * one.
     */
    private val liveMemberPlayList = HashMap<String, PlayLiveMemberVideoUseCase>()
    private val ondemandMemberPlayList = HashMap<String, OndemandMemberVideoUseCase>()

    /**
     * The no-argument Handler binds to the looper of the thread that builds this helper. It
     * carries only the twenty-second preview timeout runnable.
     */
    private val handler = Handler()
    var isDataSychStarted = false

    internal var onNewMessageListener: OnNewMessageListener? = null
    private var prefilledMessage = ""
    private var webSocketID = ""

    /**
     * Cache used only for LIVE workouts. It is filled on first successful lookup in
     * getUserActivitySessionId.
     */
    private var userActivitySessionId: String? = null

    /**
     * setOnNewMessageListener replays to a newly set listener only when this map holds messages.
     */
    val chatMessageMap = HashMap<String, ChatMessage>()
    /**
     * Total on-demand length in milliseconds. updateWorkoutTimer clamps the shown time to it only
     * when it is above zero.
     */
    var workoutDuration: Long = 0

    /**
     * Loads the user on IO. Until this finishes, userData and socketHelper stay null and
     * maxhHeartBeat keeps its default, so early calls find no user or socket.
     */
    init {
        launch(Dispatchers.IO) {
            userData = repository.getUserData()
            if (userData != null) {
                // The stored maximum is a Double, so it is rounded to the nearest beat: for
                // example, 187.6 becomes 188.
                maxhHeartBeat = userData!!.maxHeartRate.roundToInt()
            }

            // A socket helper exists only when user data was found. With no user, every
            // socketHelper?. call in this class does nothing.
            userData?.let { socketHelper = SocketHelper(this@WorkoutHelper, it) }
        }
    }

    /**
     * Stores the session model and derives the state that depends on it. The coach URL is taken
     * only when the join data has a non-empty stream_key_arn. An ON_DEMAND session posts STARTED
     * at once. Elapsed time saved earlier by saveActivityElapseTime is restored, but only when
     * positive, so a missing entry leaves the current value.
     */
    fun setOnGoingActivityModel(onGoingActivityData: OnGoingActivityData) {
        this.onGoingActivityData = onGoingActivityData

        if (onGoingActivityData.joinActivityData?.stream_key_arn.isNullOrEmpty().not()) {
            coachVideoUrl = onGoingActivityData.joinActivityData?.livestream_cloudfront_url
        }

        if (!coachVideoUrl.isNullOrEmpty()) {
            mWorkoutHelperObserber?.onCoachVideoStatus(coachVideoUrl)
        }
        if (onGoingActivityData.workoutType == "ON_DEMAND") {
            workoutDuration = onGoingActivityData.durationInMiliSeconds
            activityStatusLiveData.postValue(ActivityStatusModel("STARTED"))
        }

        // Throws when the model has no joinActivityData, because getActivityId dereferences it.
        val timeElapsed = Config.getActivityElapseTime(getActivityId())
        if (timeElapsed > 0) {
            workoutElapsedDurationInMiliSeconds = timeElapsed
        }
    }

    fun getOnGoingActivityModel(): OnGoingActivityData? {
        return onGoingActivityData
    }

    /**
     * Any workoutType other than ON_DEMAND, including a missing model, is treated as LIVE.
     */
    fun getWorkoutType(): String {
        val model = getOnGoingActivityModel()
        return if (model?.workoutType == "ON_DEMAND") {
            "ON_DEMAND"
        } else {
            "LIVE"
        }
    }

    fun saveWebSocketId(socketId: String) {
        this.webSocketID = socketId
    }

    /**
     * Sets the timer from an outside source. Negative elapsed time is clamped to 0, and a duration
     * of 0 or less keeps the current workoutDuration. For example, (-500, 0, …) leaves the
     * duration unchanged and shows the observer 0.
     */
    fun initWorkoutDuration(
        timeElapsedInMilliSeconds: Long, workoutDuration: Long,
        isTimerStarted: Boolean, fromWhere: String
    ) {
        this.isTimerStarted = isTimerStarted

        var workoutElapsedTime = timeElapsedInMilliSeconds
        if (workoutElapsedTime < 0) {
            workoutElapsedTime = 0
        }

        this.workoutElapsedDurationInMiliSeconds = workoutElapsedTime
        if (workoutDuration > 0)
            this.workoutDuration = workoutDuration
        mWorkoutHelperObserber?.onWorkoutTimer(workoutElapsedTime)

        println("==initWorkoutDuration==" + fromWhere + isTimerStarted + this.isWorkoutPaused + workoutDuration)
    }

    fun setTimerStatus(isTimerStarted: Boolean) {
        this.isTimerStarted = isTimerStarted
    }

    fun getWorkoutElapsedTime(): Long {
        return workoutElapsedDurationInMiliSeconds
    }

    /**
     * Only ANDROID_WEAR devices are told about the pause; the other device branches are empty.
     */
    fun pauseWorkout() {
        isWorkoutPaused = true

        sendWorkoutPlayPauseEventOnCompanionDevice(true)
    }

    /**
     * Also clears the app-killed pause marker, so a later startDataSync does not resume a second
     * time.
     */
    fun resumeWorkout() {
        isWorkoutPaused = false
        isWorkoutPausedTempWhenAppKilled = false

        sendWorkoutPlayPauseEventOnCompanionDevice(false)
    }

    /**
     * Uses setValue, which LiveData allows only on the main thread.
     */
    fun setActvityStatusEndedOnEndClick() {
        activityStatusLiveData.value = ActivityStatusModel("CANCELLED")
    }

    /**
     * Throws a NullPointerException when the session model or its joinActivityData is null.
     */
    fun getActivityId(): String? {
        return onGoingActivityData!!.joinActivityData!!.activity_id
    }

    /**
     * ON_DEMAND reads userSessionId from the model on every call. LIVE caches the session id of
     * the first user in usersInActivity whose user_id matches the loaded user. While there is no
     * match, or userData is not loaded yet, the lookup is repeated on every call.
     */
    fun getUserActivitySessionId(): String? {
        if (getWorkoutType() == "ON_DEMAND") {
            return getOnGoingActivityModel()?.userSessionId
        }

        if (userActivitySessionId.isNullOrEmpty()) {
            userActivitySessionId =
                onGoingActivityData?.joinActivityData?.usersInActivity?.firstOrNull { it.user_id == userData?.user_id }?.user_activity_session_id
        }
        return userActivitySessionId
    }

    fun getMemberVideoPlayList(): HashMap<String, PlayLiveMemberVideoUseCase> {
        return liveMemberPlayList
    }

    fun getOnDemandMemberVideoList(): HashMap<String, OndemandMemberVideoUseCase> {
        return ondemandMemberPlayList
    }

    /**
     * Posted by pollingForODWorkoutSycn twenty seconds after a preview start or a PROGRESS sync.
     * Each new post first removes the old one, so it fires only after twenty seconds with no
     * progress. It then marks the preview stopped and tells the server.
     */
    private val odWebPreviewSycnRunnable = Runnable {
        webPreviewStatusLiveData.postValue("stopped")

        emitStopWebPreviewEvent()
    }

    fun getWorkoutContinueElapsedDurationInMilliSeconds() : Long{
        return workoutContinueElapsedDurationInMilliSeconds
    }

    fun attachWorkoutHelperObserber(obserber: WorkoutHelperObserver?) {
        mWorkoutHelperObserber = obserber
    }

    fun detachWorkoutHelperObserber() {
        mWorkoutHelperObserber = null
    }

    fun setDeviceConnectionStateListener(listener: CompanionDeviceToWorkoutListener?) {
        mListener = listener
    }

    /**
     * Registers this helper with the client for the device type in the session model. With no
     * device in the model, nothing is registered.
     */
    private fun setHeartBeatListenerOnCompanionDevices() {

        val model = onGoingActivityData?.device ?: return

        when (model.deviceType) {
            DeviceType.ANDROID_WEAR -> {
                androidWearClient.addMessageListener()
                androidWearClient.setHeartBeatListenerForWorkout(this)
            }
            DeviceType.BLUETOOTH_SENSOR -> {
                gattHelper.setHeartBeatListenerForWorkout(this@WorkoutHelper)
            }
            DeviceType.SAMSUNG -> {
                mSamsungClient?.attachHeartBeatListenerDuringWorkout(this@WorkoutHelper)
            }
            DeviceType.FITBIT -> {
                fitbitClient.setHeartBeatListenerForWorkout(this@WorkoutHelper)
            }
            DeviceType.GARMIN -> {
                // Any exception from the Garmin client here is swallowed, so the workout goes on
                // without Garmin heart rate.
                try {
                    garminClient.setListener(this@WorkoutHelper)
                } catch (e: Exception) {

                }
            }

        }
    }

    /**
     * Listener registration follows the device in the session model, while the connection follows
     * the type of the pairedDevice passed in.
     */
    fun connectDeviceForWorkout(pairedDevice: PairedDevice) {
        setHeartBeatListenerOnCompanionDevices()

        when (pairedDevice.deviceType) {
            DeviceType.ANDROID_WEAR -> {
                androidWearClient.connectToWearDevice(pairedDevice)
            }
            DeviceType.BLUETOOTH_SENSOR -> {
                gattHelper.connectWithSensor(pairedDevice.deviceAddress, true)
            }
            DeviceType.SAMSUNG -> {
                mSamsungClient?.connect()
            }
            DeviceType.FITBIT -> {
                fitbitClient.startServer()
            }
            DeviceType.GARMIN -> {
                try {
                    // The Garmin device address is parsed as a Long. A non-numeric address throws
                    // NumberFormatException, which is swallowed, and no connection is made.
                    garminClient.connectToDevice(pairedDevice.deviceAddress.toLong())
                } catch (e: Exception) {

                }
            }
        }
    }

    /**
     * Only ANDROID_WEAR receives play and pause events; the other types have empty branches.
     */
    private fun sendWorkoutPlayPauseEventOnCompanionDevice(isPaused: Boolean) {
        val model = onGoingActivityData?.device ?: return

        when (model?.deviceType) {
            DeviceType.ANDROID_WEAR -> {
                androidWearClient.sendWorkoutPauseResumeEvent(isPaused)
            }

            DeviceType.BLUETOOTH_SENSOR -> {
            }
            DeviceType.SAMSUNG -> {
            }
            DeviceType.FITBIT -> {
            }
            DeviceType.GARMIN -> {
            }
        }
    }

    /**
     * Tears down the device connection and listener for the session's device type.
     * gotoWorkoutEndActivity is passed on only to the wear client. Exceptions from any branch are
     * swallowed.
     */
    fun stopWorkoutOnCompanionDevice(gotoWorkoutEndActivity: Boolean) {
        try {
            val model = onGoingActivityData?.device ?: return
            when (model.deviceType) {
                DeviceType.ANDROID_WEAR -> {
                    androidWearClient.stopActivityOnWear(gotoWorkoutEndActivity)
                    androidWearClient.removeMessageListener()
                    androidWearClient.removeHeartBeatListenerForWorkout()
                }
                DeviceType.BLUETOOTH_SENSOR -> {
                    gattHelper.disconnect()
                    gattHelper.removeHeartBeatListenerForWorkout()
                }
                DeviceType.SAMSUNG -> {
                    mSamsungClient?.stopWorkoutOnWatch()
                    mSamsungClient?.detachHeartBeatListenerDuringWorkout()
                }
                DeviceType.FITBIT -> {
                    fitbitClient.setHeartBeatListenerForWorkout(null)
                    fitbitClient.stopServer()
                }
                DeviceType.GARMIN -> {
                    // Runs in its own IO scope, not under this helper's job. workoutEnded cancels
                    // that job before calling here, and the Garmin cleanup still runs.
                    CoroutineScope(Dispatchers.IO).launch {
                        garminClient.removeListener()
                        garminClient.unregisterAllForEvents()
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Pushes the running calorie total to the watch. The wear client also gets the max heart rate
     * and the elapsed milliseconds as text. BLUETOOTH_SENSOR and GARMIN get nothing, and any
     * failure is only printed.
     */
    private fun sendCalorieOnCompanionDevices(calorie: Double) {
        try {
            val model = onGoingActivityData?.device ?: return
            when (model.deviceType) {
                DeviceType.ANDROID_WEAR -> {
                    androidWearClient.sendCalorieOnWear(
                        calorie.roundToInt(),
                        maxhHeartBeat.toDouble(),
                        getWorkoutElapsedTime().toString()
                    )
                }
                DeviceType.SAMSUNG -> {
                    mSamsungClient?.sendCalorieOntoWatch(calorie.roundToInt().toString())
                }
                DeviceType.FITBIT -> {
                    fitbitClient.sendCalorie(calorie.roundToInt(), maxhHeartBeat)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Starts the per-session loop on IO. It joins the activity, waits while paused, saves once,
     * and then, each second, advances the timer, asks the observer to resync the coach video for
     * LIVE sessions, sleeps, checks for an on-demand timeout and saves again. Setting
     * isWorkoutInProgress to false ends the loop at its next check.
     */
    fun startWorkout() {
        if (isWorkoutInProgress != null) {
            return
        }

        isWorkoutInProgress = true
        launch(Dispatchers.IO) {
            // joinActivity launches its own child coroutine and returns at once, so this loop does
            // not wait for board creation or the socket connection.
            joinActivity()

            while (true) {
                if (!isWorkoutInProgress!!) {
                    return@launch
                }

                // A session that starts paused keeps adding 1000 ms per second to the continue
                // duration and does not save anything until it resumes.
                if (isWorkoutPaused) {
                    workoutContinueElapsedDurationInMilliSeconds += THOUSAND
                    delay(THOUSAND.toLong())
                } else {
                    // Checks the on-demand end before the first save, so a restored time that is
                    // already past the end stops the session right away.
                    checkForOnDemandActivityTimeOut()
                    break
                }
            }

            saveAndSendHeartRatePlusCalorieOntoServer()

            while (true) {
                // The timer moves before the sleep, so the first tick after the initial save is
                // shown without a one-second wait.
                updateWorkoutTimer()

                if (getWorkoutType() == "LIVE") {
                    if (!coachVideoUrl.isNullOrEmpty()) {
                        mWorkoutHelperObserber?.onSyncCoachVideo()
                    }
                }

                // Sleeps at least once, then keeps sleeping while paused. For example, a
                // three-second pause adds about 3000 ms to the continue duration, and the elapsed
                // time does not move.
                do {
                    workoutContinueElapsedDurationInMilliSeconds += THOUSAND
                    delay(THOUSAND.toLong())

                    if (!isWorkoutInProgress!!) {
                        return@launch
                    }
                } while (isWorkoutPaused)

                checkForOnDemandActivityTimeOut()

                saveAndSendHeartRatePlusCalorieOntoServer()
            }
        }
    }

    /**
     * Builds the board once, while boardModel is null: ON_DEMAND rankings also get the session id
     * and the on-demand playlist. It then connects the socket if needed and starts the board loop
     * only once. That loop keeps this child coroutine alive, pushing the board every five seconds.
     */
    fun joinActivity() {
        launch(Dispatchers.IO) {
            if (boardModel == null) {
                boardModel = BoardModel()

                when (getWorkoutType()) {
                    "ON_DEMAND" -> {
                        boardModel?.createRankingsForOnDemand(
                            onGoingActivityData?.joinActivityData?.usersInActivity,
                            userData?.user_id, getUserActivitySessionId(),
                            ondemandMemberPlayList
                        )
                    }
                    else -> {
                        boardModel?.createRankings(
                            onGoingActivityData?.joinActivityData?.usersInActivity,
                            userData?.user_id
                        )
                    }
                }
                updtateBoard()
            }

            try {
                // When socketHelper is still null, the !! throws, and the exception is swallowed
                // here, so no connection is tried.
                if (!socketHelper!!.isSocketConnected) {
                    socketHelper?.connect()
                }
            } catch (e: Exception) {
            }

            if (!isBoardUpdateStarted) {
                isBoardUpdateStarted = true
                startBoardUpdate()
            }
        }
    }

    /**
     * Called when the screen becomes active. If the app was killed while paused, the workout
     * resumes and the on-demand timer waits for a new start. ON_DEMAND sessions stop before the
     * data sync, and the sync loop is launched at most once per helper.
     */
    fun startDataSync() {
        if (isWorkoutPausedTempWhenAppKilled) {
            resumeWorkout()
            isTimerStarted = false
        }

        isWorkoutPausedTempWhenAppKilled = false

        if (getWorkoutType() == "ON_DEMAND") {
            return
        }

        if (!isDataSychStarted) {
            isDataSychStarted = true
            launch(Dispatchers.IO) {
                startDataSyncLoop()
            }
        }
    }

    /**
     * Saves one second of heart-rate and calorie data for this activity. If there is no user,
     * activity id, positive heart beat, user id or session id, it returns and writes nothing. The
     * first row is seeded from the current beat. Later calls update running totals, and only those
     * calls reach companions, the observer, the socket and the board.
     */
    suspend fun saveAndSendHeartRatePlusCalorieOntoServer() {
        val activityId = getActivityId()
        if (userData == null) {
            return
        }
        if (activityId.isNullOrEmpty()) {
            return
        }

        if (currentHeartBeat <= 0) {
            return
        }

        if (userData?.user_id.isNullOrEmpty()) {
            return
        }

        if (getUserActivitySessionId().isNullOrEmpty()) {
            return
        }

        val workout = repository.workoutDao.getWorkoutById(activityId!!)
        // Holds the current epoch time in milliseconds and is stored as the row's recievedAt, not
        // as a length of time.
        val duration = System.currentTimeMillis()
        val caloriesBurnt = calculateCalorieBurned(currentHeartBeat)
        Log.e("Calorie : ", "" + caloriesBurnt)
        // A negative result from the calorie formula is treated as 0, so the running total does
        // not go down.
        val calorie =
            if (caloriesBurnt < 0) 0.0 else caloriesBurnt
        // For example, 150 beats with a maximum of 190 gives about 78.9 percent.
        val currentHeartRateOfMyMaxHeartRateInPercent =
            currentHeartBeat.toDouble() / maxhHeartBeat * 100
        // A row whose current_heart_rate is 0 is rebuilt as new, with count 1 and the current beat
        // as sum, min, max and average.
        if (workout == null || workout.current_heart_rate == 0) {
            val workout = Workout(
                duration,
                activityId,
                userData!!.user_id,
                getUserActivitySessionId()!!,
                newHeartBeatRecieved,
                currentHeartBeat,
                currentHeartBeat,
                currentHeartBeat,
                currentHeartBeat.toLong(),
                1,
                currentHeartBeat.toDouble(),
                calorie,
                calorie,
                false,
                currentHeartRateOfMyMaxHeartRateInPercent,
                currentHeartRateOfMyMaxHeartRateInPercent,
                currentHeartRateOfMyMaxHeartRateInPercent,
                currentHeartRateOfMyMaxHeartRateInPercent
            )

            repository.workoutDao.insert(workout)

            newHeartBeatRecieved = false
            AppLog.d(
                "WorkoutHelper", "==" + workout.current_heart_rate + "===" +
                        workout.recievedAt + "===" + workout.sumOfHeartRate + "===" +
                        workout.secondsElapsed + "===" + workout.average_heart_rate + "==" +
                        workout.isActualHeartBeat + "===" + calorie
            )
        } else {
            workout.recievedAt = duration
            workout.isActualHeartBeat = newHeartBeatRecieved
            workout.current_heart_rate = currentHeartBeat

            if (workout.maxHeartRate < currentHeartBeat) {
                workout.maxHeartRate = currentHeartBeat
            }

            // A minimum of 0 means no minimum yet, so the first real beat replaces it.
            if (workout.minHeartRate == 0 || workout.minHeartRate > currentHeartBeat) {
                workout.minHeartRate = currentHeartBeat
            }

            // Running average: a stored sum of 300 over 3 seconds plus a beat of 120 gives 420
            // over 4 seconds, an average of 105.
            workout.sumOfHeartRate += workout.current_heart_rate
            workout.secondsElapsed++
            workout.average_heart_rate = workout.sumOfHeartRate.toDouble() / workout.secondsElapsed

            // Per-tick calories are added to the stored total, and the row is marked unsent so the
            // socket emit picks it up.
            val totalCalorie = workout.totalCalorieBurned + calorie
            workout.caloriesBurnt = calorie
            workout.totalCalorieBurned = totalCalorie
            workout.isSent = false
            workout.currentHeartRateOfMyMaxHeartRateInPercent =
                currentHeartRateOfMyMaxHeartRateInPercent

            if (workout.maxHeartRateOfMyMaxHeartBeatInPercent < currentHeartRateOfMyMaxHeartRateInPercent) {
                workout.maxHeartRateOfMyMaxHeartBeatInPercent =
                    currentHeartRateOfMyMaxHeartRateInPercent
            }

            // A percent minimum of 0.0 is treated as unset, the same way as the beat minimum
            // above.
            if (workout.minHeartRateOfMyMaxHeartBeatInPercent == 0.0 || workout.minHeartRateOfMyMaxHeartBeatInPercent > currentHeartRateOfMyMaxHeartRateInPercent) {
                workout.minHeartRateOfMyMaxHeartBeatInPercent =
                    currentHeartRateOfMyMaxHeartRateInPercent
            }

            workout.sumOfMaxHeartRates += workout.currentHeartRateOfMyMaxHeartRateInPercent

            repository.workoutDao.insert(workout)

            newHeartBeatRecieved = false
            sendCalorieOnCompanionDevices(workout.totalCalorieBurned)

            mWorkoutHelperObserber?.onMyWorkoutData(context, workout)

            // Only every fifth update goes past this block. For example, at a count of 4 the next
            // call reaches 5, emits, and resets to 0. The other four calls return here without
            // touching the board.
            heartBeatAndCalorieCalculationSecondsInterval++
            val heartBeatAndCalorieCalculation = 5
            if (heartBeatAndCalorieCalculationSecondsInterval >= heartBeatAndCalorieCalculation) {
                try {
                    val isConnected =
                        socketHelper?.emitHeartBeatEvent(
                            context, activityId, getUserActivitySessionId()!!, workout, repository.workoutDao
                        )
                    // A false result from the emit is read as a dropped socket, and a reconnect is
                    // started. A null socketHelper gives null, so no reconnect is tried.
                    if (isConnected == false) {
                        socketHelper?.connect()
                    }
                } catch (e: Exception) {
                }

                heartBeatAndCalorieCalculationSecondsInterval = 0
            } else {
                return
            }

            // ON_DEMAND hands the row to the board. For LIVE, only a user whose profile is not
            // public gets their own board entry patched here with the current beat and the total
            // calories.
            if (getWorkoutType() == "ON_DEMAND") {
                boardModel?.updateBoardForOnDemandDuringWorkOut(workout)
            } else {
                if (userData?.is_profile_public == false) {
                    val localObject =
                        boardModel?.usersMap?.get(userData!!.user_id)
                    if (localObject != null) {
                        localObject.avg_heart_rate = currentHeartBeat.toDouble()
                        localObject.calories_burnt = totalCalorie
                        updtateBoard()
                    }
                }
            }
        }
    }

    /**
     * LIVE adds one second first and then reports it. ON_DEMAND moves only while isTimerStarted is
     * set; it reports first, clamped to workoutDuration, and then adds. For example, with a
     * duration of 60000 and an elapsed time of 61000, it shows 60000 and moves to 62000.
     */
    private fun updateWorkoutTimer() {
        if (getWorkoutType() == "LIVE") {
            workoutElapsedDurationInMiliSeconds += THOUSAND

            mWorkoutHelperObserber?.onWorkoutTimer(workoutElapsedDurationInMiliSeconds)
        } else {
            if (isTimerStarted) {
                if (workoutDuration > 0 &&
                    workoutElapsedDurationInMiliSeconds > workoutDuration
                ) {
                    mWorkoutHelperObserber?.onWorkoutTimer(workoutDuration)
                } else {
                    mWorkoutHelperObserber?.onWorkoutTimer(workoutElapsedDurationInMiliSeconds)
                }

                workoutElapsedDurationInMiliSeconds += THOUSAND
            }
        }
    }

    /**
     * Pushes the board to the observer, waits five seconds and calls itself again. It stops on the
     * pass after isBoardUpdateStarted turns false, or when the job is cancelled during the delay.
     */
    suspend fun startBoardUpdate() {
        if (!isBoardUpdateStarted) {
            return
        }

        updtateBoard()
        delay(5L * THOUSAND)

        startBoardUpdate()
    }

    private fun updtateBoard() {
        if (boardModel != null) {
            mWorkoutHelperObserber?.onBoardData(boardModel!!)
        }
    }

    /**
     * Returns 0.0 with no user loaded. Otherwise it picks the male or female formula from isMale,
     * using the user's weight in kilograms and age.
     */
    private fun calculateCalorieBurned(heartBeat: Int): Double {
        if (userData == null) {
            return 0.0
        }

        Log.e("Age : ", userData!!.getAge().toString() + " Weight : " + userData!!.getWeightInKg())
        if (userData!!.isMale) {
            return CalorieCalculator.calculateCalorieForMale(
                heartBeat,
                userData!!.getWeightInKg(),
                userData!!.getAge()
            )
        } else {
            return CalorieCalculator.calculateCalorieForFemale(
                heartBeat,
                userData!!.getWeightInKg(),
                userData!!.getAge()
            )
        }
    }

    /**
     * Asks the server for membership and status changes. It does nothing without an activity id or
     * a non-empty ranking. With isPolling, it sends the ids of all board users not marked ENDED;
     * without it, it sends an empty array. Success goes to onSyncActivityApiSuccess, and failures
     * are ignored.
     */
    fun hitSyncApi(isPolling: Boolean) {
        val activityId = getActivityId()
        if (activityId.isNullOrEmpty()) {
            return
        }

        if (boardModel == null) {
            return
        }
        if (boardModel?.rankings.isNullOrEmpty()) {
            return
        }

        val array = JSONArray()
        if (isPolling) {
            val llist = ArrayList<ActivityUsers?>()
            // Throws when the board has no usersMap.
            llist.addAll(boardModel!!.usersMap!!.values)
            for (user in llist) {
                if (user?.user_status_in_activity?.equals("ENDED") == true) {
                    continue
                }

                array.put(user!!.user_id)
            }
        }

        repository.syncActivity(activityId, array, null, object : ApiResponseListener {
            override fun onApiSuccess(apiResponse: ApiResponse) {
                onSyncActivityApiSuccess((apiResponse.toResponseModel(SyncApiResponse::class.java)!!))

            }

            override fun onApiFailure(apiError: ApiError) {
            }
        })
    }

    /**
     * Applies a sync response. New users replace any old ranking entry with a fresh one (reported
     * calories, rank 0) and keep the video and session state of their previous map entry. Leavers
     * are marked ENDED in a started activity and removed otherwise. Then the rank is recomputed,
     * the status is acted on, and a coach URL is adopted if none is set.
     */
    private fun onSyncActivityApiSuccess(response: SyncApiResponse) {
        val usersJoined = response.newUsersJoined
        if (!usersJoined.isNullOrEmpty()) {
            for (model in usersJoined) {
                val list1 = boardModel?.rankings?.firstOrNull {
                    model.user_id == it.user_id
                }

                if (list1 != null) {
                    boardModel?.rankings?.remove(list1)
                }

                val data = ActivityBoardDataLocal(model.user_id, model.calories_burnt, 0)
                boardModel?.addUserInList(data)

                try {
                    val user = boardModel!!.usersMap!![model.user_id]
                    if (user != null) {
                        model.video_stream = user.video_stream
                        model.user_activity_session_id = user.user_activity_session_id
                    }
                } catch (e: Exception) {
                }

                // A participant whose video visibility is off is stored with its stream off, even
                // if the earlier entry had it on.
                if (model.isParticipantVideoVisibilityEnabled() == false) {
                    model.video_stream = false
                }

                boardModel?.usersMap?.put(model.user_id, model)
            }
        }

        // The match is case-sensitive, and a missing status compares as not started.
        val activityStarted = (response.activityInfo?.activity_status).equals("STARTED", false)
        val usersLeft = response.usersThatLeft
        if (!usersLeft.isNullOrEmpty()) {
            for (userLeft in usersLeft) {
                if (activityStarted) {
                    val existingUser: ActivityUsers? = boardModel?.usersMap?.get(userLeft.user_id)
                    if (existingUser != null) {
                        existingUser.user_status_in_activity = "ENDED"
                        existingUser.video_stream = false
                        val playLiveMemberVideoUseCase =
                            liveMemberPlayList[existingUser.user_id]
                        playLiveMemberVideoUseCase?.activityUsers?.video_stream = false
                    }
                } else {
                    val list1 = boardModel?.rankings?.firstOrNull {
                        userLeft.user_id == it.user_id
                    }
                    if (list1 != null) {
                        boardModel?.rankings?.remove(list1)
                    }
                    boardModel?.usersMap?.remove(userLeft.user_id)
                }
            }
        }

        // Membership changed above, so the current user's position is recomputed before the status
        // is handled.
        setCurrentUserRank(boardModel)

        val activityData = response.activityInfo
        if (activityData != null) {
            val status = activityData.activity_status
            if (!status.isNullOrEmpty()) {
                if (status.equals("STARTED", false)) {
                    // onActivityStarted calls startWorkout, which does nothing once the loop has
                    // been started.
                    onActivityStarted()
                } else if (status.equals("ENDED", false)) {
                    try {
                        coachVideoUrl = null

                        // The threshold is in seconds, and the elapsed time is truncated to whole
                        // seconds. For example, a threshold of 300 and an elapsed time of 240500
                        // ms gives 240.0, which ends the session as ENDED_TOO_EARLY.
                        val minimumThreshold = activityData.minimum_duration_threshold
                        val workoutElapsedDuration =
                            (workoutElapsedDurationInMiliSeconds / THOUSAND).toDouble()

                        if (minimumThreshold != null && workoutElapsedDuration < minimumThreshold) {
                            workoutEnded("ENDED_TOO_EARLY")
                        } else {
                            workoutEnded("ENDED")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()

                        workoutEnded("ENDED")
                    }
                }

                // A playback URL from the sync response is applied only when no coach URL is set
                // and the activity has not ended.
                if (!status.equals("ENDED", false) && coachVideoUrl.isNullOrEmpty()) {
                    val url = response.activityInfo?.playbackUrl
                    if (!url.isNullOrEmpty()) {
                        coachVideoUrl = url

                        mWorkoutHelperObserber?.onCoachVideoStatus(url)
                    }
                }
            }
        }
    }

    /**
     * Stops every live member stream, swallowing each failure so the rest still stop, and clears
     * both playlists. It then unsubscribes and disconnects the socket, sets the flags that end the
     * tick and board loops, and cancels the job. After this, launches in this scope do not run.
     */
    fun stopWorkoutClearResources() {
        try {
            val iter = liveMemberPlayList.entries.iterator()
            while (iter.hasNext()) {
                val entry = iter.next()
                try {
                    entry.value.stopStream()
                } catch (e: Exception) {
                }
            }

            liveMemberPlayList.clear()
            ondemandMemberPlayList.clear()
        } catch (e: Exception) {
        }

        try {
            socketHelper?.let { socketHelper ->
                try {
                    socketHelper.unSubscribeActivity(getActivityId(), getUserActivitySessionId())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                socketHelper.disconnect()
            }

            isWorkoutInProgress = false
            isBoardUpdateStarted = false

            job.cancel()
        } catch (e: Exception) {
        }
    }

    /**
     * Ends an on-demand session once its elapsed time reaches workoutDuration. It is skipped while
     * the web preview reports "started" and for LIVE sessions. The leave request runs on the main
     * thread, at most once, because of isEndOnGoingActivityAlreadyCalled.
     */
    suspend fun checkForOnDemandActivityTimeOut() {
        val isODPreviewPlaying = webPreviewStatusLiveData.value
        if (isODPreviewPlaying != null && isODPreviewPlaying == "started") {
            return
        }

        if (getWorkoutType() != "ON_DEMAND") {
            return
        }

        println(
            "====checkForOnDemandActivityTimeOut=====" + getWorkoutType() + "====" + workoutElapsedDurationInMiliSeconds + "==" + workoutDuration
        )

        if (workoutElapsedDurationInMiliSeconds >= workoutDuration) {
            if (isEndOnGoingActivityAlreadyCalled) {
                return
            }

            withContext(Dispatchers.Main) {
                stopOnDemandActivity()
            }
        }
    }

    private fun stopOnDemandActivity() {
        // The flag is set before the request, so loop ticks that run while the request is in
        // flight do not send another one.
        isEndOnGoingActivityAlreadyCalled = true

        try {
            loaderLiveData.postValue(true)

            repository.leaveOnDemandActivity(
                getActivityId(),
                getUserActivitySessionId(),
                object : ApiResponseListener {
                    override fun onApiSuccess(apiResponse: ApiResponse) {
                        onOnDemandActivityStopped(false)
                    }

                    override fun onApiFailure(apiError: ApiError) {
                        // Status 425 from the server is the one case treated as ending too early;
                        // any other failure ends the session normally, carrying the error message.
                        val isEndedTooEarly = apiError.statusCode == 425
                        onOnDemandActivityStopped(isEndedTooEarly, apiError.message)
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the result of the leave request to the stop coroutine on IO.
     */
    private fun onOnDemandActivityStopped(isEndedTooEarly: Boolean, message: String? = null) {
        launch(Dispatchers.IO) {
            onOnDemandActivityStoppedCoroutine(isEndedTooEarly, message)
        }
    }

    fun onActivityEndedTooEarly(message: String? = null) {
        coachVideoUrl = null

        workoutEnded("ENDED_TOO_EARLY", message)
    }

    /**
     * Adds at most one player per user id, to the playlist for the current workout type; an
     * existing entry is kept as it is.
     */
    fun addMemberInPlayList(activityUsers: ActivityUsers) {
        if (getWorkoutType() == "ON_DEMAND") {
            if (!ondemandMemberPlayList.containsKey(activityUsers.user_id)) {
                val playUseCase = OndemandMemberVideoUseCase(activityUsers)
                ondemandMemberPlayList[activityUsers.user_id] = playUseCase
            }
        } else {
            if (!liveMemberPlayList.containsKey(activityUsers.user_id)) {
                val playUseCase = PlayLiveMemberVideoUseCase(context, activityUsers)
                liveMemberPlayList[activityUsers.user_id] = playUseCase
            }
        }
    }

    /**
     * A live entry has its stream stopped and its listener cleared when removed; an on-demand
     * entry is simply dropped.
     */
    fun removeMemberFromPlayList(memberId: String?) {
        if (getWorkoutType() == "ON_DEMAND") {
            ondemandMemberPlayList.remove(memberId)
        } else {
            val playLiveMemberVideoUseCase =
                liveMemberPlayList[memberId]
            if (playLiveMemberVideoUseCase != null) {
                playLiveMemberVideoUseCase.stopStream()
                liveMemberPlayList.remove(memberId)
                playLiveMemberVideoUseCase.setListener(null)
            }
        }
    }

    /**
     * Creates the publisher on first use, with this helper as its status listener. If publishing
     * returns null or false, the current status is posted again so observers refresh with the
     * unchanged value.
     */
    fun startCurrentUserVideo() {
        if (mCurrentUserVideoUseCase == null)
            mCurrentUserVideoUseCase = PublishCurrentUserVideoUseCase(context, this)

        val stated = mCurrentUserVideoUseCase?.publishStream(getUserActivitySessionId())
        if (stated == null || !stated) {
            myVideoStatusLiveData.postValue(myVideoStatusLiveData.value)
        }
    }

    /**
     * As with starting, a null or false result posts the current status again.
     */
    fun stopCurrentUserVideo() {
        val stopped = mCurrentUserVideoUseCase?.stopStream()
        if (stopped == null || !stopped) {
            myVideoStatusLiveData.postValue(myVideoStatusLiveData.value)
        }
    }

    fun watchCurrentUservVideoPreview(surfaceView: SurfaceViewRenderer) {
        mCurrentUserVideoUseCase?.attachPreviewView(surfaceView)
    }

    fun disableCurrentUserVideoPreview(surfaceView: SurfaceViewRenderer) {
        mCurrentUserVideoUseCase?.detachPreviewView(surfaceView)
    }

    fun switchCurrentUsersVideoCamera() {
        mCurrentUserVideoUseCase?.switchCamera()
    }

    /**
     * Notifies other members over the socket only for LIVE sessions. The activity id is
     * dereferenced with !!, so it must be set.
     */
    override fun onCurrentUserVideoStarted() {
        myVideoStatusLiveData.postValue(StreamingStatus.STARTED)

        val activityId = getActivityId()

        if (isSocketListenerEnabled())
            socketHelper?.emitCurrentUserVideoStartedEvent(activityId!!, getUserActivitySessionId())
    }

    override fun onCurrentUserVideoFinished() {
        // Read before the STOPPED post, so the stopped event goes out only if the stream had
        // really reached STARTED.
        val wasStarted = myVideoStatusLiveData.value == StreamingStatus.STARTED

        myVideoStatusLiveData.postValue(StreamingStatus.STOPPED)

        val activityId = getActivityId()

        if (isSocketListenerEnabled()) {
            if (wasStarted) {
                socketHelper?.emitCurrentUserVideoStoppedEvent(activityId!!, getUserActivitySessionId())
            }
        }
    }

    /**
     * Sends the current beat and its percent of the maximum, but only while the joined activity's
     * status is IN_WAITING_ROOM and a user and session model are present.
     */
    private fun emitHeartBeatEventInWaitingRoom() {
        val joinActivityData = onGoingActivityData?.joinActivityData

        val activityStatus = onGoingActivityData?.joinActivityData?.activity_status
        if (userData == null
            || onGoingActivityData == null
            || joinActivityData == null
        ) {
            return
        }

        if (activityStatus.isNullOrEmpty() || activityStatus != "IN_WAITING_ROOM") {
            return
        }

        val activityId = getActivityId()
        val currentHeartBeat = currentHeartBeat
        val currentHeartRateOfMyMaxHeartRateInPercent = currentHeartBeat.toDouble() / maxhHeartBeat * 100

        socketHelper?.emitHearbeatInWatingRoomEvent(
            activityId,
            currentHeartBeat,
            currentHeartRateOfMyMaxHeartRateInPercent
        )
    }

    /**
     * Elapsed time is sent in whole seconds: for example, 61900 ms becomes 61. The total duration
     * is sent as the raw millisecond value. A pause caused by an app kill is reported as not
     * paused.
     */
    fun emitStartWebPreviewEvent(web_socket_id: String?) {
        launch(Dispatchers.IO) {
            val totalActivityDuration = workoutDuration
            val timResumedInMimiSeconds = TimeUnit.MILLISECONDS.toSeconds(workoutElapsedDurationInMiliSeconds)

            val isDevicePause = if (isWorkoutPausedTempWhenAppKilled) false else isWorkoutPaused

            socketHelper?.emitStartWebPreviewEvent(
                getActivityId(),
                getUserActivitySessionId(),
                web_socket_id,
                getWorkoutType() == "ON_DEMAND",
                totalActivityDuration.toDouble(), timResumedInMimiSeconds.toDouble(),
                isWorkoutPaused = isDevicePause
            )
        }
    }

    fun emitWebPreviewSync() {
        launch(Dispatchers.IO) {
            socketHelper?.emitWebPreviewSycnEvent(
                getUserActivitySessionId(),
                "ENDED"
            )
        }
    }

    fun emitStopWebPreviewEvent() {
        launch(Dispatchers.IO) {
            socketHelper?.emitStopWebPreviewEvent(
                getActivityId(),
                getUserActivitySessionId(),
                getWorkoutType() == "LIVE"
            )
        }
    }

    fun emitTagVideoEvent(userId: String?, userSessionId: String?) {
        launch(Dispatchers.IO) {
            socketHelper?.emitVideoTaggedEvent(
                getActivityId(),
                getUserActivitySessionId(),
                userId,
                userSessionId
            )
        }
    }

    fun emitUntagVideoEvent(userId: String?, userSessionId: String?) {
        launch(Dispatchers.IO) {
            socketHelper?.emitVideoUntaggedEvent(
                getActivityId(), getUserActivitySessionId(), userId,
                userSessionId
            )
        }
    }

    /**
     * Builds the message on IO and sends it either to the coach or to every member.
     */
    fun emitWorkoutChatMessageEvent(
        receiverId: String?,
        receiverName: String,
        message: String,
        isSendMessageToCoach: Boolean
    ) {
        launch(Dispatchers.IO) {

            val messageObject = createChatMessageObject(receiverId, message, receiverName)

            if (isSendMessageToCoach) {
                socketHelper?.emitWorkoutChatMessageToCoach(messageObject)
            } else {
                socketHelper?.emitWorkoutChatMessageToAll(messageObject)
            }
        }
    }

    /**
     * If messages already arrived before the listener was set, they are replayed to it on IO.
     */
    fun setOnNewMessageListener(listener: OnNewMessageListener?) {
        this.onNewMessageListener = listener

        if (chatMessageMap.isNotEmpty()) {
            launch(Dispatchers.IO) {
                setOnNewMessageListenerCoroutine()
            }
        }
    }

    /**
     * Clears the new-message listener only while it is still the given one, so a screen that
     * registered after it keeps its messages.
     */
    fun removeOnNewMessageListener(listener: OnNewMessageListener) {
        if (onNewMessageListener === listener) onNewMessageListener = null
    }

    fun setPrefilledMessage(message: String) {
        this.prefilledMessage = message
    }

    fun setReceiverInfo(recieverInfo: ReceiverInfo?) {
        this.recieverInfo = recieverInfo
    }

    /**
     * Creates an empty ReceiverInfo on first need and keeps it, so callers get a non-null value.
     */
    fun getReceiverInfo(): ReceiverInfo {
        if (recieverInfo != null) {
            return recieverInfo!!
        }

        recieverInfo = ReceiverInfo("", "", "")
        return recieverInfo!!
    }

    fun getPrefilledMessage(): String {
        return prefilledMessage
    }

    /**
     * The message id joins the device's unique id and the current milliseconds. It throws when the
     * user, activity id, session id, message or receiver name is null.
     */
    private fun createChatMessageObject(
        receiverId: String?, message: String?, receiverName: String?
    ): ChatMessage {
        val currentTimeMillis: Long = System.currentTimeMillis()
        return ChatMessage(
            userData?.user_id!!,
            receiverId,
            getActivityId()!!,
            getUserActivitySessionId()!!,
            message!!,
            Config.getDeviceUniqueId() + currentTimeMillis,
            currentTimeMillis.toString(),
            receiverName!!,
            "${userData?.first_name} ${userData?.last_name}",
            userData?.profile_pic_thumb
        )
    }

    override fun onDiscoverDevices(result: java.util.ArrayList<IQDevice>) {

    }

    override fun onDiscoverDevicesError(errorMessage: String) {

    }

    /**
     * The connection callbacks below turn Garmin client events into DeviceConnectionState values
     * and pass them to the listener set with setDeviceConnectionStateListener.
     */
    override fun onDeviceConnected(result: IQDevice?) {
        val connectionStatus = DeviceConnectionState(true, "")
        mListener?.onDeviceConnectionStatus(connectionStatus)
    }

    override fun onInstallAppOnDevice() {

    }

    override fun onDeviceDisconnected(errorMessage: String) {
        val connectionStatus = DeviceConnectionState(false, errorMessage)
        mListener?.onDeviceConnectionStatus(connectionStatus)
    }

    override fun onDeviceNotSupported() {
        val connectionStatus = DeviceConnectionState(false, "")
        mListener?.onDeviceConnectionStatus(connectionStatus)
    }

    override fun onDeviceConnectionStatus(state: DeviceConnectionState) {
        mListener?.onDeviceConnectionStatus(state)
    }

    override fun onHeartBeatReceivedFromGarmin(heartBeatRecieved: Int) {
        onHeartBeatReceived(heartBeatRecieved)
    }

    /**
     * Readings above the user's maximum are capped: with a maximum of 190, a reading of 203 is
     * stored as 190. The value is posted and marked fresh for the next save, and it is also sent
     * to the waiting room when that applies.
     */
    override fun onHeartBeatReceived(heartBeatRecieved: Int) {
        currentHeartBeat = if (heartBeatRecieved > maxhHeartBeat) {
            maxhHeartBeat
        } else {
            heartBeatRecieved
        }

        heartRateLiveData.postValue(currentHeartBeat)
        newHeartBeatRecieved = true

        emitHeartBeatEventInWaitingRoom()
    }

    override fun onWorkoutEndedFromWear() {
        workoutEnded("activity_ended_from_wear")
    }

    /**
     * A user not yet ranked is added with their reported calories and rank 0. A user already
     * ranked keeps the video flag, and if none was reported, the session id from their previous
     * map entry. In both cases the map entry is replaced by the new object.
     */
    private fun onNewUser(newUser: ActivityUsers?) {
        if (newUser == null) {
            return
        }

        val list1 = boardModel?.rankings?.firstOrNull {
            newUser.user_id == it.user_id
        }

        if (list1 == null) {
            val data = ActivityBoardDataLocal(newUser.user_id, newUser.calories_burnt, 0)
            boardModel?.addUserInList(data)
        } else {
            try {
                val user = boardModel?.usersMap?.get(newUser.user_id)
                if (user != null) {
                    newUser.video_stream = user.video_stream
                    if (newUser.user_activity_session_id.isNullOrEmpty()) {
                        newUser.user_activity_session_id = user.user_activity_session_id
                    }

                }
            } catch (e: Exception) {

            }
        }

        boardModel?.usersMap?.put(newUser.user_id, newUser)
    }

    /**
     * Once the joined activity has STARTED, a leaver stays on the board, marked ENDED with video
     * off; before that, they are removed from the rankings and the map.
     */
    private fun userLeaft(userLeft: ActivityBoardDataLocal?) {
        if (userLeft == null) {
            return
        }

        val currentActivityStatus = onGoingActivityData?.joinActivityData?.activity_status
        if (currentActivityStatus.isNullOrEmpty().not() && (currentActivityStatus == "STARTED")) {
            val existingUser: ActivityUsers? = boardModel?.usersMap?.get(userLeft.user_id)
            if (existingUser != null) {
                existingUser.user_status_in_activity = "ENDED"
                existingUser.video_stream = false
                val playLiveMemberVideoUseCase =
                    liveMemberPlayList[existingUser.user_id]
                playLiveMemberVideoUseCase?.activityUsers?.video_stream = false
            }
        } else {
            val existingUser: ActivityBoardDataLocal? =
                boardModel?.rankings?.firstOrNull { it.user_id == userLeft.user_id }
            if (existingUser != null) {
                boardModel?.rankings?.remove(existingUser)
            }

            boardModel?.usersMap?.remove(userLeft.user_id)
        }
    }

    /**
     * Sends the local tagged-member list to the web preview only when the preview reports no
     * tagged sessions of its own. It sends one object per playlist entry for the current workout
     * type; with nothing in the playlist, no event is sent.
     */
    private fun sycnTaggedVideoForWebPreview(videoStreamObject: VideoStreamObject?) {
        if (videoStreamObject == null) {
            return
        }
        // The local tagged list is only pushed when the web preview reports none of its own
        if (!videoStreamObject.tagged_user_session_ids.isNullOrEmpty()) {
            return
        }

        val array = JSONArray()

        if (getWorkoutType() == "ON_DEMAND") {
            if (ondemandMemberPlayList.isNotEmpty()) {
                val iterator = ondemandMemberPlayList.entries.iterator()

                while (iterator.hasNext()) {
                    val entry = iterator.next()
                    val obj = JSONObject()
                    obj.put("user_activity_session_id", entry.value.activityUsers?.user_activity_session_id)
                    array.put(obj)
                }
            }
        } else if (getWorkoutType() == "LIVE") {
            if (liveMemberPlayList.isNotEmpty()) {
                val iterator = liveMemberPlayList.entries.iterator()

                while (iterator.hasNext()) {
                    val entry = iterator.next()
                    val obj = JSONObject()
                    obj.put("user_activity_session_id", entry.value.activityUsers?.user_activity_session_id)
                    array.put(obj)
                }
            }
        }

        if (array.length() > 0) {

            socketHelper?.emitSyncTaggedVideos(
                getActivityId(), getUserActivitySessionId(), array, videoStreamObject.web_socket_id
            )
        }
    }

    /**
     * For ON_DEMAND only, it restarts the twenty-second preview timeout on the main thread,
     * replacing any pending one.
     */
    private fun pollingForODWorkoutSycn() {
        if (getWorkoutType() == "LIVE") {
            return
        }

        launch(Dispatchers.Main) {
            cancelTimer()

            handler.postDelayed(odWebPreviewSycnRunnable, 20 * THOUSAND.toLong())
        }
    }

    private fun cancelTimer() {
        try {
            handler.removeCallbacks(odWebPreviewSycnRunnable)
        } catch (e: Exception) {
        }
    }

    /**
     * A dropped socket cancels the preview timeout, so the preview is not marked stopped while
     * events cannot arrive.
     */
    override fun onSocketDisconnected() {
        cancelTimer()
    }

    /**
     * Ends the session in a fixed order. It clears the coach URL, drops the saved elapsed time and
     * releases resources, which cancels the job. The companion device is stopped only for ENDED,
     * USER_REMOVED and ENDED_TOO_EARLY. The status is posted with postValue, so callers on IO
     * threads can use it.
     */
    internal fun workoutEnded(activityStatus: String, message: String? = null) {
        coachVideoUrl = ""

        Config.deleteActivityElapse(getActivityId())

        stopWorkoutClearResources()

        if (activityStatus == "ENDED" || activityStatus == "USER_REMOVED" || activityStatus == "ENDED_TOO_EARLY") {
            try {
                stopWorkoutOnCompanionDevice(true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        activityStatusLiveData.postValue(ActivityStatusModel(activityStatus, message))
        ProviderService.runInBackground(context)
    }

    /**
     * Marks the member's stream off on the board and, if that member has a live player, on its
     * user object too, then posts the change. Board users without a player get only the board
     * update.
     */
    private fun publishStreamOff(activePublisherUserId: String) {
        val user = boardModel?.usersMap?.get(activePublisherUserId)
        if (user != null) {
            user.video_stream = false
            val playLiveMemberVideoUseCase =
                liveMemberPlayList[activePublisherUserId]
            if (playLiveMemberVideoUseCase != null) {
                playLiveMemberVideoUseCase.activityUsers.video_stream = false
                memberVideoStatusLiveData.postValue(playLiveMemberVideoUseCase.activityUsers)
            }
        }
    }

    /**
     * Subscribes to the activity once the socket connects, provided the join data has an activity
     * id.
     */
    override fun onSocketConnected(vararg args: Any?) {
        try {
            val activityId = onGoingActivityData?.joinActivityData?.activity_id
            if (activityId.isNullOrEmpty().not()) {
                socketHelper?.subscribeActivity(activityId, getUserActivitySessionId())
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Refreshes the ongoing notification, starts the workout loop if it is not running yet, and
     * posts STARTED.
     */
    override fun onActivityStarted() {
        NotificationHelper.updateNotification(context, OnGoingLandscapeActivity.getIntent(context))

        startWorkout()

        activityStatusLiveData.postValue(ActivityStatusModel("STARTED"))
    }

    /**
     * After subscribing, a running web preview is announced again with the saved socket id, and
     * LIVE sessions sync once without polling.
     */
    override fun onActivitySubscribed() {
        val isODPreviewPlaying = webPreviewStatusLiveData.value
        if (isODPreviewPlaying != null && (isODPreviewPlaying == "started")) {
            emitStartWebPreviewEvent(webSocketID)
        }

        if (getWorkoutType() == "LIVE") {
            hitSyncApi(false)
        }
    }

    /**
     * With no payload, the session ends at once as ENDED; otherwise the payload is handled in a
     * coroutine on IO.
     */
    override fun onActivityEnded(vararg args: Any?) {
        coachVideoUrl = null

        if (args.isEmpty()) {
            workoutEnded("ENDED")
            return
        }

        launch(Dispatchers.IO) {
            onActivityEndedCoroutine(args)
        }
    }

    override fun onWaitingRoomEnded(vararg args: Any?) {
        activityStatusLiveData.postValue(ActivityStatusModel("WAITING_ROOM_ENDED"))
    }

    /**
     * Like the other socket handlers here, it reads the first payload argument as a JSON array and
     * parses its first element. The coach URL is replaced even when the parsed playbackUrl is
     * null.
     */
    override fun onLiveStreamingStarted(vararg args: Any?) {
        if (args.isEmpty()) {
            return
        }

        if (isSocketListenerEnabled() == false) {
            return
        }

        launch(Dispatchers.IO) {
            try {
                val data: JSONArray = JSONArray(args[0])
                val activityData =
                    gson.fromJson<ActivityInfo>(
                        data.get(0).toString(),
                        ActivityInfo::class.java
                    )

                if (activityData != null) {
                    coachVideoUrl = activityData.playbackUrl

                    mWorkoutHelperObserber?.onCoachVideoStatus(coachVideoUrl)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onLiveStreamingEnded() {
        if (isSocketListenerEnabled() == false) {
            return
        }

        coachVideoUrl = ""

        mWorkoutHelperObserber?.onCoachVideoStatus(coachVideoUrl)
    }

    /**
     * Writes back the rows the socket reported as emitted, on IO.
     */
    override fun onHeartBeatEmittedSocket(pendingSynchedItemList: List<Workout?>) {
        launch(Dispatchers.IO) {
            repository.workoutDao.updateAll(pendingSynchedItemList!!)
        }
    }

    override fun onHeartBeatRecievedSocket(vararg args: Any?) {
        if (args.isEmpty()) {
            return
        }

        if (isSocketListenerEnabled() == false) {
            return
        }

        launch(Dispatchers.IO) {
            try {
                val data: JSONArray = JSONArray(args[0])
                val socketModel =
                    gson.fromJson<ActivityBoardDataLocal>(
                        data.get(0).toString(),
                        ActivityBoardDataLocal::class.java
                    )

                val localObject: ActivityUsers? = boardModel?.usersMap?.get(socketModel.user_id)
                if (localObject != null) {
                    localObject.avg_heart_rate = socketModel.heartrate.toDouble()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Replaces the whole ranking list with the server's, then recomputes the current user's rank.
     * It is ignored for ON_DEMAND, without a user or join data, and once the joined activity's
     * status is missing or ENDED.
     */
    override fun onRankingRecievedSocket(vararg args: Any?) {
        val currentActivityStatus = onGoingActivityData?.joinActivityData?.activity_status

        if (args.isEmpty()) {
            return
        }

        if (isSocketListenerEnabled() == false) {
            return
        }

        if (userData == null) {
            return
        }

        if (onGoingActivityData?.joinActivityData == null) {
            return
        }

        if (currentActivityStatus.isNullOrEmpty()) {
            return
        }

        if (currentActivityStatus.equals("ENDED", false)) {
            return
        }

        launch(Dispatchers.IO) {
            try {
                val data: JSONArray = JSONArray(args[0])
                val socketModel =
                    gson.fromJson<ArrayList<ActivityBoardDataLocal>>(
                        data.get(0).toString(),
                        RankingsTypeToken().type
                    )

                boardModel?.rankings = socketModel
                setCurrentUserRank(boardModel)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Rank is the one-based position of the current user. indexOfFirst returns -1 when the user is
     * absent, giving rank 0, and a null ranking list gives rank 1. For example, an index of 2
     * gives rank 3.
     */
    private fun setCurrentUserRank(model: BoardModel?) {
        var index: Int? = null
        if (model?.rankings != null) {
            index = model.rankings!!.indexOfFirst { userData!!.user_id == it.user_id }
        }
        if (index == null) {
            index = 0
        }

        model?.currentUserRank = index + 1
    }

    override fun onNewUserSocket(vararg args: Any?) {
        if (args.isEmpty()) {
            return
        }

        if (isSocketListenerEnabled() == false) {
            return
        }

        launch(Dispatchers.IO) {
            try {
                val data: JSONArray = JSONArray(args[0])
                val socketModel =
                    gson.fromJson<ActivityUsers>(
                        data.get(0).toString(),
                        ActivityUsers::class.java
                    )

                onNewUser(socketModel)
            } catch (e: Exception) {
                e.printStackTrace()

            }
        }
    }

    override fun onUserLeftSocket(vararg args: Any?) {
        if (args.isEmpty()) {
            return
        }

        if (isSocketListenerEnabled() == false) {
            return
        }

        launch(Dispatchers.IO) {
            try {
                val data: JSONArray = JSONArray(args[0])
                val socketModel =
                    gson.fromJson<ActivityBoardDataLocal>(
                        data.get(0).toString(),
                        ActivityBoardDataLocal::class.java
                    )

                userLeaft(socketModel)

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * If the removed user is this user, the session ends as USER_REMOVED. Otherwise that member
     * leaves the rankings, which updates the rank, and the map. Their stream is turned off before
     * the map entry is removed, because publishStreamOff finds them through the map. An empty
     * payload fails inside the try and is only printed.
     */
    override fun onUserBootedOut(vararg args: Any?) {
        launch(Dispatchers.IO) {
            try {
                val data: JSONArray = JSONArray(args[0])
                val socketModel =
                    gson.fromJson<ActivityBoardDataLocal>(
                        data.get(0).toString(),
                        ActivityBoardDataLocal::class.java
                    )

                if (socketModel == null) {
                    return@launch
                }

                val activePublisherUserId = socketModel.user_id
                if (activePublisherUserId.isNullOrEmpty()) {
                    return@launch
                }

                if (activePublisherUserId.equals(userData?.user_id, false)) {
                    workoutEnded("USER_REMOVED")
                } else {
                    val list1 = boardModel?.rankings?.firstOrNull {
                        activePublisherUserId == it.user_id
                    }
                    if (list1 != null) {
                        boardModel?.rankings?.remove(list1)

                        setCurrentUserRank(boardModel)
                    }

                    publishStreamOff(activePublisherUserId)

                    boardModel?.usersMap?.remove(activePublisherUserId)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Another user's stream is ignored when their video visibility is off, while this user's own
     * stream is always applied. The board entry takes the session id if it had none, is marked
     * streaming, and replaces the object held by that member's live player.
     */
    override fun onPublishStreamStarted(vararg args: Any?) {
        if (args.isEmpty()) {
            return
        }

        if (isSocketListenerEnabled() == false) {
            return
        }

        launch(Dispatchers.IO) {
            val data: JSONArray = JSONArray(args[0])
            val socketModel =
                gson.fromJson<VideoStreamObject>(
                    data.get(0).toString(),
                    VideoStreamObject::class.java
                )

            if (socketModel.user_id.equals(userData?.user_id, false) == false) {
                if (socketModel.isParticipantVideoVisibilityEnabled() == false) {
                    return@launch
                }
            }

            var user: ActivityUsers? = null
            if (boardModel != null) {
                if (boardModel!!.usersMap != null) {
                    user = boardModel!!.usersMap!!.get(socketModel.user_id)
                }
            }

            if (user != null) {
                if (user.user_activity_session_id.isNullOrEmpty()) {
                    user.user_activity_session_id = socketModel.user_activity_session_id
                }
                user.video_stream = true
                val playLiveMemberVideoUseCase = liveMemberPlayList[
                    socketModel.user_id
                ]
                if (playLiveMemberVideoUseCase != null) {
                    playLiveMemberVideoUseCase.activityUsers = user
                    playLiveMemberVideoUseCase.activityUsers.video_stream = true
                    memberVideoStatusLiveData.postValue(playLiveMemberVideoUseCase.activityUsers)
                }
            }
        }

    }

    override fun onPublishStreamStopped(vararg args: Any?) {
        if (args.isEmpty()) {
            return
        }

        if (isSocketListenerEnabled() == false) {
            return
        }

        launch(Dispatchers.IO) {
            try {
                val data: JSONArray = JSONArray(args[0])
                val socketModel =
                    gson.fromJson<VideoStreamObject>(
                        data.get(0).toString(),
                        VideoStreamObject::class.java
                    )

                val activePublisherUserId = socketModel.user_id
                publishStreamOff(activePublisherUserId!!)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Resets the timer and pause flags even when no payload came. "invalid" posts the error
     * status. "ENDED" marks the preview stopped and ends the session. Any other status marks it
     * started and arms the twenty-second timeout.
     */
    override fun onWebPreviewStarted(vararg args: Any?) {
        isTimerStarted = false
        isWorkoutPaused = false

        if (args.isEmpty()) {
            return
        }

        launch(Dispatchers.IO) {
            try {
                val array = args[0] as Array<Any>

                val status = array[0]
                if (status != null && status == ("invalid")) {
                    webPreviewStatusLiveData.postValue("erroor")
                } else if (status != null && (status == "ENDED")) {
                    webPreviewStatusLiveData.postValue("stopped")

                    // With no arguments, onActivityEnded ends the session right away as ENDED.
                    onActivityEnded()
                } else {
                    webPreviewStatusLiveData.postValue("started")

                    pollingForODWorkoutSycn()
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Cancels the timeout, marks the preview stopped, and takes the preview's position in seconds
     * as the elapsed time: for example, 95 becomes 95000 ms.
     */
    override fun onWebPreviewStopped(vararg args: Any?) {
        if (args.isEmpty()) {
            return
        }

        cancelTimer()

        webPreviewStatusLiveData.postValue("stopped")

        launch(Dispatchers.IO) {
            try {
                val data: JSONArray = JSONArray(args[0])
                val videoStreamObject =
                    gson.fromJson<VideoStreamObject>(
                        data.get(0).toString(),
                        VideoStreamObject::class.java
                    )

                Log.v("videoStreamObject", videoStreamObject.toString())
                val duration = videoStreamObject.current_duration
                if (duration != null) {
                    workoutElapsedDurationInMiliSeconds = TimeUnit.SECONDS.toMillis(
                        duration.toLong()
                    )

                    mWorkoutHelperObserber?.onWorkoutTimer(workoutElapsedDurationInMiliSeconds)
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Applies a preview status, then adopts the preview's position. ENDED ends the session, PAUSE
     * and PLAY switch pause state and tell the companion, and PROGRESS restarts the timeout. Any
     * other status changes only the position.
     */
    override fun onWebPreviewSync(vararg args: Any?) {
        if (args.isEmpty()) {
            return
        }

        launch(Dispatchers.IO) {
            try {
                val data: JSONArray = JSONArray(args[0])
                val videoStreamObject =
                    gson.fromJson<VideoStreamObject>(
                        data.get(0).toString(),
                        VideoStreamObject::class.java
                    )

                val status = videoStreamObject.videoStatus
                if (status.isNullOrEmpty().not()) {
                    when (status) {
                        "ENDED" -> {
                            onActivityEnded()
                        }
                        "PAUSE" -> {
                            isWorkoutPaused = true

                            pauseWorkout()
                        }
                        "PLAY" -> {
                            isWorkoutPaused = false

                            resumeWorkout()
                        }
                        "PROGRESS" -> {
                            pollingForODWorkoutSycn()
                        }
                    }
                }

                val duration = videoStreamObject.current_duration
                if (duration != null) {
                    workoutElapsedDurationInMiliSeconds = TimeUnit.SECONDS.toMillis(
                        duration.toLong()
                    )

                    mWorkoutHelperObserber?.onWorkoutTimer(workoutElapsedDurationInMiliSeconds)
                }
            } catch (e: Exception) {
            }
        }
    }

    override fun onWebPreviewSyncTaggedVideos(vararg args: Any?) {
        launch(Dispatchers.IO) {
            try {
                val data: JSONArray = JSONArray(args[0])
                val socketModel =
                    gson.fromJson<VideoStreamObject>(
                        data.get(0).toString(),
                        VideoStreamObject::class.java
                    )

                sycnTaggedVideoForWebPreview(socketModel)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Acts only when the event names this user as the one who tagged. The tagged member is then
     * added to the playlist and the board is pushed on the main thread.
     */
    override fun onWebPreviewVideoTagged(vararg args: Any?) {
        if (args.isEmpty()) {
            return
        }

        launch(Dispatchers.IO) {
            try {
                val data: JSONArray = JSONArray(args[0])
                val socketModel =
                    gson.fromJson<VideoStreamObject>(
                        data.get(0).toString(),
                        VideoStreamObject::class.java
                    )

                if (socketModel.user_id.isNullOrEmpty()) {
                    return@launch
                }

                if (socketModel.user_id.equals(userData?.user_id, false) == false) {
                    return@launch
                }

                var user: ActivityUsers? = null
                if (boardModel != null) {
                    if (boardModel!!.usersMap != null) {
                        user = boardModel!!.usersMap!!.get(socketModel.tagged_user_id)
                    }
                }

                if (user != null) {
                    withContext(Dispatchers.Main) {
                        addMemberInPlayList(user)
                        updtateBoard()
                    }
                }
            } catch (e: Exception) {

            }
        }
    }

    /**
     * Mirrors the tagging handler: when this user untags a member, that member's player is removed
     * and the board is pushed on the main thread.
     */
    override fun onWebPreviewVideoUntagged(vararg args: Any?) {
        if (args.isEmpty()) {
            return
        }

        launch(Dispatchers.IO) {
            try {
                val data: JSONArray = JSONArray(args[0])
                val socketModel =
                    gson.fromJson<VideoStreamObject>(
                        data.get(0).toString(),
                        VideoStreamObject::class.java
                    )

                if (socketModel.user_id.isNullOrEmpty()) {
                    return@launch
                }

                if (socketModel.user_id.equals(userData?.user_id, false) == false) {
                    return@launch
                }

                var user: ActivityUsers? = null
                if (boardModel != null) {
                    if (boardModel!!.usersMap != null) {
                        user = boardModel!!.usersMap!!.get(socketModel.tagged_user_id)
                    }
                }

                if (user != null) {
                    withContext(Dispatchers.Main) {
                        removeMemberFromPlayList(user.user_id)
                        updtateBoard()
                    }
                }
            } catch (e: Exception) {

            }
        }
    }

    override fun onNewChatMessageReceived(vararg args: Any?) {
        launch(Dispatchers.IO) {
            onNewChatMessageReceivedCoroutine(args)
        }
    }

    /**
     * Socket-driven board, stream and coach-video handlers run only for LIVE sessions.
     */
    private fun isSocketListenerEnabled(): Boolean {
        return when {
            getWorkoutType() == "ON_DEMAND" -> {
                false
            }
            else -> {
                true
            }
        }
    }

    fun deleteWorkoutWorkoutTable(activityId: String) {
        repository.workoutDao.delete(activityId)
    }

    /**
     * Saves the current elapsed time under this activity id, so setOnGoingActivityModel can
     * restore it later.
     */
    fun saveActivityElapseTime() {
        Config.saveActivityElapseTime(
            getActivityId(),
            workoutElapsedDurationInMiliSeconds
        )
    }
}
