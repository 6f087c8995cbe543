/* Stand-in for the AppLovin SDK (not the SDK): showing an ad reports it displayed, its video
 * played through, then hidden, and uses the ad up. An ad that is null or already shown is not
 * displayed: only adHidden is reported. */
package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class AppLovinInterstitialAdDialog {
    private static final Set<AppLovinAd> SHOWN =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;
    private AppLovinAdVideoPlaybackListener playbackListener;

    AppLovinInterstitialAdDialog() {
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
        playbackListener = listener;
    }

    public void showAndRender(AppLovinAd ad) {
        Handler main = new Handler(Looper.getMainLooper());
        AppLovinAdDisplayListener display = displayListener;
        AppLovinAdVideoPlaybackListener playback = playbackListener;
        if (ad == null || !SHOWN.add(ad)) {
            if (display != null) {
                main.post(() -> display.adHidden(ad));
            }
            return;
        }
        if (display != null) {
            main.post(() -> display.adDisplayed(ad));
        }
        if (playback != null) {
            main.post(() -> playback.videoPlaybackBegan(ad));
            main.post(() -> playback.videoPlaybackEnded(ad, 100.0, true));
        }
        if (display != null) {
            main.post(() -> display.adHidden(ad));
        }
    }
}
