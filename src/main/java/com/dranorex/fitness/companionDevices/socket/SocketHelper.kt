/*
 * Wraps one Socket.IO client connection for a live workout session. It builds the socket with the
 * user's access token and, on connect, registers a fixed set of server events, each forwarded to
 * the optional WorkoutSocketListener. Its emit methods turn session data (subscriptions,
 * heart-rate batches, stream and web-preview state, video tags, chat) into JSONObject payloads.
 * Callers run connect() first; every emit method checks that mSocket exists and reports connected,
 * and otherwise does nothing, so calls made before the connection is up are dropped rather than
 * queued. isConnected is kept by the connect, disconnect and error listeners and gates only
 * emitHeartBeatEvent.
 */
package com.dranorex.fitness.companionDevices.socket

import android.content.Context
import android.util.Log

import com.dranorex.fitness.config.Config
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.chat.ChatMessage
import com.dranorex.fitness.data.entity.workout.Workout
import com.dranorex.fitness.data.local.WorkoutDao
import com.dranorex.fitness.extention.formatDecimalUpToFour
import com.dranorex.fitness.extention.formatDecimalUptoTwo
import com.dranorex.fitness.utill.AppLog
import com.dranorex.fitness.utill.Utility

import io.socket.client.Ack
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter
import io.socket.engineio.client.transports.WebSocket

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Socket.IO client for live workout sessions: heart rates, rankings, chat and web preview events.
 */
class SocketHelper(var workoutSocketListener: WorkoutSocketListener?, var userData: UserData) {

    private val TAG = SocketHelper::class.java.simpleName

    /**
     * Created by createSocket() on the first connect() and kept afterwards; disconnect() never
     * sets it back to null, so a later connect() reuses the same client object.
     */
    private var mSocket: Socket? = null

    /**
     * Starts true before any connection attempt; onConnect sets it true, while onDisconnect and
     * onConnectError set it false. Only emitHeartBeatEvent reads it, alongside
     * mSocket.connected().
     */
    private var isConnected = true
    /**
     * Defaults to true when UserData has no value; sent with each heartbeat batch and, when false,
     * stops emitHearbeatInWatingRoomEvent from sending anything.
     */
    private var isProfilePublic = true

    /**
     * Reads the client's own connected() state rather than isConnected, and is false before
     * createSocket() has produced a socket.
     */
    val isSocketConnected: Boolean
        get() = if (mSocket == null) {
            false
        } else {
            mSocket!!.connected()
        }

    init {
        // The init block runs after the field initializers above, so a non-null is_profile_public
        // overrides the default true and a null leaves it in place.
        if (userData.is_profile_public != null) {
            this.isProfilePublic = userData.is_profile_public!!
        }
    }

    /**
     * Each event listener may be called off the Android main thread, by the Socket.IO client. It
     * passes the raw args array through unparsed and drops the event when no WorkoutSocketListener
     * is set. The listeners are held in fields so that disconnect() can pass the identical
     * instances to off().
     */
    private val rankingListener = Emitter.Listener { args ->
        AppLog.d(TAG, "socket rankingListener()")
        if (workoutSocketListener != null) {
            workoutSocketListener?.onRankingRecievedSocket(args)
        }
    }

    /**
     * Receives the server's heartbeat event, which shares its name with the event
     * emitHeartBeatEvent sends.
     */
    private val heartBeatListener = Emitter.Listener {
        AppLog.d(TAG, "socket heartBeatListener()")
        if (workoutSocketListener != null) {
            workoutSocketListener?.onHeartBeatRecievedSocket(it)
        }
    }

    /**
     * Forwards the new_user payload untouched; decoding who joined is left to the listener.
     */
    private val newUserListener = Emitter.Listener {
        AppLog.d(TAG, "socket newUserListener()")
        if (workoutSocketListener != null) {
            workoutSocketListener?.onNewUserSocket(it)
        }
    }

    /**
     * Forwards the user_left payload untouched, like newUserListener.
     */
    private val userLeftListener = Emitter.Listener {
        AppLog.d(TAG, "socket userLeftListener()")
        if (workoutSocketListener != null) {
            workoutSocketListener?.onUserLeftSocket(it)
        }
    }

    /**
     * The payload is dropped here because onActivityStarted takes no arguments.
     */
    private val activityStartedListener = Emitter.Listener {
        AppLog.d(TAG, "socket activityStartedListener()")
        if (workoutSocketListener != null) {
            workoutSocketListener?.onActivityStarted()
        }
    }

    /**
     * Unlike activityStartedListener, the ended event keeps its arguments for the listener.
     */
    private val activityEndedListener = Emitter.Listener {
        AppLog.d(TAG, "socket activityEndedListener()")
        if (workoutSocketListener != null) {
            workoutSocketListener?.onActivityEnded(it)
        }
    }

    /**
     * Fires on live_stream_started; live_stream_ended below passes no arguments on.
     */
    private val streamingStartedListener = Emitter.Listener {
        AppLog.d(TAG, "socket streamingStartedListener()")
        if (workoutSocketListener != null) {
            workoutSocketListener?.onLiveStreamingStarted(it)
        }
    }

    private val streamingEndedListener = Emitter.Listener {
        AppLog.d(TAG, "socket streamingEndedListener()")
        if (workoutSocketListener != null) {
            workoutSocketListener?.onLiveStreamingEnded()
        }
    }

    /**
     * Receives publish_stream_started, the same event name that emitCurrentUserVideoStartedEvent
     * sends.
     */
    private val publishStreamStartedlistener = Emitter.Listener {
        AppLog.d(TAG, "socket publishStreamStartedlistener()")

        if (workoutSocketListener != null) {
            workoutSocketListener!!.onPublishStreamStarted(it)
        }
    }

    private val publishStreamStoppedListener = Emitter.Listener {
        AppLog.d(TAG, "socket publishStreamStoppedListener()")

        if (workoutSocketListener != null) {
            workoutSocketListener!!.onPublishStreamStopped(it)
        }
    }

    /**
     * Forwards waiting_room_ended so the listener can act on the end of the waiting phase during
     * which emitHearbeatInWatingRoomEvent is used.
     */
    private val waitingRoomEndedListener = Emitter.Listener {
        AppLog.d(TAG, "socket waitingRoomEndedListener()")

        if (workoutSocketListener != null) {
            workoutSocketListener!!.onWaitingRoomEnded(it)
        }
    }

    /**
     * Shares onWebPreviewStopped with the ack path of emitStopWebPreviewEvent, so a server-pushed
     * web_preview_off and an acknowledged local stop reach the same callback.
     */
    private val webPreviewStoppedListener = Emitter.Listener {
        AppLog.d(TAG, "socket webPreviewStoppedListener()")

        if (workoutSocketListener != null) {
            workoutSocketListener!!.onWebPreviewStopped(it)
        }
    }

    private val webPreviewVideoTaggedListener = Emitter.Listener {
        AppLog.d(TAG, "socket webPreviewVideoTaggedListener()")

        if (workoutSocketListener != null) {
            workoutSocketListener!!.onWebPreviewVideoTagged(it)
        }
    }

    private val webPreviewVideoUnTaggedListener = Emitter.Listener {
        AppLog.d(TAG, "socket webPreviewVideoUnTaggedListener()")

        if (workoutSocketListener != null) {
            workoutSocketListener!!.onWebPreviewVideoUntagged(it)
        }

    }

    /**
     * Fires on sync_tagged_videos, the same event name that emitSyncTaggedVideos sends.
     */
    private val webPreviewSyncTaggedVideosListener = Emitter.Listener {
        AppLog.d(TAG, "socket webPreviewSyncTaggedVideosListener()")

        if (workoutSocketListener != null) {
            workoutSocketListener!!.onWebPreviewSyncTaggedVideos(it)
        }
    }

    /**
     * Registered for ondemand_activity_sync, the same event name that emitWebPreviewSycnEvent
     * sends.
     */
    private val webPreviewSync = Emitter.Listener {
        AppLog.d(TAG, "socket webPreviewSync()")

        if (workoutSocketListener != null) {
            workoutSocketListener!!.onWebPreviewSync(it)
        }
    }

    /**
     * Expects at least one argument and reads it[0] for both the log line and the callback. The
     * false flag separates these server-pushed messages from the coach-message ack in
     * emitWorkoutChatMessageToCoach, which passes true with the locally built object.
     */
    private val newChatMessageReceived = Emitter.Listener {
        AppLog.d(TAG, "socket newChatMessageReceived()" + it[0].toString())
        if (workoutSocketListener != null) {
            workoutSocketListener?.onNewChatMessageReceived(it[0], false)
        }
    }

    /**
     * Registered for the server's user_removed event and forwards its arguments to
     * onUserBootedOut.
     */
    private val onUserBootedOutListener = Emitter.Listener {
        AppLog.d(TAG, "socket onConnect()")

        if (workoutSocketListener != null) {
            workoutSocketListener!!.onUserBootedOut(it)
        }
    }

    /**
     * Setting isConnected back to true lets emitHeartBeatEvent resume sending once the connection
     * is up again.
     */
    private val onConnect = Emitter.Listener {
        AppLog.d(TAG, "socket onConnect()")
        isConnected = true
        if (workoutSocketListener != null) {
            workoutSocketListener?.onSocketConnected(it)
        }
    }

    /**
     * Clearing isConnected makes emitHeartBeatEvent return false until onConnect fires again. The
     * log joins every argument with a == prefix: a single reason "io server disconnect" logs as
     * onDisconnect()==io server disconnect.
     */
    private val onDisconnect = Emitter.Listener {
        isConnected = false
        var logString = ""
        if (it != null) {
            for (i in it) {
                logString += "==$i"
            }
        }
        AppLog.d(TAG, "socket onDisconnect()" + logString)
        if (workoutSocketListener != null) {
            workoutSocketListener?.onSocketDisconnected()
        }
    }

    /**
     * Shared by the connect-error and connect-timeout events; it only logs and clears isConnected
     * and does not notify the WorkoutSocketListener.
     */
    private val onConnectError = Emitter.Listener {
        AppLog.d(TAG, "socket onConnectError()" + it.toString())
        isConnected = false
    }

    /**
     * Sets WebSocket as the only transport, so no HTTP long-polling is tried. The access token
     * goes both into the query option and onto CONNECTION_URL. An exception while building the
     * client is printed and leaves mSocket null, which turns connect(), disconnect() and every
     * emit into no-ops.
     */
    private fun createSocket() {
        try {
            val opts = IO.Options()
            opts.query = "access_token=" + userData?.access_token
            opts.transports = arrayOf(WebSocket.NAME)

            opts.reconnection = true
            opts.reconnectionAttempts = 0
            opts.reconnectionDelayMax = 0
            opts.reconnectionDelay = 0

            mSocket = IO.socket(CONNECTION_URL + userData?.access_token, opts)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Declared suspend but has no suspension point, so it runs straight through on the caller's
     * coroutine. It always calls disconnect() before registering. on() adds a handler each time,
     * so without that call a second connect() would register every listener twice and each event
     * would be delivered twice.
     */
    suspend fun connect() {
        if (mSocket == null) {
            createSocket()
        }

        // Drop any previous connection and listeners before registering them again
        try {
            disconnect()
        } catch (e: Exception) {
        }

        // Lifecycle events come first, then session events. Each event registered here needs a
        // matching off() in disconnect(), or its handler survives a reconnect and fires twice.
        mSocket?.on(Socket.EVENT_CONNECT, onConnect)
        mSocket?.on(Socket.EVENT_DISCONNECT, onDisconnect)
        mSocket?.on(Socket.EVENT_CONNECT_ERROR, onConnectError)
        mSocket?.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectError)

        mSocket?.on(LISTEN_EVENT_RANKINGS, rankingListener)
        mSocket?.on(LISTEN_EVENT_HEARTBEAT, heartBeatListener)
        mSocket?.on(LISTEN_EVENT_NEW_USER, newUserListener)
        mSocket?.on(LISTEN_EVENT_USER_LEFT, userLeftListener)
        mSocket?.on(LISTEN_EVENT_ACTIVITY_STARTED, activityStartedListener)
        mSocket?.on(LISTEN_EVENT_ACTIVITY_ENDED, activityEndedListener)
        mSocket?.on(LISTEN_EVENT_OD_WEB_PREVIEW_SYNC, webPreviewSync)
        mSocket?.on(LISTEN_EVENT_LIVE_STREAMING_STARTED, streamingStartedListener)
        mSocket?.on(LISTEN_EVENT_LIVE_STREAMING_ENDED, streamingEndedListener)
        mSocket?.on(LISTEN_EVENT_PUBLISH_STREAM_STARTED, publishStreamStartedlistener)
        mSocket?.on(LISTEN_EVENT_PUBLISH_STREAM_STOPPED, publishStreamStoppedListener)
        mSocket?.on(LISTEN_EVENT_WAITING_ROOM_ENDED, waitingRoomEndedListener)
        mSocket?.on(LISTEN_EVENT_VIDEO_TAGGED, webPreviewVideoTaggedListener)
        mSocket?.on(LISTEN_EVENT_VIDEO_UNTAGGED, webPreviewVideoUnTaggedListener)
        mSocket?.on(LISTEN_EVENT_WEB_PREVIEW_OFF, webPreviewStoppedListener)
        mSocket?.on(LISTEN_EVENT_SYNC_TAGGED_VIDEOS, webPreviewSyncTaggedVideosListener)
        mSocket?.on(LISTEN_EVENT_NEW_CHAT_MESSAGE, newChatMessageReceived)
        mSocket?.on(LISTEN_EVENT_USER_BOOTED_OUT, onUserBootedOutListener)
        // Returns without waiting; the outcome is reported later through onConnect, onConnectError
        // or the timeout event.
        mSocket?.connect()
    }

    /**
     * Closes the connection but keeps mSocket, so connect() can reopen the same client; it returns
     * at once if createSocket() never produced a socket.
     */
    fun disconnect() {
        AppLog.d(TAG, "disconnect" + mSocket)
        if (mSocket == null) {
            return
        }
        mSocket?.disconnect()

        // off() needs the same listener instance that on() received; a freshly created lambda
        // would not match and the old handler would stay attached.
        mSocket?.off(Socket.EVENT_CONNECT, onConnect)
        mSocket?.off(Socket.EVENT_DISCONNECT, onDisconnect)
        mSocket?.off(Socket.EVENT_CONNECT_ERROR, onConnectError)
        mSocket?.off(Socket.EVENT_CONNECT_TIMEOUT, onConnectError)

        mSocket?.off(LISTEN_EVENT_RANKINGS, rankingListener)
        mSocket?.off(LISTEN_EVENT_HEARTBEAT, heartBeatListener)
        mSocket?.off(LISTEN_EVENT_NEW_USER, newUserListener)
        mSocket?.off(LISTEN_EVENT_USER_LEFT, userLeftListener)
        mSocket?.off(LISTEN_EVENT_ACTIVITY_STARTED, activityStartedListener)
        mSocket?.off(LISTEN_EVENT_ACTIVITY_ENDED, activityEndedListener)
        mSocket?.off(LISTEN_EVENT_OD_WEB_PREVIEW_SYNC, webPreviewSync)
        mSocket?.off(LISTEN_EVENT_LIVE_STREAMING_STARTED, streamingStartedListener)
        mSocket?.off(LISTEN_EVENT_LIVE_STREAMING_ENDED, streamingEndedListener)
        mSocket?.off(LISTEN_EVENT_PUBLISH_STREAM_STARTED, publishStreamStartedlistener)
        mSocket?.off(LISTEN_EVENT_PUBLISH_STREAM_STOPPED, publishStreamStoppedListener)
        mSocket?.off(LISTEN_EVENT_WAITING_ROOM_ENDED, waitingRoomEndedListener)
        mSocket?.off(LISTEN_EVENT_VIDEO_TAGGED, webPreviewVideoTaggedListener)
        mSocket?.off(LISTEN_EVENT_VIDEO_UNTAGGED, webPreviewVideoUnTaggedListener)
        mSocket?.off(LISTEN_EVENT_WEB_PREVIEW_OFF, webPreviewStoppedListener)
        mSocket?.off(LISTEN_EVENT_SYNC_TAGGED_VIDEOS, webPreviewSyncTaggedVideosListener)
        mSocket?.off(LISTEN_EVENT_NEW_CHAT_MESSAGE, newChatMessageReceived)
        mSocket?.off(LISTEN_EVENT_USER_BOOTED_OUT, onUserBootedOutListener)
    }

    /**
     * Only the server's ack calls onActivitySubscribed, so the listener hears nothing if the
     * socket is not connected or no ack arrives. A null activityId or session id leaves that key
     * out, because Android's JSONObject.put with a null value removes the mapping.
     */
    @Throws(JSONException::class)
    fun subscribeActivity(activityId: String?, user_activity_session_id: String?) {

        if (mSocket != null && mSocket!!.connected()) {

            val data = JSONObject()
            data.put("user_id", userData.user_id)
            data.put("activity_id", activityId)
            data.put("user_activity_session_id", user_activity_session_id)
            mSocket?.emit(EMIT_EVENT_SUBSCRIBE_ACTIVITY, data, Ack {
                AppLog.d(TAG, "ACK subscribeActivity()==")
                if (workoutSocketListener != null) {
                    workoutSocketListener!!.onActivitySubscribed()
                }
            })
        }

    }

    /**
     * Sends the same three fields as subscribeActivity, on the unsubscribe_activity event; the ack
     * is only logged and no listener callback follows.
     */
    @Throws(JSONException::class)
    fun unSubscribeActivity(activityId: String?, user_activity_session_id: String?) {

        if (mSocket != null && mSocket!!.connected()) {

            val data = JSONObject()
            data.put("user_id", userData.user_id)
            data.put("activity_id", activityId)
            data.put("user_activity_session_id", user_activity_session_id)
            mSocket?.emit(EMIT_EVENT_UNSUBSCRIBE_ACTIVITY, data, Ack {
                AppLog.d(TAG, "ACK unSubscribeActivity()==")
            })
        }
    }

    /**
     * The result says whether the socket was usable, not whether data went out. It is false when
     * the socket is missing or not connected, when the listeners have marked it disconnected, or
     * when Utility.isNetworkAvailable reports no network. It is true otherwise, including when
     * there were no pending rows and nothing was emitted.
     */
    @Throws(JSONException::class)
    fun emitHeartBeatEvent(
        context: Context,
        activityId: String,
        userActivitySessionId: String,
        workout: Workout,
        workoutDao: WorkoutDao
    ): Boolean {
        if (mSocket != null && mSocket!!.connected() && isConnected && Utility.isNetworkAvailable(
                context
            )
        ) {
            // Every unsynced row for this activity becomes one entry in heartrates, so rows that
            // piled up since the last emit go out together in one payload.
            val pendingWorkoutsToSync = workoutDao.getPendingWorkoutsToSync(activityId)

            if (pendingWorkoutsToSync != null && !pendingWorkoutsToSync.isEmpty()) {
                // Top-level fields summarise the running workout object, while the heartrates
                // array carries values taken from each pending row.
                val data = JSONObject()
                data.put("activity_id", activityId)
                data.put("user_id", userData.user_id)
                data.put("user_activity_session_id", userActivitySessionId)
                data.put("is_profile_public", this.isProfilePublic)
                data.put("calories_burnt", workout.totalCalorieBurned.formatDecimalUpToFour())
                data.put("avg_heart_rate", workout.average_heart_rate.formatDecimalUptoTwo())
                data.put("current_heart_rate", workout.current_heart_rate)
                data.put("max_heart_rate", workout.maxHeartRate)
                data.put("min_heart_rate", workout.minHeartRate)
                data.put(
                    "max_heart_rate_percent",
                    workout.currentHeartRateOfMyMaxHeartRateInPercent.formatDecimalUptoTwo()
                )
                data.put(
                    "max_of_max_heart_rate_percent",
                    workout.maxHeartRateOfMyMaxHeartBeatInPercent.formatDecimalUptoTwo()
                )
                data.put(
                    "min_of_max_heart_rate_percent",
                    workout.minHeartRateOfMyMaxHeartBeatInPercent.formatDecimalUptoTwo()
                )
                // sumOfMaxHeartRates divided by secondsElapsed, formatted to two decimals; a sum
                // of 4500 over 60 seconds gives 75.
                data.put(
                    "avg_of_max_heart_rate_percent",
                    (workout.sumOfMaxHeartRates / workout.secondsElapsed).formatDecimalUptoTwo()
                )

                val heartratesArray = JSONArray()
                // filterNotNull skips null entries in the DAO result, and each row's recievedAt is
                // passed through Utility.convertIntoUtcTimestamp for its timestamp.
                for (pendingWorkout in pendingWorkoutsToSync.filterNotNull()) {
                    val workoutObject = JSONObject()
                    workoutObject.put("heart_rate_at_the_instant", pendingWorkout.current_heart_rate)
                    workoutObject.put(
                        "calories_burnt_at_instant",
                        pendingWorkout.caloriesBurnt.formatDecimalUpToFour()
                    )
                    workoutObject.put(
                        "timestamp", Utility.convertIntoUtcTimestamp(pendingWorkout.recievedAt)
                    )
                    workoutObject.put(
                        "heart_rate_avg_till_now",
                        pendingWorkout.average_heart_rate.formatDecimalUptoTwo()
                    )
                    workoutObject.put(
                        "calories_burnt_till_now",
                        pendingWorkout.totalCalorieBurned.formatDecimalUpToFour()
                    )
                    workoutObject.put(
                        "max_heart_rate_percent",
                        workout.currentHeartRateOfMyMaxHeartRateInPercent.formatDecimalUptoTwo()
                    )
                    heartratesArray.put(workoutObject)
                    // isSent is changed only on these in-memory rows and nothing here writes them
                    // back to workoutDao; the same list goes to onHeartBeatEmittedSocket right
                    // after the emit.
                    pendingWorkout.isSent = true
                }
                data.put("heartrates", heartratesArray)
                // The ack callback is empty, so the method neither waits for nor checks the
                // server's reply before returning true.
                mSocket?.emit(EMIT_EVENT_HEARTBEAT, data, Ack {
                })
                if (workoutSocketListener != null) {
                    workoutSocketListener!!.onHeartBeatEmittedSocket(pendingWorkoutsToSync)
                }
                return true
            } else {
                return true
            }

        } else {
            return false
        }
    }

    /**
     * Nothing is sent while the profile is private. Unlike emitHeartBeatEvent, it skips the
     * isConnected and network checks and sends only the current rate and its percentage, with no
     * session id.
     */
    fun emitHearbeatInWatingRoomEvent(
        activityId: String?,
        current_heart_rate: Int,
        max_heart_rate_percent: Double
    ) {
        if (mSocket != null && mSocket!!.connected()) {
            if (!this.isProfilePublic) {
                return
            }
            val data = JSONObject()
            data.put("user_id", userData.user_id)
            data.put("activity_id", activityId)
            data.put("current_heart_rate", current_heart_rate)
            data.put(
                "max_heart_rate_percent",
                max_heart_rate_percent.formatDecimalUptoTwo()
            )
            mSocket?.emit(EMIT_EVENT_HEARTBEAT_IN_WAITING_ROOM, data, Ack {
            })

        }
    }

    /**
     * Announces that this user's own stream started publishing; the ack is only logged. The
     * stopped variant below sends identical fields on publish_stream_stopped.
     */
    fun emitCurrentUserVideoStartedEvent(activityId: String?, userActivitySessionId: String?) {
        if (mSocket != null && mSocket!!.connected()) {
            val data = JSONObject()
            data.put("user_id", userData.user_id)
            data.put("activity_id", activityId)
            data.put("user_activity_session_id", userActivitySessionId)
            mSocket?.emit(EMIT_EVENT_PUBLISH_STREAM_STARTED, data, Ack {
                AppLog.d(TAG, "ACK emitCurrentUserVideoStartedEvent()==")
            })
        }
    }

    fun emitCurrentUserVideoStoppedEvent(activityId: String?, userActivitySessionId: String?) {
        if (mSocket != null && mSocket!!.connected()) {
            val data = JSONObject()
            data.put("user_id", userData.user_id)
            data.put("activity_id", activityId)
            data.put("user_activity_session_id", userActivitySessionId)
            mSocket?.emit(EMIT_EVENT_PUBLISH_STREAM_STOPPED, data, Ack {
                AppLog.d(TAG, "ACK emitCurrentUserVideoStoppedEvent()==")
            })
        }
    }

    /**
     * Identifies the user by access token rather than user_id. It sends time_elapsed from
     * currentOngoingActivityDuration, status PAUSE or PLAY from isWorkoutPaused, and
     * duration_in_ms only for on-demand workouts. The server's ack arguments are handed to
     * onWebPreviewStarted.
     */
    fun emitStartWebPreviewEvent(
            activityId: String?,
            userActivitySessionId: String?, webSocketId: String?, isOndemandWorkout: Boolean, durationInMs: Double,
            currentOngoingActivityDuration: Double,
            isWorkoutPaused: Boolean) {
        if (mSocket != null && mSocket!!.connected()) {
            val data = JSONObject()
            data.put("access_token", userData.access_token)
            data.put("activity_id", activityId)
            data.put("web_socket_id", webSocketId)
            data.put("user_activity_session_id", userActivitySessionId)
            data.put("is_ondemand_workout", isOndemandWorkout ?: false)
            data.put("time_elapsed", currentOngoingActivityDuration)
            data.put("status", if (isWorkoutPaused) "PAUSE" else "PLAY")
            if(isOndemandWorkout == true)
                data.put("duration_in_ms", durationInMs)
            // Log the payload without the access token
            val logData = JSONObject(data.toString())
            // The toString round trip builds a separate copy, so removing the token for the log
            // line leaves data untouched, and data is still emitted with the token.
            logData.remove("access_token")
            AppLog.d(TAG, logData.toString())
            mSocket?.emit(EMIT_EVENT_APP_WORKOUT_SYNC, data, Ack { args ->
                AppLog.d(TAG, "ACK emitStartWebPreviewEvent()==")
                AppLog.d(TAG, args.toString())
                if (workoutSocketListener != null) {
                    workoutSocketListener!!.onWebPreviewStarted(args)
                }
            })
        }
    }

    /**
     * Sends just the session id and the caller's status string on ondemand_activity_sync, with no
     * user_id or activity_id.
     */
    fun emitWebPreviewSycnEvent(userActivitySessionId: String?, status: String) {
        if (mSocket != null && mSocket!!.connected()) {
            val data = JSONObject()
            data.put("user_activity_session_id", userActivitySessionId)
            data.put("status", status)
            mSocket?.emit(EMIT_EVENT_OD_WEB_PREVIEW_SYNC, data, Ack {
                AppLog.d(TAG, "ACK emitWebPreviewSycnEvent()==")
            })
        }
    }

    /**
     * isLiveWorkout decides whether the ack is forwarded to onWebPreviewStopped; for other
     * workouts the stop is still sent, but the listener gets no callback from it.
     */
    fun emitStopWebPreviewEvent(
        activityId: String?,
        userActivitySessionId: String?,
        isLiveWorkout: Boolean
    ) {
        if (mSocket != null && mSocket!!.connected()) {
            val data = JSONObject()
            data.put("user_id", userData.user_id)
            data.put("activity_id", activityId)
            data.put("user_activity_session_id", userActivitySessionId)
            mSocket?.emit(EMIT_EVENT_WEB_PREVIEW_OFF, data, Ack { args ->
                AppLog.d(TAG, "ACK emitStopWebPreviewEvent()==")
                if (isLiveWorkout) {
                    if (workoutSocketListener != null) {
                        workoutSocketListener!!.onWebPreviewStopped(args)
                    }
                }
            })
        }
    }

    /**
     * Names the other participant, by user id and session id, whose video this user tags; the ack
     * arguments are only logged.
     */
    fun emitVideoTaggedEvent(
        activityId: String?,
        currentUserActivitySessionId: String?,
        taggedUserId: String?,
        taggedUserSessionId: String?
    ) {
        if (mSocket != null && mSocket!!.connected()) {
            val data = JSONObject()
            data.put("user_id", userData.user_id)
            data.put("activity_id", activityId)
            data.put("user_activity_session_id", currentUserActivitySessionId)
            data.put("tagged_user_id", taggedUserId)
            data.put("tagged_user_activity_session_id", taggedUserSessionId)
            mSocket?.emit(EMIT_EVENT_VIDEO_TAGGED, data, Ack { args ->
                AppLog.d(TAG, "ACK emitVideoTaggedEvent()==" + args)
            })
        }
    }

    /**
     * Uses the same tagged_user_id and tagged_user_activity_session_id keys as tagging, so only
     * the event name tells the server which action it is.
     */
    fun emitVideoUntaggedEvent(
        activityId: String?,
        currentUserActivitySessionId: String?,
        untaggedUserId: String?,
        taggedUserSessionId: String?
    ) {
        if (mSocket != null && mSocket!!.connected()) {
            val data = JSONObject()
            data.put("user_id", userData.user_id)
            data.put("activity_id", activityId)
            data.put("user_activity_session_id", currentUserActivitySessionId)
            data.put("tagged_user_id", untaggedUserId)
            data.put("tagged_user_activity_session_id", taggedUserSessionId)
            mSocket?.emit(EMIT_EVENT_VIDEO_UNTAGGED, data, Ack { args ->
                AppLog.d(TAG, "ACK emitVideoUntaggedEvent()==" + args)
            })
        }
    }

    /**
     * jsonArray is placed unchanged under tagged_user_session_ids, with the same web_socket_id
     * field that emitStartWebPreviewEvent sends.
     */
    @Throws(JSONException::class)
    fun emitSyncTaggedVideos(
        activityId: String?,
        currentUserActivitySessionId: String?,
        jsonArray: JSONArray,
        webSocketId: String?
    ) {
        if (mSocket != null && mSocket!!.connected()) {
            val data = JSONObject()
            data.put("user_id", userData.user_id)
            data.put("activity_id", activityId)
            data.put("user_activity_session_id", currentUserActivitySessionId)
            data.put("web_socket_id", webSocketId)
            data.put("tagged_user_session_ids", jsonArray)
            mSocket?.emit(EMIT_EVENT_SYNC_TAGGED_VIDEOS, data, Ack { args ->
                AppLog.d(TAG, "ACK emitSyncTaggedVideos()==" + args)
            })
        }
    }

    /**
     * Every field is read through ?. so a null chatMessage still emits, as an object with those
     * keys left out. On ack the locally built obj, not the server's reply, goes to
     * onNewChatMessageReceived with true, so the sender's copy reaches the listener only after the
     * server acknowledges it.
     */
    fun emitWorkoutChatMessageToCoach(chatMessage: ChatMessage?) {
        if (mSocket != null && mSocket!!.connected()) {
            val obj = JSONObject()
            obj.put("sender_id", chatMessage?.sender_id)
            obj.put("receiver_id", chatMessage?.receiver_id)
            obj.put("activity_id", chatMessage?.activity_id)
            obj.put("user_activity_session_id", chatMessage?.user_activity_session_id)
            obj.put("message", chatMessage?.message)
            obj.put("message_id", chatMessage?.message_id)
            obj.put("date", chatMessage?.date)
            obj.put("sender_name", chatMessage?.sender_name)
            obj.put("receiver_name", chatMessage?.receiver_name)
            obj.put("sender_profile_pic", chatMessage?.sender_profile_pic)


            Log.v("chatMessage object", obj.toString())
            mSocket?.emit(EMIT_EVENT_MESSAGE_TO_COACH, obj, Ack {
                if (workoutSocketListener != null) {
                    workoutSocketListener!!.onNewChatMessageReceived(obj, true)
                }
            })
        }
    }

    /**
     * Carries the same fields as the coach message except receiver_id. The ack is empty, so unlike
     * coach messages the listener is not handed the sent message.
     */
    fun emitWorkoutChatMessageToAll(chatMessage: ChatMessage?) {
        if (mSocket != null && mSocket!!.connected()) {
            val data = JSONObject()
            data.put("activity_id", chatMessage?.activity_id)
            data.put("message", chatMessage?.message)
            data.put("sender_id", chatMessage?.sender_id)
            data.put("user_activity_session_id", chatMessage?.user_activity_session_id)
            data.put("date", chatMessage?.date)
            data.put("message_id", chatMessage?.message_id)
            data.put("sender_name", chatMessage?.sender_name)
            data.put("receiver_name", chatMessage?.receiver_name)
            data.put("sender_profile_pic", chatMessage?.sender_profile_pic)
            mSocket?.emit(EMIT_EVENT_MESSAGE_TO_ALL, data, Ack {

            })
        }
    }

    /**
     * Several emit and listen names are identical (heartbeat, publish_stream_started and stopped,
     * video_tagged and untagged, web_preview_off, sync_tagged_videos, ondemand_activity_sync), so
     * one event name can be both sent and received on the same socket.
     */
    companion object {

        /**
         * Built once, when the companion is first initialised, from Config.getApiBaseUrl();
         * createSocket() appends the access token after the trailing access_token= query.
         */
        private var CONNECTION_URL = Config.getApiBaseUrl() + "?access_token="
        private const val EMIT_EVENT_MESSAGE_TO_ALL = "message_to_all_members"
        private const val EMIT_EVENT_MESSAGE_TO_COACH = "message_to_coach"
        private const val EMIT_EVENT_SYNC_TAGGED_VIDEOS = "sync_tagged_videos"
        private const val EMIT_EVENT_VIDEO_UNTAGGED = "video_untagged"
        private const val EMIT_EVENT_VIDEO_TAGGED = "video_tagged"
        private const val EMIT_EVENT_WEB_PREVIEW_OFF = "web_preview_off"
        private const val EMIT_EVENT_OD_WEB_PREVIEW_SYNC = "ondemand_activity_sync"
        private const val EMIT_EVENT_APP_WORKOUT_SYNC = "app_workout_sync_request"
        private const val EMIT_EVENT_HEARTBEAT_IN_WAITING_ROOM = "heart_rate_in_waiting"
        private const val EMIT_EVENT_PUBLISH_STREAM_STARTED = "publish_stream_started"
        private const val EMIT_EVENT_PUBLISH_STREAM_STOPPED = "publish_stream_stopped"
        private const val EMIT_EVENT_HEARTBEAT = "heartbeat"
        private const val EMIT_EVENT_SUBSCRIBE_ACTIVITY = "subscribe_activity"
        private const val EMIT_EVENT_UNSUBSCRIBE_ACTIVITY = "unsubscribe_activity"

        private const val LISTEN_EVENT_SYNC_TAGGED_VIDEOS = "sync_tagged_videos"
        private const val LISTEN_EVENT_VIDEO_UNTAGGED = "video_untagged"
        private const val LISTEN_EVENT_VIDEO_TAGGED = "video_tagged"
        private const val LISTEN_EVENT_WEB_PREVIEW_OFF = "web_preview_off"
        private const val LISTEN_EVENT_ACTIVITY_ENDED = "activity_ended"
        private const val LISTEN_EVENT_LIVE_STREAMING_STARTED = "live_stream_started"
        private const val LISTEN_EVENT_LIVE_STREAMING_ENDED = "live_stream_ended"
        private const val LISTEN_EVENT_PUBLISH_STREAM_STARTED = "publish_stream_started"
        private const val LISTEN_EVENT_PUBLISH_STREAM_STOPPED = "publish_stream_stopped"
        private const val LISTEN_EVENT_OD_WEB_PREVIEW_SYNC = "ondemand_activity_sync"
        private const val LISTEN_EVENT_RANKINGS = "rankings"
        private const val LISTEN_EVENT_HEARTBEAT = "heartbeat"
        private const val LISTEN_EVENT_ACTIVITY_STARTED = "activity_started"
        private const val LISTEN_EVENT_NEW_USER = "new_user"
        private const val LISTEN_EVENT_USER_LEFT = "user_left"
        private const val LISTEN_EVENT_USER_BOOTED_OUT = "user_removed"

        /**
         * Incoming chat messages, both to this user and to the group, are handled by
         * newChatMessageReceived under this one event name.
         */
        private const val LISTEN_EVENT_NEW_CHAT_MESSAGE = "message"
        private const val LISTEN_EVENT_WAITING_ROOM_ENDED = "waiting_room_ended"
    }
}
