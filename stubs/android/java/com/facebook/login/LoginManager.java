package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

/*
 * Stand-in for the Facebook SDK's LoginManager (facebook-login): Facebook's sign-in can't be
 * reached here. The identity is given by the run as the system property `facebook.standin.me`,
 * a Graph `me` JSON object (e.g. {"id":"10001","first_name":"Dana","last_name":"Fox",
 * "email":"dana@example.com"}). With it, a log-in succeeds at once (on the main thread, as the
 * SDK's result would come) with the token "standin-<id>"; without it, the member cancels.
 */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public static JSONObject identity() {
        String me = System.getProperty("facebook.standin.me");
        try {
            return me == null || me.isEmpty() ? null : new JSONObject(me);
        } catch (JSONException e) {
            return null;
        }
    }

    public static String tokenOf(JSONObject me) {
        return "standin-" + me.optString("id");
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        answer();
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        answer();
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void answer() {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject me = identity();
            if (me != null) AccessToken.setCurrentAccessToken(new AccessToken(tokenOf(me)));
            if (callback == null) return;
            if (me != null) callback.onSuccess(new LoginResult());
            else callback.onCancel();
        });
    }
}
