/*
 * Fetches pages of ongoing activities from ActivitiesRepository and turns each response into
 * observer callbacks. The progress bar is shown and hidden and loading is cleared, then the screen
 * gets a first page, an extra page or a zero state. It remembers whether the last non-empty page
 * was full, which decides whether more pages may be requested. The observer is held only between
 * attachObserver and detachObserver, so callbacks that arrive outside that window are dropped.
 */
package com.dranorex.fitness.ui.activity.scheduling.ongoing

import com.dranorex.fitness.base.viewmodel.BaseViewModel
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.activities.DashboardApiResponse
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.repository.activities.ActivitiesRepository

class OngoingActivityListingViewModel(repository: ActivitiesRepository) : BaseViewModel<ActivitiesRepository>(repository) {

    private var mObserver: OngoingActivityListingViewModelObserver? = null

    val LIMIT: Int = 10 // the page size ActivitiesApiHelperImpl sends

    /**
     * Starts true so a page after offset 0 can be asked for before any response has been seen.
     */
    private var isPaginationRequired = true

    fun attachObserver(observer: OngoingActivityListingViewModelObserver) {
        mObserver = observer
    }

    fun detachObserver() {
        mObserver = null
    }

    fun shouldFetchOngoingActivities(offset: Int): Boolean {
        if (offset == 0) {
            return true
        }
        return isPaginationRequired
    }

    fun fetchOngoingActivities(offset: Int) {
        mObserver?.onShowProgressBar()
        repository.getOngoingActivitiesList(offset, object : ApiResponseListener {
            override fun onApiSuccess(apiResponse: ApiResponse) {
                handleApiSuccess(offset, apiResponse)
            }

            override fun onApiFailure(apiError: ApiError) {
                handleApiFailure(offset, apiError)
            }
        })
    }

    private fun handleApiSuccess(offset: Int, apiResponse: ApiResponse?) {
        mObserver?.onHideProgressBar()
        mObserver?.loadingUpcomingActivitiesStopped()
        // The progress bar and the loading flag are cleared before the response is parsed.
        val response = apiResponse?.toResponseModel(DashboardApiResponse::class.java)
        if (response!!.list.isNullOrEmpty()) {
            // An empty later page leaves both the rows already shown and the pagination flag
            // unchanged.
            if (offset == 0)
                mObserver?.onShowZeroState()
        } else {
            if (offset == 0) {
                mObserver?.onOngoingAcititiesFetched(response.list)
            } else {
                mObserver?.onOngoingAcititiesPageFetched(response.list)
            }
            // A full page of 10 keeps paging on, while a page of 7 stops it.
            isPaginationRequired = response.list.size >= LIMIT
        }
    }

    private fun handleApiFailure(offset: Int, apiError: ApiError?) {
        mObserver?.onHideProgressBar()
        // A failed later page keeps the rows already shown and only clears progress and loading.
        if (offset == 0)
            mObserver?.onShowZeroState()
        mObserver?.loadingUpcomingActivitiesStopped()
    }

}
