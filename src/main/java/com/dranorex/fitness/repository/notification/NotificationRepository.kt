/*
 * Declares notification operations: listing through a parameter object, reading or clearing one
 * notification by id, and refreshing user data, all answered through optional listeners.
 */
package com.dranorex.fitness.repository.notification

import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.local.NotificationListApiParams
import com.dranorex.fitness.repository.BaseRepository

interface NotificationRepository : BaseRepository {
    fun getNotificationList(notificationListApiParams: NotificationListApiParams, listener: ApiResponseListener?)
    /**
     * The listener defaults to null, so callers can mark a notification read without receiving a
     * reply.
     */
    fun readNotification(notificationId: String?, listener: ApiResponseListener? = null)
    fun clearNotification(notificationId: String?, listener: ApiResponseListener?)
    fun refreshUserData(listener: ApiResponseListener?)
}
