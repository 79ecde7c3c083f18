/*
 * Drives a studio listing screen. It loads the user's data, splits its studios into pending and
 * approved lists for an attached observer, and handles sending or cancelling link requests,
 * picking a gym location and a link-approved notification. Most repository calls show the
 * observer's loader, hide it on either outcome and pass failures to the observer. Success results
 * are re-filtered through filterStudios, either directly or by reloading through fetchStudios.
 * Observer calls are null-safe, so results that arrive after detachObserver are dropped.
 */
package com.dranorex.fitness.ui.onboarding.studio

import android.content.Intent
import androidx.lifecycle.viewModelScope
import com.google.gson.reflect.TypeToken
import com.dranorex.fitness.base.view.BaseView
import com.dranorex.fitness.base.viewmodel.BaseViewModel
import com.dranorex.fitness.constant.NotificationType
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.Location
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.studio.Studio
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.repository.dashboard.DashboardRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StudioListingViewModel(repository: DashboardRepository) : BaseViewModel<DashboardRepository>(repository) {

    private var mObserver: StudioListingViewModelObserver? = null
    /**
     * Set to true after a successful link request, location change or refresh, or when the
     * linked-studio count changes between loads; nothing in this class sets it back to false.
     */
    var shouldRefreshHomeScreen: Boolean = false

    /**
     * Last user data passed to filterStudios, kept only to compare linked-studio counts on the
     * next call.
     */
    private var mUserData: UserData? = null
    /**
     * Location lists cached by gym_id, so a second getLocations for the same gym skips the
     * request.
     */
    private var mLocationListMap = HashMap<String, ArrayList<Location>>()

    fun attachObserver(observer: StudioListingViewModelObserver) {
        mObserver = observer
    }

    fun detachObserver() {
        mObserver = null
    }

    fun fetchStudios() {
        // getUserData runs on the IO dispatcher, and filtering moves back to Main because it calls
        // into the view.
        viewModelScope.launch(Dispatchers.IO) {
            val userData = getUserData()
            withContext(Dispatchers.Main) {
                filterStudios(userData)
            }
        }
    }

    fun cancelStudioLinkRequest(studio: Studio) {
        mObserver?.showLoader()
        repository.cancelStudioLinkRequest(studio, object : ApiResponseListener {
            override fun onApiSuccess(apiResponse: ApiResponse) {
                mObserver?.hideLoader()
                val userData = apiResponse.toResponseModel(UserData::class.java)
                filterStudios(userData)
                mObserver?.cancelLinkStudioRequestSuccess(studio)
            }

            override fun onApiFailure(apiError: ApiError) {
                mObserver?.hideLoader()
                mObserver?.handleApiError(apiError = apiError)
            }
        })
    }

    fun sendStudioLinkRequest(studio: Studio) {
        mObserver?.showLoader()
        repository.sendStudioLinkRequest(studio.membership_code, object : ApiResponseListener {
            override fun onApiSuccess(apiResponse: ApiResponse) {
                mObserver?.hideLoader()
                // Unlike cancelling, sending a request always flags the home screen, whatever the
                // studio count comparison finds.
                shouldRefreshHomeScreen = true
                val userData = apiResponse.toResponseModel(UserData::class.java)
                filterStudios(userData)
                mObserver?.requestAgainLinkStudioSuccess(studio)
            }

            override fun onApiFailure(apiError: ApiError) {
                mObserver?.hideLoader()
                mObserver?.handleApiError(apiError = apiError)
            }
        })
    }

    private fun filterStudios(userData: UserData?) {
        val mList = userData?.getAllLinkedStudios()
        val mPending = userData?.pendingStudios
        val mApproved = userData?.approvedStudios

        val newStudioCount = userData?.getAllLinkedStudios()?.size

        // Null user data counts as empty here, so both lists fall back to their hidden or zero
        // states.
        if (mPending.isNullOrEmpty()) {
            mObserver?.hidePendingStudios()
        } else {
            mObserver?.setPendingStudios(studios = mPending)
        }

        if (mApproved.isNullOrEmpty()) {
            mObserver?.setApprovedStudiosZeroState()
        } else {
            mObserver?.setApprovedStudios(studios = mApproved)
        }
        // Home screen needs a refresh when the number of linked studios changed
        mUserData?.getAllLinkedStudios()?.let {
            if (newStudioCount == null || it.size != newStudioCount) {
                shouldRefreshHomeScreen = true
            }
        }
        // Stored only after the comparison, so the next call compares against this load.
        mUserData = userData
    }

    /**
     * Only GYM_LINK_APPROVED acts; missing extras, an empty type or any other type does nothing.
     */
    fun handleNotification(intent: Intent) {
        val extras = intent.extras
        if (extras != null) {
            val notificationTypeString = extras.getString("notification_type")
            if (!notificationTypeString.isNullOrEmpty()) {
                val notificationType = NotificationType.fromString(notificationTypeString)
                when (notificationType) {
                    NotificationType.GYM_LINK_APPROVED -> {
                        goForRefreshUserData()
                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * No loader is shown here. On failure the observer gets a retry callback that calls this
     * method again, so a retry can repeat until the refresh succeeds.
     */
    private fun goForRefreshUserData() {
        repository.refreshUserData(object : ApiResponseListener {
            override fun onApiSuccess(apiResponse: ApiResponse) {
                shouldRefreshHomeScreen = true
                // The response is not filtered directly; the fresh data is re-read through
                // getUserData.
                fetchStudios()
            }

            override fun onApiFailure(apiError: ApiError) {
                mObserver?.handleApiErrorWithRetry(
                    apiError = apiError,
                    isCheckSessionExpired = true,
                    onErrorCallback = object : BaseView.OnErrorCallback {
                        override fun onErrorClick() {
                            goForRefreshUserData()
                        }
                    }
                )
            }
        })
    }

    fun getLocations(studio: Studio) {
        // An empty gym_id returns before the loader is shown, so nothing is left spinning.
        if (studio.gym_id.isEmpty()) {
            return
        }
        val mLocationList = mLocationListMap[studio.gym_id]
        // An empty cached list counts as missing, so that gym is fetched again.
        if (!mLocationList.isNullOrEmpty()) {
            showLocationList(mLocationList, studio)
            return
        }
        mObserver?.showLoader()
        repository.getLocations(studio.gym_id, object : ApiResponseListener {
            override fun onApiSuccess(apiResponse: ApiResponse) {
                mObserver?.hideLoader()
                // The TypeToken keeps the generic list type so the response can be parsed as a
                // list of Location.
                val type = object : TypeToken<ArrayList<Location?>?>() {}.type
                val locationList: ArrayList<Location> = apiResponse.toResponseModel(type)
                mLocationListMap[studio.gym_id] = locationList
                showLocationList(locationList, studio)
            }

            override fun onApiFailure(apiError: ApiError) {
                mObserver?.hideLoader()
                mObserver?.handleApiError(apiError = apiError)
            }
        })
    }

    private fun showLocationList(mLocationList: ArrayList<Location>, studio: Studio) {
        viewModelScope.launch(Dispatchers.IO) {
            // The names keep the list's order, so an index chosen in the dialog maps back to the
            // same Location.
            val locationNameList = mLocationList.map { it.location_name }.toTypedArray()
            withContext(Dispatchers.Main) {
                mObserver?.showLocationSelectDialog(mLocationList, locationNameList, studio)
            }
        }
    }

    fun setGymLocation(studio: Studio, mLocation: Location) {
        mObserver?.showLoader()
        repository.setGymLocation(mLocation, object : ApiResponseListener {
            override fun onApiSuccess(apiResponse: ApiResponse) {
                shouldRefreshHomeScreen = true
                mObserver?.hideLoader()
                // Reloads the studio lists from stored user data instead of parsing this response.
                fetchStudios()
            }

            override fun onApiFailure(apiError: ApiError) {
                mObserver?.hideLoader()
                mObserver?.handleApiError(apiError = apiError)
            }
        })
    }
}
