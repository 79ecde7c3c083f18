package io.antmedia.webrtcandroidframework;

/* Stand-in for the Ant Media stream description (see WebRTCClient); the stand-in client sends none. */
public class StreamInfo {
    private int width;
    private int height;
    private int videoBitrate;
    private int audioBitrate;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }
}
