/*
 * Sends the splash-stage requests. Each method builds a parameter map if it needs one, wraps a
 * POST from getApiInterface(false) with headers from getApiHeader, and hands it to executeApiCall,
 * which reports back through the listener. The timezone offset and device type come from the base
 * class, and nothing is kept between calls.
 */
package com.dranorex.fitness.data.remote.splash

import com.dranorex.fitness.config.Config
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.BaseApiHelperImpl
import com.dranorex.fitness.data.retrofit.ApiParams

class SplashApiHelperImpl : BaseApiHelperImpl(), SplashApiHelper {

    companion object {

        private const val APP_VERSIONING = "v1/member/app-versions"

        private const val ACCESS_TOKEN_LOGIN = "v1/member/access-token-login"
    }

    override fun accessTokenLogin(accessToken: String, deviceId: String?, listener: ApiResponseListener?) {

        // Without an FCM token, fall back to device type plus the device's unique id
        val deviceToken = Config.getFcmToken() ?: DEVICE_TYPE + Config.getDeviceUniqueId()

        // app_version is a literal both here and in
        // UserInfoApiHelperImpl.apiCallToRefreshUserData, so the two must be kept equal.
        val apiParams = ApiParams.Builder()
                .add("timezone_offset", currentZoneOffset)
                .add("app_version", 215)
                .add("device_type", DEVICE_TYPE)
                .add("device_id", deviceId)
                .add("device_token", deviceToken)
                .build()

        executeApiCall(getApiInterface(false)!!.postCall(ACCESS_TOKEN_LOGIN, getApiHeader(accessToken), apiParams.map),
                listener)
    }

    override fun appVersioning(listener: ApiResponseListener?) {
        // Sent with getApiHeader(null) and no parameter map, so it needs no access token.
        executeApiCall(getApiInterface(false)!!.postCall(APP_VERSIONING, getApiHeader(null)), listener)
    }
}
