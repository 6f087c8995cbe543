/* Stand-in for the IronSource SDK (not the SDK): the static entry point. It keeps the state the
 * service would hold (initialized app key, interstitial ready, rewarded video available) and
 * delivers every answer later on the main looper. */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public final class IronSource {
    public enum AD_UNIT { INTERSTITIAL, REWARDED_VIDEO, BANNER }

    private static final String TAG = "IronSource";
    private static final int ERROR_NOT_INITIALIZED = 1;
    private static final int ERROR_NO_AD = 2;

    /**
     * Every impression reports these fixed revenues, whereas the SDK's impression data carries the
     * revenue of the ad actually served.
     */
    private static final double INTERSTITIAL_REVENUE = 0.004;
    private static final double REWARDED_VIDEO_REVENUE = 0.012;

    private static Handler handler;
    private static String appKey;
    private static final Set<AD_UNIT> adUnits = EnumSet.noneOf(AD_UNIT.class);
    private static boolean adaptersDebug;
    private static InterstitialListener interstitialListener;
    private static RewardedVideoListener rewardedVideoListener;
    private static final List<ImpressionDataListener> impressionListeners = new ArrayList<>();
    private static boolean interstitialLoading;
    private static boolean interstitialReady;
    private static boolean rewardedVideoAvailable;

    private IronSource() {
    }

    /**
     * Any non-empty app key is accepted without contacting a server, unlike the SDK, which checks
     * the key when it initializes.
     */
    public static void init(Activity activity, String appKey, AD_UNIT... units) {
        IronSource.appKey = appKey;
        adUnits.clear();
        // No unit named means every unit.
        if (units == null || units.length == 0) {
            adUnits.addAll(EnumSet.allOf(AD_UNIT.class));
        } else {
            for (AD_UNIT unit : units) adUnits.add(unit);
        }
        debug("init appKey=" + appKey + " units=" + adUnits);
        if (isEnabled(AD_UNIT.REWARDED_VIDEO)) {
            // The service fills the rewarded video by itself once initialized.
            fillRewardedVideo();
        }
    }

    /**
     * This only turns on logcat output of the stub's own calls, not the mediation adapters'
     * logging as in the SDK.
     */
    public static void setAdaptersDebug(boolean enabled) {
        adaptersDebug = enabled;
    }

    public static void onPause(Activity activity) {
        debug("onPause " + activity);
    }

    public static void onResume(Activity activity) {
        debug("onResume " + activity);
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        if (listener != null && !impressionListeners.contains(listener)) {
            impressionListeners.add(listener);
        }
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void loadInterstitial() {
        debug("loadInterstitial");
        if (!isEnabled(AD_UNIT.INTERSTITIAL)) {
            final IronSourceError error = notInitialized("loadInterstitial");
            post(() -> {
                if (interstitialListener != null) interstitialListener.onInterstitialAdLoadFailed(error);
            });
            return;
        }
        if (interstitialLoading) return;
        interstitialLoading = true;
        // Once the unit is initialized, every load succeeds on the next main-looper turn; the SDK
        // can instead report a no-fill failure.
        post(() -> {
            interstitialLoading = false;
            interstitialReady = true;
            if (interstitialListener != null) interstitialListener.onInterstitialAdReady();
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial() {
        debug("showInterstitial");
        if (!interstitialReady) {
            final IronSourceError error = new IronSourceError(ERROR_NO_AD, "showInterstitial: no interstitial is loaded");
            post(() -> {
                if (interstitialListener != null) interstitialListener.onInterstitialAdShowFailed(error);
            });
            return;
        }
        // Used up as soon as it is shown; a new loadInterstitial is needed for the next one.
        interstitialReady = false;
        final ImpressionData impression = new ImpressionData("ironSource", "interstitial",
                "Interstitial", INTERSTITIAL_REVENUE);
        // No ad screen appears here: opened, show succeeded, impression and closed all run in one
        // task, while the SDK calls closed only when the user dismisses the ad.
        post(() -> {
            if (interstitialListener != null) {
                interstitialListener.onInterstitialAdOpened();
                interstitialListener.onInterstitialAdShowSucceeded();
            }
            reportImpression(impression);
            if (interstitialListener != null) interstitialListener.onInterstitialAdClosed();
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public static void showRewardedVideo() {
        debug("showRewardedVideo");
        if (!rewardedVideoAvailable) {
            final IronSourceError error = isEnabled(AD_UNIT.REWARDED_VIDEO)
                    ? new IronSourceError(ERROR_NO_AD, "showRewardedVideo: no rewarded video is available")
                    : notInitialized("showRewardedVideo");
            post(() -> {
                if (rewardedVideoListener != null) rewardedVideoListener.onRewardedVideoAdShowFailed(error);
            });
            return;
        }
        rewardedVideoAvailable = false;
        final ImpressionData impression = new ImpressionData("ironSource", "rewarded_video",
                "Rewarded Video", REWARDED_VIDEO_REVENUE);
        final Placement placement = new Placement("DefaultRewardedVideo", "Virtual Item", 1);
        post(() -> {
            RewardedVideoListener listener = rewardedVideoListener;
            if (listener != null) {
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoAdStarted();
            }
            reportImpression(impression);
            listener = rewardedVideoListener;
            if (listener != null) {
                // The reward is granted without any video playing; the SDK rewards only after the
                // user has watched the ad.
                listener.onRewardedVideoAdRewarded(placement);
                listener.onRewardedVideoAdEnded();
                listener.onRewardedVideoAdClosed();
                listener.onRewardedVideoAvailabilityChanged(false);
            }
        });
        // The service refills the rewarded video after one is used up.
        fillRewardedVideo();
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        debug("createBanner " + size);
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(final IronSourceBannerLayout banner) {
        debug("loadBanner");
        if (banner == null) return;
        final boolean enabled = isEnabled(AD_UNIT.BANNER);
        post(() -> {
            if (banner.isDestroyed()) return;
            if (enabled) {
                banner.loaded();
            } else {
                banner.loadFailed(notInitialized("loadBanner"));
            }
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        debug("destroyBanner");
        if (banner != null) banner.destroy();
    }

    private static void post(Runnable runnable) {
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }

    private static boolean isEnabled(AD_UNIT unit) {
        return appKey != null && !appKey.isEmpty() && adUnits.contains(unit);
    }

    private static IronSourceError notInitialized(String call) {
        return new IronSourceError(ERROR_NOT_INITIALIZED, call + ": IronSource is not initialized with an app key for this ad unit");
    }

    private static void fillRewardedVideo() {
        post(() -> {
            // Skipped when a later init dropped the unit or the video is already there.
            if (!isEnabled(AD_UNIT.REWARDED_VIDEO) || rewardedVideoAvailable) return;
            rewardedVideoAvailable = true;
            if (rewardedVideoListener != null) rewardedVideoListener.onRewardedVideoAvailabilityChanged(true);
        });
    }

    private static void reportImpression(ImpressionData impression) {
        for (ImpressionDataListener listener : new ArrayList<>(impressionListeners)) {
            listener.onImpressionSuccess(impression);
        }
    }

    private static void debug(String message) {
        if (adaptersDebug) Log.d(TAG, message);
    }
}
