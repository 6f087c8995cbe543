/* Stand-in for the Vungle SDK (not the SDK): a banner is a plain dark grey view of the banner
 * size. Rendering it reports the start and the impression; destroying a rendered banner reports
 * its end. */
package com.vungle.warren;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.vungle.warren.error.VungleException;

public class VungleBanner extends FrameLayout {
    private final String placementId;
    private final PlayAdCallback callback;
    private boolean rendered;
    private boolean destroyed;

    VungleBanner(Context context, String placementId, AdConfig.AdSize size, PlayAdCallback callback) {
        super(context);
        this.placementId = placementId;
        this.callback = callback;
        float density = context.getResources().getDisplayMetrics().density;
        setMinimumWidth(Math.round(size.width * density));
        setMinimumHeight(Math.round(size.height * density));
        setBackgroundColor(Color.DKGRAY);
    }

    public void renderAd() {
        Handler main = new Handler(Looper.getMainLooper());
        if (destroyed) {
            main.post(() -> callback.onError(placementId, new VungleException("Banner was destroyed")));
            return;
        }
        if (rendered) {
            return;
        }
        rendered = true;
        main.post(() -> callback.onAdStart(placementId));
        main.post(() -> callback.onAdViewed(placementId));
    }

    public void destroyAd() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        setVisibility(GONE);
        if (rendered) {
            new Handler(Looper.getMainLooper()).post(() -> {
                callback.onAdEnd(placementId, false, false);
                callback.onAdEnd(placementId);
            });
        }
    }
}
