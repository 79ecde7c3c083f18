/*
 * Implements the dashboard requests as POST calls. Each method packs its arguments into key-value
 * params with ApiParams.Builder, gets the API interface, builds a header from the access token,
 * and passes the call with the listener to executeApiCall. Endpoint paths come from the companion
 * constants or from inline strings. Two methods post to the same access-token-login endpoint: one
 * builds the device fields itself from Config, and the other takes them from an
 * AccessTokenApiParams after writing the current zone offset into it. No state is kept between
 * calls.
 */
package com.dranorex.fitness.data.remote.dashboard

import com.dranorex.fitness.config.Config
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.BaseApiHelperImpl
import com.dranorex.fitness.data.entity.Location
import com.dranorex.fitness.data.entity.local.AccessTokenApiParams
import com.dranorex.fitness.data.entity.studio.Studio
import com.dranorex.fitness.data.retrofit.ApiParams

import org.json.JSONArray

class DashboardApiHelperImpl : BaseApiHelperImpl(),
    DashboardApiHelper {
    override fun apiCallToFetchDashboard(
        accessToken: String?,
        gymsLinked: JSONArray,
        listener: ApiResponseListener?
    ) {
        val apiParams =
            ApiParams.Builder().add("gym_ids", gymsLinked).build()
        // The !! throws a NullPointerException when getApiInterface returns null, so every method
        // here needs the interface to be available.
        val apiCallInterface = getApiInterface(false)!!
        val call = apiCallInterface.postCall(
            DASHBOARD,
            getApiHeader(accessToken), apiParams.map
        )
        executeApiCall(call, listener)
    }

    override fun apiCallToFetchStatsAndStudios(
        accessToken: String?,
        deviceId: String?,
        listener: ApiResponseListener?
    ) {
        // The token is read on each call, so one that arrives later is picked up by the next
        // login.
        val fcmToken = Config.getFcmToken()
        // finalToken is assigned exactly once below. With a null FCM token it is DEVICE_TYPE
        // followed directly by the unique id, with no separator.
        val finalToken: String
        // Without an FCM token, the device type plus the unique device id stands in as the token
        finalToken =
            if (fcmToken == null) DEVICE_TYPE + Config.getDeviceUniqueId() else fcmToken
        // app_version is the fixed number 215 here, unlike apiCallToRefreshUserData, which sends
        // the caller's appVersion. timezone_offset is read from currentZoneOffset at call time.
        val apiParams =
            ApiParams.Builder().add("timezone_offset", currentZoneOffset).add(
                "app_version",
                215
            ).add("device_type", DEVICE_TYPE).add("device_id", deviceId)
                .add("device_token", finalToken).build()
        val apiCallInterface = getApiInterface(false)!!
        val call = apiCallInterface.postCall(
            ACCESS_TOKEN_LOGIN,
            getApiHeader(accessToken), apiParams.map
        )
        executeApiCall(call, listener)
    }

    override fun apiCallToCancelStudioLinkRequest(
        accessToken: String?,
        studio: Studio,
        listener: ApiResponseListener?
    ) {
        // Only the studio's gym_id is sent; the rest of the Studio is ignored.
        val apiParams =
            ApiParams.Builder().add("gym_id", studio.gym_id).build()
        val apiCallInterface = getApiInterface(false)!!
        val call = apiCallInterface.postCall(
            CANCEL_GYM_LINK_REQUEST,
            getApiHeader(accessToken), apiParams.map
        )
        executeApiCall(call, listener)
    }

    override fun apiCallToFetchRoomsList(
        accessToken: String?,
        gym: Studio,
        listener: ApiResponseListener?
    ) {
        // Asks for the first page only: limit TEN (10) at offset 0. For a gym with 25 rooms the
        // request covers rooms 1 to 10, and no later page is fetched here.
        val apiParams =
            ApiParams.Builder().add("gym_id", gym.gym_id).add("limit", TEN)
                .add("offset", 0).build()
        val apiCallInterface = getApiInterface(false)!!
        val call = apiCallInterface.postCall(
            ROOMS_LIST,
            getApiHeader(accessToken), apiParams.map
        )
        executeApiCall(call, listener)
    }

    override fun apiCallToJoinStudio(
        accesssToken: String?,
        studioCode: String?,
        listener: ApiResponseListener?
    ) {
        // The studio code the user entered is sent unchecked under membership_code.
        val apiParams =
            ApiParams.Builder().add("membership_code", studioCode).build()
        val apiCallInterface = getApiInterface(false)!!
        val call = apiCallInterface.postCall(
            JOIN_STUDIO_CODE,
            getApiHeader(accesssToken), apiParams.map
        )
        executeApiCall(call, listener)
    }

    override fun apiCallToRefreshUserData(
        accessTokenApiParams: AccessTokenApiParams,
        listener: ApiResponseListener?
    ) {
        // Writes the offset into the caller's object before reading it back, so the caller's
        // AccessTokenApiParams holds the new offset after this call.
        accessTokenApiParams.timezone_offset = currentZoneOffset
        val apiParams =
            ApiParams.Builder().add("device_id", accessTokenApiParams.deviceId).add(
                "device_token",
                accessTokenApiParams.deviceToken
            ).add("device_type", accessTokenApiParams.deviceType)
                .add("app_version", accessTokenApiParams.appVersion)
                .add("timezone_offset", accessTokenApiParams.timezone_offset).build()
        val apiCallInterface = getApiInterface(false)!!
        val call = apiCallInterface.postCall(
            ACCESS_TOKEN_LOGIN,
            getApiHeader(accessTokenApiParams.accessToken), apiParams.map
        )
        executeApiCall(call, listener)
    }

    override fun apiCallToGetLocations(
        accessToken: String?,
        gymId: String?,
        listener: ApiResponseListener?
    ) {
        val apiParams = ApiParams.Builder().add("gym_id", gymId).build()
        val apiCallInterface = getApiInterface(false)!!
        val call = apiCallInterface.postCall(
            "v1/member/list-gym-locations",
            getApiHeader(accessToken), apiParams.map
        )
        executeApiCall(call, listener)
    }

    override fun apiCallToSetGymLocation(
        accessToken: String?,
        mLocation: Location,
        listener: ApiResponseListener?
    ) {
        // Sends the chosen location's gym, id and name together, so the server gets the label as
        // well as the id.
        val apiParams =
            ApiParams.Builder().add("gym_id", mLocation.gym_id).add(
                "location_id",
                mLocation.location_id
            ).add("location_name", mLocation.location_name).build()
        val apiCallInterface = getApiInterface(false)!!
        val call = apiCallInterface.postCall(
            "v1/member/update-gym-location",
            getApiHeader(accessToken), apiParams.map
        )
        executeApiCall(call, listener)
    }

    /**
     * Endpoint paths passed to postCall, plus the page size used by apiCallToFetchRoomsList.
     */
    companion object {
        private const val DASHBOARD = "v1/member/dashboard/list-activities"
        private const val ROOMS_LIST = "v1/rooms/list"
        private const val TEN = 10
        /**
         * Shared by apiCallToFetchStatsAndStudios and apiCallToRefreshUserData.
         */
        private const val ACCESS_TOKEN_LOGIN = "v1/member/access-token-login"
        private const val CANCEL_GYM_LINK_REQUEST = "v1/member/cancel-gym-link-request"
        private const val JOIN_STUDIO_CODE = "v1/member/link-gym"
    }
}
