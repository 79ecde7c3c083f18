/*
 * Runs the device-pairing step before a workout. startDevicePairing either sends the user to a
 * workout already in progress or loads the saved paired devices on the IO dispatcher, then
 * switches to Main to decide the next step. checkDevice uses the stored DevicePairingData to start
 * an on-demand activity, join a live activity through the repository, or go straight to device
 * selection. The API responses are turned into an OnGoingActivityData stored in the WorkoutHelper,
 * and selectDeviceForWorkout then connects, offers a choice or navigates. Every UI effect goes
 * through the optional observer, and mDevicePairingModel is read with !! later, so
 * startDevicePairing must run first.
 */
package com.dranorex.fitness.ui.onboarding.devicepairing.pairing

import androidx.lifecycle.viewModelScope
import com.dranorex.fitness.base.viewmodel.BaseViewModel
import com.dranorex.fitness.companionDevices.ProviderService
import com.dranorex.fitness.config.Config
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.DevicePairingData
import com.dranorex.fitness.data.entity.activities.JoinActivityData
import com.dranorex.fitness.data.entity.companiondevice.PairedDevice
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.repository.activities.ActivitiesRepository
import com.dranorex.fitness.ui.activity.ongoing.OnGoingActivityData
import com.dranorex.fitness.ui.activity.ongoing.WorkoutHelper
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DevicePairingViewModel(repository: ActivitiesRepository) :
    BaseViewModel<ActivitiesRepository>(repository) {

    /**
     * Set by startDevicePairing, even to null; every later step dereferences it with !!, so each
     * relies on it being non-null.
     */
    private var mDevicePairingModel: DevicePairingData? = null
    /**
     * Every call on the observer is null-safe, so with no observer attached the flow still runs
     * but shows nothing.
     */
    private var mObserver: DeviceViewModelObserver? = null

    fun attachObserver(observer: DeviceViewModelObserver) {
        mObserver = observer
    }

    fun detachObserver() {
        mObserver = null
    }

    /**
     * The model is stored before the null check, so a null model replaces any earlier one. If
     * either argument is null, the dialog closes; if a workout is already running, the user goes
     * to it instead of pairing again.
     */
    fun startDevicePairing(model: DevicePairingData?, service: ProviderService?) {
        this.mDevicePairingModel = model
        try {
            if (service == null || model == null) {
                mObserver?.closeDialog()
                return
            }

            if (service.isWorkoutInProgress()) {
                mObserver?.navigateOntoOngoing(service.workoutHelper)
            } else {
                getPairedDevicesForWorkout(true, service)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            getPairedDevicesForWorkout(true, service)
        }
    }

    /**
     * With checkBluetoothPermission false, the permission step is skipped and the saved list goes
     * straight into checkDevice.
     */
    fun getPairedDevicesForWorkout(
        checkBluetoothPermission: Boolean,
        service: ProviderService?
    ) {

        viewModelScope.launch(Dispatchers.IO) {

            // Fetched on the IO dispatcher; the result and every observer call after it run on
            // Main.
            val savedDevicesList = getPairedDevices()

            withContext(Dispatchers.Main) {
                mObserver?.showLoader()
                if (checkBluetoothPermission) {
                    // Bluetooth permission is only needed when there are saved devices to connect to
                    if (savedDevicesList.isNullOrEmpty()) {
                        checkDevice(service?.workoutHelper, savedDevicesList)
                    } else {
                        // On this path checkDevice is not called, so the flow goes no further from
                        // here.
                        mObserver?.checkBluetoothPermission()
                    }
                } else {
                    checkDevice(service?.workoutHelper, savedDevicesList)
                }
            }
        }
    }

    private fun checkDevice(
        workoutHelper: WorkoutHelper?,
        savedDevicesList: List<PairedDevice>?
    ) {
        // Order matters: on-demand wins even when forward navigation is also enabled, and only the
        // last branch needs a non-null workoutHelper at this point.
        when {
            mDevicePairingModel!!.isOndemandWorkout -> {
                startOnDemandActivity(workoutHelper, savedDevicesList)
            }
            mDevicePairingModel!!.isForwardNavigationEnabled -> {
                joinActivity(workoutHelper, savedDevicesList)
            }
            else -> {
                selectDeviceForWorkout(workoutHelper!!, savedDevicesList)
            }
        }
    }

    private fun joinActivity(
        workoutHelper: WorkoutHelper?,
        savedDevicesList: List<PairedDevice>?
    ) {
        repository.joinActivity(
            mDevicePairingModel!!.activityId,
            object : ApiResponseListener {
                override fun onApiSuccess(apiResponse: ApiResponse) {
                    handleJoinActivityResponse(apiResponse, workoutHelper, savedDevicesList)
                }

                override fun onApiFailure(apiError: ApiError) {
                    mObserver?.hideLoader()
                    // A 422 shows the cancel-specific error and leaves the dialog open; any other
                    // failure shows the message and closes the dialog.
                    if (apiError.statusCode == 422) {
                        mObserver?.showActivityCancelError(apiError.message)
                    } else {
                        mObserver?.showError(apiError.message)
                        mObserver?.closeDialog()
                    }
                }
            })
    }

    private fun startOnDemandActivity(
        helper: WorkoutHelper?,
        list: List<PairedDevice>?
    ) {
        // The duration is truncated to whole minutes before conversion; for example, 12.7 becomes
        // 12 and then 720000 ms, and a missing duration gives 0.
        val durationInMiliSeconds = TimeUnit.MINUTES.toMillis(
            (mDevicePairingModel?.durationInMin ?: 0.0).toLong()
        )
        // True when there is no previous stream URL (null or empty); it is passed to the
        // repository as a flag.
        val lastAttemptedIsNull =
            mDevicePairingModel?.lastAttemptStreamUrl.isNullOrEmpty()
        repository.startOnDemandActivity(mDevicePairingModel?.activityId,
            mDevicePairingModel?.gymId,
            durationInMiliSeconds,
            lastAttemptedIsNull,
            object : ApiResponseListener {
                override fun onApiSuccess(apiResponse: ApiResponse) {
                    handleJoinOnDemandActivityResponse(
                        apiResponse,
                        helper,
                        list
                    )
                }

                override fun onApiFailure(apiError: ApiError) {
                    mObserver?.hideLoader()
                    mObserver?.showError(apiError.message)
                    mObserver?.closeDialog()
                }
            })
    }

    fun handleJoinActivityResponse(
        it: ApiResponse,
        helper: WorkoutHelper?,
        list: List<PairedDevice>?
    ) {
        val activityData = it.toResponseModel(JoinActivityData::class.java)
        val onGoingActivityModel = OnGoingActivityData(activityData, null, false)
        // A null helper skips this store, but the hand-off below still needs a helper.
        if (helper != null) helper.setOnGoingActivityModel(onGoingActivityModel)

        selectDeviceForWorkout(helper!!, list)
    }

    fun handleJoinOnDemandActivityResponse(
        it: ApiResponse,
        helper: WorkoutHelper?,
        list: List<PairedDevice>?
    ) {
        // The response's fields are replaced with the pairing model's name, coach, logo and video
        // URL. The status is forced to STARTED so that checkWorkoutScreenToNavigate treats the
        // activity as running.
        val activityData = it.toResponseModel(JoinActivityData::class.java)
        activityData.name = mDevicePairingModel?.activityName
        activityData.first_name = mDevicePairingModel?.firstName
        activityData.last_name = mDevicePairingModel?.lastName

        activityData.activity_id = mDevicePairingModel?.activityId!!
        activityData.logo_thumb = mDevicePairingModel?.gymLogoThumb

        Config.deleteActivityElapse(activityData.activity_id)
        activityData.activity_status = "STARTED"
        activityData.livestream_cloudfront_url = mDevicePairingModel?.coachVideoUrl
        activityData.stream_key_arn = "ondemand"
        var userSessionId: String? = null
        if (activityData.newUser != null) {
            userSessionId = activityData.newUser?.user_activity_session_id
        }
        // Same conversion as in startOnDemandActivity, except that a null duration is not
        // defaulted to zero here.
        val durationInMiliSeconds = TimeUnit.MINUTES.toMillis(
            mDevicePairingModel!!.durationInMin!!.toLong()
        )
        val onGoingActivityModel = OnGoingActivityData(activityData, null, false)
        // The session id comes only from newUser, and it must be present here.
        onGoingActivityModel.userSessionId = userSessionId!!
        onGoingActivityModel.workoutType = "ON_DEMAND"
        onGoingActivityModel.durationInMiliSeconds = durationInMiliSeconds

        // On IO, the delete for this activity id runs before the new model is stored; device
        // selection then resumes on Main.
        viewModelScope.launch(Dispatchers.IO) {
            helper?.deleteWorkoutWorkoutTable(mDevicePairingModel?.activityId!!)

            helper?.setOnGoingActivityModel(onGoingActivityModel)
            withContext(Dispatchers.Main) {
                selectDeviceForWorkout(helper!!, list)
            }
        }
    }

    private fun selectDeviceForWorkout(
        workoutHelper: WorkoutHelper,
        list: List<PairedDevice>?
    ) {
        // With zero devices, this navigates or closes; with exactly one, it connects without
        // asking; with two or more, the user chooses.
        if (list == null || list.isEmpty()) {
            checkWorkoutScreenToNavigate(workoutHelper)
        } else {
            if (list.size == 1) {
                mObserver?.connectDeviceForWorkout(list[0], workoutHelper)
            } else {
                mObserver?.showDeviceSelectionDialog(workoutHelper, list)
            }
        }
    }

    fun checkWorkoutScreenToNavigate(workoutHelper: WorkoutHelper) {
        mObserver?.hideLoader()
        // Only forward-navigation flows navigate. Any status other than the two handled ones just
        // leaves the loader hidden, because the return happens either way.
        if (mDevicePairingModel!!.isForwardNavigationEnabled) {
            val joinActivityData = workoutHelper.getOnGoingActivityModel()?.joinActivityData
            when (joinActivityData?.activity_status) {
                "IN_WAITING_ROOM" -> {
                    mObserver?.navigateToWaitingScreen()
                }
                "STARTED" -> {
                    // On-demand workouts keep the back stack, while live sessions make the ongoing
                    // screen the root.
                    if (mDevicePairingModel!!.isOndemandWorkout) {
                        mObserver?.navigateOntoOngoing(workoutHelper)
                    } else {
                        mObserver?.navigateOntoOngoingAndMakeItRoot(workoutHelper)
                    }
                }
            }
            return
        }
        // Without forward navigation, pairing ends by closing the dialog.
        mObserver?.closeDialog()
    }
}
