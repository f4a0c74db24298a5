// Stand-in for Firebase Analytics: sends nothing; each event is written to the log
// (android.util.Log, tag "FirebaseAnalytics") with its name and parameters.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder event = new StringBuilder(name);
        if (params != null) {
            for (String key : params.keySet()) {
                event.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        Log.i(TAG, event.toString());
    }
}
