package com.facebook;

import android.content.Intent;

/*
 * Stand-in for the Facebook SDK's CallbackManager (facebook-core). The stand-in log-in answers
 * without an activity, so there is no result to hand on.
 */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
