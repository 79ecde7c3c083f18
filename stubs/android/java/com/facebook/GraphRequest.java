package com.facebook;

import android.os.Bundle;

import com.facebook.login.LoginManager;

import org.json.JSONObject;

/*
 * Stand-in for the Facebook SDK's GraphRequest (facebook-core). Only the `me` request is made: it
 * answers, for the current token, with the identity the run gave (see login/LoginManager), limited
 * to the requested fields; any other token gets an OAuthException as Graph would.
 */
public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public GraphResponse executeAndWait() {
        JSONObject me = LoginManager.identity();
        if (accessToken == null || me == null || !accessToken.getToken().equals(LoginManager.tokenOf(me))) {
            return new GraphResponse(null, new FacebookRequestError("OAuthException", "Invalid OAuth access token."));
        }
        try {
            JSONObject answer = new JSONObject();
            for (String field : parameters.getString("fields", "id").split(",")) {
                if (me.has(field)) answer.put(field, me.get(field));
            }
            return new GraphResponse(answer, null);
        } catch (org.json.JSONException e) {
            return new GraphResponse(null, new FacebookRequestError("GraphMethodException", e.getMessage()));
        }
    }
}
