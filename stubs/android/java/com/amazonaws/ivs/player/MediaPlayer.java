/*
 * Posts state changes to listeners on the main looper; release drops listeners and queued reports.
 */
package com.amazonaws.ivs.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the IVS MediaPlayer (see Player): reports the player states to its listeners on
 * the main thread, as the real player does.
 */
public class MediaPlayer implements Player {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new ArrayList<>();
    private Uri uri;
    private boolean released;

    public MediaPlayer(Context context) {
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void load(Uri uri) {
        this.uri = uri;
        report(State.BUFFERING);
        report(State.READY);
    }

    @Override
    public void play() {
        if (uri != null) {
            report(State.PLAYING);
        }
    }

    @Override
    public void pause() {
        if (uri != null) {
            report(State.IDLE);
        }
    }

    @Override
    public void release() {
        released = true;
        uri = null;
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setRebufferToLive(boolean rebufferToLive) {
    }

    private void report(State state) {
        handler.post(() -> {
            if (released) {
                return;
            }
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onStateChanged(state);
            }
        });
    }
}
