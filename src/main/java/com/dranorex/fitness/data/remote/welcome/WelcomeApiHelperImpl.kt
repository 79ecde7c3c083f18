/*
 * Sends a Facebook user's profile and device details as one POST to the backend's combined
 * sign-up/login endpoint. The parameters are gathered through ApiParams. The request header is
 * made from the Facebook access token, and the call and listener are passed to executeApiCall,
 * which this class does not declare.
 */
package com.dranorex.fitness.data.remote.welcome

import com.dranorex.fitness.config.Config
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.BaseApiHelperImpl
import com.dranorex.fitness.data.retrofit.ApiParams
import com.dranorex.fitness.facebook.FacebookUser

class WelcomeApiHelperImpl : BaseApiHelperImpl(), WelcomeApiHelper {

    /**
     * Facebook login register api
     */
    override fun facebookLogin(facebookUser: FacebookUser, listener: ApiResponseListener?) {
        // Set device token
        var deviceToken: String? = Config.getFcmToken()
        if (deviceToken == null) {
            // Without an FCM token, the device type joined with the device's unique id is sent
            // instead, so device_token is still filled.
            deviceToken = DEVICE_TYPE + Config.getDeviceUniqueId()
        }

        // Builder.add skips null or empty values, so a missing name, email or picture URL leaves
        // that key out instead of sending it blank. Both picture keys carry the same URL.
        val params: ApiParams.Builder = ApiParams.Builder()
            .add("first_name", facebookUser.firstName)
            .add("last_name", facebookUser.lastName)
            .add("email", facebookUser.facebookEmail)
            .add("profile_pic_original", facebookUser.profilePictureUrl)
            .add("profile_pic_thumb", facebookUser.profilePictureUrl)
            .add("device_type", DEVICE_TYPE)
            .add("device_id", facebookUser.deviceId)
            .add("device_token", deviceToken)
            .add("app_version", 215)
            .add("timezone_offset", currentZoneOffset)

        val apiCall =
            getApiInterface(false)!!.postCall(
                FACEBOOK_LOGIN_SIGN_UP,
                getApiHeader(facebookUser.facebookAccessToken),
                params.build().map
            )

        executeApiCall(apiCall, listener)
    }

    companion object {

        private const val FACEBOOK_LOGIN_SIGN_UP = "v1/member/facebook-signup-login"
    }
}
