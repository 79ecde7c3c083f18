package com.amazonaws.ivs.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

/*
 * Stand-in for the Amazon IVS player (com.amazonaws:ivs-player), which needs its native library
 * and has no ViewUtil: the members the live coach video calls. Loading a stream reports
 * BUFFERING then READY, play reports PLAYING, pause reports IDLE; no video is decoded.
 */
public interface Player {

    void addListener(Listener listener);

    void removeListener(Listener listener);

    void setSurface(Surface surface);

    void load(Uri uri);

    void play();

    void pause();

    void release();

    void setRebufferToLive(boolean rebufferToLive);

    enum State { IDLE, READY, BUFFERING, PLAYING, ENDED }

    abstract class Listener {
        public abstract void onCue(Cue cue);

        public abstract void onDurationChanged(long duration);

        public abstract void onStateChanged(State state);

        public abstract void onError(PlayerException exception);

        public abstract void onRebuffering();

        public abstract void onSeekCompleted(long position);

        public abstract void onVideoSizeChanged(int width, int height);

        public abstract void onQualityChanged(Quality quality);

        public void onMetadata(String mediaType, java.nio.ByteBuffer data) {
        }
    }

    class Factory {
        public static Player create(Context context) {
            return new MediaPlayer(context);
        }
    }
}
