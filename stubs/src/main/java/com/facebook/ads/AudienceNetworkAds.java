/* Stand-in for the Audience Network SDK (not the SDK): initialization. Loads made before
 * initialize fail through the ad's onError. */
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public final class AudienceNetworkAds {
    private static boolean initialized;

    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
        initialized = true;
        Log.i(AdState.TAG, "initialize " + context);
    }

    static boolean isInitialized() {
        return initialized;
    }
}
