/*
 * Declares the Facebook login call, which takes a FacebookUser and reports the outcome to an
 * optional listener.
 */
package com.dranorex.fitness.repository.welcome

import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.facebook.FacebookUser
import com.dranorex.fitness.repository.BaseRepository

interface WelcomeRepository : BaseRepository {

    fun facebookLogin(facebookUser: FacebookUser, apiResponseListener: ApiResponseListener?)

}
