/* Stand-in for the AppLovin SDK (not the SDK): a banner is a plain dark grey view of the ad
 * size's height. A load for a non-empty zone id succeeds; a loaded ad is displayed (and used up)
 * once the view is attached to a window. Destroying the view hides a displayed ad. */
package com.applovin.adview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinAdView extends FrameLayout {
    private static final int NO_ZONE_ID = -1;

    private final AppLovinAdSize size;
    private final String zoneId;
    private final AppLovinSdk sdk;
    private AppLovinAdLoadListener loadListener;
    private AppLovinAdDisplayListener displayListener;
    /**
     * Kept but never called, so no click is ever reported, whereas the AppLovin SDK calls this
     * listener when the user taps the ad.
     */
    private AppLovinAdClickListener clickListener;
    private AppLovinAd loadedAd;
    private AppLovinAd displayedAd;
    private boolean destroyed;

    public AppLovinAdView(AppLovinAdSize size, String zoneId, Context context) {
        super(context);
        this.size = size;
        this.zoneId = zoneId;
        this.sdk = AppLovinSdk.getInstance(context);
        if (size.getHeight() > 0) {
            setMinimumHeight(Math.round(size.getHeight() * context.getResources().getDisplayMetrics().density));
        }
        // A dark grey fill stands in for the ad content that the AppLovin SDK renders in this
        // view.
        setBackgroundColor(Color.DKGRAY);
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        loadListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void loadNextAd() {
        if (destroyed) {
            return;
        }
        if (zoneId == null || zoneId.isEmpty()) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (loadListener != null) {
                    loadListener.failedToReceiveAd(NO_ZONE_ID);
                }
            });
            return;
        }
        sdk.getAdService().loadNextAd(size, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                if (destroyed) {
                    return;
                }
                loadedAd = ad;
                if (loadListener != null) {
                    loadListener.adReceived(ad);
                }
                displayIfAttached();
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                if (!destroyed && loadListener != null) {
                    loadListener.failedToReceiveAd(errorCode);
                }
            }
        });
    }

    public void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        loadedAd = null;
        AppLovinAd hidden = displayedAd;
        displayedAd = null;
        AppLovinAdDisplayListener display = displayListener;
        if (hidden != null && display != null) {
            new Handler(Looper.getMainLooper()).post(() -> display.adHidden(hidden));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        displayIfAttached();
    }

    private void displayIfAttached() {
        if (destroyed || loadedAd == null || !isAttachedToWindow()) {
            return;
        }
        AppLovinAd shown = loadedAd;
        loadedAd = null;
        displayedAd = shown;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && displayedAd == shown && displayListener != null) {
                displayListener.adDisplayed(shown);
            }
        });
    }
}
