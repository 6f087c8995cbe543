/* Stand-in for the Audience Network SDK (not the SDK): a native ad. Once loaded it can be
 * registered on the app's views: the media view shows a solid colour, taps on the clickable
 * views are ad clicks, and the impression is logged once per load. */
package com.facebook.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NativeAd implements Ad {
    private final AdState<NativeAdListener> state;
    private final List<View> clickableViews = new ArrayList<>();
    private MediaView mediaView;
    private boolean impressionLogged;

    public NativeAd(Context context, String placementId) {
        state = new AdState<>(this, placementId);
    }

    public NativeLoadAdConfigBuilder buildLoadAdConfig() {
        return new NativeLoadAdConfigBuilder();
    }

    public void loadAd(NativeLoadAdConfig config) {
        unregisterView();
        impressionLogged = false;
        state.load(config.listener, () -> AdState.post(() -> {
            NativeAdListener listener = state.listener();
            if (state.isLoaded() && listener != null) listener.onMediaDownloaded(this);
        }));
    }

    public void registerViewForInteraction(View view, MediaView mediaView, List<View> clickableViews) {
        if (!state.isLoaded()) {
            Log.w(AdState.TAG, "registerViewForInteraction: the native ad is not loaded");
            return;
        }
        unregisterView();
        this.mediaView = mediaView;
        if (mediaView != null) mediaView.showMedia(true);
        if (clickableViews == null) clickableViews = new ArrayList<>();
        for (View clickableView : clickableViews) {
            clickableView.setOnClickListener(v -> {
                NativeAdListener listener = state.listener();
                if (state.isLoaded() && listener != null) listener.onAdClicked(this);
            });
            this.clickableViews.add(clickableView);
        }
        // Here the impression is posted on the first registration after a load, whether or not the
        // view is on screen; the SDK logs it only once the ad is actually visible.
        if (!impressionLogged) {
            impressionLogged = true;
            AdState.post(() -> {
                NativeAdListener listener = state.listener();
                if (state.isLoaded() && listener != null) listener.onLoggingImpression(this);
            });
        }
    }

    public void unregisterView() {
        for (View clickableView : clickableViews) {
            clickableView.setOnClickListener(null);
        }
        clickableViews.clear();
        if (mediaView != null) {
            mediaView.showMedia(false);
            mediaView = null;
        }
    }

    public void destroy() {
        unregisterView();
        state.destroy();
    }

    public static final class NativeLoadAdConfigBuilder {
        private NativeAdListener listener;

        private NativeLoadAdConfigBuilder() {
        }

        public NativeLoadAdConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig(listener);
        }
    }

    public static final class NativeLoadAdConfig {
        private final NativeAdListener listener;

        private NativeLoadAdConfig(NativeAdListener listener) {
            this.listener = listener;
        }
    }
}
