/*
 * Declares the studio-code requests: checking and joining a studio by membership code, skipping
 * that step, and listing studios and a gym's locations, all reporting through an
 * ApiResponseListener.
 */
package com.dranorex.fitness.data.remote.studiocode

import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.Location

interface StudioCodeApiHelper {
    fun verifyStudioCode(acessToken: String?, studioCode: String, listener: ApiResponseListener?)

    /**
     * Overrides cannot declare their own default, so every implementation inherits the null
     * default for mLocation.
     */
    fun joinStudio(acessToken: String?, studioCode: String?, mLocation: Location? = null, listener: ApiResponseListener?)

    fun skipStudio(acessToken: String?, listener: ApiResponseListener?)

    fun fetchStudios(acessToken: String?, listener: ApiResponseListener?)

    fun apiCallToGetLocations(accessToken: String?, gymId: String?, listener: ApiResponseListener?)
}
