/*
 * Drives the email verification screen. On creation it polls the repository every ten seconds
 * until the refreshed user reports a verified email, then publishes that user through
 * mUserLiveData. Resend requests go through the repository and show a loader on the attached
 * observer. After each successful resend the resend option is re-enabled thirty seconds later,
 * until ten resends are used. The observer must be attached for any callback to reach the view.
 */
package com.dranorex.fitness.ui.onboarding.emailverification

import androidx.lifecycle.viewModelScope
import com.dranorex.fitness.base.viewmodel.BaseViewModel
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.BaseLiveData
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.repository.onboarding.userinfo.UserInfoRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EmailVerificationFragmentViewModel(repository: UserInfoRepository) : BaseViewModel<UserInfoRepository>(repository) {
    /**
     * Set only by attachObserver and cleared by detachObserver; every call uses ?. so events while
     * detached are dropped, not queued.
     */
    private var mEmailVerificationFragmentViewModelObserver: EmailVerificationFragmentViewModelObserver? = null
    var mUserLiveData: BaseLiveData<UserData> = BaseLiveData()

    init {
        // Starting the poll here means it runs once per instance and continues until
        // viewModelScope is cancelled.
        checkEmailVerification()
    }

    fun attachObserver(emailVerificationFragmentViewModelObserver: EmailVerificationFragmentViewModelObserver) {
        mEmailVerificationFragmentViewModelObserver = emailVerificationFragmentViewModelObserver
    }

    fun detachObserver() {
        mEmailVerificationFragmentViewModelObserver = null
    }

    fun checkAndSetUserData() {
        // The user is read on IO, and both targets are updated on Main; a null user leaves both
        // untouched.
        viewModelScope.launch(Dispatchers.IO) {
            val user = getUserData()
            user?.let {
                withContext(Dispatchers.Main) {
                    mUserLiveData.setData(it)
                    mEmailVerificationFragmentViewModelObserver?.setUserData(it)
                }
            }
        }
    }

    fun resendEmailVerificationLink() {
        mEmailVerificationFragmentViewModelObserver?.showLoader()
        repository.resendEmailVerificationLink(object : ApiResponseListener {
            override fun onApiSuccess(apiResponse: ApiResponse) {
                mEmailVerificationFragmentViewModelObserver?.hideLoader()
                mEmailVerificationFragmentViewModelObserver?.onResendEmailVerificationLinkSuccess()
                // Only successful requests are counted, so failed ones use up no attempts.
                updateResendAttempt()
            }

            override fun onApiFailure(apiError: ApiError) {
                mEmailVerificationFragmentViewModelObserver?.hideLoader()
                displayCommonApiError(apiError, mEmailVerificationFragmentViewModelObserver)
            }
        })
    }

    fun updateResendAttempt() {
        // For example, the tenth successful resend makes this 10, which is not below
        // RESEND_ATTEMPT, so the option stays disabled until afterChangeEmail resets the count.
        resendAttempt++
        if (resendAttempt < RESEND_ATTEMPT) {
            enableResendOptionAfterTimeOut()
        } else {
            mEmailVerificationFragmentViewModelObserver?.enableDisableResendOption(false)
        }
    }

    fun afterChangeEmail() {
        // A changed address gets a fresh allowance of resends but still waits the full timeout
        // before the first one.
        resendAttempt = 0
        enableResendOptionAfterTimeOut()

        // fetch the user data and set it
        checkAndSetUserData()
    }

    fun enableResendOptionAfterTimeOut() {
        mEmailVerificationFragmentViewModelObserver?.enableDisableResendOption(false)
        viewModelScope.launch(Dispatchers.IO) {
            delay(RESEND_ENABLE_TIME)
            withContext(Dispatchers.Main) {
                // If no observer is attached when the delay ends, this call does not re-enable the
                // option.
                mEmailVerificationFragmentViewModelObserver?.enableDisableResendOption(true)
            }
        }
    }

    fun checkEmailVerification() {
        viewModelScope.launch(Dispatchers.IO) {
            delay(CHECK_EMAIL_VERIFICATION_INTERVAL)
            withContext(Dispatchers.Main) {
                repository.refreshUserData(object : ApiResponseListener {
                    override fun onApiSuccess(apiResponse: ApiResponse) {
                        val userData = apiResponse.toResponseModel(UserData::class.java)
                        // Only an explicit true stops polling; false or null schedules another
                        // check one interval later by calling this method again.
                        if (userData.is_email_verified != null && userData.is_email_verified == true) {
                            mUserLiveData.setData(userData)
                        } else {
                            checkEmailVerification()
                        }
                    }

                    override fun onApiFailure(apiError: ApiError) {
                        // A 401 clears the session and ends polling, while any other error keeps
                        // retrying at the same interval.
                        if (apiError.statusCode == 401) {
                            clearUserSession()
                        } else {
                            checkEmailVerification()
                        }
                    }
                })
            }
        }
    }

    companion object {
        private const val RESEND_ENABLE_TIME = 30L * 1000 // 30 seconds before the email resend form is enabled
        private const val RESEND_ATTEMPT = 10 // Maximum attempt for this process
        /**
         * Because it sits in the companion object, the count is shared by every instance of this
         * view model.
         */
        private var resendAttempt = 0 // This variable will hold the current resend attempt
        private const val CHECK_EMAIL_VERIFICATION_INTERVAL = 10L * 1000 // Continuously check for email verification
    }
}
