/* Stand-in for the Firebase Remote Config SDK (not the SDK): logs the settings it is given. */
package com.google.firebase.remoteconfig;

import android.util.Log;

public final class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";

    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        Log.i(TAG, "setConfigSettingsAsync minimumFetchIntervalInSeconds="
                + settings.minimumFetchIntervalInSeconds);
    }
}
