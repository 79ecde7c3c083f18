/*
 * Holds the change-email form logic: it loads the user's current address, decides when Continue
 * may be enabled, and sends the new address to the repository. All output goes through one
 * nullable observer, so results that arrive while no observer is attached are dropped.
 * mPreviousEmail is set only after checkAndSetEmail's background load finishes. Until then,
 * validateForm accepts any address that passes isEmail.
 */
package com.dranorex.fitness.ui.onboarding.emailverification.changeemail

import androidx.lifecycle.viewModelScope
import com.dranorex.fitness.base.view.BaseView
import com.dranorex.fitness.base.viewmodel.BaseViewModel
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.extention.isEmail
import com.dranorex.fitness.repository.onboarding.userinfo.UserInfoRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChangeEmailActivityViewModel(repository: UserInfoRepository) :
    BaseViewModel<UserInfoRepository>(repository) {

    private var mChangeEmailActivityViewModelObserver: ChangeEmailActivityViewModelObserver? = null
    /**
     * Stays null until checkAndSetEmail loads a user; it is used to block resubmitting the
     * unchanged address.
     */
    private var mPreviousEmail: String? = null

    fun attachObserver(observer: ChangeEmailActivityViewModelObserver) {
        mChangeEmailActivityViewModelObserver = observer
    }

    fun detachObserver() {
        mChangeEmailActivityViewModelObserver = null
    }

    fun checkAndSetEmail() {
        // getUserData runs on IO, and the field and observer are touched only after switching to
        // Main. If no user comes back, nothing is prefilled.
        viewModelScope.launch(Dispatchers.IO) {
            getUserData()?.let { user ->
                withContext(Dispatchers.Main) {
                    mPreviousEmail = user.email
                    mPreviousEmail?.let {
                        mChangeEmailActivityViewModelObserver?.setUserPreviousEmail(
                            it
                        )
                    }
                }
            }
        }
    }

    fun validateForm(newEmail: String) {
        if (mPreviousEmail.isNullOrEmpty()) {
            mChangeEmailActivityViewModelObserver?.enableDisableContinueButton(
                newEmail.isEmail()
            )
        } else {
            if (mPreviousEmail.equals(newEmail)) {
                mChangeEmailActivityViewModelObserver?.enableDisableContinueButton(
                    false
                )
            } else {
                mChangeEmailActivityViewModelObserver?.enableDisableContinueButton(
                    newEmail.isEmail()
                )
            }
        }
    }

    fun setNewEmailAddress(newEmail: String) {
        // Both callbacks below hide this loader before doing anything else.
        mChangeEmailActivityViewModelObserver?.showLoader()
        repository.updateNewEmail(newEmail, object : ApiResponseListener {
            override fun onApiSuccess(apiResponse: ApiResponse) {
                mChangeEmailActivityViewModelObserver?.hideLoader()
                mChangeEmailActivityViewModelObserver?.onNewEmailSavedSuccess()
            }

            override fun onApiFailure(apiError: ApiError) {
                mChangeEmailActivityViewModelObserver?.hideLoader()

                // 428: the account has to be created on the third-party site
                if (apiError.statusCode == 428) {
                    // Passes the server's message and site URL on for the observer to show.
                    mChangeEmailActivityViewModelObserver?.showCreateAccountOnThirdPartyError(
                        apiError.message,
                        apiError.siteUrl,
                        object : BaseView.CreateAccountOnThirdPartyCallback {
                            override fun onCancelCreateAccountClick() {

                            }
                        })
                } else {
                    mChangeEmailActivityViewModelObserver?.handleApiError(apiError)
                }
            }
        })
    }
}
