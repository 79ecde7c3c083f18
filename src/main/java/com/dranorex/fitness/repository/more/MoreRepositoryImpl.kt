/*
 * Logs out by launching a coroutine that reads the access token and hands it, with the listener,
 * to the MoreApiHelperImpl set up in init.
 */
package com.dranorex.fitness.repository.more

import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.remote.more.MoreApiHelper
import com.dranorex.fitness.data.remote.more.MoreApiHelperImpl
import com.dranorex.fitness.repository.BaseRepositoryImpl
import kotlinx.coroutines.launch

class  MoreRepositoryImpl : MoreRepository, BaseRepositoryImpl<MoreApiHelper>() {

    init {
        initApiHelper(MoreApiHelperImpl())
    }

    override fun logout(apiResponseListener: ApiResponseListener) {
        launch {
            // When apiHelper is null, nothing is sent and the listener gets no callback.
            apiHelper?.apply {
                val accessToken = getAccesToken()
                apiCallToLogout(accessToken,apiResponseListener)
            }
        }
    }


}
