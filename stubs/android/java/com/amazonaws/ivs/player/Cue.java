package com.amazonaws.ivs.player;

/* Stand-in for the IVS timed-metadata cue (see Player); the stand-in player sends none. */
public abstract class Cue {
    public final long startTime;
    public final long endTime;

    public Cue(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
