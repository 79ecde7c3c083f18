/*
 * Declares the startup calls: logging in with a saved access token, fetching app version info and
 * refreshing user data, each reporting through a listener.
 */
package com.dranorex.fitness.repository.splash

import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.repository.BaseRepository

interface SplashRepository : BaseRepository {

    fun apiCallToAccessTokenLogin(accessToken: String, deviceId: String?, listener: ApiResponseListener?)

    fun apiCallToGetAppVersioning(listener: ApiResponseListener?)

    fun refreshUserData(deviceId: String?, listener: ApiResponseListener?)
}
