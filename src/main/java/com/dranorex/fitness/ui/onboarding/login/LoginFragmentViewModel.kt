/*
 * Holds the login logic for LoginFragment: validating the form and calling
 * LoginRepository.emailLogin, then reporting through one attached LoginViewModelObserver. Every
 * callback goes through the nullable observer, so results arriving after detachObserver are
 * dropped silently. The loader is shown before the request and hidden first on both the success
 * and failure paths, before any other callback.
 */
package com.dranorex.fitness.ui.onboarding.login

import com.dranorex.fitness.base.view.BaseView
import com.dranorex.fitness.base.viewmodel.BaseViewModel
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.login.LoginFormModel
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.extention.isEmail
import com.dranorex.fitness.extention.isPassword
import com.dranorex.fitness.repository.onboarding.login.LoginRepository

class LoginFragmentViewModel(repository: LoginRepository) :
    BaseViewModel<LoginRepository>(repository) {

    /**
     * Holds one observer only; attaching again replaces the previous one.
     */
    private var mLoginViewModelObserver: LoginViewModelObserver? = null

    fun attachObserver(observer: LoginViewModelObserver) {
        mLoginViewModelObserver = observer
    }

    fun detachObserver() {
        mLoginViewModelObserver = null
    }

    /**
     * The button is enabled only when the email passes isEmail and the password passes isPassword;
     * this runs on every keystroke in either field.
     */
    fun validateForm(loginFormModel: LoginFormModel) {
        if (loginFormModel.email.isEmail() && loginFormModel.password.isPassword()) {
            mLoginViewModelObserver?.enableDisableLoginButton(true)
        } else {
            mLoginViewModelObserver?.enableDisableLoginButton(false)
        }
    }

    fun goForLogin(loginFormModel: LoginFormModel) {
        mLoginViewModelObserver?.showLoader()
        repository.emailLogin(loginFormModel, object : ApiResponseListener {
            override fun onApiSuccess(apiResponse: ApiResponse) {
                mLoginViewModelObserver?.hideLoader()
                // The response body is converted to UserData before being handed over.
                mLoginViewModelObserver?.afterLoginSuccess(
                    apiResponse.toResponseModel(
                        UserData::class.java
                    )
                )
            }

            override fun onApiFailure(apiError: ApiError) {
                mLoginViewModelObserver?.hideLoader()
                // Status 401 shows the message inline, 428 shows the third-party account prompt
                // with message and siteUrl, and any other code goes to the generic handleApiError
                // with false.
                when (apiError.statusCode) {
                    // With a null message a 401 shows nothing.
                    401 -> apiError.message?.let {
                        mLoginViewModelObserver?.showLoginUnauthorizedError(it)
                    }
                    428 -> {
                        mLoginViewModelObserver?.showCreateAccountOnThirdPartyError(
                            apiError.message,
                            apiError.siteUrl,
                            object :
                                BaseView.CreateAccountOnThirdPartyCallback {
                                // Cancel does nothing here.
                                override fun onCancelCreateAccountClick() {
                                }
                            })
                    }
                    else -> {
                        mLoginViewModelObserver?.handleApiError(apiError, false)
                    }
                }
            }
        })
    }
}
