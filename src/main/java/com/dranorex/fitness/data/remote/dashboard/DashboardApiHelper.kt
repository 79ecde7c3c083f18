/*
 * Declares the dashboard requests: loading stats and studios, the activity dashboard, studio
 * linking, room and location lists, and setting a gym location. Every method returns nothing and
 * reports its outcome through the ApiResponseListener it is given, which may be null.
 */
package com.dranorex.fitness.data.remote.dashboard

import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.Location
import com.dranorex.fitness.data.entity.local.AccessTokenApiParams
import com.dranorex.fitness.data.entity.studio.Studio

import org.json.JSONArray

interface DashboardApiHelper {
    fun apiCallToFetchStatsAndStudios(
        accessToken: String?,
        deviceId: String?,
        listener: ApiResponseListener?
    )

    /**
     * gymsLinked goes to the server as a JSON array of gym ids.
     */
    fun apiCallToFetchDashboard(
        accessToken: String?,
        gymsLinked: JSONArray,
        listener: ApiResponseListener?
    )

    fun apiCallToCancelStudioLinkRequest(
        accessToken: String?,
        studio: Studio,
        listener: ApiResponseListener?
    )

    fun apiCallToFetchRoomsList(
        accessToken: String?,
        gym: Studio,
        listener: ApiResponseListener?
    )

    fun apiCallToJoinStudio(
        accessToken: String?,
        studioCode: String?,
        listener: ApiResponseListener?
    )

    /**
     * Takes the token and the device fields bundled in one object instead of as separate
     * arguments.
     */
    fun apiCallToRefreshUserData(
        accessTokenApiParams: AccessTokenApiParams,
        listener: ApiResponseListener?
    )

    fun apiCallToGetLocations(
        accessToken: String?,
        gymId: String?,
        listener: ApiResponseListener?
    )

    fun apiCallToSetGymLocation(
        accessToken: String?,
        mLocation: Location,
        listener: ApiResponseListener?
    )
}
