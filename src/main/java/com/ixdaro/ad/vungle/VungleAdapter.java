/*
 * Connects the Vungle ad SDK to the app's AdManager for banner, interstitial and rewarded video
 * placements, and registers one instance with AdManager when the class loads. init starts the SDK
 * with config.appId and reports the outcome through onInitSuccess or onInitFailed, while the load
 * methods return early as long as the inherited initialized flag is false. Each format keeps a
 * loaded/loading flag pair that its load method sets before the async SDK call and its callbacks
 * reset, so repeated load calls during a pending request do nothing. Show methods store the
 * caller's AdManager.AdCallback and play or render an ad if one is ready, otherwise they start a
 * load. When a play ends or fails, the callback is told, cleared, and the next ad of that format
 * is loaded.
 */
package com.ixdaro.ad.vungle;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vungle.warren.AdConfig;
import com.vungle.warren.Banners;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.VungleBanner;
import com.vungle.warren.error.VungleException;
import com.ixdaro.ViewUtils;
import com.ixdaro.ads.AdManager;

import org.json.JSONObject;

/**
 * Bridges the Vungle SDK to AdManager.
 */
public class VungleAdapter extends AdNetwork {
    /**
     * Used as the prefix of every log line and returned by getName.
     */
    private static final String PLATFORM_NAME = "Vungle_Liftoff";
    /**
     * Created lazily on the first banner load that has a bannerId and reused afterwards.
     * showBanner attaches it to the activity content, and hideBanner and onAdEnd hide it.
     */
    private FrameLayout bannerContainer;
    private ViewGroup container;
    /**
     * Holds the current rendered banner from Banners.getBanner. It is null before the first
     * successful load and after hideBanner or a banner's onAdEnd destroys it, and showBanner uses
     * that null as its signal to load instead of show.
     */
    private VungleBanner banner;
    static {
        // Runs once when the class is loaded, so the adapter becomes known to AdManager without
        // any explicit construction elsewhere.
        AdManager.getInstance().addAdUnit(new VungleAdapter());
    }

    /**
     * The SDK is initialized only when appId is non-null and non-empty. With a missing appId,
     * neither onInitSuccess nor onInitFailed is called, so the adapter stays uninitialized and
     * every load method returns early.
     */
    @Override
    public void init(Activity activity) {
        super.init(activity);
        if(debug) {
            Log.i("AdManager", "[" + PLATFORM_NAME + "] Init Ad - " + config.toString());
        }
        // An empty appId is treated the same as null, so Vungle.init is never called with "".
        if(config.appId != null && !config.appId.isEmpty()) {
            Vungle.init(config.appId, activity.getApplicationContext(), new InitCallback() {
                @Override
                public void onSuccess() {
                    if(debug) {
                        Log.i("AdManager", "[" + PLATFORM_NAME + " - Init] onSuccess");
                    }
                    onInitSuccess();
                }
                @Override
                public void onError(VungleException exception) {
                    if(debug) {
                        Log.i("AdManager", "[" + PLATFORM_NAME + " - Init] onError : " + exception.getLocalizedMessage());
                    }
                    onInitFailed();
                }
                @Override
                public void onAutoCacheAdAvailable(String placementId) {
                    if(debug) {
                        Log.i("AdManager", "[" + PLATFORM_NAME + " - Init] onAutoCacheAdAvailable : " + placementId);
                    }
                }
            });
        }
    }
    /**
     * This is a query with a side effect: when no rewarded video is loaded or loading, it starts a
     * load but still returns the current false. A caller that polls this method therefore gets
     * true only on a later call, after loadRewardAds' onAdLoad has set videoLoaded.
     */
    @Override
    public boolean isVideoReady() {
        if(debug) {
            Log.i("AdManager", "[" + PLATFORM_NAME + "] isVideoReady:" + videoLoaded);
        }
        if (!this.videoLoaded && !this.videoLoading) {
            this.loadRewardAds();
        }
        return videoLoaded;
    }
    /**
     * On success, the placement is loaded through Banners and a VungleBanner view is built from
     * it. If showBanner was requested while nothing was ready, the banner is shown straight away.
     */
    @Override
    public void loadBannerAds() {
        // adsRemoved stops banner loading, so no new banner is built once ads are removed. An
        // existing banner is not touched here.
        if(!initialized || bannerLoading || adsRemoved) {
            return;
        }
        if(debug) {
            Log.i("AdManager", "[" + PLATFORM_NAME + "] loadBannerAds");
        }
        if(config.bannerId != null && !config.bannerId.isEmpty()) {
            // The container starts GONE so that it stays invisible until showBanner adds a banner
            // and makes it VISIBLE. The check in onAdLoad depends on that visibility.
            if (this.bannerContainer == null) {
                this.bannerContainer = new FrameLayout(activity);
                this.bannerContainer.setVisibility(View.GONE);
            }
            // The flags are reset before the async call. A second loadBannerAds returns early on
            // bannerLoading until a callback clears it.
            bannerLoaded = false;
            bannerLoading = true;
            AdConfig.AdSize size = AdConfig.AdSize.BANNER;
            Banners.loadBanner(config.bannerId, size, new LoadAdCallback() {
                @Override
                public void onAdLoad(String placementId) {
                    if(debug) {
                        Log.i("AdManager", "[" + PLATFORM_NAME + " - BannerAd] onAdLoad");
                    }
                    // The loaded flags are reset before the view is fetched, so a loadBannerAds
                    // call made from inside getBanner's callbacks is not blocked by bannerLoading.
                    bannerLoaded = true;
                    bannerLoading = false;
                    // getBanner uses the same bannerId and size as loadBanner. The returned view
                    // replaces the banner field, and the PlayAdCallback below handles its whole
                    // lifetime.
                    banner = Banners.getBanner(config.bannerId, size, new PlayAdCallback() {
                        @Override
                        public void creativeId(String creativeId) {
                            if(debug) {
                                Log.i("AdManager", "[" + PLATFORM_NAME + " - VideoAd] BannerAd：" +  creativeId);
                            }
                        }
                        @Override
                        public void onAdStart(String placementId) {
                            if (debug) {
                                Log.i("AdManager", "[" + PLATFORM_NAME + " - BannerAd] onAdStart");
                            }
                        }
                        @Override
                        public void onAdEnd(String placementId, boolean completed, boolean isCTAClicked) {
                            if (debug) {
                                Log.i("AdManager", "[" + PLATFORM_NAME + " - BannerAd] onAdEnd: isCTAClicked = " + isCTAClicked);
                            }
                        }
                        @Override
                        public void onAdEnd(String placementId) {
                            if(debug) {
                                Log.i("AdManager", "[" + PLATFORM_NAME + " - BannerAd] onAdEnd");
                            }
                            // When a banner ends, the container is hidden, the ended banner is
                            // released and the next banner load starts. That load is skipped if
                            // one is already in flight.
                            bannerContainer.setVisibility(View.GONE);
                            if (banner != null) {
                                bannerContainer.removeView(banner);
                                banner.destroyAd();
                                banner = null;
                            }
                            loadBannerAds();
                        }
                        @Override
                        public void onAdClick(String placementId) {
                            if(debug) {
                                Log.i("AdManager", "[" + PLATFORM_NAME + " - BannerAd] onAdClick");
                            }
                            if(bannerCallback != null) {
                                bannerCallback.onClosed(new JSONObject());
                            }
                        }
                        @Override
                        public void onAdLeftApplication(String placementId) {
                            if(debug) {
                                Log.i("AdManager", "[" + PLATFORM_NAME + " - BannerAd] onAdLeftApplication");
                            }
                        }
                        @Override
                        public void onAdRewarded(String placementId) {
                            if(debug) {
                                Log.i("AdManager", "[" + PLATFORM_NAME + " - BannerAd] onAdRewarded");
                            }
                        }
                        @Override
                        public void onAdViewed(String placementId) {
                            if(debug) {
                                Log.i("AdManager", "[" + PLATFORM_NAME + " - BannerAd] onAdViewed");
                            }
                        }
                        @Override
                        public void onError(String placementId, VungleException exception) {
                            if(debug) {
                                Log.i("AdManager", "[" + PLATFORM_NAME + " - BannerAd] onError : " + exception.getLocalizedMessage());
                            }
                        }
                    });
                    // bannerShowing records a showBanner call that arrived before any banner
                    // existed. Example: showBanner with banner null sets bannerShowing true and
                    // calls loadBannerAds, and when onAdLoad fires with the container still GONE,
                    // the banner is shown with the stored callback. A container that is already
                    // VISIBLE is left alone.
                    if(bannerShowing && bannerContainer.getVisibility() != View.VISIBLE) {
                        showBanner(bannerCallback);
                    }
                }

                @Override
                public void onError(String placementId, VungleException exception) {
                    if(debug) {
                        Log.i("AdManager", "[" + PLATFORM_NAME + " - BannerAd] onError : " + exception.getLocalizedMessage());
                    }
                    // Both flags are cleared on failure, so the next loadBannerAds call, from
                    // showBanner, hideBanner or a banner ending, can try again. Nothing is retried
                    // automatically.
                    bannerLoaded = false;
                    bannerLoading = false;
                }
            });
        }
    }

    /**
     * Loads the interstitial placement through Vungle.loadAd. Unlike rewarded loads, the result is
     * passed on through onInterLoaded or onInterFailed.
     */
    @Override
    public void loadInterAds() {
        // An interstitial request already pending or removed ads make this a no-op.
        if(!initialized || interLoading || adsRemoved) {
            return;
        }
        if(debug) {
            Log.i("AdManager", "[" + PLATFORM_NAME + "] loadInterAds");
        }
        // With no interstitialId, the flags stay unchanged and neither onInterLoaded nor
        // onInterFailed is called.
        if(config.interstitialId != null && !config.interstitialId.isEmpty()) {
            interLoaded = false;
            interLoading = true;
            Vungle.loadAd(config.interstitialId, new LoadAdCallback() {
                @Override
                public void onAdLoad(String placementId) {
                    if(debug) {
                        Log.i("AdManager", "[" + PLATFORM_NAME + " - InterAd] onAdLoad");
                    }
                    interLoaded = true;
                    interLoading = false;
                    onInterLoaded();
                }
                @Override
                public void onError(String placementId, VungleException exception) {
                    if(debug) {
                        Log.i("AdManager", "[" + PLATFORM_NAME + " - InterAd] onError :" + exception.getLocalizedMessage());
                    }
                    interLoaded = false;
                    interLoading = false;
                    onInterFailed();
                }
            });
        }
    }
    /**
     * Loads the rewarded placement. Its result is only recorded in videoLoaded and videoLoading,
     * and isVideoReady is where callers see it.
     */
    @Override
    public void loadRewardAds() {

        // Only initialized and videoLoading are checked here, so rewarded loads still run when
        // adsRemoved is set, unlike the banner and interstitial loads.
        if(!initialized || videoLoading) {
            return;
        }
        if(debug) {
            Log.i("AdManager", "[" + PLATFORM_NAME + "] loadRewardAds");
        }
        if(config.rewardedId != null && !config.rewardedId.isEmpty()) {
            videoLoaded = false;
            videoLoading = true;
            Vungle.loadAd(config.rewardedId, new LoadAdCallback() {
                @Override
                public void onAdLoad(String placementId) {
                    if(debug) {
                        Log.i("AdManager", "[" + PLATFORM_NAME + " - VideoAd] onAdLoad");
                    }
                    // No notification method is called on success. The flag alone tells
                    // isVideoReady and showVideo's caller that a video is ready.
                    videoLoaded = true;
                    videoLoading = false;
                }
                @Override
                public void onError(String placementId, VungleException exception) {
                    if(debug) {
                        Log.i("AdManager", "[" + PLATFORM_NAME + " - VideoAd] onError : " + exception.getLocalizedMessage());
                    }
                    videoLoaded = false;
                    videoLoading = false;
                }
            });
        }
    }
    /**
     * Marks the banner as wanted and stores the callback first, so a banner that finishes loading
     * later can be shown from onAdLoad with the same callback.
     */
    @Override
    public void showBanner(AdManager.AdCallback callback) {
        if(debug) {
            Log.i("AdManager", "[" + PLATFORM_NAME + "] showBanner");
        }
        bannerShowing = true;
        bannerCallback = callback;
        // With no container or no banner view, nothing can be rendered yet. A load is started and
        // the show is finished later by onAdLoad through bannerShowing.
        if(bannerContainer == null || banner == null) {
            loadBannerAds();
            return;
        }
        // The container is detached before addContentView, because adding a view that already has
        // a parent would fail on repeated shows.
        ViewUtils.removeFromParent(bannerContainer);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The ternary binds more loosely than |, so the choice is between TOP alone and
        // BOTTOM|CENTER_HORIZONTAL. With bannerRefresh true the banner sits at the top, otherwise
        // it sits centered at the bottom.
        params.gravity = AdManager.getInstance().bannerRefresh ? Gravity.TOP : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        activity.addContentView(bannerContainer,params);
        FrameLayout.LayoutParams paramsBanner = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The banner is added on every show, so one still in the container from an earlier show
        // is detached first. hideBanner removes all views and destroys the banner, so a later show
        // needs a newly loaded one.
        ViewUtils.removeFromParent(banner);
        bannerContainer.addView(banner, paramsBanner);
        // renderAd is called only after the banner is in the container, and the container is made
        // visible after that. onLoaded is sent to the caller at the end, once the banner is on
        // screen.
        banner.renderAd();
        bannerContainer.setVisibility(View.VISIBLE);
        if(bannerCallback != null) {
            bannerCallback.onLoaded(new JSONObject());
        }
    }
    /**
     * Plays the interstitial if the SDK reports it playable, otherwise starts a load and leaves
     * the stored callback waiting. When the play ends or errors, the callback is cleared and the
     * next interstitial is loaded.
     */
    @Override
    public void showInterstitial(AdManager.AdCallback callback) {
        if(debug) {
            Log.i("AdManager", "[" + PLATFORM_NAME + "] showInter");
        }
        // The callback is stored on the adapter rather than captured, so the play callbacks below
        // see null once one of them has cleared it. This prevents a second end notification.
        interCallback = callback;
        // canPlayAd is checked with the SDK directly rather than with interLoaded, so the
        // adapter's flags do not decide whether the ad plays.
        if(Vungle.canPlayAd(config.interstitialId)) {
            Vungle.playAd(config.interstitialId, new AdConfig(), new PlayAdCallback() {
                @Override
                public void creativeId(String creativeId) {
                    if(debug) {
                        Log.i("AdManager", "[" + PLATFORM_NAME + " - InterAd] creativeId：" +  creativeId);
                    }
                }

                @Override
                public void onAdStart(String placementId) {
                    if (debug) {
                        Log.i("AdManager", "[" + PLATFORM_NAME + " - InterAd] onAdStart");
                    }
                    // The start of playback is reported through onLoaded, which tells the caller
                    // the interstitial is now on screen.
                    if(interCallback != null) {
                        interCallback.onLoaded(new JSONObject());
                    }
                }
                @Override
                public void onAdEnd(String placementId, boolean completed, boolean isCTAClicked) {
                    if (debug) {
                        Log.i("AdManager", "[" + PLATFORM_NAME + " - InterAd] onAdEnd: isCTAClicked = " + isCTAClicked);
                    }
                }
                @Override
                public void onAdEnd(String placementId) {
                    if(debug) {
                        Log.i("AdManager", "[" + PLATFORM_NAME + " - InterAd] onAdEnd");
                    }
                    // A finished interstitial is reported through onFailed with an empty object,
                    // and the callback is then dropped so that onError cannot report the same play
                    // again.
                    if(interCallback != null) {
                        interCallback.onFailed(new JSONObject());
                        interCallback = null;
                    }
                    // Preloads the next interstitial right after the current one closes, so a
                    // later showInterstitial can usually play straight away.
                    loadInterAds();
                }
                @Override
                public void onAdClick(String placementId) {
                    if(debug) {
                        Log.i("AdManager", "[" + PLATFORM_NAME + " - InterAd] onAdClick");
                    }
                    if(interCallback != null) {
                        interCallback.onClosed(new JSONObject());
                    }
                }
                @Override
                public void onAdLeftApplication(String placementId) {
                    if(debug) {
                        Log.i("AdManager", "[" + PLATFORM_NAME + " - InterAd] onAdLeftApplication");
                    }
                }
                @Override
                public void onAdRewarded(String placementId) {
                    if(debug) {
                        Log.i("AdManager", "[" + PLATFORM_NAME + " - InterAd] onAdRewarded");
                    }
                }
                @Override
                public void onAdViewed(String placementId) {
                    if(debug) {
                        Log.i("AdManager", "[" + PLATFORM_NAME + " - InterAd] onAdViewed");
                    }
                }
                @Override
                public void onError(String placementId, VungleException exception) {
                    if(debug) {
                        Log.i("AdManager", "[" + PLATFORM_NAME + " - InterAd] onError :" + exception.getLocalizedMessage());
                    }
                    // A play that fails ends like one that finished: the caller is told once and
                    // the next interstitial loads.
                    if(interCallback != null) {
                        interCallback.onFailed(new JSONObject());
                        interCallback = null;
                    }
                    loadInterAds();
                }
            });
        } else {
            // Nothing is playable, so a load is requested. The caller's callback gets no answer
            // from this call.
            loadInterAds();
        }
    }
    /**
     * Plays the rewarded placement when the SDK has one ready. Whether a reward was earned is
     * tracked in the inherited rewarded flag and handed to the caller when the play ends.
     */
    @Override
    public void showVideo(AdManager.AdCallback callback) {
        if(debug) {
            Log.i("AdManager", "[" + PLATFORM_NAME + "] showVideo");
        }
        videoCallback = callback;
        if(Vungle.canPlayAd(config.rewardedId)) {
            Vungle.playAd(config.rewardedId, new AdConfig(), new PlayAdCallback() {
                @Override
                public void creativeId(String creativeId) {
                    if(debug) {
                        Log.i("AdManager", "[" + PLATFORM_NAME + " - VideoAd] creativeId：" +  creativeId);
                    }
                }
                @Override
                public void onAdStart(String placementId) {
                    if (debug) {
                        Log.i("AdManager", "[" + PLATFORM_NAME + " - VideoAd] onAdStart");
                    }
                    // rewarded is reset at the start of each play, so a reward from an earlier
                    // video cannot carry over into this one's result.
                    rewarded = false;
                    if(videoCallback != null) {
                        videoCallback.onLoaded(new JSONObject());
                    }
                }
                @Override
                public void onAdEnd(String placementId) {
                    if(debug) {
                        Log.i("AdManager", "[" + PLATFORM_NAME + " - VideoAd] onAdEnd");
                    }
                    if(videoCallback != null) {
                        // The result carries the reward outcome. Example: when onAdRewarded fired
                        // before the end, the object is {"Status":true}, and otherwise
                        // {"Status":false}.
                        JSONObject result = new JSONObject();
                        try {
                            // JSONObject.put declares a checked JSONException. With a fixed key
                            // and a boolean it is not expected to throw, and a failure would only
                            // leave the key missing.
                            result.put("Status", rewarded);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        videoCallback.onFailed(result);
                        videoCallback = null;
                    }
                    loadRewardAds();
                }
                @Override
                public void onAdEnd(String placementId, boolean completed, boolean isCTAClicked) {
                    if (debug) {
                        Log.i("AdManager", "[" + PLATFORM_NAME + " - VideoAd] onAdEnd: isCTAClicked = " + isCTAClicked);
                    }
                }
                @Override
                public void onAdClick(String placementId) {
                    if(debug) {
                        Log.i("AdManager", "[" + PLATFORM_NAME + " - VideoAd] onAdClick");
                    }
                    if(videoCallback != null) {
                        videoCallback.onClosed(new JSONObject());
                    }
                }
                @Override
                public void onAdLeftApplication(String placementId) {
                    if(debug) {
                        Log.i("AdManager", "[" + PLATFORM_NAME + " - VideoAd] onAdLeftApplication");
                    }
                }
                @Override
                public void onAdRewarded(String placementId) {
                    if(debug) {
                        Log.i("AdManager", "[" + PLATFORM_NAME + " - VideoAd] onAdRewarded");
                    }
                    // Only this callback sets the flag to true. onAdEnd then reads it when it
                    // builds the result.
                    rewarded = true;
                }
                @Override
                public void onAdViewed(String placementId) {
                    if(debug) {
                        Log.i("AdManager", "[" + PLATFORM_NAME + " - VideoAd] onAdViewed");
                    }
                }
                @Override
                public void onError(String placementId, VungleException exception) {
                    if(debug) {
                        Log.i("AdManager", "[" + PLATFORM_NAME + " - VideoAd] onError : " + exception.getLocalizedMessage());
                    }
                    // A play that fails is reported without a reward, and the next video loads.
                    if(videoCallback != null) {
                        videoCallback.onFailed(new JSONObject());
                        videoCallback = null;
                    }
                    loadRewardAds();
                }
            });
        } else {
            // With no playable video, a load is started and the stored videoCallback gets no
            // answer from this call.
            loadRewardAds();
        }
    }
    /**
     * bannerShowing is cleared even if nothing is visible, so a banner that finishes loading later
     * is not shown by onAdLoad.
     */
    @Override
    public void hideBanner() {
        if(debug) {
            Log.i("AdManager", "[" + PLATFORM_NAME + "] hideBanner");
        }
        bannerShowing = false;
        // Teardown happens only while the container is VISIBLE. In that state showBanner has added
        // a banner, so the banner view is present to destroy.
        if(bannerContainer != null && bannerContainer.getVisibility() == View.VISIBLE) {
            bannerContainer.removeAllViews();
            ViewUtils.removeFromParent(bannerContainer);
            bannerContainer.setVisibility(View.GONE);
            banner.destroyAd();
            banner = null;
            if(bannerCallback != null) {
                bannerCallback.onFailed(new JSONObject());
                bannerCallback = null;
            }
            // The destroyed banner cannot be shown again, so a fresh one is loaded at once.
            // Because bannerShowing is now false, that load does not show itself.
            loadBannerAds();
        }
    }
    /**
     * Releases the SDK resources of the current banner if there is one. The container and the
     * flags are left as they are.
     */
    @Override
    public void onDestroy() {
        if(banner != null) {
            banner.destroyAd();
        }
    }
    @Override
    public String getName() {
        return PLATFORM_NAME;
    }
    /**
     * Always returns true, so AdManager sees this network as a priority network in every case.
     */
    @Override
    public boolean isPriority() {
        return true;
    }

}
