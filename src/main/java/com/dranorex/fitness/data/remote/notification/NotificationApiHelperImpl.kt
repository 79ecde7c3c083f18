/*
 * Wraps four member endpoints. Each method copies its inputs into an ApiParams map, builds the
 * header from the access token with getApiHeader, posts through getApiInterface(false) and hands
 * the call and listener to executeApiCall. The class holds no fields of its own. Besides the
 * request, the only side effect is that apiCallToRefreshUserData writes the current zone offset
 * back into the caller's params object.
 */
package com.dranorex.fitness.data.remote.notification

import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.BaseApiHelperImpl
import com.dranorex.fitness.data.entity.local.AccessTokenApiParams
import com.dranorex.fitness.data.entity.local.NotificationListApiParams
import com.dranorex.fitness.data.retrofit.ApiParams

class NotificationApiHelperImpl : BaseApiHelperImpl(), NotificationApiHelper {

    override fun apiCallToRefreshUserData(
        accessTokenApiParams: AccessTokenApiParams,
        listener: ApiResponseListener?
    ) {
        // Overwrites the caller's object before the map is built, so the sent offset is always the
        // current one and the caller sees the updated value afterwards.
        accessTokenApiParams.timezone_offset = getCurrentZoneOffset()
        val apiParams = ApiParams.Builder()
            .add("device_id", accessTokenApiParams.deviceId)
            .add("device_token", accessTokenApiParams.deviceToken)
            .add("device_type", accessTokenApiParams.deviceType)
            .add("app_version", accessTokenApiParams.appVersion)
            .add("timezone_offset", accessTokenApiParams.timezone_offset)
            .build()

        executeApiCall(
            getApiInterface(false)!!.postCall(
                "v1/member/access-token-login",
                getApiHeader(accessTokenApiParams.accessToken),
                apiParams.map
            ),
            listener = listener
        )
    }

    override fun apiCallToReadNotification(
        accessToken: String?,
        notificationId: String?,
        listener: ApiResponseListener?
    ) {
        // Unlike apiCallToClearNotification, a null or empty id is not checked here and goes to
        // add as given.
        val apiParams = ApiParams.Builder()
            .add("notification_id", notificationId)
            .build()

        executeApiCall(
            getApiInterface(false)!!.postCall(
                "v1/member/read-notification",
                getApiHeader(accessToken),
                apiParams.map
            ),
            listener = listener
        )
    }

    override fun apiCallToClearNotification(
        accessToken: String?,
        notificationId: String?,
        listener: ApiResponseListener?
    ) {
        // Without a notification id the request carries no parameters
        if (notificationId.isNullOrEmpty()) {
            executeApiCall(
                getApiInterface(false)!!.postCall(
                    "v1/member/clear-notifications",
                    getApiHeader(accessToken),
                ),
                listener = listener
            )
        } else {
            // Same endpoint as the branch above; the only difference is the notification_id body
            // parameter.
            val apiParams = ApiParams.Builder()
                .add("notification_id", notificationId)
                .build()

            executeApiCall(
                getApiInterface(false)!!.postCall(
                    "v1/member/clear-notifications",
                    getApiHeader(accessToken),
                    apiParams.map
                ),
                listener = listener
            )
        }

    }

    override fun apiCallToGetNotificationList(
        notificationListApiParams: NotificationListApiParams,
        listener: ApiResponseListener?
    ) {
        // limit and offset are passed as given, and the token for the header comes from the same
        // params object.
        val apiParams = ApiParams.Builder()
            .add("limit", notificationListApiParams.limit)
            .add("offset", notificationListApiParams.offset)
            .build()

        executeApiCall(
            getApiInterface(false)!!.postCall(
                "v1/member/list-notifications",
                getApiHeader(notificationListApiParams.accessToken),
                apiParams.map
            ),
            listener = listener
        )

    }
}
