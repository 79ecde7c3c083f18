/*
 * Key names for notification fields such as title, message, IDs and type.
 */
package com.dranorex.fitness.constant

object NotificationKey {
    const val TITLE = "title"
    const val MESSAGE = "message"
    const val NOTIFICATION_ID = "notification_id"
    const val NOTIFICATION_TYPE = "notification_type"
    const val GYM_ID = "gym_id"
    const val ACTIVITY_ID = "activity_id"
    const val USER_ACTIVITY_SESSION_ID = "user_activity_session_id"

    /**
     * An uppercase name, kept apart from the lowercase field keys above.
     */
    const val NOTIFICATION_RECEIVED = "NOTIFICATION_RECEIVED"
}
