/*
 * Implements the startup calls on top of BaseRepositoryImpl, with a SplashApiHelperImpl created in
 * the constructor doing the network work. Both login paths wrap the caller's listener, so a
 * successful response first goes through saveAndSendResponse while failures are forwarded
 * unchanged. The versioning call hands the listener straight to the helper.
 */
package com.dranorex.fitness.repository.splash

import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.remote.splash.SplashApiHelper
import com.dranorex.fitness.data.remote.splash.SplashApiHelperImpl
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.repository.BaseRepositoryImpl
import kotlinx.coroutines.launch

class SplashRepositoryImpl : BaseRepositoryImpl<SplashApiHelper>(), SplashRepository {

    /**
     * Every method reaches the helper through apiHelper?., so if it were null the request is
     * skipped and no listener fires.
     */
    init {
        initApiHelper(SplashApiHelperImpl())
    }

    override fun apiCallToGetAppVersioning(listener: ApiResponseListener?) {
        // Nothing is wrapped here, so the versioning response reaches the listener without passing
        // through saveAndSendResponse.
        apiHelper?.appVersioning(listener)
    }

    override fun apiCallToAccessTokenLogin(accessToken: String, deviceId: String?, listener: ApiResponseListener?) {
        apiHelper?.accessTokenLogin(accessToken, deviceId, object : ApiResponseListener {
            override fun onApiSuccess(apiResponse: ApiResponse) {
                saveAndSendResponse(apiResponse, listener)
            }

            override fun onApiFailure(apiError: ApiError) {
                listener?.onApiFailure(apiError)
            }
        })
    }

    override fun refreshUserData(deviceId: String?, listener: ApiResponseListener?) {
        // This runs in a coroutine from the repository's scope, so the method returns before the
        // request starts. When no token is stored, getAccesToken()!! throws inside that coroutine
        // rather than at the caller.
        launch {
            // Re-login with the stored access token to refresh the user data
            apiHelper?.accessTokenLogin(getAccesToken()!!, deviceId, object : ApiResponseListener {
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
