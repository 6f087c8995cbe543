/* Stand-in for the Audience Network SDK (not the SDK): a full-screen interstitial. Showing a
 * loaded ad posts displayed, impression and dismissed, and uses the ad up. */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private final AdState<InterstitialAdListener> state;

    public InterstitialAd(Context context, String placementId) {
        state = new AdState<>(this, placementId);
    }

    public InterstitialLoadAdConfigBuilder buildLoadAdConfig() {
        return new InterstitialLoadAdConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        state.load(config.listener, null);
    }

    public void loadAd() {
        state.reload(null);
    }

    public boolean isAdLoaded() {
        return state.isLoaded();
    }

    public boolean isAdInvalidated() {
        return state.isInvalidated();
    }

    /**
     * No full-screen activity opens here: displayed, impression and dismissed run back to back in
     * one posted task, while the SDK calls dismissed only when the user closes the ad.
     */
    public boolean show() {
        if (!state.use()) return false;
        final InterstitialAdListener listener = state.listener();
        AdState.post(() -> {
            if (listener == null) return;
            listener.onInterstitialDisplayed(this);
            listener.onLoggingImpression(this);
            listener.onInterstitialDismissed(this);
        });
        return true;
    }

    public void destroy() {
        state.destroy();
    }

    public static final class InterstitialLoadAdConfigBuilder {
        private InterstitialAdListener listener;

        private InterstitialLoadAdConfigBuilder() {
        }

        public InterstitialLoadAdConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener);
        }
    }

    public static final class InterstitialLoadAdConfig {
        private final InterstitialAdListener listener;

        private InterstitialLoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }
}
