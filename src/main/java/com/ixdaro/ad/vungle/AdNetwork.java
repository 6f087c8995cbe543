package com.ixdaro.ad.vungle;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.ixdaro.ViewUtils;
import com.ixdaro.adconfig.NetworkConfig;
import com.ixdaro.ads.AdManager;

import org.json.JSONObject;

/**
 * Base of the network adapters, with the defaults of a network that has no format: loads do
 * nothing, shows do nothing and every format says it cannot show. Subclasses set initialized
 * themselves, directly or through onInitSuccess.
 */
public class AdNetwork {
    private static final long INTER_RETRY_DELAY_MS = 10000;

    protected Activity activity;
    public NetworkConfig config = new NetworkConfig();

    protected boolean debug = false;
    protected boolean adsRemoved = false;
    protected boolean initialized = false;
    protected boolean paused = false;

    protected boolean bannerLoaded = false;
    protected boolean bannerLoading = false;
    protected boolean bannerShowing = false;
    protected boolean interLoaded = false;
    protected boolean interLoading = false;
    protected boolean videoLoaded = false;
    protected boolean videoLoading = false;
    protected boolean nativeLoaded = false;
    protected boolean nativeLoading = false;
    protected boolean rewarded = false;

    protected AdManager.AdCallback bannerCallback;
    protected AdManager.AdCallback interCallback;
    protected AdManager.AdCallback videoCallback;
    protected AdManager.AdCallback nativeCallback;

    public void init(Activity activity) {
        this.activity = activity;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setAdsRemoved(boolean adsRemoved) {
        this.adsRemoved = adsRemoved;
    }

    public void onFirstInit() {
    }

    public void loadBannerAds() {
    }

    public void loadInterAds() {
    }

    public void loadRewardAds() {
    }

    public void loadNativeAds() {
    }

    public void loadFloatAds() {
    }

    public void loadBoxAds() {
    }

    public boolean canShowBanner() {
        return bannerLoaded;
    }

    public boolean canShowInter() {
        return interLoaded;
    }

    public boolean isVideoReady() {
        return videoLoaded;
    }

    public boolean canShowFloat() {
        return false;
    }

    public boolean canShowBox() {
        return false;
    }

    public boolean isSplashReady() {
        return false;
    }

    public void showBanner(AdManager.AdCallback callback) {
    }

    public void showInterstitial(AdManager.AdCallback callback) {
    }

    public void showVideo(AdManager.AdCallback callback) {
    }

    public void showNative(ViewGroup container, AdManager.AdCallback callback) {
    }

    public void showFloat(ViewGroup container, AdManager.AdCallback callback) {
    }

    public void showBox(ViewGroup container, AdManager.AdCallback callback) {
    }

    public void showSplash(AdManager.AdCallback callback) {
    }

    public void hideBanner() {
    }

    public void hideNative() {
    }

    public void hideFloat() {
    }

    public void hideBox() {
    }

    /**
     * Reports the network's ad info; a network without any reports null.
     */
    public void fetchDeferredLink(ViewUtils.Callback<JSONObject> callback) {
        callback.invoke(null);
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    public void onDestroy() {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public String getName() {
        return "Base";
    }

    /**
     * Under a zh_CN or Hans locale AdManager puts networks that say false here first.
     */
    public boolean isPriority() {
        return false;
    }

    /**
     * Runs the loads that AdManager asked for before the SDK was ready.
     */
    protected void onInitSuccess() {
        initialized = true;
        loadBannerAds();
        loadInterAds();
        loadRewardAds();
        loadNativeAds();
    }

    protected void onInitFailed() {
        initialized = false;
    }

    /**
     * An interstitial asked for while it loaded is shown now.
     */
    protected void onInterLoaded() {
        if (interCallback != null) {
            showInterstitial(interCallback);
        }
    }

    protected void onInterFailed() {
        new Handler(Looper.getMainLooper()).postDelayed(this::loadInterAds, INTER_RETRY_DELAY_MS);
    }
}
