/*
 * Builds and sends the studio-code requests. Each method puts its inputs, where it has any, into
 * an ApiParams map. It then passes a POST from getApiInterface(false), with getApiHeader(token),
 * to executeApiCall, which reports through the listener. The methods share no state of their own.
 */
package com.dranorex.fitness.data.remote.studiocode

import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.BaseApiHelperImpl
import com.dranorex.fitness.data.entity.Location
import com.dranorex.fitness.data.retrofit.ApiParams

class StudioCodeApiHelperImpl : BaseApiHelperImpl(), StudioCodeApiHelper {

    override fun verifyStudioCode(acessToken: String?, studioCode: String, listener: ApiResponseListener?) {

        val apiParams = ApiParams.Builder().add("membership_code", studioCode).build()

        executeApiCall(getApiInterface(false)!!.postCall("v1/member/gym-info",
                getApiHeader(acessToken), apiParams.map),
            listener)
    }

    override fun joinStudio(acessToken: String?, studioCode: String?, mLocation: Location?, listener: ApiResponseListener?) {

        // With mLocation null, location_id and location_name are added with null values; whether
        // they reach the server depends on how ApiParams treats null.
        val apiParams = ApiParams.Builder().add("membership_code", studioCode)
                .add("location_id", mLocation?.location_id)
                .add("location_name", mLocation?.location_name)
                .build()

        executeApiCall(getApiInterface(false)!!.postCall("v1/member/link-gym",
                getApiHeader(acessToken), apiParams.map),
            listener)
    }

    override fun skipStudio(acessToken: String?, listener: ApiResponseListener?) {
        // Marks the membership-code step as skipped through the general update-profile endpoint,
        // which UserInfoApiHelperImpl also uses for other single-field updates.
        val apiParams = ApiParams.Builder().add("has_skipped_membership_code", true).build()
        executeApiCall(getApiInterface(false)!!.postCall("/v1/member/update-profile",
                getApiHeader(acessToken), apiParams.map),
            listener)

    }

    override fun fetchStudios(acessToken: String?, listener: ApiResponseListener?) {
        executeApiCall(getApiInterface(false)!!.postCall("v1/gym/fetch-whitelabel-gyms",
                getApiHeader(acessToken)), listener)
    }

    /**
     * Same path, header and gym_id field as UserInfoApiHelperImpl.apiCallToGetLocations, so a
     * change to one belongs in both.
     */
    override fun apiCallToGetLocations(accessToken: String?, gymId: String?, listener: ApiResponseListener?) {

        val apiParams = ApiParams.Builder()
                .add("gym_id", gymId)
                .build()

        executeApiCall(getApiInterface(false)!!.postCall("v1/member/list-gym-locations",
                getApiHeader(accessToken), apiParams.map),
            listener)
    }
}
