/*
 * Performs Facebook login through a WelcomeApiHelperImpl installed at construction, running the
 * request in a coroutine launched from the base repository's scope. A success is handed to
 * saveAndSendResponse together with the caller's listener. A failure goes straight to the
 * listener, and nothing is reported when the listener is null.
 */
package com.dranorex.fitness.repository.welcome

import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.remote.welcome.WelcomeApiHelper
import com.dranorex.fitness.data.remote.welcome.WelcomeApiHelperImpl
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.facebook.FacebookUser
import com.dranorex.fitness.repository.BaseRepositoryImpl
import kotlinx.coroutines.launch

class WelcomeRepositoryImpl : BaseRepositoryImpl<WelcomeApiHelper>(), WelcomeRepository {

    init {
        initApiHelper(WelcomeApiHelperImpl())
    }

    override fun facebookLogin(facebookUser: FacebookUser, listener: ApiResponseListener?) {
        // The method returns without waiting, so the result is only ever available from the
        // callbacks.
        launch {
            // If apiHelper is null, the safe call skips the request and neither callback runs.
            apiHelper?.facebookLogin(facebookUser, object : ApiResponseListener {
                override fun onApiSuccess(apiResponse: ApiResponse) {
                    saveAndSendResponse(apiResponse, listener)
                }

                override fun onApiFailure(apiError: ApiError) {
                    listener?.onApiFailure(apiError)
                }
            })

        }
    }


}
