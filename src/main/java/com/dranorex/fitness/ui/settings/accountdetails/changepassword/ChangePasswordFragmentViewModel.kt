/*
 * Runs a two-step password change against the repository and reports to an attached observer.
 * Checking the current password reveals the new-password field, and submitting both passwords then
 * ends in afterChangePasswordSuccess. Each request shows the loader first and hides it in both
 * callbacks. Every observer call is a safe call, so responses that arrive after detachObserver are
 * ignored.
 */
package com.dranorex.fitness.ui.settings.accountdetails.changepassword

import com.dranorex.fitness.base.viewmodel.BaseViewModel
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.repository.onboarding.forgotpassword.ForgotPasswordRepository

class ChangePasswordFragmentViewModel(repository: ForgotPasswordRepository) :
    BaseViewModel<ForgotPasswordRepository>(repository) {

    /**
     * Null until attachObserver and again after detachObserver. The screen must attach before
     * calling either request method, or the loader and results are not shown.
     */
    private var mChangePasswordViewModelObserver: ChangePasswordViewModelObserver? = null

    fun attachObserver(observer: ChangePasswordViewModelObserver) {
        mChangePasswordViewModelObserver = observer
    }

    fun detachObserver() {
        mChangePasswordViewModelObserver = null
    }

    fun checkOldPassword(oldPassword: String) {
        mChangePasswordViewModelObserver?.showLoader()
        repository.checkOldPassword(oldPassword, object : ApiResponseListener {
            override fun onApiSuccess(apiResponse: ApiResponse) {
                mChangePasswordViewModelObserver?.hideLoader()
                mChangePasswordViewModelObserver?.showNewPasswordField()
            }

            override fun onApiFailure(apiError: ApiError) {
                mChangePasswordViewModelObserver?.hideLoader()
                // Passes false as the third argument, unlike the failure path of setNewPassword,
                // which uses the default.
                displayCommonApiError(apiError,mChangePasswordViewModelObserver,false)
            }
        })
    }

    fun setNewPassword(oldPassword: String, newPassword: String) {
        mChangePasswordViewModelObserver?.showLoader()
        repository.setNewPassword(oldPassword, newPassword, object: ApiResponseListener {
            override fun onApiSuccess(apiResponse: ApiResponse) {
                mChangePasswordViewModelObserver?.hideLoader()
                mChangePasswordViewModelObserver?.afterChangePasswordSuccess()
            }

            override fun onApiFailure(apiError: ApiError) {
                mChangePasswordViewModelObserver?.hideLoader()
                displayCommonApiError(apiError,mChangePasswordViewModelObserver)
            }
        })
    }


}
