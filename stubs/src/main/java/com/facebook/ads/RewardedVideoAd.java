/* Stand-in for the Audience Network SDK (not the SDK): a rewarded video. Showing a loaded ad
 * posts impression, completed and closed, and uses the ad up. */
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd implements Ad {
    private final AdState<RewardedVideoAdListener> state;

    public RewardedVideoAd(Context context, String placementId) {
        state = new AdState<>(this, placementId);
    }

    public RewardedVideoLoadAdConfigBuilder buildLoadAdConfig() {
        return new RewardedVideoLoadAdConfigBuilder();
    }

    public void loadAd(RewardedVideoLoadAdConfig config) {
        state.load(config.listener, null);
    }

    public boolean isAdLoaded() {
        return state.isLoaded();
    }

    public boolean isAdInvalidated() {
        return state.isInvalidated();
    }

    /**
     * No video plays here: completed and closed follow the impression in one posted task, while
     * the SDK calls completed only after the user has watched the video.
     */
    public boolean show() {
        if (!state.use()) return false;
        final RewardedVideoAdListener listener = state.listener();
        AdState.post(() -> {
            if (listener == null) return;
            listener.onLoggingImpression(this);
            listener.onRewardedVideoCompleted();
            listener.onRewardedVideoClosed();
        });
        return true;
    }

    public void destroy() {
        state.destroy();
    }

    public static final class RewardedVideoLoadAdConfigBuilder {
        private RewardedVideoAdListener listener;

        private RewardedVideoLoadAdConfigBuilder() {
        }

        public RewardedVideoLoadAdConfigBuilder withAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
            return this;
        }

        public RewardedVideoLoadAdConfig build() {
            return new RewardedVideoLoadAdConfig(listener);
        }
    }

    public static final class RewardedVideoLoadAdConfig {
        private final RewardedVideoAdListener listener;

        private RewardedVideoLoadAdConfig(RewardedVideoAdListener listener) {
            this.listener = listener;
        }
    }
}
