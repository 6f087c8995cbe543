/*
 * Wraps the Audience Network SDK behind the AdNetwork contract so AdManager can drive banner,
 * interstitial, rewarded video and native ads, and can also fetch deferred app link data. Each
 * format follows one path: a show call stores its callback in a field inherited from AdNetwork,
 * then either shows an ad that is ready or starts a load. The SDK listener built in the matching
 * load method updates the shared loaded and loading flags and reports to the stored callback. Each
 * loading flag allows one load per format at a time. Banner and native loads call showBanner or
 * showNative again when a request is waiting, and every format starts a new load after its ad is
 * hidden, dismissed or closed.
 */
package com.ixdaro.ad.vungle;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.facebook.applinks.AppLinkData;
import com.unity3d.player.UnityPlayer;
import com.ixdaro.ViewUtils;
import com.ixdaro.ads.AdManager;
import com.ixdaro.analytics.AnalyticsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one SDK object per ad format; each load method replaces it, and onDestroy releases it. The
 * loaded, loading, showing and callback fields it works with come from AdNetwork.
 */
public class FacebookAdNetwork extends AdNetwork {
    private static final String NETWORK_NAME = "Facebook";

    /**
     * Built by loadBannerAds and reused by showBanner and hideBanner; null until the first banner
     * load with a configured id.
     */
    private AdView bannerView;
    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedVideoAd;
    private NativeAd nativeAd;
    /**
     * Host view given to showNative. While it is non-null a native ad is wanted, and the native
     * onAdLoaded listener uses it to show an ad that was waiting. hideNative clears it.
     */
    private ViewGroup nativeContainer;

    // Registers this network with the ad manager when the class is loaded.
    static {
        AdManager.getInstance().addAdUnit(new FacebookAdNetwork());
    }

    @Override
    public void showBanner(AdManager.AdCallback callback) {
        if (debug) Log.i("AdManager", "[Facebook] showBanner");

        // Set before the branch so that a load started below ends in onAdLoaded calling showBanner
        // again, because the new view has no parent yet.
        bannerShowing = true;
        bannerCallback = callback;
        if (bannerView != null) {
            // Detaching first lets the same view be added again: Android rejects a child view that
            // already has a parent.
            ViewUtils.removeFromParent(bannerView);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // The ternary binds the bitwise OR to its else branch. With bannerRefresh true, the
            // gravity is TOP alone. Otherwise it is BOTTOM|CENTER_HORIZONTAL.
            layoutParams.gravity = (AdManager.getInstance().bannerRefresh ? Gravity.TOP : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            activity.addContentView(bannerView, layoutParams);
            bannerView.setVisibility(View.VISIBLE);
        } else {
            // With no view yet, loading is the whole reply. If loadBannerAds returns early because
            // a load is running, paused is set or no id is configured, the request waits on
            // bannerShowing.
            loadBannerAds();
        }
    }

    @Override
    public void showInterstitial(AdManager.AdCallback callback){
        if (debug) Log.i("AdManager", "[Facebook] showInter");
        interCallback = callback;
        if (interstitialAd != null) {
            // An ad that is loaded but invalidated is not shown; the existing object is loaded
            // again instead, unless a load is already running.
            if (interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated()) {
                interstitialAd.show();
            } else if (!interLoading) {
                interLoading = true;
                interstitialAd.loadAd();
            }
        } else {
            loadInterAds();
        }
    }

    @Override
    public void showNative(ViewGroup container, AdManager.AdCallback callback){
        if (debug) Log.i("AdManager", "[Facebook] showNative");
        nativeContainer = container;
        nativeCallback = callback;
        // Both the object and the flag must be set. A native ad still loading, or one that failed,
        // falls through to loadNativeAds.
        if (nativeAd != null && nativeLoaded) {
            // The same ad may already be bound to views from an earlier showNative, so it is
            // unbound before new views are built and registered.
            nativeAd.unregisterView();

            nativeContainer.removeAllViews();
            nativeContainer.setVisibility(View.VISIBLE);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER;
            MediaView mediaView = new MediaView(activity);
            nativeContainer.addView(mediaView, lp);

            FrameLayout.LayoutParams adOptionsParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            adOptionsParams.gravity = Gravity.END | Gravity.BOTTOM;
            // This layout only feeds the AdOptionsView constructor and is never added to the
            // container.
            NativeAdLayout nativeAdLayout = new NativeAdLayout(activity);
            AdOptionsView adOptionsView = new AdOptionsView(activity, nativeAd, nativeAdLayout);
            nativeContainer.addView(adOptionsView, adOptionsParams);

            List<View> clickableViews = new ArrayList<>();
            // The whole container is the one clickable view, so a tap anywhere on it counts as an
            // ad click.
            clickableViews.add(nativeContainer);

            nativeAd.registerViewForInteraction(nativeContainer, mediaView, clickableViews);

            // For native, onLoaded is reported as soon as the views are bound, not on the
            // impression event; onLoggingImpression below does not call the callback.
            if (this.nativeCallback != null)
                this.nativeCallback.onLoaded(new JSONObject());
        } else {
            // When this load finishes, onAdLoaded calls showNative only if nativeContainer is
            // still set and not visible.
            loadNativeAds();
        }
    }

    @Override
    public void showVideo(AdManager.AdCallback callback) {
        if (debug) Log.i("AdManager", "[Facebook] showVideo");
        videoCallback = callback;
        // Unlike showInterstitial, an existing ad that is not usable is not reloaded in place.
        // loadRewardAds destroys it and builds a new RewardedVideoAd.
        if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded() && !rewardedVideoAd.isAdInvalidated()) {
            rewardedVideoAd.show();
        } else {
            loadRewardAds();
        }
    }

    @Override
    public void fetchDeferredLink(final ViewUtils.Callback<JSONObject> callback) {
        // The SDK query uses UnityPlayer.currentActivity, not the activity field set in init.
        AppLinkData.fetchDeferredAppLinkData(
            UnityPlayer.currentActivity,
            new AppLinkData.CompletionHandler() {
                @Override
                public void onDeferredAppLinkDataFetched(@Nullable AppLinkData appLinkData) {
                    if (appLinkData == null) {
                        // No deferred link data arrived, so the caller gets null instead of an
                        // empty object.
                        callback.invoke(null);
                    } else {
                        JSONObject ret = new JSONObject();
                        try {
                            // Android's JSONObject.put removes the mapping when the value is null,
                            // so any getter that returns null leaves its key out of the result.
                            ret.put("Ref", appLinkData.getRef());
                            // Put before the tags are read, so tags that are not JSON cost only
                            // the st_network_dl event.
                            ret.put("PromotionCode", appLinkData.getPromotionCode());
                            ret.put("AppLinkData", appLinkData.getAppLinkData());
                            Uri uri = appLinkData.getTargetUri();
                            if (uri != null) {
                                ret.put("TargetUrl", uri.toString());
                                String tags = uri.getQueryParameter("tags");
                                if (!TextUtils.isEmpty(tags)){
                                    // The tags query parameter must hold a JSON object. For
                                    // example, ?tags={"src":"a","n":2} produces params {src=a,
                                    // n=2}. If it does not parse, a JSONException jumps to the
                                    // catch, no event is reported, and ret keeps the keys already
                                    // put.
                                    JSONObject tagsJson = new JSONObject(tags);
                                    Iterator<String> keys = tagsJson.keys();
                                    HashMap<String, Object> params = new HashMap<>();
                                    while (keys.hasNext()){
                                        String key = keys.next();
                                        params.put(key, tagsJson.get(key));
                                    }
                                    AnalyticsManager.getInstance().reportEvent("", "st_network_dl", params);
                                }
                            }else{
                                // Putting null removes the key, so TargetUrl is absent from the
                                // result, as when it was never set.
                                ret.put("TargetUrl", null);
                            }
                        } catch (JSONException ignored) {
                        }
                        // This runs after the catch, so a non-null link always yields exactly one
                        // call with whatever keys were put.
                        callback.invoke(ret);
                    }
                }
            }
        );
    }

    @Override
    public void hideBanner() {
        if (debug) Log.i("AdManager", "[Facebook] hideBanner");
        // Cleared even when nothing is on screen, so a banner load still running will not display
        // when it finishes.
        bannerShowing = false;
        // A banner that is not visible is left alone, so a second hideBanner in a row neither
        // closes the callback again nor starts another reload.
        if (bannerView != null && bannerView.getVisibility() == View.VISIBLE) {
            ViewUtils.removeFromParent(bannerView);
            bannerView.setVisibility(View.GONE);

            if (bannerCallback != null) {
                bannerCallback.onClosed(new JSONObject());
                bannerCallback = null;
            }

            // The hidden view is reloaded at once so the next showBanner can reuse it. Setting
            // bannerLoading also makes loadBannerAds return early instead of building a new view.
            bannerLoaded = false;
            bannerLoading = true;
            bannerView.loadAd();
        }
    }

    @Override
    public void hideNative() {
        if (debug) Log.i("AdManager", "[Facebook] hideNative");
        // If no native was requested, or it was already hidden, nothing happens, including no
        // reload.
        if (nativeContainer != null) {
            nativeContainer.setVisibility(View.GONE);
            nativeContainer.removeAllViews();
            // The container is detached from its parent and the field is dropped, so the next
            // showNative needs a container that is attached again.
            ViewUtils.removeFromParent(nativeContainer);

            nativeContainer = null;

            if (nativeAd != null) {
                nativeAd.destroy();
                nativeAd = null;
                // A load still in flight ends with the destroyed ad, so it no longer blocks the
                // next one.
                nativeLoading = false;
            }

            if (nativeCallback != null) {
                nativeCallback.onClosed(new JSONObject());
                nativeCallback = null;
            }

            // Preloads for the next showNative. nativeContainer is now null, so onAdLoaded only
            // sets nativeLoaded and shows nothing.
            loadNativeAds();
        }
    }

    @Override
    public void init(Activity activity) {
        super.init(activity);
        if (debug) Log.i("AdManager", "[Facebook] Init Ad - " + config.toString());

        // Starts the SDK with the activity before any ad object is created by the load methods.
        AudienceNetworkAds.initialize(activity);
    }

    @Override
    public boolean isVideoReady() {
        if (debug) Log.i("AdManager", "[Facebook] isVideoReady:" + videoLoaded);
        // For example, with no ad object the method loads. A loaded ad, or one still loading, does
        // not start a load. A failed load, with both flags false, is retried.
        if (rewardedVideoAd == null || (!videoLoaded && !videoLoading)) {
            loadRewardAds();
        }

        // The method returns the flag, so the first call while a load starts returns false. After
        // a show, the flag stays true until onRewardedVideoClosed triggers the next load.
        return videoLoaded;
    }

    @Override
    public void loadBannerAds() {
        // Only the banner and interstitial loads check paused; native and rewarded loads go ahead
        // while paused.
        if (bannerLoading || paused) return;

        if (debug) Log.i("AdManager", "[Facebook] loadBannerAds");
        // With a null or empty id, nothing is created and no flags change, so a showBanner request
        // keeps waiting.
        if (config.bannerId != null && !config.bannerId.isEmpty()) {
            // Each load builds a new AdView and replaces the field.
            bannerView = new AdView(activity, config.bannerId, AdSize.BANNER_HEIGHT_50);
            AdView.AdViewLoadConfig loadAdConfig = bannerView.buildLoadAdConfig()
                .withAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        if (debug)
                            Log.i("AdManager", "[Facebook - BannerAd] onError Code:" + adError.getErrorCode() + " Msg:" + adError.getErrorMessage());

                        // Errors only clear the flags. No retry is scheduled here; the next
                        // showBanner or loadBannerAds call starts one.
                        bannerLoaded = false;
                        bannerLoading = false;
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        if (debug)
                            Log.i("AdManager", "[Facebook - BannerAd] onAdLoaded");

                        bannerLoaded = true;
                        bannerLoading = false;

                        // A banner requested while it was still loading, and not on screen yet, is
                        // shown here. After hideBanner, bannerShowing is false, so the preloaded
                        // banner stays hidden until showBanner.
                        if (bannerShowing && bannerView.getParent() == null) {
                            showBanner(bannerCallback);
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        if (debug)
                            Log.i("AdManager", "[Facebook - BannerAd] onAdClicked");
                        if (bannerCallback != null) {
                            bannerCallback.onFailed(new JSONObject());
                        }
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        if (debug)
                            Log.i("AdManager", "[Facebook - BannerAd] onLoggingImpression");
                        if (bannerCallback != null) {
                            // onLoaded follows the SDK impression event, so it may come after
                            // showBanner returns, or once per logged impression.
                            bannerCallback.onLoaded(new JSONObject());
                        }
                    }
                }).build();

            // Flags are set just before loadAd so that the listener callbacks that follow are the
            // last to change them.
            bannerLoaded = false;
            bannerLoading = true;
            bannerView.loadAd(loadAdConfig);
        }
    }

    @Override
    public void loadInterAds() {
        // Same guard as the banner: one interstitial load at a time, and none while paused.
        if (interLoading || paused) return;

        if (debug) Log.i("AdManager", "[Facebook] loadInterAds");
        if (config.interstitialId != null && !config.interstitialId.isEmpty()) {
            // Each call replaces interstitialAd. showInterstitial only comes here when the field
            // is null; otherwise it reloads the existing object.
            interstitialAd = new InterstitialAd(activity, config.interstitialId);
            InterstitialAd.InterstitialLoadAdConfig loadAdConfig = interstitialAd.buildLoadAdConfig()
                .withAdListener(new InterstitialAdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        if (debug)
                            Log.i("AdManager", "[Facebook - InterAd] onError Code:" + adError.getErrorCode() + " Msg:" + adError.getErrorMessage());

                        interLoaded = false;
                        interLoading = false;
                        // On error, only the flags are cleared here; when to load again is left to
                        // onInterFailed.
                        onInterFailed();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        if (debug)
                            Log.i("AdManager", "[Facebook - InterAd] onAdLoaded");

                        interLoaded = true;
                        interLoading = false;

                        // Showing is handed to onInterLoaded once the load completes; this
                        // listener does not call show itself.
                        onInterLoaded();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        if (debug)
                            Log.i("AdManager", "[Facebook - InterAd] onAdClicked");

                        if (interCallback != null) {
                            interCallback.onFailed(new JSONObject());
                        }
                    }

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        if (debug)
                            Log.i("AdManager", "[Facebook - InterAd] onInterstitialDisplayed");

                        if (interCallback != null) {
                            interCallback.onLoaded(new JSONObject());
                        }
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        if (debug)
                            Log.i("AdManager", "[Facebook - InterAd] onInterstitialDismissed");

                        if (interCallback != null) {
                            interCallback.onClosed(new JSONObject());
                            interCallback = null;
                        }

                        // The same object is reloaded right after dismissal, so the next
                        // showInterstitial normally finds a loaded ad.
                        interLoaded = false;
                        interLoading = true;
                        interstitialAd.loadAd();
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        if (debug)
                            Log.i("AdManager", "[Facebook - InterAd] onLoggingImpression");
                    }
                }).build();

            interLoaded = false;
            interLoading = true;
            interstitialAd.loadAd(loadAdConfig);
        }
    }

    @Override
    public void loadNativeAds() {
        // Only the loading flag guards this load, so hideNative clears it first when it destroys
        // the ad.
        if (nativeLoading) return;

        if (debug) Log.i("AdManager", "[Facebook] loadNativeAds");
        if (config.nativeId != null && !config.nativeId.isEmpty()) {
            nativeAd = new NativeAd(activity, config.nativeId);
            NativeAd.NativeLoadAdConfig loadAdConfig = nativeAd.buildLoadAdConfig()
                .withAdListener(new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                        if (debug)
                            Log.i("AdManager", "[Facebook - NativeAd] onMediaDownloaded");
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        if (debug)
                            Log.i("AdManager", "[Facebook - NativeAd] onError Code:" + adError.getErrorCode() + " Msg:" + adError.getErrorMessage());

                        nativeLoading = false;
                        // No retry here. A later showNative or hideNative starts the next load.
                        nativeLoaded = false;
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        if (debug)
                            Log.i("AdManager", "[Facebook - NativeAd] onAdLoaded");

                        nativeLoading = false;
                        nativeLoaded = true;

                        // For example, showNative with no ad stores the container and loads. If
                        // that container is not visible when the load ends, the ad is shown into
                        // it. If it is already visible, the ad only becomes ready for the next
                        // showNative.
                        if (nativeContainer != null && nativeContainer.getVisibility() != View.VISIBLE) {
                            showNative(nativeContainer, nativeCallback);
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        if (debug)
                            Log.i("AdManager", "[Facebook - NativeAd] onAdClicked");

                        if (nativeCallback != null) {
                            nativeCallback.onFailed(new JSONObject());
                        }
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        if (debug)
                            Log.i("AdManager", "[Facebook - NativeAd] onLoggingImpression");
                    }
                }).build();

            nativeLoaded = false;
            nativeLoading = true;
            nativeAd.loadAd(loadAdConfig);
        }
    }

    @Override
    public void loadRewardAds() {
        // No paused check, unlike the banner and interstitial loads.
        if (videoLoading) return;

        if (debug) Log.i("AdManager", "[Facebook] loadRewardAds");
        if (config.rewardedId != null && !config.rewardedId.isEmpty()) {
            // A RewardedVideoAd is never reused, so the previous one is destroyed before it is
            // replaced.
            if (rewardedVideoAd != null) rewardedVideoAd.destroy();
            rewardedVideoAd = new RewardedVideoAd(activity, config.rewardedId);
            RewardedVideoAd.RewardedVideoLoadAdConfig loadAdConfig = rewardedVideoAd.buildLoadAdConfig()
                .withAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onAdClicked(Ad ad) {
                        if (debug)
                            Log.i("AdManager", "[Facebook - VideoAd] onAdClicked");

                        if (videoCallback != null) {
                            videoCallback.onFailed(new JSONObject());
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        if (debug)
                            Log.i("AdManager", "[Facebook - VideoAd] onAdLoaded");

                        videoLoaded = true;
                        videoLoading = false;
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        if (debug)
                            Log.i("AdManager", "[Facebook - VideoAd] onError Code:" + adError.getErrorCode() + " Msg:" + adError.getErrorMessage());

                        videoLoaded = false;
                        videoLoading = false;
                        // Cleared so that a failed load cannot carry a completion from an earlier
                        // video into the next close.
                        rewarded = false;
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        if (debug)
                            Log.i("AdManager", "[Facebook - VideoAd] onLoggingImpression");

                        // Reset when each showing starts, so the Status reported on close refers
                        // to this video only.
                        rewarded = false;
                        if (videoCallback != null) {
                            videoCallback.onLoaded(new JSONObject());
                        }
                    }

                    @Override
                    public void onRewardedVideoClosed() {
                        if (debug)
                            Log.i("AdManager", "[Facebook - VideoAd] onRewardedVideoClosed");

                        if (videoCallback != null) {
                            JSONObject result = new JSONObject();
                            try {
                                // whether the video was watched to the end
                                result.put("Status", rewarded);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            videoCallback.onClosed(result);
                            // Dropping the callback means an onClosed for a later video cannot
                            // reach this caller.
                            videoCallback = null;
                        }

                        // A new ad object is loaded for the next showVideo, even when no callback
                        // was waiting.
                        loadRewardAds();
                    }

                    @Override
                    public void onRewardedVideoCompleted() {
                        if (debug)
                            Log.i("AdManager", "[Facebook - VideoAd] onRewardedVideoCompleted");

                        // This is the only place rewarded becomes true; onRewardedVideoClosed
                        // reports it as "Status".
                        rewarded = true;
                    }
                }).build();

            videoLoaded = false;
            videoLoading = true;
            rewardedVideoAd.loadAd(loadAdConfig);
        }
    }

    @Override
    public void onDestroy() {
        if (debug) Log.i("AdManager", "[Facebook] onDestroy");

        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }

        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }

        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }

        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    @Override
    public String getName() {
        return NETWORK_NAME;
    }

    @Override
    public boolean isPriority() {
        return true;
    }

}
