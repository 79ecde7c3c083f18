/*
 * Contract for a logout call taking an access token and a listener.
 */
package com.dranorex.fitness.data.remote.more

import com.dranorex.fitness.data.ApiResponseListener

interface MoreApiHelper {
    fun apiCallToLogout(accessToken: String?, listener: ApiResponseListener?)
}
