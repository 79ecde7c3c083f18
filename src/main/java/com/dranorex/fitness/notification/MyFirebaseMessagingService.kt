package com.dranorex.fitness.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.dranorex.fitness.R
import com.dranorex.fitness.config.Config
import com.dranorex.fitness.utill.AppLog

/**
 * Receives FCM tokens and messages. Every message is forwarded in-process and also posted as a
 * system notification.
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {


    override fun onNewToken(token: String) {
        super.onNewToken(token)
        AppLog.e(TAG, "New FCM token received")
        // Called again whenever FCM rotates the token, so the saved value is replaced each time.
        Config.saveFcmToken(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        AppLog.d(TAG, "FCM Message Id: " + remoteMessage.messageId);
        AppLog.d(TAG, "FCM Notification Message: " + remoteMessage.notification);
        AppLog.d(TAG, "FCM Data: " + remoteMessage.data);
        AppLog.d(TAG, "FCM Data Message: " + remoteMessage.data["message"]);

        // The notification payload fills "title" and "message" first. Null when the message
        // carries only data.
        val bundle = Bundle()
        bundle.putString("title", remoteMessage.notification?.title)
        bundle.putString("message", remoteMessage.notification?.body)

        val notificationData = remoteMessage.data
        // Data keys are copied after, so a data key named "title" or "message" overrides the
        // notification payload's value.
        for (key in notificationData.keys) {
            bundle.putString(key, notificationData[key])
        }

        // In-process receivers registered for this action get the same extras as the system
        // notification, and they get them first.
        val intent = Intent("NOTIFICATION_RECEIVED")
        intent.putExtras(bundle)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)

        showNotification(this,bundle)
   }


    companion object {

        private const val TAG = "MyFirebaseMessagingService"

        // notification channels
        private const val DEFAULT_CHANNEL_ID = "default"
        private val NOTIFICATION_VIBRATION_PATTERN =
            longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)

        /**
         * Cancels every notification this app has posted, not only those posted here.
         */
        fun clearNotification(mContext: Context) {

            val notificationManager =
                mContext.getSystemService(NOTIFICATION_SERVICE) as NotificationManager

            notificationManager.cancelAll()

        }

        /**
         * Channels exist only from API 26. Once a channel with this ID exists, later calls leave
         * its importance, lights and vibration unchanged.
         */
        fun createNotificationChannel(context: Context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // create android channel
                val notificationManager =
                    context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                val androidChannelName = context.getString(R.string.notification_channel_default)
                val androidChannelDescription = context.getString(R.string.notification_channel_description_default)

                val androidChannel =
                    NotificationChannel(DEFAULT_CHANNEL_ID, androidChannelName, NotificationManager.IMPORTANCE_HIGH)
                androidChannel.description = androidChannelDescription;
                // Sets whether notifications posted to this channel should display notification lights
                androidChannel.enableLights(true)
                androidChannel.lightColor = ContextCompat.getColor(context, R.color.colorAccent)
                // Sets whether notification posted to this channel should vibrate.
                androidChannel.enableVibration(true)
                androidChannel.vibrationPattern = NOTIFICATION_VIBRATION_PATTERN
                // Sets whether notifications posted to this channel appear on the lockscreen or not
                androidChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC

                notificationManager.createNotificationChannel(androidChannel)
            }
        }

        /**
         * On API 26+ nothing appears without the channel, so it is created first. Any exception
         * is printed and dropped.
         */
        fun showNotification(context: Context, bundle: Bundle) {
            try {
                createNotificationChannel(context)
                // A missing notification manager fails the cast; the exception is caught below
                // and no notification is shown.
                val notificationManager =
                    context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager

                val intent = NotificationHandlerActivity.createIntent(
                    context, bundle
                )

                val tsLong = System.currentTimeMillis()
                // Keeps only the low 32 bits of the millisecond clock, so the id can be negative.
                // Two messages in the same millisecond share an id, and the second replaces the
                // first. The id is also the request code, so each notification keeps its own extras.
                val id = tsLong.toInt()
                val pendingIntent = PendingIntent.getActivity(
                    context,
                    id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )

                // The channel ID is set both here and through setChannelId. Both must match the
                // channel created above.
                val builder = NotificationCompat.Builder(context,DEFAULT_CHANNEL_ID)
                    .setStyle(
                        NotificationCompat.BigTextStyle()
                            .bigText(bundle.getString("message"))
                    )
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setContentTitle(bundle.getString("title"))
                    .setContentText(bundle.getString("message"))
                    .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                    .setContentIntent(pendingIntent)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setChannelId(DEFAULT_CHANNEL_ID)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    builder.setPriority(NotificationManager.IMPORTANCE_HIGH)
                } else {
                    builder.setPriority(NotificationCompat.PRIORITY_MAX)
                }

                val notification: Notification = builder.build()

                // Tag plus id identify the notification. clearNotification removes it along with
                // all others.
                notificationManager.notify(TAG, id, notification)

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
