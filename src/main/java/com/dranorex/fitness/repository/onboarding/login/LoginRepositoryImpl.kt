/*
 * Carries out email login by passing the form to a LoginApiHelperImpl installed at construction,
 * then relaying the outcome to the caller's listener. A successful response goes through the base
 * class's saveAndSendResponse, while an error is forwarded unchanged.
 */
package com.dranorex.fitness.repository.onboarding.login

import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.login.LoginFormModel
import com.dranorex.fitness.data.remote.login.LoginApiHelper
import com.dranorex.fitness.data.remote.login.LoginApiHelperImpl
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.repository.BaseRepositoryImpl

class LoginRepositoryImpl : BaseRepositoryImpl<LoginApiHelper>(),LoginRepository {

    init {
        initApiHelper(LoginApiHelperImpl())
    }

    override fun emailLogin(loginFormModel: LoginFormModel, apiResponseListener: ApiResponseListener?) {

        // Because of the safe call, a null apiHelper means no request is sent and neither callback
        // fires.
        apiHelper?.apiCallToLogin(loginFormModel, object : ApiResponseListener{
            override fun onApiSuccess(apiResponse: ApiResponse) {
                saveAndSendResponse(apiResponse,apiResponseListener)
            }

            override fun onApiFailure(apiError: ApiError) {
                apiResponseListener?.onApiFailure(apiError)
            }
        })
    }
}
