/*
 * Fetches an activity summary through the repository and reports progress, the parsed result or an
 * error to at most one observer. A caller attaches an observer, calls getActivitySummaryData, and
 * detaches when the view goes away. Every callback uses a null-safe call, so results that arrive
 * after detachObserver are dropped. On failure, a 401 goes to the shared displayCommonApiError
 * handler, while other errors with a message offer a retry that re-runs the same request with the
 * same ids.
 */
package com.dranorex.fitness.ui.activity.summary

import com.dranorex.fitness.base.view.BaseView
import com.dranorex.fitness.base.viewmodel.BaseViewModel
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.activities.ActivitySummary
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.repository.activities.ActivitiesRepository
import java.net.HttpURLConnection

class ActivitySummaryViewModel(
        repository: ActivitiesRepository
) : BaseViewModel<ActivitiesRepository>(repository) {

    /**
     * Only one observer is held, and attaching a new one replaces the previous one.
     */
    private var mActivitySummaryViewModelObserver: ActivitySummaryViewModelObserver? = null

    fun attachObserver(observer: ActivitySummaryViewModelObserver) {
        mActivitySummaryViewModelObserver = observer
    }
    fun detachObserver() {
        mActivitySummaryViewModelObserver = null
    }

    fun getActivitySummaryData(activityId: String, userActivitySessionId: String?) {
        mActivitySummaryViewModelObserver?.showProgressBar()
        repository.activitySummary(activityId, userActivitySessionId, object : ApiResponseListener {
            override fun onApiSuccess(apiResponse: ApiResponse) {
                mActivitySummaryViewModelObserver?.hideProgressBar()
                val activitySummary = apiResponse.toResponseModel(ActivitySummary::class.java)
                mActivitySummaryViewModelObserver?.afterGetActivitySummaryDataSuccess(activitySummary)
            }

            override fun onApiFailure(apiError: ApiError) {
                mActivitySummaryViewModelObserver?.hideProgressBar()
                // A non-401 error whose message is null only hides the progress bar and shows
                // nothing else.
                when(apiError.statusCode){
                    HttpURLConnection.HTTP_UNAUTHORIZED -> displayCommonApiError(apiError, mActivitySummaryViewModelObserver)
                    else -> apiError.message?.let { mActivitySummaryViewModelObserver?.displayErrorWithRetry(it,
                            object : BaseView.OnErrorCallback {
                                override fun onErrorClick() {
                                    // Retry repeats the whole call, so the progress bar is shown
                                    // again and the same ids are sent.
                                    getActivitySummaryData(activityId, userActivitySessionId)
                                }
                            }) }
                }
            }
        })
    }

}
