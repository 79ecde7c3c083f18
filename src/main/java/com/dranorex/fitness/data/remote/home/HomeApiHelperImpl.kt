/*
 * Sends one POST to the unread-notifications-count endpoint, with the start-of-day time as
 * today_start_datetime and the access token in the header from getApiHeader. The call and its
 * listener are then handed to executeApiCall.
 */
package com.dranorex.fitness.data.remote.home

import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.BaseApiHelperImpl
import com.dranorex.fitness.data.retrofit.ApiParams

class HomeApiHelperImpl : BaseApiHelperImpl(), HomeApiHelper {

    override fun apiCallToGetNotification(
        accessToken: String?,
        todayStartDateAndTimeInUtc: String?,
        listener: ApiResponseListener?
    ){
        val apiParams: ApiParams =
            ApiParams.Builder()
                .add("today_start_datetime", todayStartDateAndTimeInUtc)
                .build()

        // The !! operator throws NullPointerException if getApiInterface(false) returns null.
        executeApiCall(
            getApiInterface(false)!!.postCall(
                "v1/member/get-unread-notifications-count",
                getApiHeader(accessToken),
                apiParams.map
            ),
            listener = listener
        )
    }
}
