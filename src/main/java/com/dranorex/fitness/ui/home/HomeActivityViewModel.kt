/*
 * Fetches the notification count through HomeRepository and reports it to one attached observer.
 * Callers attach an observer before calling getNotificationCount and detach it when done.
 * Callbacks that arrive after detach do nothing, because the observer is read with safe calls.
 */
package com.dranorex.fitness.ui.home

import com.dranorex.fitness.base.viewmodel.BaseViewModel
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.notification.NotificationCountResponse
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.repository.home.HomeRepository

class HomeActivityViewModel(repository: HomeRepository) : BaseViewModel<HomeRepository>(repository) {
    private var mHomeActivityViewModelObserver: HomeActivityViewModelObserver? = null

    fun attachObserver(observer: HomeActivityViewModelObserver) {
        mHomeActivityViewModelObserver = observer
    }

    fun getNotificationCount() {
        repository.getNotificationCount(object : ApiResponseListener {
            override fun onApiSuccess(apiResponse: ApiResponse) {
                val response = apiResponse.toResponseModel(NotificationCountResponse::class.java)
                // A missing count is reported as 0.
                mHomeActivityViewModelObserver?.setNotificationCount(response.notification_count ?: 0)
            }

            override fun onApiFailure(apiError: ApiError) {
                // Only status code 900 clears data and returns to the login screen; every other
                // failure is ignored.
                if (apiError.statusCode == 900) {
                    mHomeActivityViewModelObserver?.clearDataAndNavigateToLoginScreen()
                }
            }
        })
    }

    fun detachObserver() {
        mHomeActivityViewModelObserver = null
    }
}
