/* Stand-in for the Facebook SDK (not the SDK): logs the debug settings it is given. */
package com.facebook;

import android.util.Log;

public final class FacebookSdk {
    private static final String TAG = "Facebook";

    private FacebookSdk() {
    }

    public static void setIsDebugEnabled(boolean enabled) {
        Log.i(TAG, "setIsDebugEnabled " + enabled);
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        Log.i(TAG, "addLoggingBehavior " + behavior);
    }
}
