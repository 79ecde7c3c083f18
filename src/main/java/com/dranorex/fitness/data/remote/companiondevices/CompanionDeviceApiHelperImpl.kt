/*
 * Reports a newly added sensor by posting a profile update with sensor_added set to true,
 * authorised by the caller's token. The outcome reaches the listener through executeApiCall rather
 * than as a return value.
 */
package com.dranorex.fitness.data.remote.companiondevices

import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.BaseApiHelperImpl
import com.dranorex.fitness.data.retrofit.ApiParams

class CompanionDeviceApiHelperImpl : BaseApiHelperImpl(),
    CompanionDeviceApiHelper {
    override fun sensorAdded(
        acessToken: String?,
        listener: ApiResponseListener?
    ) {
        val apiParams =
            ApiParams.Builder().add("sensor_added", true).build()
        // The !! throws a NullPointerException if getApiInterface returns null, before the call is
        // created.
        val apiCallInterface = getApiInterface(false)!!
        val call = apiCallInterface.postCall(
            "/v1/member/update-profile",
            getApiHeader(acessToken), apiParams.map
        )
        executeApiCall(call, listener)
    }

    companion object {
        private const val SENSOR_ADDED = "/v1/member/update-profile"
    }
}
