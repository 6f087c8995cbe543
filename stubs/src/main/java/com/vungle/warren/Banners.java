/* Stand-in for the Vungle SDK (not the SDK): banner placements load like any other placement;
 * getBanner uses the load up and returns a plain view. */
package com.vungle.warren;

import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

public final class Banners {
    private Banners() {
    }

    public static void loadBanner(String placementId, AdConfig.AdSize size, LoadAdCallback callback) {
        Vungle.load(placementId, callback);
    }

    /* Returns null, and reports the error to the callback, when the placement is not loaded. */
    public static VungleBanner getBanner(String placementId, AdConfig.AdSize size, PlayAdCallback callback) {
        if (!Vungle.take(placementId)) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onError(placementId,
                    new VungleException("No banner loaded for placement " + placementId)));
            return null;
        }
        return new VungleBanner(Vungle.context(), placementId, size, callback);
    }
}
