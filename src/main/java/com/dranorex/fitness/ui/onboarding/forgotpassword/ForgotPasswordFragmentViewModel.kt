/*
 * Sends reset-link requests through the repository, reports the outcome to a single attached
 * observer, and limits resends. getForgotPasswordLink shows a loader. On success it either counts
 * a resend (calls from the success screen) or tells the observer to move on; on failure it hides
 * the loader and passes the error to displayCommonApiError. The observer is nullable and every
 * callback goes through ?., so results that arrive after detachObserver are ignored.
 */
package com.dranorex.fitness.ui.onboarding.forgotpassword

import androidx.lifecycle.viewModelScope
import com.dranorex.fitness.base.viewmodel.BaseViewModel
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.repository.onboarding.forgotpassword.ForgotPasswordRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ForgotPasswordFragmentViewModel(repository: ForgotPasswordRepository) :
    BaseViewModel<ForgotPasswordRepository>(repository) {
    private var mForgotPasswordViewModelObserver: ForgotPasswordViewModelObserver? = null
    /**
     * Counts successful resends only, since failed requests never reach updateResendAttempt.
     */
    private var resendAttempt = 0
    private val RESEND_ATTEMPT = 10
    private val RESEND_ENABLE_TIME = 30000L

    fun attachObserver(observer: ForgotPasswordViewModelObserver) {
        mForgotPasswordViewModelObserver = observer
    }

    fun detachObserver() {
        mForgotPasswordViewModelObserver = null
    }

    fun getForgotPasswordLink(email: String, isFromSuccessScreen: Boolean) {
        mForgotPasswordViewModelObserver?.showLoader()
        repository.getResetPasswordLink(email, object : ApiResponseListener {
            override fun onApiSuccess(apiResponse: ApiResponse) {
                mForgotPasswordViewModelObserver?.hideLoader()
                if (isFromSuccessScreen) {
                    updateResendAttempt()
                } else {
                    mForgotPasswordViewModelObserver?.afterSendForgotPasswordLinkSuccess()
                }
            }

            override fun onApiFailure(apiError: ApiError) {
                mForgotPasswordViewModelObserver?.hideLoader()
                displayCommonApiError(apiError, mForgotPasswordViewModelObserver, false)
            }
        })
    }

    fun updateResendAttempt() {
        resendAttempt += 1
        // With RESEND_ATTEMPT at 10, successful resends one through nine each start the 30000 ms
        // cooldown. The tenth and later ones disable the option with no timer to turn it back on.
        if (resendAttempt < RESEND_ATTEMPT) {
            enableResendOptionAfterTimeOut()
        } else {
            mForgotPasswordViewModelObserver?.enableDisableResendOption(false)
        }
    }


    /*
    Resend password link button disable for 30 sec
     */
    fun enableResendOptionAfterTimeOut() {
        mForgotPasswordViewModelObserver?.enableDisableResendOption(false)
        // The wait runs off the main thread, and the code switches back to Main before the
        // observer touches views. viewModelScope cancels a pending re-enable when the view model
        // is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            delay(RESEND_ENABLE_TIME)
            withContext(Dispatchers.Main) {
                mForgotPasswordViewModelObserver?.enableDisableResendOption(true)
            }
        }
    }
}
