/*
 * Declares the splash-stage requests, token login and app-version lookup, each reporting its
 * result through an ApiResponseListener.
 */
package com.dranorex.fitness.data.remote.splash

import com.dranorex.fitness.data.ApiResponseListener

interface SplashApiHelper {

    fun accessTokenLogin(accessToken: String, deviceId: String?, listener: ApiResponseListener?)

    fun appVersioning(listener: ApiResponseListener?)
}
