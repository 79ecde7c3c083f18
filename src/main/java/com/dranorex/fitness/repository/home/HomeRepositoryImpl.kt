/*
 * Fetches the notification count on a coroutine launched from the base repository, using the
 * HomeApiHelperImpl handed to initApiHelper at construction.
 */
package com.dranorex.fitness.repository.home

import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.remote.home.HomeApiHelper
import com.dranorex.fitness.data.remote.home.HomeApiHelperImpl
import com.dranorex.fitness.repository.BaseRepositoryImpl
import com.dranorex.fitness.utill.Utility
import kotlinx.coroutines.launch

class HomeRepositoryImpl  : HomeRepository, BaseRepositoryImpl<HomeApiHelper>() {

    init {
        initApiHelper(HomeApiHelperImpl())
    }

    override fun getNotificationCount(apiResponseListener: ApiResponseListener) {
        launch {
            // When apiHelper is null, the block is skipped and the listener is never called.
            // Otherwise, the token and the Utility date value go to the helper.
            apiHelper?.apply {
                val accessToken = getAccesToken()
                apiCallToGetNotification(accessToken, Utility.getTodayStartDateAndTimeInUtc(), apiResponseListener)
            }
        }
    }



}
