/*
 * Publishes the current user's camera video to the media server as a video-only stream and tells
 * an optional listener when publishing starts and ends. publishStream creates a WebRTC client in
 * publish mode for a session id. attachPreviewView and detachPreviewView then show or hide the
 * local preview and start or stop the video source. The class is its own WebRTC listener: publish
 * start is forwarded. Publish finish, ICE loss, disconnect, error, and a stopStream with nothing
 * streaming all go through sendErrorCallback, which reports the end once per publishStream call
 * and drops the client.
 */
package com.dranorex.fitness.ui.activity.ongoing.membervideo

import android.content.Context
import android.content.Intent

import com.dranorex.fitness.config.Config
import com.dranorex.fitness.extention.invisible
import com.dranorex.fitness.extention.show
import com.dranorex.fitness.utill.AppLog

import de.tavendo.autobahn.WebSocket

import io.antmedia.webrtcandroidframework.IWebRTCListener
import io.antmedia.webrtcandroidframework.StreamInfo
import io.antmedia.webrtcandroidframework.WebRTCClient

import org.webrtc.RendererCommon
import org.webrtc.SurfaceViewRenderer

class PublishCurrentUserVideoUseCase(private var mContext: Context,
                                      private val mListener: PublishVideoStreamStatusListener?) : IWebRTCListener {


    private val TAG = "PublishCurrentUserVideoUseCase"
    /**
     * Set once the end has been reported; publishStream clears it so that each new attempt can
     * report again.
     */
    private var isErrorcallbackSent: Boolean = false

    interface PublishVideoStreamStatusListener {
        fun onCurrentUserVideoFinished()
        fun onCurrentUserVideoStarted()
    }


    ///******** Web RTC Wrapper Fields *******///
    private var webRTCClient: WebRTCClient? = null


    /**
     * publishStream(userSessionId) is used for creating publisher
     *   on this function new object of WebRTCClient will be created
     *   and we call init method of WebRTCClient with required parameter
     *   and call startStream()
     *
     *   preview view won't get populated from this function so use attachPreviewView(surfaceView) function
     */
    fun publishStream(userSessionId :String?): Boolean {
        // With no session id, no client is created and any earlier client stays in webRTCClient.
        if (userSessionId.isNullOrEmpty()) {
            return false
        }

        isErrorcallbackSent = false

        val intent = Intent()
        intent.putExtra("org.appspot.apprtc.CAMERA2", false)
        intent.putExtra("org.appspot.apprtc.VIDEO_WIDTH", 352)
        intent.putExtra("org.appspot.apprtc.VIDEO_HEIGHT", 240)


        webRTCClient = WebRTCClient(this, mContext)
        // Renderers start empty; the local preview is connected only later through showMyPreview.
        webRTCClient?.setVideoRenderers(null, null)
        webRTCClient?.init(Config.getAntMediaServerUrl(),
                userSessionId, "publish", null, intent)

        webRTCClient?.setBitrate(1)
        webRTCClient?.disableAudio()
        webRTCClient?.startStream()

        return true

    }


    /**
     * The surface is initialised and attached before the video source starts, and
     * detachPreviewView removes it before stopping the source.
     */
    fun attachPreviewView(surfaceView: SurfaceViewRenderer?) {
        showMyPreview(surfaceView)
        webRTCClient?.startVideoSource()
    }

    fun detachPreviewView(surfaceView: SurfaceViewRenderer?) {
        hideMyPreview(surfaceView)
        webRTCClient?.stopVideoSource()
    }


    fun showMyPreview(surfaceView: SurfaceViewRenderer?) {
        if (surfaceView != null) {
            // The surface shares the client's EGL context; with no client, init receives a null
            // context.
            val rootEglBase = webRTCClient?.eglBase
            surfaceView.init(rootEglBase?.getEglBaseContext(), null)
            surfaceView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL)
            surfaceView.setEnableHardwareScaler(false)
        }

        surfaceView?.show()
        webRTCClient?.setVideoRenderers(null, surfaceView)
        webRTCClient?.setSwappedFeeds(false);
    }

    fun hideMyPreview(surfaceView: SurfaceViewRenderer?) {
        // Releasing the surface lets a later showMyPreview call init on it again. The client's
        // renderers are cleared so that it no longer draws to the released view.
        surfaceView?.clearImage()
        surfaceView?.release()
        webRTCClient?.setVideoRenderers(null, null);
        webRTCClient?.setSwappedFeeds(false);
        surfaceView?.invisible()
    }

    /**
     * stopStream() is used for stopping the stream
     */
    fun stopStream(): Boolean {
        // Example: after an error the client is null, so this check fails. sendErrorCallback then
        // returns at once because the flag is set, and false is returned with no second callback.
        if (webRTCClient?.isStreaming == true) {
            webRTCClient?.stopStream()
            // True only means a stop was requested; the finished callback comes later through
            // onPublishFinished, if the client reports it.
            return true
        } else {
            sendErrorCallback()
            return false
        }
    }


    fun switchCamera() {
        webRTCClient?.onCameraSwitch()
    }


    /**
     * Web RTC Client Listener
     */
    override fun onPublishStarted() {
        AppLog.e(TAG, "onPublishStarted")
        mListener?.onCurrentUserVideoStarted()
    }

    override fun onPlayStarted() {
        AppLog.e(TAG, "onPlayStarted")

    }

    override fun onStreamInfoList(streamId: String?, streamInfoList: java.util.ArrayList<StreamInfo>?) {
        AppLog.e(TAG, "onStreamInfoList")

    }


    override fun onBitrateMeasurement(streamId: String?, targetBitrate: Int, videoBitrate: Int, audioBitrate: Int) {
        AppLog.e(TAG, "onBitrateMeasurement")

    }

    override fun onIceConnected() {
        AppLog.e(TAG, "onIceConnected")
    }

    override fun noStreamExistsToPlay() {
        AppLog.e(TAG, "noStreamExistsToPlay")
    }

    override fun onPublishFinished() {
        AppLog.e(TAG, "onPublishFinished")
        sendErrorCallback()
    }


    override fun onPlayFinished() {
        AppLog.e(TAG, "onPlayFinished")
    }

    override fun onTrackList(tracks: Array<out String>?) {
        AppLog.e(TAG, "onTrackList")
    }

    override fun onSignalChannelClosed(code: WebSocket.WebSocketConnectionObserver.WebSocketCloseNotification?) {
        AppLog.e(TAG, "onSignalChannelClosed")

    }

    override fun onIceDisconnected() {
        AppLog.e(TAG, "onIceDisconnected")
        sendErrorCallback()
    }

    override fun onDisconnected() {
        AppLog.e(TAG, "onDisconnected")
        sendErrorCallback()
    }


    override fun onError(description: String?) {
        AppLog.e("$TAG.onError", description)
        sendErrorCallback()
    }

    /**
     * Several paths call this, for example onIceDisconnected followed by onDisconnected. A
     * listener hears finished only once per publish attempt. Nulling the client makes
     * later calls like switchCamera do nothing.
     */
    private fun sendErrorCallback() {
        if (isErrorcallbackSent) {
            return
        }
        mListener?.onCurrentUserVideoFinished()
        webRTCClient = null
        isErrorcallbackSent = true
    }


}
