/*
 * Holds the welcome screen's state and runs the Facebook login request through WelcomeRepository.
 * The fragment attaches one observer at a time and clears it on detach. Every callback goes
 * through a safe call, so responses that arrive after detach do nothing. facebookLogin shows the
 * loader and hides it on either outcome. It then sends success to afterFbLoginSuccess and failure
 * to an error display.
 */
package com.dranorex.fitness.ui.onboarding.welcome

import com.dranorex.fitness.base.view.BaseView
import com.dranorex.fitness.base.viewmodel.BaseViewModel
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.facebook.FacebookUser
import com.dranorex.fitness.repository.welcome.WelcomeRepository

class WelcomeViewModel(repository: WelcomeRepository) : BaseViewModel<WelcomeRepository>(repository) {

    private var mWelcomeViewModelObserver: WelcomeViewModelObserver? = null
    /**
     * Playback position in milliseconds, saved by the fragment; it starts at 0.
     */
    var videoViewStopPosition: Int = 0

    fun attachObserver(observer: WelcomeViewModelObserver) {
        this.mWelcomeViewModelObserver = observer
    }

    fun facebookLogin(facebookUser: FacebookUser) {
        mWelcomeViewModelObserver?.showLoader()
        repository.facebookLogin(facebookUser, object : ApiResponseListener{
            override fun onLocalResponse(localResponse: Any?) {
                super.onLocalResponse(localResponse)
            }

            override fun onApiSuccess(apiResponse: ApiResponse) {
                mWelcomeViewModelObserver?.apply {
                    hideLoader()
                    // The response body is converted to UserData before the fragment navigates on
                    // it.
                    afterFbLoginSuccess(apiResponse.toResponseModel(UserData::class.java))
                }
            }

            override fun onApiFailure(apiError: ApiError) {
                mWelcomeViewModelObserver?.hideLoader()

                // Status 428 gets the create-account prompt, which shows the server's message and
                // site URL. Every other status goes to the generic API error handler.
                if (apiError.statusCode != 428) {
                    mWelcomeViewModelObserver?.handleApiError(apiError, false)
                } else {
                    mWelcomeViewModelObserver?.showCreateAccountOnThirdPartyError(apiError.message, apiError.siteUrl, object : BaseView.CreateAccountOnThirdPartyCallback{
                        // Cancelling the prompt does nothing further.
                        override fun onCancelCreateAccountClick() {}
                    })
                }
            }
        })
    }

    fun detachObserver() {
        mWelcomeViewModelObserver = null
    }
}
