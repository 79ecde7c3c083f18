package org.webrtc;

/*
 * Stand-in for the WebRTC EGL context holder (see io.antmedia.webrtcandroidframework.WebRTCClient):
 * org.webrtc needs its native library, so no GL context is made.
 */
public interface EglBase {

    interface Context {
    }

    Context getEglBaseContext();
}
