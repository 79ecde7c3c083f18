package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/*
 * Stand-in for FirebaseMessaging's token: the real FirebaseMessaging.getInstance() needs an
 * initialised FirebaseApp (google-services values, the merged library manifests) and Google's
 * servers. It answers one fixed local token through a completed Task.
 */
public class FirebaseMessagingStandIn {

    public static final String TOKEN = "local-fcm-token";

    private static final FirebaseMessagingStandIn INSTANCE = new FirebaseMessagingStandIn();

    public static FirebaseMessagingStandIn getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Tasks.forResult(TOKEN);
    }
}
