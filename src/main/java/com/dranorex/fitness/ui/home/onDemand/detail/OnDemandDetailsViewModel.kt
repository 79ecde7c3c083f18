/*
 * Loads pages of a user's attempts at one on-demand activity through the repository and turns each
 * result into calls on the attached observer. Every callback is skipped while no observer is
 * attached. The first response that carries activity details stores them, and the stored details
 * later feed the tooltip and the pairing data built by startOnDemandActivity. Offset 0 fills the
 * list, and later offsets append to it. Paging stops once a page comes back shorter than LIMIT.
 */
package com.dranorex.fitness.ui.home.onDemand.detail

import androidx.lifecycle.viewModelScope
import com.dranorex.fitness.base.viewmodel.BaseViewModel
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.DevicePairingData
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.activities.ActivityData
import com.dranorex.fitness.data.entity.activities.ActivityRecordsListResponse
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.repository.activities.ActivitiesRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OnDemandDetailsViewModel(
    repository: ActivitiesRepository
) : BaseViewModel<ActivitiesRepository>(repository) {

    private var mObserver: OnDemandDetailsViewModelObserver? = null
    private var activityData: ActivityData? = null
    /**
     * Expected page size: a response of exactly 10 items keeps pagination on, while 7 items turns
     * it off.
     */
    val LIMIT = 10
    /**
     * Pagination Required Or Not.
     */
    private var isPaginationRequired: Boolean = true
    /**
     * Ensures the personal record is reported at most once per view model, even if later pages
     * hold another best attempt.
     */
    private var isPersonalRecordShown: Boolean = false


    fun getActivityData() = activityData

    fun attachObserver(mObserver: OnDemandDetailsViewModelObserver?) {
        this.mObserver = mObserver
    }

    fun detachObserver() {
        this.mObserver = null
    }

    /**
     * Checks Pagination Is required when activity attempts are fetched.
     */
    fun shouldFetchMore(offSet: Int?): Boolean {
        // A first or unknown offset always allows a fetch; any other offset depends on whether the
        // last page was full.
        return if (offSet == 0 || offSet == null) true else isPaginationRequired
    }


    fun getActivityAttempts(activityId: String, offSet: Int, userData: UserData) {
        repository.getActivitiesRecords(
            activityId,
            offSet, object : ApiResponseListener {
                override fun onApiSuccess(apiResponse: ApiResponse) {
                    handleActivityAttemptsAdiSuccessResponse(apiResponse, offSet, userData)
                }

                override fun onApiFailure(apiError: ApiError) {
                    mObserver?.activityRecordsLoadingStopped()
                    mObserver?.onActivitiesFetchFailed(apiError)
                    // A failed first page leaves nothing to show, so the zero state appears; a
                    // failed later page keeps the rows already loaded.
                    if (offSet == 0) {
                        mObserver?.showZeroState()
                    } else {
                        mObserver?.hideZeroState()
                    }

                }

            })

    }

    /**
     * Handle Api Success Case.
     */
    private fun handleActivityAttemptsAdiSuccessResponse(
        apiResponse: ApiResponse,
        offSet: Int,
        userData: UserData
    ) {
        mObserver?.activityRecordsLoadingStopped()
        val response = apiResponse.toResponseModel(ActivityRecordsListResponse::class.java)
        val size = response.list.size
        // With LIMIT 10, a page of 10 leaves more to fetch, and a page of 3 marks the end.
        isPaginationRequired = size == LIMIT
        val list = response.list
        val onDemandActivityData = response.onDemandActivityData
        // Only the first details received are kept and sent to the observer, so later pages cannot
        // replace them.
        if (activityData == null && onDemandActivityData != null) {
            activityData = onDemandActivityData
            mObserver?.setDetails(onDemandActivityData)
        }

        // An empty first page means the user has no attempts; an empty later page still goes to
        // the pagination callback.
        if (offSet == 0 && list.isNullOrEmpty()) {
            mObserver?.showZeroState()
        } else {
            if (offSet == 0) {
                mObserver?.hideZeroState()
                mObserver?.setFetchedActivities(list)
            } else {
                mObserver?.setFetchedActivitiesForPagination(list)
            }
        }
        mObserver?.activityRecordsLoadingStopped()

        // Takes the first best attempt found in the earliest page that has one, then sets the flag
        // so it is not shown again.
        if (!isPersonalRecordShown) {
            if (!list.isNullOrEmpty()) {
                val filter = list.firstOrNull {
                    it.is_best_attempt == true
                }
                filter?.let {
                    mObserver?.setPersonalRecordData(it, userData)
                    isPersonalRecordShown = true
                }
            }
        }
        //Check Tooltip Status.
        if (offSet == 0) {
            // Limited to the first page, so loading more rows does not show the tooltip again.
            checkTooltipStatus()
        }
    }

    fun checkTooltipStatus() {
        // Waits 200 ms off the main thread, then switches to Main to call the observer with
        // whatever activityData holds at that moment.
        viewModelScope.launch(Dispatchers.IO) {
            delay(200)
            withContext(Dispatchers.Main) {
                mObserver?.setTooltip(activityData)
            }
        }
    }

    fun startOnDemandActivity() {
        val data = DevicePairingData(activityData?.activity_id)
        data.isOndemandWorkout = true
        data.isForwardNavigationEnabled = true
        data.gymId = activityData?.gymId

        data.activityName = activityData?.name
        data.firstName = activityData?.firstName
        data.lastName = activityData?.lastName
        data.lastAttemptStreamUrl = activityData?.ondemand_videos?.lastOrNull()
        // A missing duration becomes 0.0 rather than null.
        data.durationInMin = activityData?.duration_in_minutes ?: 0.0
        // Uses playback_url when it is non-empty, otherwise falls back to the last on-demand
        // video, the same value as lastAttemptStreamUrl.
        data.coachVideoUrl = if (activityData?.playback_url.isNullOrEmpty()) {
            activityData?.ondemand_videos?.lastOrNull()
        } else {
            activityData?.playback_url
        }
        data.gymLogoThumb = activityData?.logo_thumb

        mObserver?.launchDevicePairingDialog(data)
    }

}
