package io.antmedia.webrtcandroidframework;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.webrtc.EglBase;
import org.webrtc.SurfaceViewRenderer;

/*
 * Stand-in for the Ant Media WebRTC client (io.antmedia:webrtc-android-framework, whose served
 * 2.17.1 has another API, and org.webrtc needs native libraries): the members the app calls. No
 * media is sent or received; starting and stopping a stream report publish/play started and
 * finished to the listener on the main thread, as the real client does.
 */
public class WebRTCClient {

    public static final String MODE_PUBLISH = "publish";
    public static final String MODE_PLAY = "play";

    private final IWebRTCListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final EglBase eglBase = () -> null;
    private String streamMode;
    private boolean streaming;

    public WebRTCClient(IWebRTCListener listener, Context context) {
        this.listener = listener;
    }

    public void init(String url, String streamId, String mode, String token, Intent intent) {
        this.streamMode = mode;
    }

    public void setVideoRenderers(SurfaceViewRenderer pipRenderer, SurfaceViewRenderer fullscreenRenderer) {
    }

    public void setOpenFrontCamera(boolean openFrontCamera) {
    }

    public void setBitrate(int bitrate) {
    }

    public void setSwappedFeeds(boolean isSwappedFeeds) {
    }

    public void disableAudio() {
    }

    public void startVideoSource() {
    }

    public void stopVideoSource() {
    }

    public void onCameraSwitch() {
    }

    public EglBase getEglBase() {
        return eglBase;
    }

    public boolean isStreaming() {
        return streaming;
    }

    public void startStream() {
        streaming = true;
        handler.post(() -> {
            if (MODE_PUBLISH.equals(streamMode)) {
                listener.onPublishStarted();
            } else if (MODE_PLAY.equals(streamMode)) {
                listener.onPlayStarted();
            }
        });
    }

    public void stopStream() {
        streaming = false;
        handler.post(() -> {
            if (MODE_PUBLISH.equals(streamMode)) {
                listener.onPublishFinished();
            } else if (MODE_PLAY.equals(streamMode)) {
                listener.onPlayFinished();
            }
        });
    }
}
