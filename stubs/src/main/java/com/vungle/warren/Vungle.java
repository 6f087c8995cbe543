/* Stand-in for the Vungle SDK (not the SDK): init always succeeds; after it, a load of a non-empty
 * placement id succeeds and marks the placement loaded until it is played or its banner is taken.
 * Every outcome is delivered later on the main looper. */
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Vungle {
    private static final Set<String> LOADED = ConcurrentHashMap.newKeySet();
    private static volatile boolean initialized;
    private static volatile Context appContext;

    private Vungle() {
    }

    public static void init(String appId, Context context, InitCallback callback) {
        appContext = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            callback.onSuccess();
        });
    }

    public static void loadAd(String placementId, LoadAdCallback callback) {
        load(placementId, callback);
    }

    public static boolean canPlayAd(String placementId) {
        return placementId != null && LOADED.contains(placementId);
    }

    /* Playing uses the load up. The stand-in cannot tell rewarded placements apart, so every
     * played placement is rewarded. */
    public static void playAd(String placementId, AdConfig config, PlayAdCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        if (!take(placementId)) {
            main.post(() -> callback.onError(placementId,
                    new VungleException("No ad loaded for placement " + placementId)));
            return;
        }
        main.post(() -> callback.onAdStart(placementId));
        main.post(() -> callback.onAdViewed(placementId));
        main.post(() -> callback.onAdRewarded(placementId));
        main.post(() -> {
            callback.onAdEnd(placementId, true, false);
            callback.onAdEnd(placementId);
        });
    }

    static void load(String placementId, LoadAdCallback callback) {
        // Whether init has finished is decided at call time; the answer arrives later.
        boolean ready = initialized;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!ready) {
                callback.onError(placementId, new VungleException("Vungle is not initialized"));
            } else if (placementId == null || placementId.isEmpty()) {
                callback.onError(placementId, new VungleException("Placement id is empty"));
            } else {
                LOADED.add(placementId);
                callback.onAdLoad(placementId);
            }
        });
    }

    /* Returns whether the placement was loaded, and marks it no longer loaded. */
    static boolean take(String placementId) {
        return placementId != null && LOADED.remove(placementId);
    }

    static Context context() {
        return appContext;
    }
}
