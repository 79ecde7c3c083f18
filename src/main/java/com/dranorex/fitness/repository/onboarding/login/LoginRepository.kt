/*
 * Declares the email login contract. The result comes back asynchronously through the optional
 * listener, not as a return value.
 */
package com.dranorex.fitness.repository.onboarding.login

import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.login.LoginFormModel
import com.dranorex.fitness.repository.BaseRepository

interface LoginRepository :BaseRepository{
    fun emailLogin(loginFormModel: LoginFormModel, apiResponseListener: ApiResponseListener?)
}
