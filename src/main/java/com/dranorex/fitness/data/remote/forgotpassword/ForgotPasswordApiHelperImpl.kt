/*
 * Sends the email reset request and the signed-in password checks as POST calls through the base
 * helper, while the two token-based steps answer locally. Checking the old password and setting a
 * new one share one endpoint and differ only in whether newPassword is included. The token steps
 * launch a coroutine on Dispatchers.IO, wait, and then hand an empty ApiResponse to the listener
 * on the main thread.
 */
package com.dranorex.fitness.data.remote.forgotpassword

import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.BaseApiHelperImpl
import com.dranorex.fitness.data.retrofit.ApiParams
import com.dranorex.fitness.data.retrofit.ApiResponse

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ForgotPasswordApiHelperImpl : BaseApiHelperImpl(),
    ForgotPasswordApiHelper {
    override fun apiCallToGetForgotPasswordLink(
        email: String,
        listener: ApiResponseListener?
    ) {
        val apiParams = ApiParams.Builder()
            .add("email", email)
            .build()
        val apiCallInterface = getApiInterface(false)!!
        // This method takes no access token, so the header is built from an empty string.
        val call = apiCallInterface.postCall(
            GET_FORGOT_PASSWORD_LINK,
            getApiHeader(""),
            apiParams.map
        )
        executeApiCall(call, listener)
    }

    override fun apiCallToCheckOldPassword(
        accessToken: String?,
        oldPassword: String,
        listener: ApiResponseListener?
    ) {
        // Sends only oldPassword; apiCallToSetNewPassword posts to the same path with newPassword
        // added.
        val apiParams =
            ApiParams.Builder().add("oldPassword", oldPassword).build()
        val apiCallInterface = getApiInterface(false)!!
        val call = apiCallInterface.postCall(
            VERIFY_OLD_RESET_NEW_PASSWORD,
            getApiHeader(accessToken), apiParams.map
        )
        executeApiCall(call, listener)
    }

    override fun apiCallToSetNewPassword(
        accessToken: String?,
        oldPassword: String,
        newPassword: String,
        listener: ApiResponseListener?
    ) {
        val apiParams =
            ApiParams.Builder().add("oldPassword", oldPassword).add(
                "newPassword",
                newPassword
            ).build()
        val apiCallInterface = getApiInterface(false)!!
        val call = apiCallInterface.postCall(
            VERIFY_OLD_RESET_NEW_PASSWORD,
            getApiHeader(accessToken), apiParams.map
        )
        executeApiCall(call, listener)
    }

    override fun apiCallToValidateForgetPasswordToken(
        token: String,
        listener: ApiResponseListener?
    ) {
        // No request is sent; an empty success response is delivered on the main thread after a delay
        CoroutineScope(Dispatchers.IO).launch {
            // The delay is 1000 ms, so the listener fires about one second after this method
            // returns. The caller regains control at once because launch doesn't block.
            delay(1000)
            // This is a freshly constructed ApiResponse, so the listener gets its default
            // contents, not server data.
            val apiResponse = ApiResponse()
            withContext(Dispatchers.Main) {
                listener?.onApiSuccess(apiResponse)
            }
        }
    }

    override fun apiCallToSetNewPasswordWithToken(
        token: String,
        newPassword: String,
        listener: ApiResponseListener?
    ) {
        // No request is sent; an empty success response is delivered on the main thread after a delay
        CoroutineScope(Dispatchers.IO).launch {
            // Same one-second wait as apiCallToValidateForgetPasswordToken.
            delay(1000)
            val apiResponse = ApiResponse()
            withContext(Dispatchers.Main) {
                listener?.onApiSuccess(apiResponse)
            }
        }
    }

    companion object {
        private const val GET_FORGOT_PASSWORD_LINK = "v1/member/forgot-password"
        private const val VERIFY_OLD_RESET_NEW_PASSWORD =
            "v1/member/verify-old-reset-new-password"
    }
}
