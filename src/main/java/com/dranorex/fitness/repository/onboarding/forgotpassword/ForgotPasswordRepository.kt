/*
 * Declares password operations: requesting a reset link by email, checking and changing the
 * current password, and validating a reset token before setting a new password with it, each
 * reporting through an optional listener.
 */
package com.dranorex.fitness.repository.onboarding.forgotpassword

import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.repository.BaseRepository

interface ForgotPasswordRepository : BaseRepository {
    fun getResetPasswordLink(email: String, listener: ApiResponseListener?)
    fun checkOldPassword(oldPassword: String, listener: ApiResponseListener?)
    fun setNewPassword(oldPassword: String, newPassword: String, listener: ApiResponseListener?)
    fun validateForgetPasswordToken(token: String, listener: ApiResponseListener?)
    fun setNewPasswordWithToken(token: String, newPassword: String, listener: ApiResponseListener?)
}
