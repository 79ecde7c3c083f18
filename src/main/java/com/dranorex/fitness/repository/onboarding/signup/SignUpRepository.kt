/*
 * Declares the sign-up contract with two entry points, a Facebook user and an email form. Both
 * report asynchronously through a nullable listener.
 */
package com.dranorex.fitness.repository.onboarding.signup

import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.signup.SignUpFormModel
import com.dranorex.fitness.facebook.FacebookUser
import com.dranorex.fitness.repository.BaseRepository

interface SignUpRepository : BaseRepository{
    fun facebookLogin(facebookUser: FacebookUser, listener: ApiResponseListener?)
    fun emailSignUp(signUpFormModel: SignUpFormModel, listener: ApiResponseListener?)
}
