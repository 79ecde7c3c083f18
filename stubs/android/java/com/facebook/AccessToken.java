package com.facebook;

/*
 * Stand-in for the Facebook SDK's access token (facebook-core), with the members the app calls.
 * The stand-in LoginManager sets it; its token names the identity the run gave.
 */
public class AccessToken {
    private static AccessToken current;
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }
}
