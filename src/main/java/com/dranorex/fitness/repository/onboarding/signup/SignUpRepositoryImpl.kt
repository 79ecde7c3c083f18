/*
 * Carries out Facebook and email sign-up through a SignUpApiHelperImpl installed at construction.
 * Each method wraps the caller's listener in an anonymous one. A successful response therefore
 * goes through the base class's saveAndSendResponse before the caller hears of it, while an error
 * passes straight to the caller.
 */
package com.dranorex.fitness.repository.onboarding.signup

import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.signup.SignUpFormModel
import com.dranorex.fitness.data.remote.signup.SignUpApiHelper
import com.dranorex.fitness.data.remote.signup.SignUpApiHelperImpl
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.facebook.FacebookUser
import com.dranorex.fitness.repository.BaseRepositoryImpl

class SignUpRepositoryImpl : BaseRepositoryImpl<SignUpApiHelper>(),SignUpRepository {

    /**
     * The helper is created here, before any method can call apiHelper.
     */
    init {
        initApiHelper(SignUpApiHelperImpl())
    }

    override fun facebookLogin(facebookUser: FacebookUser, listener: ApiResponseListener?) {

        // If apiHelper is null, nothing is sent and the listener gets no callback. If only the
        // listener is null, the request and saveAndSendResponse still run.
        apiHelper?.facebookLogin(facebookUser, object : ApiResponseListener{
            override fun onApiSuccess(apiResponse: ApiResponse) {
                saveAndSendResponse(apiResponse,listener)
            }

            override fun onApiFailure(apiError: ApiError) {
                listener?.onApiFailure(apiError)
            }
        })
    }

    override fun emailSignUp(
        signUpFormModel: SignUpFormModel,
        listener: ApiResponseListener?
    ) {
        apiHelper?.apiCallToEmailSignUp(signUpFormModel, object : ApiResponseListener{
            override fun onApiSuccess(apiResponse: ApiResponse) {
                saveAndSendResponse(apiResponse,listener)
            }

            override fun onApiFailure(apiError: ApiError) {
                listener?.onApiFailure(apiError)
            }
        })
    }
}
