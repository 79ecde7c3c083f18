/*
 * Contract for a Facebook sign-up-or-login and an email sign-up, each reporting to a listener.
 */
package com.dranorex.fitness.data.remote.signup

import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.signup.SignUpFormModel
import com.dranorex.fitness.facebook.FacebookUser

interface SignUpApiHelper {
    fun facebookLogin(facebookUser: FacebookUser, listener: ApiResponseListener?)
    fun apiCallToEmailSignUp(signUpFormModel: SignUpFormModel, listener: ApiResponseListener?)

}
