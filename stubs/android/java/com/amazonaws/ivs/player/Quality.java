package com.amazonaws.ivs.player;

/* Stand-in for the IVS stream quality (see Player); the stand-in player reports none. */
public final class Quality {
    private final String name;

    Quality(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
