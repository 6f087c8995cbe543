/* Stand-in for the Audience Network SDK (not the SDK): the load state each ad object keeps
 * (listener, loaded, used up, destroyed). Answers are posted to the main looper; a load that a
 * newer load or destroy() has replaced delivers nothing. */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

final class AdState<L extends AdListener> {
    static final String TAG = "AudienceNetwork";

    private static final int ERROR_NOT_INITIALIZED = 1;
    private static final int ERROR_NO_PLACEMENT = 2;
    private static final int ERROR_NOT_LOADED = 3;

    private static Handler handler;

    private final Ad ad;
    private final String placementId;
    private L listener;
    private int loadCount;
    private boolean loaded;
    private boolean invalidated;
    private boolean destroyed;

    AdState(Ad ad, String placementId) {
        this.ad = ad;
        this.placementId = placementId;
    }

    static void post(Runnable runnable) {
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }

    L listener() {
        return listener;
    }

    boolean isLoaded() {
        return loaded;
    }

    boolean isInvalidated() {
        return invalidated;
    }

    /** Starts a load with the given listener; afterLoad runs once it has succeeded. */
    void load(L newListener, Runnable afterLoad) {
        listener = newListener;
        loaded = false;
        invalidated = false;
        final int load = ++loadCount;
        final boolean initialized = AudienceNetworkAds.isInitialized();
        post(() -> {
            if (destroyed || load != loadCount) return;
            if (!initialized) {
                fail(ERROR_NOT_INITIALIZED, "Audience Network is not initialized");
            } else if (placementId == null || placementId.isEmpty()) {
                fail(ERROR_NO_PLACEMENT, "No placement id");
            } else {
                loaded = true;
                if (listener != null) listener.onAdLoaded(ad);
                if (afterLoad != null) afterLoad.run();
            }
        });
    }

    /** Loads again with the listener of the last load. */
    void reload(Runnable afterLoad) {
        load(listener, afterLoad);
    }

    /**
     * Uses the ad up for a show. Returns false, and posts onError, when there is no loaded,
     * unused ad.
     */
    boolean use() {
        if (destroyed || !loaded || invalidated) {
            post(() -> fail(ERROR_NOT_LOADED, "The ad is not loaded"));
            return false;
        }
        loaded = false;
        invalidated = true;
        return true;
    }

    void destroy() {
        destroyed = true;
        loaded = false;
        invalidated = true;
        listener = null;
    }

    private void fail(int code, String message) {
        if (listener != null) listener.onError(ad, new AdError(code, message));
    }
}
