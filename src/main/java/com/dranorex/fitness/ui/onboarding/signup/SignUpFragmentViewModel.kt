/*
 * Drives the sign-up screen: it checks the entered email and password to enable or disable the
 * sign-up button, and starts email sign-up or Facebook login through the repository. Both requests
 * report to one shared listener, which hides the loader and then passes parsed user data or the
 * error to the observer. Every observer call uses a safe call, so results arriving after
 * detachObserver are dropped. Call attachObserver before starting a request so the loader and the
 * result reach the view.
 */
package com.dranorex.fitness.ui.onboarding.signup

import com.dranorex.fitness.base.view.BaseView
import com.dranorex.fitness.base.viewmodel.BaseViewModel
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.signup.SignUpFormModel
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.extention.isEmail
import com.dranorex.fitness.extention.isPassword
import com.dranorex.fitness.facebook.FacebookUser
import com.dranorex.fitness.repository.onboarding.signup.SignUpRepository

class SignUpFragmentViewModel(repository: SignUpRepository) :
    BaseViewModel<SignUpRepository>(repository) {

    /**
     * Set by attachObserver and cleared by detachObserver; null means no view is listening.
     */
    private var mSignUpViewModelObserver: SignUpViewModelObserver? = null

    fun attachObserver(signUpViewModelObserver: SignUpViewModelObserver) {
        mSignUpViewModelObserver = signUpViewModelObserver
    }

    fun detachObserver() {
        mSignUpViewModelObserver = null
    }

    /**
     * Enables the button only when both checks pass, so a valid email with a password that fails
     * isPassword disables it.
     */
    fun validateForm(signUpFormModel: SignUpFormModel) {
        if (signUpFormModel.email.isEmail() && signUpFormModel.password.isPassword()) {
            mSignUpViewModelObserver?.enableDisableSignUpButton(true)
        } else {
            mSignUpViewModelObserver?.enableDisableSignUpButton(false)
        }

    }

    //for email signup
    fun goForEmailSignUp(signUpFormModel: SignUpFormModel) {
        mSignUpViewModelObserver?.showLoader()
        repository.emailSignUp(signUpFormModel, mSignUpOrFbLoginApiResponse)

    }

    /**
     * Shared by email sign-up and Facebook login, so a success from either path reaches
     * afterSignUpOrFbLoginSuccess as UserData.
     */
    private val mSignUpOrFbLoginApiResponse = object : ApiResponseListener {

        override fun onApiSuccess(apiResponse: ApiResponse) {
            mSignUpViewModelObserver?.hideLoader()
            mSignUpViewModelObserver?.afterSignUpOrFbLoginSuccess(apiResponse.toResponseModel(UserData::class.java))
        }

        override fun onApiFailure(apiError: ApiError) {
            mSignUpViewModelObserver?.hideLoader()
            // Status 428 shows a create-account prompt with the error's message and site URL, and
            // its cancel callback has an empty body.
            when (apiError.statusCode) {
                428 -> //create account on {{third_party}} error
                    mSignUpViewModelObserver?.showCreateAccountOnThirdPartyError(apiError.message, apiError.siteUrl, object : BaseView.CreateAccountOnThirdPartyCallback {
                        override fun onCancelCreateAccountClick() {
                        }

                    })
                else -> {
                    // Every other status goes to the observer's general error handler, with false
                    // as the second argument.
                    mSignUpViewModelObserver?.handleApiError(apiError, false)
                }

            }
        }
    }


    //facebook login
    fun facebookLogin(facebookUser: FacebookUser) {
        mSignUpViewModelObserver?.showLoader()
        repository.facebookLogin(facebookUser, mSignUpOrFbLoginApiResponse)
    }
}
