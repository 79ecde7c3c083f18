/*
 * Plays one member's live video from the media server into a given surface and reports the
 * stream's status to an optional listener, keyed by that member's user id. playStream builds a
 * fresh WebRTC client in play mode for the member's session id, after stopping any client left
 * from an earlier call. stopStream ends the current one. The class is its own WebRTC listener:
 * most callbacks only log, while play start, play finish, disconnect, missing stream and error are
 * forwarded.
 */
package com.dranorex.fitness.ui.activity.ongoing.membervideo

import android.content.Context
import android.content.Intent

import com.dranorex.fitness.config.Config
import com.dranorex.fitness.data.entity.activities.ActivityUsers
import com.dranorex.fitness.utill.AppLog

import de.tavendo.autobahn.WebSocket

import io.antmedia.webrtcandroidframework.IWebRTCListener
import io.antmedia.webrtcandroidframework.StreamInfo
import io.antmedia.webrtcandroidframework.WebRTCClient

import org.webrtc.SurfaceViewRenderer

class PlayLiveMemberVideoUseCase(private var mContext: Context?, var activityUsers: ActivityUsers) : IWebRTCListener {
    private val TAG = "PlayMembersVideoUseCase"
    private var mListener: PlayVideoStreamStatusListener? = null
    /**
     * Holds only the client from the latest playStream call; the wrapper listener compares against
     * it to drop finish and disconnect events from replaced clients.
     */
    private var webRTCClient: WebRTCClient? = null


    interface PlayVideoStreamStatusListener {
        fun onPlayStarted(mStreamId: String)
        fun onPlayStopped(mStreamId: String)
        fun onPlayError(mStreamId: String)
        fun onNoStreamExistsToPlay(mStreamId: String)
    }


    /**
     * add listener for play video stream status
     */
    fun setListener(listener: PlayVideoStreamStatusListener?) {
        mListener = listener
    }


    /**
     * for play stream pass SurfaceView as view to display video
     */
    fun playStream(surfaceViewRenderer: SurfaceViewRenderer) {
        // A null or empty session id leaves any current client and the surface untouched, so
        // nothing plays and no status is reported.
        if (activityUsers.user_activity_session_id.isNullOrEmpty()) {
            return
        }
        // Stops a client left from an earlier call before it is replaced; its callbacks are ignored
        // from then on.
        val earlierClient = webRTCClient
        webRTCClient = null
        if (earlierClient?.isStreaming() == true) earlierClient.stopStream()
        try {
            // The renderer is released before the new client takes it as its remote renderer; any
            // exception from releasing is swallowed.
            surfaceViewRenderer.release()
        } catch (e: Exception) {
        }
        val intent = Intent()
        intent.putExtra("org.appspot.apprtc.CAMERA2", false)
        intent.putExtra("org.appspot.apprtc.VIDEO_WIDTH", 352)
        intent.putExtra("org.appspot.apprtc.VIDEO_HEIGHT", 240)

        // Each call replaces webRTCClient; any earlier client was stopped above.
        lateinit var client: WebRTCClient
        // The wrapper hands every callback on to this object but checks identity for play finished
        // and disconnected, so only those two are dropped when a later playStream has replaced
        // their client. client is lateinit because the wrapper refers to the very client it is
        // passed to.
        client = WebRTCClient(object : IWebRTCListener by this {
            override fun onPlayFinished() {
                if (webRTCClient === client) this@PlayLiveMemberVideoUseCase.onPlayFinished()
            }

            override fun onDisconnected() {
                if (webRTCClient === client) this@PlayLiveMemberVideoUseCase.onDisconnected()
            }
        }, mContext)
        webRTCClient = client
        webRTCClient?.setOpenFrontCamera(true)
        webRTCClient?.setVideoRenderers(null, surfaceViewRenderer)

        webRTCClient?.init(Config.getAntMediaServerUrl(),
                activityUsers.user_activity_session_id, "play", null, intent)

        webRTCClient?.disableAudio()
        webRTCClient?.startStream()
    }


    /**
     * Does nothing when there is no client or it is not streaming. webRTCClient is kept, so that
     * client's later finish event still passes the identity check.
     */
    fun stopStream() {
        if (webRTCClient?.isStreaming() == true) {
            webRTCClient?.stopStream()
        }
    }

    override fun onPublishStarted() {
        AppLog.e(TAG, "onPublishStarted")
    }

    override fun onPublishFinished() {
        AppLog.e(TAG, "onPublishFinished")

    }


    override fun onPlayStarted() {
        AppLog.e(TAG, "onPlayStarted")
        mListener?.onPlayStarted(activityUsers.user_id)
    }


    override fun onPlayFinished() {
        AppLog.e(TAG, "onPlayFinished")
        mListener?.onPlayStopped(activityUsers.user_id)
    }


    /**
     * A disconnect reaches the listener the same way as a finished play, as onPlayStopped.
     */
    override fun onDisconnected() {
        AppLog.e(TAG, "onDisconnected")
        mListener?.onPlayStopped(activityUsers.user_id)
    }

    override fun onIceConnected() {
        AppLog.e(TAG, "onIceConnected")
    }

    override fun onIceDisconnected() {
        AppLog.e(TAG, "onIceDisconnected")

    }

    override fun onSignalChannelClosed(code: WebSocket.WebSocketConnectionObserver.WebSocketCloseNotification?) {
        AppLog.e(TAG, "onSignalChannelClosed")

    }

    override fun onBitrateMeasurement(streamId: String?, targetBitrate: Int, videoBitrate: Int, audioBitrate: Int) {
        AppLog.e(TAG, "onBitrateMeasurement")

    }

    override fun noStreamExistsToPlay() {
        AppLog.e(TAG, "noStreamExistsToPlay")
        mListener?.onNoStreamExistsToPlay(activityUsers.user_id)
    }

    override fun onStreamInfoList(streamId: String?, streamInfoList: ArrayList<StreamInfo>?) {
        AppLog.e(TAG, "onStreamInfoList")
    }

    override fun onTrackList(tracks: Array<out String>?) {
        AppLog.e(TAG, "onTrackList")

    }

    /**
     * The description is only logged; the listener receives just the user id.
     */
    override fun onError(description: String?) {
        AppLog.e("$TAG.onError", description)
        mListener?.onPlayError(activityUsers.user_id)
    }


}
