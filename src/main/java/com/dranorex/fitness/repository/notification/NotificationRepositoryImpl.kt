/*
 * Forwards notification and user-refresh requests to a notification API helper, each inside a
 * coroutine started with launch. The helper is set once in the init block. Every method fills in
 * the access token from the base repository, then calls the helper. If the helper is null, the
 * call is skipped and the listener gets no callback. Only the user-data refresh wraps the
 * listener, so a success there is saved before being passed on.
 */
package com.dranorex.fitness.repository.notification

import com.dranorex.fitness.config.Config
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.local.AccessTokenApiParams
import com.dranorex.fitness.data.entity.local.NotificationListApiParams
import com.dranorex.fitness.data.remote.notification.NotificationApiHelper
import com.dranorex.fitness.data.remote.notification.NotificationApiHelperImpl
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.repository.BaseRepositoryImpl
import kotlinx.coroutines.launch

class NotificationRepositoryImpl : BaseRepositoryImpl<NotificationApiHelper?>(), NotificationRepository {
    init {
        // This must run before any method is called, since each one checks apiHelper and does
        // nothing while it is null.
        initApiHelper(NotificationApiHelperImpl())
    }

    override fun refreshUserData(listener: ApiResponseListener?) {
        launch {
            val params = AccessTokenApiParams()
            params.timezone_offset = getCurrentZoneOffset()
            params.accessToken = getAccesToken()
            params.deviceId = Config.getDeviceUniqueId()
            // Without an FCM token, a device-based token is sent instead
            params.deviceToken = Config.getFcmToken() ?: ("ANDROID" + Config.getDeviceUniqueId())
            params.deviceType = "ANDROID"

            if (apiHelper != null) {
                // Success goes through saveAndSendResponse rather than straight to the listener.
                // Failures pass through unchanged, and a null listener simply drops them.
                apiHelper!!.apiCallToRefreshUserData(params, object :
                    ApiResponseListener {
                    override fun onApiSuccess(apiResponse: ApiResponse) {
                        saveAndSendResponse(apiResponse, listener)
                    }

                    override fun onApiFailure(apiError: ApiError) {
                        listener?.onApiFailure(apiError)
                    }
                })
            }
        }
    }

    override fun readNotification(notificationId: String?, listener: ApiResponseListener?) {
        launch {
            if (apiHelper != null) {
                // The caller's listener is handed over unwrapped, so the response reaches it
                // without going through saveAndSendResponse.
                apiHelper!!.apiCallToReadNotification(
                    getAccesToken(),
                    notificationId,
                    listener
                )
            }
        }
    }

    override fun clearNotification(notificationId: String?, listener: ApiResponseListener?) {
        launch {
            if (apiHelper != null) {
                apiHelper!!.apiCallToClearNotification(
                    getAccesToken(),
                    notificationId,
                    listener
                )
            }
        }
    }

    override fun getNotificationList(
        notificationListApiParams: NotificationListApiParams,
        listener: ApiResponseListener?
    ) {
        launch {
            // The token is written into the caller's own params object, overwriting any token it
            // already held.
            notificationListApiParams.accessToken =
                getAccesToken()
            if (apiHelper != null) {
                apiHelper!!.apiCallToGetNotificationList(
                    notificationListApiParams,
                    listener
                )
            }
        }
    }
}
