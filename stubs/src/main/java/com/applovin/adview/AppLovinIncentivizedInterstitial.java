/* Stand-in for the AppLovin SDK (not the SDK): a preload for a non-empty zone id succeeds; showing
 * the preloaded ad reports it displayed, its video played through, the reward verified, then
 * hidden, and uses the ad up. Showing with nothing preloaded reports only adHidden. */
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.Collections;

public final class AppLovinIncentivizedInterstitial {
    private static final int NO_ZONE_ID = -1;

    private final String zoneId;
    private final AppLovinSdk sdk;
    private volatile AppLovinAd ad;

    private AppLovinIncentivizedInterstitial(String zoneId, AppLovinSdk sdk) {
        this.zoneId = zoneId;
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zoneId, sdk);
    }

    public void preload(AppLovinAdLoadListener listener) {
        if (zoneId == null || zoneId.isEmpty()) {
            new Handler(Looper.getMainLooper()).post(() -> listener.failedToReceiveAd(NO_ZONE_ID));
            return;
        }
        sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd received) {
                ad = received;
                listener.adReceived(received);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                listener.failedToReceiveAd(errorCode);
            }
        });
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    /**
     * Each listener is called in one burst with no user involved, with playback always reported as
     * 100 percent and fully watched, and the context and click listener go unused; the SDK shows a
     * full-screen ad and reports what the user actually did.
     */
    public void show(Context context, AppLovinAdRewardListener rewardListener,
            AppLovinAdVideoPlaybackListener playbackListener, AppLovinAdDisplayListener displayListener,
            AppLovinAdClickListener clickListener) {
        Handler main = new Handler(Looper.getMainLooper());
        AppLovinAd shown = ad;
        ad = null;
        if (shown == null) {
            if (displayListener != null) {
                main.post(() -> displayListener.adHidden(null));
            }
            return;
        }
        if (displayListener != null) {
            main.post(() -> displayListener.adDisplayed(shown));
        }
        if (playbackListener != null) {
            main.post(() -> playbackListener.videoPlaybackBegan(shown));
            main.post(() -> playbackListener.videoPlaybackEnded(shown, 100.0, true));
        }
        if (rewardListener != null) {
            main.post(() -> rewardListener.userRewardVerified(shown, Collections.emptyMap()));
        }
        if (displayListener != null) {
            main.post(() -> displayListener.adHidden(shown));
        }
    }
}
