/*
 * Contract for sending a Facebook user's profile to the backend's login/sign-up call, with an
 * optional result listener.
 */
package com.dranorex.fitness.data.remote.welcome

import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.facebook.FacebookUser

interface WelcomeApiHelper {

    /**
     * Facebook login register api
     */
    fun facebookLogin(facebookUser: FacebookUser, listener: ApiResponseListener?)
}
