/*
 * Implements the password repository as thin forwards to a ForgotPasswordApiHelperImpl installed
 * at construction. Checking and changing the old password run in a launched coroutine that first
 * fetches the access token. The reset-link and reset-token calls go out directly without one.
 */
package com.dranorex.fitness.repository.onboarding.forgotpassword

import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.remote.forgotpassword.ForgotPasswordApiHelper
import com.dranorex.fitness.data.remote.forgotpassword.ForgotPasswordApiHelperImpl
import com.dranorex.fitness.repository.BaseRepositoryImpl
import kotlinx.coroutines.launch

class ForgotPasswordRepositoryImpl : BaseRepositoryImpl<ForgotPasswordApiHelper>(),
    ForgotPasswordRepository {
    init {
        initApiHelper(ForgotPasswordApiHelperImpl())
    }

    override fun getResetPasswordLink(email: String, listener: ApiResponseListener?) {
        // Runs on the caller's thread rather than being launched; a null apiHelper means the
        // listener is never called.
        apiHelper?.apiCallToGetForgotPasswordLink(email, listener)
    }

    override fun checkOldPassword(oldPassword: String, listener: ApiResponseListener?) {
        launch {
            apiHelper?.apiCallToCheckOldPassword(getAccesToken(), oldPassword, listener)
        }
    }

    override fun setNewPassword(
        oldPassword: String,
        newPassword: String,
        listener: ApiResponseListener?
    ) {
        launch {
            apiHelper?.apiCallToSetNewPassword(getAccesToken(), oldPassword, newPassword, listener)
        }
    }

    /**
     * Only the token is passed here and in setNewPasswordWithToken, with no access token.
     */
    override fun validateForgetPasswordToken(token: String, listener: ApiResponseListener?) {
        apiHelper?.apiCallToValidateForgetPasswordToken(token, listener)
    }

    override fun setNewPasswordWithToken(
        token: String,
        newPassword: String,
        listener: ApiResponseListener?
    ) {
        apiHelper?.apiCallToSetNewPasswordWithToken(token, newPassword, listener)
    }
}
