/*
 * Declares studio onboarding: checking and joining a studio by code, skipping that step, and
 * listing studios and a gym's locations. Every result is answered through a listener.
 */
package com.dranorex.fitness.repository.onboarding.studiocode

import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.Location
import com.dranorex.fitness.repository.BaseRepository

interface StudioCodeRepository :BaseRepository{
    fun verifyAStudioCode(studioCode: String, listener: ApiResponseListener?)
    /**
     * Callers may leave out mLocation, which defaults to null, and overriding implementations
     * inherit that default.
     */
    fun joinAStudio(
        studioCode: String?,
        mLocation: Location? = null,
        listener: ApiResponseListener?
    )

    fun skipStudio(listener: ApiResponseListener?)

    /*
    * Fetching studios
     **/
    fun fetchStudios(listener: ApiResponseListener?)

    fun getLocations(
        gymId: String?,
        listener: ApiResponseListener?
    )
}
