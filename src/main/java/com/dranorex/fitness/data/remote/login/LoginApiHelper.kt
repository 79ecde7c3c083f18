/*
 * Contract for a login call that takes the filled login form and a listener.
 */
package com.dranorex.fitness.data.remote.login

import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.login.LoginFormModel

interface LoginApiHelper {
    fun apiCallToLogin(loginFormModel: LoginFormModel, listener: ApiResponseListener?)
}
