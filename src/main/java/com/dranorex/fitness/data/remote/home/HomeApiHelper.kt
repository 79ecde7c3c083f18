/*
 * Contract for one call taking a token, a start-of-day time and a listener.
 */
package com.dranorex.fitness.data.remote.home

import com.dranorex.fitness.data.ApiResponseListener

interface HomeApiHelper {
    fun apiCallToGetNotification(accessToken: String?, todayStartDateAndTimeInUtc: String?, listener: ApiResponseListener?)

}
