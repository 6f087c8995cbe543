/*
 * Connects the AppLovin SDK to the app's AdManager for banner, interstitial and rewarded video
 * ads. A static initializer registers one instance with the AdManager singleton when the class is
 * loaded, and init starts the SDK. Every loader does nothing until the inherited initialized flag
 * is true. Each format follows a load-then-show cycle: a show method displays a cached ad if there
 * is one and otherwise starts a load. The load listeners keep the inherited loading and loaded
 * flags in step, and the caller's callback is stored per format. Hiding an interstitial or
 * rewarded ad clears its callback and starts the next load.
 */
package com.ixdaro.ad.vungle;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdService;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.ixdaro.ViewUtils;
import com.ixdaro.ads.AdManager;

import java.util.Map;

import org.json.JSONObject;

public class AppLovinAdNetwork extends AdNetwork {
    // Registers this network with the ad manager
    static {
        // A static initializer runs once per class load, so exactly one instance is registered no
        // matter how often the class is referenced.
        AdManager.getInstance().addAdUnit(new AppLovinAdNetwork());
    }

    private static final String NETWORK_NAME = "AppLovin";

    /**
     * Replaced by a fresh view on each banner load, and set to null when hideBanner tears down a
     * visible banner.
     */
    private AppLovinAdView bannerView;
    /**
     * Set by the interstitial load listener when an ad is received; showInterstitial renders
     * whatever this holds.
     */
    private AppLovinAd interstitialAd;
    /**
     * Recreated by every loadRewardAds call before its preload finishes, so a non-null value does
     * not mean an ad is ready. It is set to null after a video is hidden.
     */
    private AppLovinIncentivizedInterstitial rewardedAd;

    @Override
    public void showBanner(final AdManager.AdCallback cb) {
        if (debug) {
            Log.i("AdManager", "[AppLovin] showBanner");
        }
        // The flag is set before any load so that the banner load listener can tell a show was
        // requested and attach the view when it arrives.
        bannerShowing = true;
        bannerCallback = cb;
        if (bannerView != null) {
            // Android refuses to add a view that already has a parent, so the view is detached
            // before it is re-added as content.
            ViewUtils.removeFromParent(bannerView);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // The ternary binds looser than the bitwise OR, so the banner goes to the top when
            // bannerRefresh is true and bottom-centred otherwise.
            params.gravity = AdManager.getInstance().bannerRefresh ? Gravity.TOP : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            activity.addContentView(bannerView, params);
            bannerView.setVisibility(View.VISIBLE);
        } else {
            // With no banner view yet, a load is started; adReceived calls showBanner again if
            // bannerShowing is still true by then.
            loadBannerAds();
        }
    }

    @Override
    public void showInterstitial(AdManager.AdCallback cb) {
        if (debug) {
            Log.i("AdManager", "[AppLovin] showInter");
        }
        // The callback is stored even when no ad is cached and only a load is started here.
        interCallback = cb;
        if (interstitialAd != null) {
            // A new dialog is built for every show, so these listeners apply only to this display
            // of the ad.
            AppLovinInterstitialAdDialog adDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(activity), activity);
            adDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd appLovinAd) {
                    if (debug) {
                        Log.i("AdManager", "[AppLovin - InterAd] adDisplayed");
                    }
                    if (interCallback != null) {
                        // The caller's onLoaded is reported when the ad appears on screen, not
                        // when it finishes downloading.
                        interCallback.onLoaded(new JSONObject());
                    }
                }

                @Override
                public void adHidden(AppLovinAd appLovinAd) {
                    if (debug) {
                        Log.i("AdManager", "[AppLovin - InterAd] adHidden");
                    }
                    if (interCallback != null) {
                        interCallback.onClosed(new JSONObject());
                        // Clearing the callback keeps later events from reaching a caller whose ad
                        // is already finished.
                        interCallback = null;
                    }
                    // The next interstitial is requested right away; the interLoading guard in
                    // loadInterAds stops overlapping requests.
                    loadInterAds();
                }
            });
            adDialog.setAdClickListener(new AppLovinAdClickListener() {
                @Override
                public void adClicked(AppLovinAd appLovinAd) {
                    if (debug) {
                        Log.i("AdManager", "[AppLovin - InterAd] adClicked");
                    }
                    if (interCallback != null) {
                        // A click is passed to the caller through onFailed, the same mapping the
                        // banner click listener uses.
                        interCallback.onFailed(new JSONObject());
                    }
                }
            });
            adDialog.setAdVideoPlaybackListener(new AppLovinAdVideoPlaybackListener() {
                @Override
                public void videoPlaybackBegan(AppLovinAd appLovinAd) {
                    if (debug) {
                        Log.i("AdManager", "[AppLovin - InterAd] videoPlaybackBegan");
                    }
                }

                @Override
                public void videoPlaybackEnded(AppLovinAd appLovinAd, double v, boolean b) {
                    if (debug) {
                        Log.i("AdManager", "[AppLovin - InterAd] videoPlaybackEnded");
                    }
                }
            });
            adDialog.showAndRender(interstitialAd);
        } else {
            loadInterAds();
        }
    }

    @Override
    public void showVideo(AdManager.AdCallback cb) {
        if (debug) {
            Log.i("AdManager", "[AppLovin] showVideo");
        }
        videoCallback = cb;
        // Both checks are needed because rewardedAd exists as soon as a preload starts, well
        // before an ad is ready.
        if (rewardedAd != null && rewardedAd.isAdReadyToDisplay()) {
            AppLovinAdRewardListener adRewardListener = new AppLovinAdRewardListener() {
                @Override
                public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> map) {
                    if (debug) {
                        Log.i("AdManager", "[AppLovin - VideoAd] userRewardVerified");
                    }
                    // Marks the reward as granted; adHidden reports this flag, and adDisplayed
                    // resets it for each new video.
                    rewarded = true;
                }

                @Override
                public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> map) {
                    if (debug) {
                        Log.i("AdManager", "[AppLovin - VideoAd] userOverQuota");
                    }
                }

                @Override
                public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> map) {
                    if (debug) {
                        Log.i("AdManager", "[AppLovin - VideoAd] userRewardRejected");
                    }
                }

                @Override
                public void validationRequestFailed(AppLovinAd appLovinAd, int i) {
                    if (debug) {
                        Log.i("AdManager", "[AppLovin - VideoAd] validationRequestFailed");
                    }
                }
            };
            AppLovinAdVideoPlaybackListener videoPlaybackListener = new AppLovinAdVideoPlaybackListener() {
                @Override
                public void videoPlaybackBegan(AppLovinAd appLovinAd) {
                    if (debug) {
                        Log.i("AdManager", "[AppLovin - VideoAd] videoPlaybackBegan");
                    }
                }

                @Override
                public void videoPlaybackEnded(AppLovinAd appLovinAd, double v, boolean b) {
                    if (debug) {
                        Log.i("AdManager", "[AppLovin - VideoAd] videoPlaybackEnded");
                    }
                }
            };
            AppLovinAdDisplayListener displayListener = new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd appLovinAd) {
                    if (debug) {
                        Log.i("AdManager", "[AppLovin - VideoAd] adDisplayed");
                    }
                    // Resetting the flag on display stops a reward from an earlier video carrying
                    // over into this one.
                    rewarded = false;
                    if (videoCallback != null) {
                        videoCallback.onLoaded(new JSONObject());
                    }
                }

                @Override
                public void adHidden(AppLovinAd appLovinAd) {
                    if (debug) {
                        Log.i("AdManager", "[AppLovin - VideoAd] adHidden");
                    }
                    if (videoCallback != null) {
                        JSONObject json = new JSONObject();
                        try {
                            // Example: if userRewardVerified fires before the video closes, the
                            // caller gets {"Status": true}; if the video closes without
                            // verification, it gets {"Status": false}.
                            json.put("Status", rewarded);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        videoCallback.onClosed(json);
                        videoCallback = null;
                    }
                    // Dropping the used object means isVideoReady and showVideo see no ad until
                    // the new preload started on the next line completes.
                    rewardedAd = null;
                    loadRewardAds();
                }
            };
            AppLovinAdClickListener adClickListener = new AppLovinAdClickListener() {
                @Override
                public void adClicked(AppLovinAd appLovinAd) {
                    if (debug) {
                        Log.i("AdManager", "[AppLovin - VideoAd] adClicked");
                    }
                    if (videoCallback != null) {
                        videoCallback.onFailed(new JSONObject());
                    }
                }
            };
            rewardedAd.show(activity, adRewardListener, videoPlaybackListener, displayListener, adClickListener);
        } else {
            loadRewardAds();
        }
    }

    @Override
    public void hideBanner() {
        if (debug) {
            Log.i("AdManager", "[AppLovin] hideBanner");
        }
        // The flag is cleared first so that a banner load still in progress does not attach its
        // view afterwards.
        bannerShowing = false;
        // Only a banner that is currently visible is torn down; otherwise just bannerShowing is
        // cleared.
        if (bannerView != null && bannerView.getVisibility() == View.VISIBLE) {
            ViewUtils.removeFromParent(bannerView);
            bannerView.setVisibility(View.GONE);
            bannerView.destroy();
            bannerView = null;
            // A replacement banner is loaded at once, but because bannerShowing is now false,
            // adReceived will not attach it.
            loadBannerAds();
        }
    }

    @Override
    public void init(Activity activity) {
        super.init(activity);
        if (debug) {
            Log.i("AdManager", "[AppLovin] Init Ad - " + config.toString());
            // Verbose SDK logging is turned on only when the inherited debug flag is set.
            AppLovinSdk.getInstance(activity).getSettings().setVerboseLogging(true);
        }
        String appKey = config.appKey;
        // The SDK is initialised only with a non-empty appKey; otherwise onInitSuccess is not
        // called from this method.
        if (appKey != null && !appKey.isEmpty()) {
            AppLovinSdk.SdkInitializationListener initializationListener = new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {
                    if (debug) {
                        Log.i("AdManager", "[AppLovin - Init] onSdkInitialized : " + appLovinSdkConfiguration.getConsentDialogState());
                    }
                    // The inherited success hook runs only after the SDK reports that it has
                    // finished initialising.
                    onInitSuccess();
                }
            };
            AppLovinSdk.initializeSdk(this.activity, initializationListener);
        }
    }

    @Override
    public boolean isPriority() {
        return true;
    }

    @Override
    public String getName() {
        return NETWORK_NAME;
    }

    @Override
    public boolean isVideoReady() {
        if (debug) {
            Log.i("AdManager", "[AppLovin] isVideoReady:" + videoLoaded);
        }
        // A reload starts when there is no rewarded object, or when a load is neither finished nor
        // in progress. Example: after a failed preload both flags are false, so this call starts a
        // new load and returns false.
        if (rewardedAd == null || (!videoLoaded && !videoLoading)) {
            loadRewardAds();
        }
        // The current flag is returned without waiting, so the call that starts a load always
        // reports false.
        return videoLoaded;
    }

    @Override
    public void loadBannerAds() {
        // bannerLoading stops overlapping requests, and no banner is requested once adsRemoved is
        // set.
        if (initialized && !bannerLoading && !adsRemoved) {
            if (debug) {
                Log.i("AdManager", "[AppLovin] loadBannerAds");
            }
            // Each load builds a new view, which replaces the previous bannerView reference.
            bannerView = new AppLovinAdView(AppLovinAdSize.BANNER, "YOUR_APPLOVIN_BANNER_ZONE_ID", activity);
            AppLovinAdLoadListener adLoadListener = new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd appLovinAd) {
                    if (debug) {
                        Log.i("AdManager", "[AppLovin - BannerAd] adReceived");
                    }
                    // bannerLoaded and bannerLoading are updated before the auto-show, so a
                    // showBanner call made from here sees the finished state.
                    bannerLoaded = true;
                    bannerLoading = false;
                    // The banner is attached automatically only if a show was requested while it
                    // was loading and it is not on screen yet.
                    if (bannerShowing && bannerView.getParent() == null) {
                        showBanner(bannerCallback);
                    }
                }

                @Override
                public void failedToReceiveAd(int errorCode) {
                    if (debug) {
                        Log.i("AdManager", "[AppLovin - BannerAd] failedToReceiveAd Code:" + errorCode);
                    }
                    // A failed load leaves bannerView set but unloaded; the next showBanner
                    // attaches that existing view rather than starting a new load.
                    bannerLoaded = false;
                    bannerLoading = false;
                }
            };
            bannerView.setAdLoadListener(adLoadListener);
            AppLovinAdDisplayListener adDisplayListener = new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd appLovinAd) {
                    if (debug) {
                        Log.i("AdManager", "[AppLovin - BannerAd] adDisplayed");
                    }
                    if (bannerCallback != null) {
                        // As with interstitials, onLoaded is sent when the banner is displayed,
                        // not when it is received.
                        bannerCallback.onLoaded(new JSONObject());
                    }
                }

                @Override
                public void adHidden(AppLovinAd appLovinAd) {
                    if (debug) {
                        Log.i("AdManager", "[AppLovin - BannerAd] adHidden");
                    }
                    if (bannerCallback != null) {
                        bannerCallback.onClosed(new JSONObject());
                        bannerCallback = null;
                    }
                }
            };
            bannerView.setAdDisplayListener(adDisplayListener);
            AppLovinAdClickListener adClickListener = new AppLovinAdClickListener() {
                @Override
                public void adClicked(AppLovinAd appLovinAd) {
                    if (debug) {
                        Log.i("AdManager", "[AppLovin - BannerAd] adClicked");
                    }
                    if (bannerCallback != null) {
                        bannerCallback.onFailed(new JSONObject());
                    }
                }
            };
            bannerView.setAdClickListener(adClickListener);
            // The flags are set before the request is sent, so listener callbacks that reset them
            // always run after this point and cannot be overwritten.
            bannerLoading = true;
            bannerLoaded = false;
            bannerView.loadNextAd();
        }
    }

    @Override
    public void loadInterAds() {
        // The same guard as for banners: one request at a time, and none once adsRemoved is set.
        if (initialized && !interLoading && !adsRemoved) {
            if (debug) {
                Log.i("AdManager", "[AppLovin] loadInterAds");
            }
            // The flags are set before the request for the same reason as in loadBannerAds.
            interLoaded = false;
            interLoading = true;
            AppLovinAdService adService = AppLovinSdk.getInstance(activity).getAdService();
            AppLovinAdLoadListener adLoadListener = new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd appLovinAd) {
                    if (debug) {
                        Log.i("AdManager", "[AppLovin - InterAd] adReceived");
                    }
                    interLoaded = true;
                    interLoading = false;
                    // The received ad is kept here for the next showInterstitial call.
                    interstitialAd = appLovinAd;
                    // Inherited hook that informs the shared base class of the outcome;
                    // onInterFailed below is its failure counterpart.
                    onInterLoaded();
                }

                @Override
                public void failedToReceiveAd(int errorCode) {
                    if (debug) {
                        Log.i("AdManager", "[AppLovin - InterAd] failedToReceiveAd Code:" + errorCode);
                    }
                    interLoaded = false;
                    interLoading = false;
                    onInterFailed();
                }
            };
            adService.loadNextAd(AppLovinAdSize.INTERSTITIAL, adLoadListener);
        }
    }

    @Override
    public void loadRewardAds() {
        // Only videoLoading guards this method; unlike the other loaders, rewarded loads go ahead
        // even when adsRemoved is set.
        if (initialized && !videoLoading) {
            if (debug) {
                Log.i("AdManager", "[AppLovin] loadRewardAds");
            }
            // A new incentivized interstitial replaces any previous one, which is why showVideo
            // must also check isAdReadyToDisplay.
            rewardedAd = AppLovinIncentivizedInterstitial.create("YOUR_APPLOVIN_REWARDED_ZONE_ID", AppLovinSdk.getInstance(activity));
            videoLoading = true;
            videoLoaded = false;
            AppLovinAdLoadListener adLoadListener = new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd appLovinAd) {
                    if (debug) {
                        Log.i("AdManager", "[AppLovin - VideoAd] adReceived");
                    }
                    videoLoaded = true;
                    videoLoading = false;
                }

                @Override
                public void failedToReceiveAd(int errorCode) {
                    if (debug) {
                        Log.i("AdManager", "[AppLovin - VideoAd] failedToReceiveAd Code:" + errorCode);
                    }
                    videoLoaded = false;
                    videoLoading = false;
                    // A failed load also clears the reward flag, so a stale true value cannot
                    // reach the next adHidden report.
                    rewarded = false;
                }
            };
            // Preloading fetches the video ahead of time; showVideo only shows it once adReceived
            // has marked it loaded and the SDK reports it ready.
            rewardedAd.preload(adLoadListener);
        }
    }
}
