/*
 * Declares the password requests: sending a reset link by email, checking or changing the password
 * while signed in, and the token-based steps for setting a password without signing in. Results go
 * only to the listener.
 */
package com.dranorex.fitness.data.remote.forgotpassword

import com.dranorex.fitness.data.ApiResponseListener

interface ForgotPasswordApiHelper {
    fun apiCallToGetForgotPasswordLink(
        email: String,
        listener: ApiResponseListener?
    )

    fun apiCallToCheckOldPassword(
        accessToken: String?,
        oldPassword: String,
        listener: ApiResponseListener?
    )

    fun apiCallToSetNewPassword(
        accessToken: String?,
        oldPassword: String,
        newPassword: String,
        listener: ApiResponseListener?
    )

    fun apiCallToValidateForgetPasswordToken(
        token: String,
        listener: ApiResponseListener?
    )

    fun apiCallToSetNewPasswordWithToken(
        token: String,
        newPassword: String,
        listener: ApiResponseListener?
    )
}
