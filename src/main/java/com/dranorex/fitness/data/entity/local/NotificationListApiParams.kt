package com.dranorex.fitness.data.entity.local

/**
 * Parameters of Notification List API call
 */
data class NotificationListApiParams(
    var accessToken: String? = null,
    var offset: Int? = 0
) {
    /**
     * Notifications use a larger fixed limit, 50, than the activity lists' 20.
     */
    val limit: Int
        get() = LIMIT

    companion object {
        const val LIMIT = 50
    }
}
