/* Stand-in for the Adjust SDK (not the SDK): logs each call it receives and, after onCreate,
 * delivers one "Organic" attribution later on the main looper. */
package com.adjust.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class Adjust {
    private static final String TAG = "Adjust";

    private Adjust() {
    }

    public static void onCreate(AdjustConfig config) {
        Log.i(TAG, "onCreate appToken=" + config.appToken + " environment=" + config.environment);
        // The listener is read when the task runs, so one set after onCreate still receives it.
        new Handler(Looper.getMainLooper()).post(() -> {
            AdjustAttribution attribution = new AdjustAttribution("Organic");
            Log.i(TAG, "attribution network=" + attribution.network);
            OnAttributionChangedListener listener = config.onAttributionChangedListener;
            if (listener != null) {
                listener.onAttributionChanged(attribution);
            }
        });
    }

    public static void onResume() {
        Log.i(TAG, "onResume");
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }

    public static void trackEvent(AdjustEvent event) {
        StringBuilder line = new StringBuilder("trackEvent ").append(event.eventToken);
        if (event.revenue != null) {
            line.append(" revenue=").append(event.revenue).append(' ').append(event.currency);
        }
        if (event.orderId != null) {
            line.append(" orderId=").append(event.orderId);
        }
        line.append(" callbackParameters=").append(event.callbackParameters);
        Log.i(TAG, line.toString());
    }
}
