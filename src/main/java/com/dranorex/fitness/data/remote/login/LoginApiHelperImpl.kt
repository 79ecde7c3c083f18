/*
 * Builds the login POST body from the form's email, password and device id. It adds a push token
 * or a device-derived fallback, the device type, a fixed app version and the current zone offset.
 * The request then goes to executeApiCall with the caller's listener.
 */
package com.dranorex.fitness.data.remote.login

import com.dranorex.fitness.config.Config
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.BaseApiHelperImpl
import com.dranorex.fitness.data.entity.login.LoginFormModel
import com.dranorex.fitness.data.retrofit.ApiParams

class LoginApiHelperImpl : LoginApiHelper, BaseApiHelperImpl() {

    companion object {
        private const val LOGIN = "v1/member/login"
    }

    /**
     * Elvis binds looser than +, so when getFcmToken() returns null the token is the device type
     * followed by the unique id; otherwise the FCM token is used alone.
     */
    override fun apiCallToLogin(loginFormModel: LoginFormModel, listener: ApiResponseListener?) {

        // Without an FCM token, a device-derived token is sent instead
        val deviceToken =
            Config.getFcmToken() ?: getDEVICE_TYPE() + Config.getDeviceUniqueId()
        val apiParams = ApiParams.Builder()
            .add("email", loginFormModel.email)
            .add("password", loginFormModel.password)
            .add("device_id", loginFormModel.deviceId)
            .add("device_token", deviceToken)
            .add("device_type", getDEVICE_TYPE())
            .add("app_version", 215)
            .add("timezone_offset", getCurrentZoneOffset())
            .build()

        executeApiCall(
            getApiInterface(false)!!.postCall(
                LOGIN, getApiHeader(""),
                apiParams.map
            ),
            listener = listener
        )
    }


}
