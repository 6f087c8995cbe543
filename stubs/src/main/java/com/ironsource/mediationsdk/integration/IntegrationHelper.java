/* Stand-in for the IronSource SDK (not the SDK): the integration check only logs a line, as there
 * are no adapters here to check. */
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public final class IntegrationHelper {
    private IntegrationHelper() {
    }

    public static void validateIntegration(Activity activity) {
        Log.i("IronSource", "validateIntegration: stand-in SDK, no adapters to check for "
                + (activity == null ? "no activity" : activity.getPackageName()));
    }
}
