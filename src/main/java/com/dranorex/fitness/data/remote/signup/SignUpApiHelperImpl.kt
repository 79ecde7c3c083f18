/*
 * Builds POST bodies for Facebook and email sign-up. Both compute the same device token: the FCM
 * token, or the device type plus the unique id when getFcmToken() returns null. Both then add the
 * device type, a fixed app version and the current zone offset, and pass the request with the
 * listener to executeApiCall. They differ in identity fields and header. The Facebook call sends
 * names, email and the picture URL under the Facebook access token, while email sign-up sends the
 * form's credentials.
 */
package com.dranorex.fitness.data.remote.signup

import com.dranorex.fitness.config.Config
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.BaseApiHelperImpl
import com.dranorex.fitness.data.entity.signup.SignUpFormModel
import com.dranorex.fitness.data.retrofit.ApiParams
import com.dranorex.fitness.facebook.FacebookUser

class SignUpApiHelperImpl : SignUpApiHelper, BaseApiHelperImpl() {

    companion object {
        private const val FACEBOOK_LOGIN_SIGN_UP = "v1/member/facebook-signup-login"
        private const val SIGN_UP = "v1/member/sign-up"
    }

    override fun facebookLogin(facebookUser: FacebookUser, listener: ApiResponseListener?) {
        // Without an FCM token, a device-derived token is sent instead
        val deviceToken =
            Config.getFcmToken() ?: getDEVICE_TYPE() + Config.getDeviceUniqueId()

        val apiParams = ApiParams.Builder()
            .add("first_name", facebookUser.firstName)
            .add("last_name", facebookUser.lastName)
            .add("email", facebookUser.facebookEmail)
            .add("profile_pic_original", facebookUser.profilePictureUrl)
            .add("profile_pic_thumb", facebookUser.profilePictureUrl)
            .add("device_type", getDEVICE_TYPE())
            .add("device_id", facebookUser.deviceId)
            .add("device_token", deviceToken)
            .add("app_version", 215)
            .add("timezone_offset", getCurrentZoneOffset())
            .build()

        executeApiCall(
            getApiInterface(false)!!.postCall(
                FACEBOOK_LOGIN_SIGN_UP, getApiHeader(facebookUser.facebookAccessToken),
                apiParams.map
            ),
            listener = listener
        )
    }

    /**
     * The body has the same keys as apiCallToLogin in LoginApiHelperImpl, but it is posted to
     * SIGN_UP.
     */
    override fun apiCallToEmailSignUp(signUpFormModel: SignUpFormModel, listener: ApiResponseListener?) {
        // Without an FCM token, a device-derived token is sent instead
        val deviceToken =
            Config.getFcmToken() ?: getDEVICE_TYPE() + Config.getDeviceUniqueId()

        val apiParams = ApiParams.Builder()
            .add("email", signUpFormModel.email)
            .add("password", signUpFormModel.password)
            .add("device_id", signUpFormModel.deviceId)
            .add("device_token", deviceToken)
            .add("device_type", getDEVICE_TYPE())
            .add("app_version", 215)
            .add("timezone_offset", getCurrentZoneOffset())
            .build()

        executeApiCall(
            getApiInterface(false)!!.postCall(
                SIGN_UP, getApiHeader(""),
                apiParams.map
            ),
            listener = listener
        )
    }

}
