package com.amazonaws.ivs.player;

/* Stand-in for the IVS player error (see Player). */
public class PlayerException extends RuntimeException {
    private final String errorMessage;

    PlayerException(String errorMessage) {
        super(errorMessage);
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
