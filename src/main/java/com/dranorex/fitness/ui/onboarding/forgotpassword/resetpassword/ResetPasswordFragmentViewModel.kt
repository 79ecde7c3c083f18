/*
 * Runs the reset-password server calls through ForgotPasswordRepository and reports progress to
 * one attachable observer. Each call shows the loader and hides it in either callback. Failures go
 * to displayCommonApiError with false, and only a successful setNewPassword tells the observer to
 * continue. All callbacks use null-safe calls, so responses that arrive after detachObserver have
 * no visible effect.
 */
package com.dranorex.fitness.ui.onboarding.forgotpassword.resetpassword

import com.dranorex.fitness.base.viewmodel.BaseViewModel
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.repository.onboarding.forgotpassword.ForgotPasswordRepository

class ResetPasswordFragmentViewModel(repository: ForgotPasswordRepository) :
    BaseViewModel<ForgotPasswordRepository>(repository) {

    /**
     * Set only between attachObserver and detachObserver; attaching again replaces the previous
     * observer.
     */
    private var mResetPasswordViewModelObserver: ResetPasswordViewModelObserver? = null

    fun attachObserver(observer: ResetPasswordViewModelObserver) {
        this.mResetPasswordViewModelObserver = observer
    }

    fun detachObserver() {
        this.mResetPasswordViewModelObserver = null
    }

    fun validateToken(token: String) {
        mResetPasswordViewModelObserver?.showLoader()
        // A successful validation only hides the loader and notifies nothing else.
        repository.validateForgetPasswordToken(token, object : ApiResponseListener {
            override fun onApiSuccess(apiResponse: ApiResponse) {
                mResetPasswordViewModelObserver?.hideLoader()
            }

            override fun onApiFailure(apiError: ApiError) {
                mResetPasswordViewModelObserver?.hideLoader()
                displayCommonApiError(apiError, mResetPasswordViewModelObserver, false)
            }
        })
    }

    fun setNewPassword(token: String, newPassword: String) {
        mResetPasswordViewModelObserver?.showLoader()
        repository.setNewPasswordWithToken(token, newPassword, object : ApiResponseListener {
            override fun onApiSuccess(apiResponse: ApiResponse) {
                mResetPasswordViewModelObserver?.hideLoader()
                // The loader is hidden before the observer is told to navigate away.
                mResetPasswordViewModelObserver?.afterSettingNewPasswordSuccess()
            }

            override fun onApiFailure(apiError: ApiError) {
                mResetPasswordViewModelObserver?.hideLoader()
                displayCommonApiError(apiError, mResetPasswordViewModelObserver, false)
            }
        })
    }
}
