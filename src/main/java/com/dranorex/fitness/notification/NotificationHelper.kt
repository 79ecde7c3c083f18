/*
 * Builds and posts status and chat-message notifications through the platform NotificationManager,
 * all under the one id NOTIFICATION_ID, so each post replaces whatever this object showed before.
 * Each public method first cancels the current notification, then registers its channel on API 26
 * and later if missing, then builds with NotificationCompat. Workout status goes to a
 * minimum-importance, ongoing channel; messages go to a high-importance, dismissible channel. The
 * method for the foreground service only returns the notification, while the other two post it
 * themselves.
 */
package com.dranorex.fitness.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.dranorex.fitness.R

object NotificationHelper {

    /**
     * Shared by every post and cancel here, so a message notification takes the place of the
     * workout notification, and clearing removes whichever one is showing.
     */
    const val NOTIFICATION_ID = 1992
    /**
     * Channel ids should stay fixed, because a channel already created on a device keeps its first
     * importance and settings, and the creation code here only runs when the id is missing.
     */
    private const val CHANNEL_ONE_ID = "com.dranorex.notificationchannel"
    private const val CHANNEL_ONE_NAME = "tribenotifications"
    private const val CHANNEL_TWO_ID = "com.tribemessage.notificationchannel"
    private const val CHANNEL_TWO_NAME = "tribeMessagenotifications"

    /**
     * Builds but does not post, so the caller decides how to show it; the flag only picks the
     * text.
     */
    fun showForgroundServiceNotofication(
        context: Context,
        isUserInWaitingRoom: Boolean
    ): Notification {
        // Removes the previous notification with the shared id before the new one is built.
        clearNotificationEvent(context)
        //Creates a notification
        val mNotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // NotificationChannel exists only from API 26; on older versions NotificationCompat
        // ignores the channel id given to the builder.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            createChannelIfNotExist(context, mNotificationManager)
        }

        val contentText: String

        // For example, true gives the waiting-room text and false gives the workout-in-progress
        // text.
        contentText = if (isUserInWaitingRoom) {
            context.getString(R.string.text_in_waiting_room)
        } else {
            context.getString(R.string.text_workout_in_progress)
        }

        // Ongoing with auto-cancel off keeps the notification until it is cancelled; PRIORITY_MIN
        // applies below API 26, and the channel importance applies from API 26 on.
        val mBuilder = NotificationCompat.Builder(context, CHANNEL_ONE_ID)
            .setSmallIcon(R.mipmap.ic_notification)
            .setColor(context.resources.getColor(R.color.colorAccent)
            )
            .setContentText(contentText)
            .setAutoCancel(false)
            .setLocalOnly(true)
            .setPriority(Notification.PRIORITY_MIN)
            .setOngoing(true)

        return mBuilder.build()

    }

    fun updateNotification(
        context: Context,
        activityIntent: Intent
    ) {
        clearNotificationEvent(context)
        //Creates a notification
        val mNotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            createChannelIfNotExist(context, mNotificationManager)
        }

        val contentText : String =  context.getString(R.string.text_workout_in_progress)

        val mSuggestedIntent = activityIntent
        // With request code 0 and FLAG_UPDATE_CURRENT, a later call with an equivalent intent
        // reuses this PendingIntent and replaces its extras; FLAG_IMMUTABLE stops others from
        // filling in the intent.
        val resultPendingIntent = PendingIntent.getActivity(
            context, 0, mSuggestedIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val mBuilder = NotificationCompat.Builder(context, CHANNEL_ONE_ID)
            .setSmallIcon(R.mipmap.ic_notification)
            .setColor(
                context.resources.getColor
                    (R.color.colorAccent)
            )
            .setContentText(contentText)
            .setContentIntent(resultPendingIntent)
            .setAutoCancel(false)
            .setLocalOnly(true)
            .setPriority(Notification.PRIORITY_MIN)
            .setOngoing(true)


        // Posting under the same id updates the notification already shown in place, without
        // adding a second one.
        mNotificationManager?.notify(
            NOTIFICATION_ID,
            mBuilder.build()
        )

    }

    /**
     * Creates channel one only when it is absent, so settings the user changed on an existing
     * channel are left alone.
     */
    private fun createChannelIfNotExist(context: Context, notificationManager: NotificationManager) {
        if (notificationManager.getNotificationChannel(CHANNEL_ONE_ID) == null) {
            val notificationChannel = NotificationChannel(
                CHANNEL_ONE_ID,
                CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_MIN
            )
            //change the importance as low for the forground notification

            //Configure the notification channel.
            notificationChannel.apply {
                enableLights(true)
                lightColor = context.resources.getColor(R.color.colorAccent)
                setShowBadge(true)
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                // Called last inside apply, so the channel is registered with the lights, badge
                // and lock-screen values already set.
                notificationManager.createNotificationChannel(this)
            }
        }
    }

    /**
     * Uses channel two with high priority; the notification is not ongoing, so the user can swipe
     * it away.
     */
    fun showMessageNotification(
        context: Context,
        message: String,
        messageFrom: String
    ) {
        clearNotificationEvent(context)
        val builder =
            NotificationCompat.Builder(context, CHANNEL_TWO_ID).setSmallIcon(R.mipmap.ic_notification)
                .setColor(
                    context.resources.getColor(R.color.colorAccent)
                )
                .setContentTitle(messageFrom)
                .setContentText(message)
                .setAutoCancel(true)
                .setLocalOnly(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setOngoing(false)

        val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            //Configure the notification channel.
            if (mNotificationManager.getNotificationChannel(CHANNEL_TWO_ID) == null) {
                val notificationChannel = NotificationChannel(
                    CHANNEL_TWO_ID,
                    CHANNEL_TWO_NAME, NotificationManager.IMPORTANCE_HIGH
                )

                //Configure the notification channel.
                notificationChannel.apply {
                    enableLights(true)
                    lightColor = context.resources.getColor(R.color.colorAccent)
                    setShowBadge(true)
                    lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                    mNotificationManager.createNotificationChannel(this)
                }
            }
        }

        mNotificationManager?.notify(
            NOTIFICATION_ID, builder.build()
        )
    }

    /**
     * Cancels only NOTIFICATION_ID; if nothing is showing under that id, the call has no effect.
     */
    fun clearNotificationEvent(context: Context) {
        val notificationMgr = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationMgr.cancel(NOTIFICATION_ID)
    }
}
