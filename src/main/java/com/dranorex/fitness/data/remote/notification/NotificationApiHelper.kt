/*
 * Contract for four calls: refreshing user data from stored token parameters, marking one
 * notification read, clearing notifications, and fetching the notification list.
 */
package com.dranorex.fitness.data.remote.notification

import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.local.AccessTokenApiParams
import com.dranorex.fitness.data.entity.local.NotificationListApiParams

interface NotificationApiHelper {
    fun apiCallToRefreshUserData(accessTokenApiParams: AccessTokenApiParams, listener: ApiResponseListener?)
    /**
     * The listener defaults to null, so callers may leave it out.
     */
    fun apiCallToReadNotification(accessToken:String? , notificationId:String? , listener: ApiResponseListener?=null)
    fun apiCallToClearNotification(accessToken:String? , notificationId:String? , listener: ApiResponseListener?)
    fun apiCallToGetNotificationList(notificationListApiParams: NotificationListApiParams , listener: ApiResponseListener?)
}
