/*
 * Wraps the IronSource SDK as one ad network that AdManager can drive for banners, interstitials
 * and rewarded videos. Loading the class registers an instance with AdManager, and init must run
 * first: it adds an impression listener, sets the interstitial and rewarded-video listeners, and
 * then starts the SDK. The show methods display an ad when one is ready and otherwise start a
 * load. The SDK listeners then update the loading and loaded flags inherited from AdNetwork and
 * pass results to the stored AdCallback, clearing it on close or failure and requesting the next
 * ad. Each ad impression is also reported to AnalyticsManager as an ad_impression event.
 */
package com.ixdaro.ad.vungle;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.ixdaro.ViewUtils;
import com.ixdaro.ads.AdManager;
import com.ixdaro.analytics.AnalyticsManager;

import java.util.HashMap;

import org.json.JSONObject;

public class IronSourceAdapter extends AdNetwork {
    private static final String NETWORK_NAME = "IronSource";
    /**
     * The single banner created by loadBannerAds; each load destroys and replaces it, and
     * showBanner attaches it only when it is non-null.
     */
    private IronSourceBannerLayout bannerLayout;
    /**
     * Set in loadBannerAds together with displayMetrics and read by showBanner to size the layout,
     * so both stay null until a banner has been created.
     */
    private AdSize adSize;
    private DisplayMetrics displayMetrics ;

    static {
        // Loading the class registers one instance with AdManager, so the adapter joins mediation
        // without being constructed anywhere else.
        AdManager.getInstance().addAdUnit(new IronSourceAdapter());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (debug) Log.i("AdManager", "[IronSource] onPause");
        // The SDK is told about lifecycle changes of the activity stored by init.
        IronSource.onPause(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (debug) Log.i("AdManager", "[IronSource] onResume");
        IronSource.onResume(activity);
    }

    @Override
    public void showBanner(AdManager.AdCallback callback) {
        if (debug) Log.i("AdManager", "[IronSource] showBanner");
        // The request is recorded even when no banner exists yet, so onBannerAdLoaded can finish
        // the show once the load completes.
        bannerShowing = true;
        bannerCallback = callback;
        if (bannerLayout != null) {
            // The layout is detached first because Android's addContentView throws if the view
            // still has a parent.
            ViewUtils.removeFromParent(bannerLayout);
            // adSize height is in dp, so it is scaled to pixels; for example, 50 dp at a
            // density of 3.0 gives 150 px.
            int heightPx = (int)(adSize.getHeight() * displayMetrics.density);
            FrameLayout.LayoutParams bannerLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx);
            bannerLayoutParams.gravity = AdManager.getInstance().bannerRefresh ? Gravity.TOP : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            activity.addContentView(bannerLayout, bannerLayoutParams);
            bannerLayout.setVisibility(View.VISIBLE);
            // The caller is notified as soon as the layout is attached, with an empty JSON object
            // as the payload.
            if (bannerCallback != null) bannerCallback.onLoaded(new JSONObject());
        } else {
            // With no banner created yet, a load starts, and because bannerShowing is now true,
            // onBannerAdLoaded calls back into this method to attach it.
            loadBannerAds();
        }
    }

    @Override
    public void showInterstitial(AdManager.AdCallback callback) {
        if (debug) Log.i("AdManager", "[IronSource] showInter");
        interCallback = callback;
        // When no interstitial is ready, the callback stays stored and a load is requested
        // instead, so results later reach it through the listener set in init.
        if (IronSource.isInterstitialReady()) {
            IronSource.showInterstitial();
        } else {
            loadInterAds();
        }
    }

    @Override
    public void showVideo(AdManager.AdCallback callback) {
        if (debug) Log.i("AdManager", "[IronSource] showVideo");
        videoCallback = callback;
        // The same pattern as interstitials: the callback is stored first, then either the video
        // shows or loadRewardAds runs.
        if (IronSource.isRewardedVideoAvailable()) {
            IronSource.showRewardedVideo();
        } else {
            loadRewardAds();
        }
    }

    @Override
    public void hideBanner() {
        if (debug) Log.i("AdManager", "[IronSource] hideBanner");
        bannerShowing = false;
        // Only a visible banner is removed, so calls after the first do nothing until the banner
        // is shown again.
        if (bannerLayout != null && bannerLayout.getVisibility() == View.VISIBLE) {
            ViewUtils.removeFromParent(bannerLayout);
            bannerLayout.setVisibility(View.GONE);
            if (bannerCallback != null) {
                bannerCallback.onClosed(new JSONObject());
                bannerCallback = null;
            }
            // A new banner is loaded in the background, replacing the one just removed, for the
            // next showBanner.
            loadBannerAds();
        }
    }

    @Override
    public void init(Activity activity) {
        super.init(activity);
        // The impression listener is added before the app key check, so it is registered even when
        // init returns early. Each non-null impression becomes an ad_impression event carrying its
        // network, unit, instance name and revenue, with the currency given as USD.
        IronSource.addImpressionDataListener(new ImpressionDataListener() {
            @Override
            public void onImpressionSuccess(ImpressionData impressionData) {
                Log.i("AdManager", "[IronSource - InterAd] onImpressionSuccess : " );
                if(impressionData != null){
                    HashMap<String,Object> map = new HashMap<>();
                    map.put("ad_platform", "ironSource");
                    map.put("ad_source",impressionData.getAdNetwork());
                    map.put("ad_format",impressionData.getAdUnit());
                    map.put("ad_unit_name",impressionData.getInstanceName());
                    map.put("currency","USD");
                    map.put("value", impressionData.getRevenue());
                    AnalyticsManager.getInstance().reportEvent("Google", "ad_impression", map);

                }
            }
        });
        if (debug) {
            Log.i("AdManager", "[IronSource] Init Ad - " + config.toString());
            IronSource.setAdaptersDebug(true);
            IntegrationHelper.validateIntegration(activity);
        }

        // Without an app key the method returns before initialized is set here, so every load
        // method stops at its first guard.
        if (config.appKey == null || config.appKey.isEmpty()) return;

        // The listeners are set before IronSource.init at the end of this method, so they are in
        // place when the SDK starts loading.
        IronSource.setInterstitialListener(new InterstitialListener() {
            public void onInterstitialAdClicked() {
                if (debug) Log.i("AdManager", "[IronSource - InterAd] onInterstitialAdClicked");
                if (interCallback != null) interCallback.onFailed(new JSONObject());
            }

            public void onInterstitialAdClosed() {
                if (debug) Log.i("AdManager", "[IronSource - InterAd] onInterstitialAdClosed");
                // The callback is cleared after onClosed so a later event cannot notify it twice,
                // and a new load follows so a later show can find an ad ready.
                if (interCallback != null) {
                    interCallback.onClosed(new JSONObject());
                    interCallback = null;
                }
                loadInterAds();
            }

            public void onInterstitialAdLoadFailed(IronSourceError error) {
                if (debug)
                    Log.i("AdManager", "[IronSource - InterAd] onInterstitialAdLoadFailed Code:" + error.getErrorCode() + " Msg:" + error.getErrorMessage());
                interLoaded = false;
                interLoading = false;
                // Both flags are cleared first because loadInterAds returns early while
                // interLoading is true.
                onInterFailed();
            }

            public void onInterstitialAdOpened() {
                if (debug) Log.i("AdManager", "[IronSource - InterAd] onInterstitialAdOpened");
            }

            public void onInterstitialAdReady() {
                if (debug) Log.i("AdManager", "[IronSource - InterAd] onInterstitialAdReady");
                // Clearing interLoading lets loadInterAds issue a new request after this ad has
                // been used.
                interLoaded = true;
                interLoading = false;
                onInterLoaded();
            }

            public void onInterstitialAdShowFailed(IronSourceError error) {
                if (debug)
                    Log.i("AdManager", "[IronSource - InterAd] onInterstitialAdShowFailed : " + error.getErrorMessage());
                // A failed show is reported once and the callback is dropped. A new load then
                // starts, because the ad that failed may not be usable again.
                if (interCallback != null) {
                    interCallback.onFailed(new JSONObject());
                    interCallback = null;
                }
                loadInterAds();
            }

            public void onInterstitialAdShowSucceeded() {
                if (debug) Log.i("AdManager", "[IronSource - InterAd] onInterstitialAdShowSucceeded");
                // A successful show reaches the caller as onLoaded, the same signal the banner
                // path sends when it attaches its layout.
                if (interCallback != null) interCallback.onLoaded(new JSONObject());
            }
        });
        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            /**
             * Marks the current video as rewarded.
             *
             * @param placement the placement of the completed view
             */
            public void onRewardedVideoAdRewarded(Placement placement) {
                if (debug)
                    Log.i("AdManager", "[IronSource - VideoAd] onRewardedVideoAdRewarded : " + placement);
                // The flag is reset in onRewardedVideoAdOpened and read in
                // onRewardedVideoAdClosed, so it reflects only the current viewing.
                rewarded = true;
            }

            /**
             * The Rewarded Video ad view is about to be closed.
             */
            public void onRewardedVideoAdClosed() {
                if (debug) Log.i("AdManager", "[IronSource - VideoAd] onRewardedVideoAdClosed");
                if (videoCallback != null) {
                    JSONObject status = new JSONObject();
                    try {
                        // For example, opened, then rewarded, then closed gives {"Status": true},
                        // while opened and then closed without a reward gives {"Status": false}.
                        status.put("Status", rewarded);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    videoCallback.onClosed(status);
                    videoCallback = null;
                }
                loadRewardAds();
            }

            /**
             * Indicates whether a Rewarded Video ad is available.
             *
             * @param available true if a video is available, false if not.
             */
            public void onRewardedVideoAvailabilityChanged(boolean available) {
                if (debug)
                    Log.i("AdManager", "[IronSource - VideoAd] onRewardedVideoAvailabilityChanged : " + available);
                // videoLoaded mirrors the SDK's availability and clears the loading flag.
                videoLoaded = available;
                videoLoading = false;
            }

            public void onRewardedVideoAdEnded() {
                if (debug) Log.i("AdManager", "[IronSource - VideoAd] onRewardedVideoAdEnded");
            }

            /**
             * The rewarded video ad was failed to show.
             */
            public void onRewardedVideoAdShowFailed(IronSourceError error) {
                if (debug)
                    Log.i("AdManager", "[IronSource - VideoAd] onRewardedVideoAdShowFailed : " + error.getErrorMessage());
                // The callback is cleared after failing so the close path cannot report this
                // viewing again.
                if (videoCallback != null) {
                    videoCallback.onFailed(new JSONObject());
                    videoCallback = null;
                }
                loadRewardAds();
            }

            /**
             * Invoked when the Rewarded Video ad view has opened.
             */
            public void onRewardedVideoAdOpened() {
                if (debug) Log.i("AdManager", "[IronSource - VideoAd] onRewardedVideoAdOpened");
                rewarded = false;
                if (videoCallback != null) videoCallback.onLoaded(new JSONObject());
            }

            /**
             * Invoked when the user clicks on the Rewarded Video ad.
             */
            public void onRewardedVideoAdClicked(Placement placement) {
                if (debug)
                    Log.i("AdManager", "[IronSource - VideoAd] onRewardedVideoAdClicked : " + placement);
                if (videoCallback != null) videoCallback.onFailed(new JSONObject());
            }

            /**
             * Invoked when a video has started
             */
            public void onRewardedVideoAdStarted() {
                if (debug) Log.i("AdManager", "[IronSource - VideoAd] onRewardedVideoAdStarted");
            }
        });
        // All three ad units are started in one call. initialized becomes true only after this
        // returns, so any load requested before it has no effect.
        IronSource.init(activity, config.appKey,
                IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO,  IronSource.AD_UNIT.BANNER
               );
        initialized = true;
    }

    @Override
    public boolean isVideoReady() {
        // Returns whether a rewarded video is available now, and starts loadRewardAds when
        // none is and none is loading.
        videoLoaded = IronSource.isRewardedVideoAvailable();
        if (debug) Log.i("AdManager", "[IronSource] isVideoReady:" + videoLoaded);
        if (!videoLoaded && !videoLoading) loadRewardAds();
        return videoLoaded;
    }

    @Override
    public void loadBannerAds() {
        // Loads are skipped before init, while another banner load is pending, and while paused.
        // paused is state inherited from AdNetwork.
        if (!initialized) return;
        if (bannerLoading|| paused) return;
        if (debug) Log.i("AdManager", "[IronSource] loadBannerAds");
        if (bannerLayout !=null){
            // The previous layout is released in the SDK before a new one takes its place, so only
            // one banner layout is held at a time.
            IronSource.destroyBanner(bannerLayout);
            bannerLayout = null;
        }
        displayMetrics=  new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The screen width is converted from pixels to dp for the adaptive size; for example, 1080
        // px at a density of 2.625 gives 411 dp after truncation.
        int adWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);
        // The Google Mobile Ads anchored adaptive size chooses a height that suits this width in
        // the current orientation. Its width and height in dp are passed unchanged to the
        // IronSource banner size.
        adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
        ISBannerSize bannerSize = new ISBannerSize(adSize.getWidth(), adSize.getHeight());
        bannerSize.setAdaptive(true);
        bannerLayout = IronSource.createBanner(activity, bannerSize);

        // The listener captures the field rather than a local copy, so onBannerAdLoaded always
        // checks whichever layout is current.
        bannerLayout.setBannerListener(new BannerListener() {
            @Override
            public void onBannerAdLoaded() {
                if (debug) Log.i("AdManager", "[IronSource - BannerAd] onBannerAdLoaded");
                bannerLoaded = true;
                bannerLoading = false;
                // A show requested while this banner was loading is completed now, unless the
                // layout is already on screen.
                if (bannerShowing && bannerLayout.getParent() == null) {
                    showBanner(bannerCallback);
                }
            }

            @Override
            public void onBannerAdLoadFailed(IronSourceError error) {
                if (debug)
                    Log.i("AdManager", "[IronSource - BannerAd] onBannerAdLoadFailed Code:" + error.getErrorCode() + " Msg:" + error.getErrorMessage());
                bannerLoaded = false;
                // Clearing bannerLoading on failure is what allows the next loadBannerAds call
                // through its guard.
                bannerLoading = false;
            }

            @Override
            public void onBannerAdClicked() {
                if (debug) Log.i("AdManager", "[IronSource - BannerAd] onAdClicked");
                if (bannerCallback != null) bannerCallback.onFailed(new JSONObject());
            }

            @Override
            public void onBannerAdScreenPresented() {
                if (debug) Log.i("AdManager", "[IronSource - BannerAd] onBannerAdScreenPresented");
            }

            @Override
            public void onBannerAdScreenDismissed() {
                if (debug) Log.i("AdManager", "[IronSource - BannerAd] onBannerAdScreenDismissed");
            }

            @Override
            public void onBannerAdLeftApplication() {
                if (debug) Log.i("AdManager", "[IronSource - BannerAd] onBannerAdLeftApplication");
            }
        });
                // The flags are set after the listener is attached and just before loadBanner.
                // While bannerLoading is true, this method blocks a second load until the loaded
                // or failed callback clears it.
                bannerLoaded = false;
                bannerLoading = true;
                IronSource.loadBanner(bannerLayout);

    }

    @Override
    public void loadInterAds() {
        if (!initialized)
            return;

        // A load already in flight is not duplicated. interLoaded is then cleared so it reads true
        // only after onInterstitialAdReady for this request.
        if (interLoading || paused) return;
        if (debug) Log.i("AdManager", "[IronSource] loadInterAds");
        interLoading = true;
        interLoaded = false;
        IronSource.loadInterstitial();
    }

    @Override
    public void loadRewardAds() {
        if (!initialized)
            return;
        if (videoLoading)
            return;
        if (debug) Log.i("AdManager", "[IronSource] loadRewardAds");
        // No request is issued here. videoLoaded is refreshed from the SDK's current availability,
        // and later changes arrive through onRewardedVideoAvailabilityChanged.
        videoLoaded = IronSource.isRewardedVideoAvailable();
        videoLoading = false;
    }

    @Override
    public void onDestroy() {
        if (debug) Log.i("AdManager", "[IronSource] onDestroy");
        // Only the banner is released in the SDK here; the interstitial and rewarded-video
        // listeners set in init are left as they are.
        if (bannerLayout != null){
            IronSource.destroyBanner(bannerLayout);
        }
    }

    @Override
    public boolean isPriority() { return true; }
    @Override
    public String getName() {
        return NETWORK_NAME;
    }
}
