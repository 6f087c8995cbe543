/* Stand-in for the IronSource SDK (not the SDK): the banner view. It is a plain FrameLayout that
 * shows a solid colour once a banner is loaded into it. */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

public class IronSourceBannerLayout extends FrameLayout {
    private static final int BANNER_COLOUR = Color.rgb(0x30, 0x60, 0x90);

    private BannerListener listener;
    private boolean loaded;
    private boolean destroyed;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        setMinimumHeight((int) (size.getHeightDp() * density));
        // A tap on a loaded banner is a click on the ad.
        setOnClickListener(view -> {
            if (loaded && listener != null) listener.onBannerAdClicked();
        });
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }

    boolean isDestroyed() {
        return destroyed;
    }

    void loaded() {
        loaded = true;
        setBackgroundColor(BANNER_COLOUR);
        if (listener != null) listener.onBannerAdLoaded();
    }

    void loadFailed(IronSourceError error) {
        if (listener != null) listener.onBannerAdLoadFailed(error);
    }

    void destroy() {
        destroyed = true;
        loaded = false;
        listener = null;
        setBackgroundColor(Color.TRANSPARENT);
    }
}
