/*
 * Turns a deep-link Intent into one UI outcome on the attached observer. handleDeeplink reads the
 * query parameters, and checkUserSession checks the sign-in and pairing state off the main thread.
 * fetchUpcomingActivityDetail then loads the activity, and the response is routed by privacy
 * setting, gym link status and activity status. Every result goes through mObserver, so nothing is
 * shown unless attachObserver was called first.
 */
package com.dranorex.fitness.deeplink

import android.content.Intent
import androidx.lifecycle.viewModelScope
import com.dranorex.fitness.base.viewmodel.BaseViewModel
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.DevicePairingData
import com.dranorex.fitness.data.entity.activities.ActivityData
import com.dranorex.fitness.data.entity.activities.DashboardApiResponse
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.repository.activities.ActivitiesRepository
import com.dranorex.fitness.utill.DeviceUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DeeplinkHandlerViewModel(repository: ActivitiesRepository) :
    BaseViewModel<ActivitiesRepository>(repository) {

    /**
     * Nullable so that detachObserver can release the view; each callback uses a safe call and
     * does nothing while this is null.
     */
    private var mObserver: DeeplinkHandlerViewModelObserver? = null

    fun attachObserver(observer: DeeplinkHandlerViewModelObserver) {
        mObserver = observer
    }

    fun detachObserver() {
        mObserver = null
    }

    /**
     * The link is rejected only when both aid and pid are missing or empty. Either one alone, e.g.
     * ?pid=7, is enough, and pwd is passed on as given, even when null.
     */
    fun handleDeeplink(intent: Intent) {
        val data = intent.data
        val activityId = data?.getQueryParameter("aid")
        val parentActivityId = data?.getQueryParameter("pid")
        val activityPassword = data?.getQueryParameter("pwd")

        if (activityId.isNullOrEmpty() && parentActivityId.isNullOrEmpty()) {
            mObserver?.displayInvalidLinkError()
        } else {
            checkUserSession(activityId, parentActivityId, activityPassword)
        }
    }

    private fun checkUserSession(
        activityId: String?,
        parentActivityId: String?,
        activityPassword: String?
    ) {
        // Runs on the IO dispatcher while user data and paired devices are loaded; observer calls
        // and the next request are switched back to Main.
        viewModelScope.launch(Dispatchers.IO) {
            val userData = getUserData()
            // A user with no stored data or an empty access token is treated as signed out, and
            // nothing is fetched.
            if (userData == null || userData.access_token.isNullOrEmpty()) {
                withContext(Dispatchers.Main) {
                    mObserver?.displayUserNotSignedInError()
                }
            } else {
                val pairedDevices = getPairedDevices()
                withContext(Dispatchers.Main) {
                    val sensorAdded = userData.sensor_added == true
                    // At least one paired device is enough to continue. With none, sensor_added on
                    // the user data decides, so a user with neither is sent to finish onboarding.
                    if (pairedDevices.isNullOrEmpty()) {
                        if (sensorAdded) {
                            fetchUpcomingActivityDetail(
                                activityId,
                                parentActivityId,
                                activityPassword
                            )
                        } else {
                            mObserver?.displayOnboardingNotCompleteError()
                        }
                    } else {
                        fetchUpcomingActivityDetail(activityId, parentActivityId, activityPassword)
                    }
                }
            }
        }
    }

    private fun fetchUpcomingActivityDetail(
        activityId: String?,
        parentActivityId: String?,
        activityPassword: String?
    ) {
        // The first argument is a constant 0. Success goes to the response handler, and any API
        // failure shows the no-longer-available error with the API's message.
        repository.getUpcomingActivityInfo(
            0,
            activityId,
            parentActivityId,
            activityPassword,
            object : ApiResponseListener {
                override fun onApiSuccess(apiResponse: ApiResponse) {
                    handleActivityDetailSucessResponse(apiResponse)
                }

                override fun onApiFailure(apiError: ApiError) {
                    displayInvalidLinkErrorAndClose(apiError.message)
                }
            })
    }

    /**
     * Success and failure of the token login both lead to the same navigation, so the login result
     * never changes the outcome.
     */
    private fun makeLoginApiCall(moveForward: Boolean, activityData: ActivityData) {
        repository.accessTokenLogin(DeviceUtil.getUniqueID(),
            object :
                ApiResponseListener {
                override fun onApiSuccess(apiResponse: ApiResponse) {
                    handleNavigationAfterLogin(moveForward, activityData)
                }

                override fun onApiFailure(apiError: ApiError) {
                    handleNavigationAfterLogin(moveForward, activityData)
                }

            })
    }

    private fun handleNavigationAfterLogin(moveForward: Boolean, activityData: ActivityData) {
        if(moveForward){
            handNavigation(activityData)
        }else {
            mObserver?.displayGymApprovalPendingPopup()
        }
    }

    /**
     * Only the first list item is used. Public or unset privacy navigates directly. A private
     * activity needs a gym link with linked_status 0 or 1; otherwise the link request popup is
     * shown.
     */
    private fun handleActivityDetailSucessResponse(apiResponse: ApiResponse?) {
        val response = apiResponse?.toResponseModel(DashboardApiResponse::class.java)
        // An empty list is shown as an unavailable workout, with no message.
        if (response!!.list.isNullOrEmpty()) {
            displayInvalidLinkErrorAndClose(null)
        } else {
            val data = response.list[0]
            if (data.privacy_setting.isNullOrEmpty() || data.privacy_setting.equals("PUBLIC")) {
                handNavigation(data)
            } else {
                // Private activity: linked_status 0 = approval pending, 1 = approved
                val gymLinkRequested = response.gymLinkRequested
                val linkedStatus = gymLinkRequested?.linked_status
                if (response.gymLinkRequested != null && linkedStatus != null && (linkedStatus == 0 || linkedStatus == 1)) {
                    if(linkedStatus == 0){
                        makeLoginApiCall(false, data)
                    }else {
                        makeLoginApiCall(true, data)
                    }
                } else {
                    mObserver?.displayCreateGymLinkReqPopup(data.gymName)
                }
            }
        }
    }

    /**
     * Details open unless the class is waiting or started and needs no booking; only in that case
     * is the activity joined directly.
     */
    private fun handNavigation(activityData: ActivityData) {
        if (activityData.activityStatus.isNullOrEmpty()) {
            mObserver?.openActivityDetail(activityData, activityData.parent_activity_id)
        } else {
            if (activityData.isClassInWaitingOrStarted()) {
                if (activityData.isBookingRequired()) {
                    mObserver?.openActivityDetail(activityData, activityData.parent_activity_id)
                } else {
                    // Carries the activity id into the join flow, marked as not on-demand and with
                    // forward navigation enabled.
                    val listener = DevicePairingData(activityData.activity_id)
                    listener.isOndemandWorkout = false
                    listener.isForwardNavigationEnabled = true
                    mObserver?.onJoinActivity(listener)

                }
            } else {
                mObserver?.openActivityDetail(activityData, activityData.parent_activity_id)
            }
        }
    }

    private fun displayInvalidLinkErrorAndClose(msg: String?) {
        mObserver?.displayWorkoutNoLongerAvailableError(msg)
    }
}
