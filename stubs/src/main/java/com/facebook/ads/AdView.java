/* Stand-in for the Audience Network SDK (not the SDK): the banner view. It is a plain
 * FrameLayout that shows a solid colour while a banner is loaded; the impression is logged once
 * per load, when the loaded banner is attached to a window. */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private static final int BANNER_COLOUR = Color.rgb(0x3b, 0x59, 0x98);

    private final AdState<AdListener> state;
    private boolean impressionLogged;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        state = new AdState<>(this, placementId);
        float density = context.getResources().getDisplayMetrics().density;
        setMinimumHeight(Math.round(adSize.getHeight() * density));
        // A tap on a loaded banner is a click on the ad.
        setOnClickListener(view -> {
            if (state.isLoaded() && state.listener() != null) state.listener().onAdClicked(this);
        });
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    public void loadAd(AdViewLoadConfig config) {
        startLoad();
        state.load(config.listener, this::loaded);
    }

    public void loadAd() {
        startLoad();
        state.reload(this::loaded);
    }

    public void destroy() {
        state.destroy();
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        logImpressionIfShown();
    }

    private void startLoad() {
        impressionLogged = false;
        setBackgroundColor(Color.TRANSPARENT);
    }

    private void loaded() {
        setBackgroundColor(BANNER_COLOUR);
        logImpressionIfShown();
    }

    private void logImpressionIfShown() {
        if (!state.isLoaded() || impressionLogged || !isAttachedToWindow()) return;
        impressionLogged = true;
        AdState.post(() -> {
            if (state.isLoaded() && state.listener() != null) state.listener().onLoggingImpression(this);
        });
    }

    public static final class AdViewLoadConfigBuilder {
        private AdListener listener;

        private AdViewLoadConfigBuilder() {
        }

        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdViewLoadConfig build() {
            return new AdViewLoadConfig(listener);
        }
    }

    public static final class AdViewLoadConfig {
        private final AdListener listener;

        private AdViewLoadConfig(AdListener listener) {
            this.listener = listener;
        }
    }
}
