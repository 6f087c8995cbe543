/*
 * Gives AdManager tests a network whose state they set directly: priority and splash readiness are
 * plain fields, the constructor's order ranks it the same for banners and interstitials, and a
 * deferred-link request is parked in pendingInfo until the test answers it.
 */
package com.ixdaro.ads;

import com.ixdaro.ViewUtils;
import com.ixdaro.ad.vungle.AdNetwork;

import org.json.JSONObject;

/**
 * A network the test controls: its banner and interstitial are loaded, and it counts what
 * AdManager asks of it.
 */
class FakeNetwork extends AdNetwork {
    boolean priority;
    boolean splashReady;
    int banners;
    int inters;
    int splashes;
    int firstInits;
    /**
     * Holds the deferred-link callback without calling it, so a test can invoke it later with
     * whatever JSON it chooses.
     */
    ViewUtils.Callback<JSONObject> pendingInfo;

    FakeNetwork(int order) {
        bannerLoaded = true;
        interLoaded = true;
        config.bannerOrder = order;
        config.interOrder = order;
    }

    @Override
    public boolean isPriority() {
        return priority;
    }

    @Override
    public void onFirstInit() {
        firstInits++;
    }

    @Override
    public boolean isSplashReady() {
        return splashReady;
    }

    @Override
    public void showBanner(AdManager.AdCallback callback) {
        // The callback is dropped without being called, so from the caller's side this show never
        // completes or fails.
        banners++;
    }

    @Override
    public void showInterstitial(AdManager.AdCallback callback) {
        inters++;
    }

    @Override
    public void showSplash(AdManager.AdCallback callback) {
        splashes++;
    }

    @Override
    public void fetchDeferredLink(ViewUtils.Callback<JSONObject> callback) {
        pendingInfo = callback;
    }
}
