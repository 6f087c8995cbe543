/*
 * Coordinates a list of ad networks behind one lazily created instance. init reads stored flags
 * and the locale, sets up every network and starts their loads; show calls then pick a network by
 * sorting the list on a per-format order. Banner, native, float and box requests start a
 * one-second timer whose ticks post messages to a handler, so each tryShow attempt runs on the
 * handler's thread until a network takes the ad or the request is hidden. Interstitials and videos
 * are shown at once if a network is ready, with interstitials first filtered by a per-placement
 * count or random-rate rule. Lifecycle calls are forwarded to every network.
 */
package com.ixdaro.ads;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixdaro.ViewUtils;
import com.ixdaro.ad.vungle.AdNetwork;
import com.ixdaro.adconfig.AdSdkConfig;

public class AdManager {
    private static final String TAG = "AdManager";
    private static final String DEFAULT_PLACEMENT = "default";

    /**
     * Settings keys read in init; the stored text is turned into flags with Boolean.parseBoolean.
     */
    private static final String FIRST_INIT_KEY = "AD_FIRST_INIT";
    private static final String REMOVE_KEY = "AD_REMOVE";

    /**
     * Codes posted by the show timers and dispatched by AdHandler to the matching tryShow method.
     */
    private static final int BANNER_MSG = 112;
    private static final int NATIVE_MSG = 113;
    private static final int FLOAT_MSG = 114;
    private static final int BOX_MSG = 115;

    public interface AdCallback {
        void onLoaded(JSONObject data);

        void onClosed(JSONObject data);

        void onFailed(JSONObject data);
    }

    /**
     * The config's Type field picks a value by 1-based index, so Type 1 selects the count rule and
     * Type 2 the rate rule.
     */
    public enum ShowCondition {
        AWInterShowConditionTypeCount, // 展示次数
        AWInterShowConditionTypeRate // 展示频率
    }

    private static AdManager instance;

    /**
     * Holds the manager through a weak reference so queued timer messages do not keep it
     * reachable; a message that arrives after the manager is collected is dropped.
     */
    private static class AdHandler extends Handler {
        private final WeakReference<AdManager> adRef;

        public AdHandler(AdManager adm)
        {
            this.adRef = new WeakReference<>(adm);
        }

        public void handleMessage(Message msg)
        {
            AdManager adm = this.adRef.get();
            super.handleMessage(msg);
            if (adm != null) {
                switch (msg.what) {
                    case AdManager.BANNER_MSG:
                        adm.tryShowBanner();
                        break;
                    case AdManager.NATIVE_MSG:
                        adm.tryShowNative();
                        break;
                    case AdManager.FLOAT_MSG:
                        adm.tryShowFloat();
                        break;
                    case AdManager.BOX_MSG:
                        adm.tryShowBox();
                        break;
                }
            }
        }
    }

    /**
     * Created in init with the no-argument Handler constructor, so it is bound to the looper of
     * the thread that calls init.
     */
    private AdHandler handler;
    private Activity activity;

    /**
     * Sorted in place by every show call, so its order reflects whichever format was shown last.
     */
    private List<AdNetwork> adUnits;

    private AdCallback bannerListener;
    private Timer bannerTimer;
    public boolean bannerRefresh;
    /**
     * For each format, the Showing flag marks a request whose timer is still retrying, and the
     * Loaded flag marks that a network has been handed the ad; hide clears Loaded so a new request
     * can start.
     */
    private boolean bannerShowing = false;
    private boolean bannerLoaded = false;

    private AdCallback nativeListener;
    private Timer nativeTimer;
    private ViewGroup nativeContainer;
    private boolean nativeShowing = false;
    private boolean nativeLoaded = false;

    private AdCallback floatListener;
    private Timer floatTimer;
    private ViewGroup floatContainer;
    private boolean floatShowing = false;
    private boolean floatLoaded = false;

    private AdCallback boxListener;
    private Timer boxTimer;
    private ViewGroup boxContainer;
    private boolean boxShowing = false;
    private boolean boxLoaded = false;


    /**
     * When true, networks flagged as priority are sorted after the others for every format.
     */
    private boolean chineseLocale;

    /**
     * Per placement type, how many showInter calls have gone by since the last allowed show under
     * the count rule.
     */
    private Map<String, Integer> interCounts = new HashMap<>();
    public boolean debugLogs = false;

    private boolean removeAds = false;
    private boolean hasFirstInit = false;

    /**
     * Set by onPause; while true each tryShow returns at once, but the timers keep firing, so
     * attempts resume after onResume.
     */
    private boolean isPause = false;
    private boolean initAd = false;
    private boolean debugAd = false;

    /**
     * Clears the pending-request flag and cancels the retry timer; the Loaded flag is left as it
     * is.
     */
    private void stopTryShowBanner()
    {
        if (debugAd) {
            Log.i(TAG, "stopTryShowBanner");
        }

        this.bannerShowing = false;
        if (bannerTimer != null) {
            bannerTimer.cancel();
            bannerTimer = null;
        }
    }

    private void stopTryShowBox()
    {
        if (debugAd) {
            Log.i(TAG, "stopTryShowBox");
        }

        this.boxShowing = false;
        if (boxTimer != null) {
            boxTimer.cancel();
            boxTimer = null;
        }
    }

    private void stopTryShowFloat()
    {
        if (debugAd) {
            Log.i(TAG, "stopTryShowFloat");
        }

        this.floatShowing = false;
        if (floatTimer != null) {
            floatTimer.cancel();
            floatTimer = null;
        }
    }

    private void stopTryShowNative()
    {
        if (debugAd) {
            Log.i(TAG, "stopTryShowNative");
        }

        this.nativeShowing = false;
        if (nativeTimer != null) {
            nativeTimer.cancel();
            nativeTimer = null;
        }
    }

    /**
     * Runs on the handler's thread for each timer tick. It stops the timer when the request was
     * withdrawn or a network already took it. Otherwise it shows through the first network, in
     * banner order, whose canShowBanner is true, and leaves the timer running when none is ready.
     */
    private void tryShowBanner()
    {
        if (isPause) return;

        if (debugAd) {
            Log.i(TAG, "tryShowBanner");
        }

        if (!this.bannerShowing || this.bannerLoaded) {
            stopTryShowBanner();
            return;
        }

        // Ascending bannerOrder; in a Chinese locale priority networks count as 1 and others as 0
        // first, so priority networks move to the end.
        Collections.sort(adUnits, new Comparator<AdNetwork>() {
            public int compare(AdNetwork o1, AdNetwork o2) {
                if (chineseLocale) {
                    int o1k = o1.isPriority() ? 1 : 0;
                    int o2k = o2.isPriority() ? 1 : 0;
                    if (o1k != o2k) {
                        return o1k - o2k;
                    }
                }

                return o1.config.bannerOrder - o2.config.bannerOrder;
            }
        });

        for (AdNetwork adNetwork : adUnits) {
            if (adNetwork.canShowBanner()) {
                // Marks the banner taken and stops retries before handing it over, so any tick
                // already queued returns early.
                bannerLoaded = true;
                stopTryShowBanner();
                adNetwork.showBanner(bannerListener);
                return;
            }
        }
    }

    /**
     * Follows tryShowBanner with boxOrder and canShowBox, but also needs a container, which
     * hideBox clears; the ad goes into boxContainer.
     */
    private void tryShowBox()
    {
        if (isPause) return;

        if (debugAd) {
            Log.i(TAG, "tryShowBox");
        }

        if (!this.boxShowing || this.boxContainer == null || this.boxLoaded) {
            stopTryShowBox();
            return;
        }

        Collections.sort(adUnits, new Comparator<AdNetwork>() {
            public int compare(AdNetwork o1, AdNetwork o2) {
                if (chineseLocale) {
                    int o1k = o1.isPriority() ? 1 : 0;
                    int o2k = o2.isPriority() ? 1 : 0;
                    if (o1k != o2k) {
                        return o1k - o2k;
                    }
                }

                return o1.config.boxOrder - o2.config.boxOrder;
            }
        });

        for (AdNetwork adNetwork : adUnits) {
            if (adNetwork.canShowBox()) {
                boxLoaded = true;
                stopTryShowBox();
                adNetwork.showBox(boxContainer, boxListener);
                return;
            }
        }
    }

    private void tryShowFloat()
    {
        if (isPause) return;

        if (debugAd) {
            Log.i(TAG, "tryShowFloat");
        }

        if (!this.floatShowing || this.floatContainer == null || this.floatLoaded) {
            stopTryShowFloat();
            return;
        }

        Collections.sort(adUnits, new Comparator<AdNetwork>() {
            public int compare(AdNetwork o1, AdNetwork o2) {
                if (chineseLocale) {
                    int o1k = o1.isPriority() ? 1 : 0;
                    int o2k = o2.isPriority() ? 1 : 0;
                    if (o1k != o2k) {
                        return o1k - o2k;
                    }
                }

                return o1.config.floatOrder - o2.config.floatOrder;
            }
        });

        for (AdNetwork adNetwork : adUnits) {
            if (adNetwork.canShowFloat()) {
                floatLoaded = true;
                stopTryShowFloat();
                adNetwork.showFloat(floatContainer, floatListener);
                return;
            }
        }
    }

    private void tryShowNative()
    {
        if (isPause) return;

        if (debugAd) {
            Log.i(TAG, "tryShowNative");
        }

        if (!this.nativeShowing || this.nativeContainer == null || this.nativeLoaded) {
            stopTryShowNative();
            return;
        }

        Collections.sort(adUnits, new Comparator<AdNetwork>() {
            public int compare(AdNetwork o1, AdNetwork o2) {
                if (chineseLocale) {
                    int o1k = o1.isPriority() ? 1 : 0;
                    int o2k = o2.isPriority() ? 1 : 0;
                    if (o1k != o2k) {
                        return o1k - o2k;
                    }
                }

                return o1.config.nativeOrder - o2.config.nativeOrder;
            }
        });

        // The first network in order is used without a readiness check
        for (AdNetwork adNetwork : adUnits) {
            nativeLoaded = true;
            stopTryShowNative();
            adNetwork.showNative(nativeContainer, nativeListener);
            return;
        }
    }

    /**
     * Called from init after the config is set up; an empty list skips straight to the loads.
     */
    private void prepareAdUnits()
    {
        if (adUnits == null) {
            return;
        }

        for (AdNetwork adNetwork : adUnits) {

            // Each network gets the debug and removed-ads flags before its own init.
            adNetwork.setDebug(debugAd);
            adNetwork.setAdsRemoved(removeAds);
            adNetwork.init(activity);

            // Here hasFirstInit is still the stored value, so onFirstInit runs only on the first
            // init, before the flag is saved.
            if (!hasFirstInit) {
                adNetwork.onFirstInit();
            }
        }

        initAd = true;

        // Starts loading every format on every network, in this order.
        loadBannerAds();
        loadInterAds();
        loadRewardAds();
        loadNativeAds();
        loadFloatAds();
        loadBoxAds();
    }

    private void loadBannerAds()
    {
        if (debugAd) {
            Log.i(TAG, "loadBannerAds");
        }

        // Before init the networks have not been set up, so loading is skipped.
        if (!initAd) return;

        for (AdNetwork adNetwork : adUnits) {
            adNetwork.loadBannerAds();
        }

        if (this.bannerShowing) {
            this.showBanner(this.bannerListener, this.bannerRefresh);
        }
    }

    private void loadBoxAds()
    {
        if (debugAd) {
            Log.i(TAG, "loadBoxAds");
        }

        if (!initAd) return;

        for (AdNetwork adNetwork : adUnits) {
            adNetwork.loadBoxAds();
        }

        if (this.boxShowing && this.boxContainer != null) {
            this.showBox(this.boxContainer, this.boxListener);
        }
    }

    private void loadFloatAds()
    {
        if (debugAd) {
            Log.i(TAG, "loadFloatAds");
        }

        if (!initAd) return;

        for (AdNetwork adNetwork : adUnits) {
            adNetwork.loadFloatAds();
        }

        if (this.floatShowing && this.floatContainer != null) {
            this.showFloat(this.floatContainer, this.floatListener);
        }
    }

    private void loadInterAds()
    {
        if (debugAd) {
            Log.i(TAG, "loadInterAds");
        }

        if (!initAd) return;

        for (AdNetwork adNetwork : adUnits) {
            adNetwork.loadInterAds();
        }
    }

    private void loadNativeAds()
    {
        if (debugAd) {
            Log.i(TAG, "loadNativeAds");
        }

        if (!initAd) return;

        for (AdNetwork adNetwork : adUnits) {
            adNetwork.loadNativeAds();
        }

        if (this.nativeShowing && this.nativeContainer != null) {
            this.showNative(this.nativeContainer, this.nativeListener);
        }
    }

    private void loadRewardAds()
    {
        if (debugAd) {
            Log.i(TAG, "loadRewardAds");
        }

        if (!initAd) return;

        for (AdNetwork adNetwork : adUnits) {
            adNetwork.loadRewardAds();
        }
    }


    public void setDebug(boolean d)
    {
        this.debugAd = d;
    }

    /**
     * Ignored before init and while a banner request is pending or shown. Otherwise it starts a
     * timer that ticks at once and then every 1000 ms, and each tick posts BANNER_MSG so
     * tryShowBanner runs on the handler's thread.
     */
    public void showBanner(AdCallback callback, boolean refresh)
    {
        if (debugAd) {
            Log.i(TAG, "showBanner");
        }

        if (!this.initAd) return;

        if (this.bannerShowing || this.bannerLoaded) {
            return;
        }

        this.bannerRefresh = refresh;

        // Cancels any leftover timer before a new one is created.
        this.stopTryShowBanner();

        this.bannerShowing = true;
        this.bannerListener = callback;

        this.bannerTimer = new Timer();
        this.bannerTimer.schedule(new TimerTask() {
            public void run() {
                Message msg = Message.obtain();
                msg.what = AdManager.BANNER_MSG;
                // The timer thread only posts; the ad work runs where the handler's looper runs.
                handler.sendMessage(msg);
            }
        }, 0L, 1000);
    }

    /**
     * Ignored before init, while a box container is held, or once a box is shown. Otherwise it
     * stores the container and listener that each tick uses.
     */
    public void showBox(ViewGroup container, AdCallback callback)
    {
        if (debugAd) {
            Log.i(TAG, "showBox");
        }

        if (!this.initAd) return;

        if (this.boxContainer != null || this.boxLoaded) {
            return;
        }

        this.stopTryShowBox();

        this.boxShowing = true;
        this.boxContainer = container;
        this.boxListener = callback;

        this.boxTimer = new Timer();
        this.boxTimer.schedule(new TimerTask() {
            public void run() {
                Message msg = Message.obtain();
                msg.what = AdManager.BOX_MSG;
                handler.sendMessage(msg);
            }
        }, 0L, 1000);
    }

    public void showFloat(ViewGroup container, AdCallback callback)
    {
        if (debugAd) {
            Log.i(TAG, "showFloat");
        }

        if (!this.initAd) return;

        if (this.floatContainer != null || this.floatLoaded) {
            return;
        }

        this.stopTryShowFloat();

        this.floatShowing = true;
        this.floatContainer = container;
        this.floatListener = callback;

        this.floatTimer = new Timer();
        this.floatTimer.schedule(new TimerTask() {
            public void run() {
                Message msg = Message.obtain();
                msg.what = AdManager.FLOAT_MSG;
                handler.sendMessage(msg);
            }
        }, 0L, 1000);
    }

    /**
     * First decides whether this call may show, using the placement's rule from the type config,
     * then sorts by interOrder. A splash placement (any case) first tries the networks with a
     * splash ready, then falls back to the first network that can show an interstitial; if none
     * can, nothing is shown.
     */
    public void showInter(String placement, AdCallback callback)
    {
        if (placement == null || placement.isEmpty()) {
            placement = DEFAULT_PLACEMENT;
        }

        boolean isSplash = placement.equalsIgnoreCase("splash");

        if (debugAd) {
            Log.i(TAG, "showInter:" + placement);
        }

        if (!this.initAd) return;

        // A placement missing from the config is counted under the default type, so it shares a
        // counter with other unlisted placements.
        String typeKey = placement;
        boolean canShow = true;

        try {
            JSONObject placementConfig = AdSdkConfig.getInstance().typeConfig.optJSONObject(placement);
            if (placementConfig == null) {
                typeKey = DEFAULT_PLACEMENT;
            }

            ShowCondition condition = ShowCondition.AWInterShowConditionTypeCount;
            // With no config for either key the rule is a count of 1, so every call may show; with
            // a config but no Param, Param is 2.
            int param = 1;

            if (placementConfig == null) {
                placementConfig = AdSdkConfig.getInstance().typeConfig.optJSONObject(typeKey);
            }

            if (placementConfig != null) {
                int idx = placementConfig.optInt("Type");
                // A Type outside 1 to 2 makes this index throw, and the catch below then leaves
                // canShow at true.
                condition = ShowCondition.values()[idx - 1];
                param = placementConfig.optInt("Param", 2);
            }

            int rate = 0;

            if (condition == ShowCondition.AWInterShowConditionTypeCount) {
                if (interCounts.containsKey(typeKey)) {
                    rate = interCounts.get(typeKey);
                }
                // Example with Param 3: stored 0 becomes 1, no show; 1 becomes 2, no show; 2
                // becomes 3, show, and 0 is stored.
                ++rate;

                // Shows on every Param-th call; the counter restarts after a show
                if (rate >= param) {
                    canShow = true;
                    rate = 0;
                } else {
                    canShow = false;
                }

                interCounts.put(typeKey, rate);
            } else if (condition == ShowCondition.AWInterShowConditionTypeRate) {

                rate = new Random().nextInt(100);

                // The draw is 0 to 99, so Param 30 passes on 30 of the 100 values.
                if (rate < param) {
                    canShow = true;
                } else {
                    canShow = false;
                }
            }

            if (debugAd) {
                Log.i(TAG, "showInter:" + typeKey + " Type:" + condition
                        + " Param:" + param
                        + " Count:" + rate
                        + " CanShow:" + canShow);
            }
        } catch (Exception e) {
            e.printStackTrace();

            if (debugAd) {
                Log.i(TAG, "showInter exception error:" + typeKey +
                        " CanShow: true");
            }
        }

        if (!canShow) return;

        Collections.sort(adUnits, new Comparator<AdNetwork>() {
            public int compare(AdNetwork o1, AdNetwork o2) {
                if (chineseLocale) {
                    int o1k = o1.isPriority() ? 1 : 0;
                    int o2k = o2.isPriority() ? 1 : 0;
                    if (o1k != o2k) {
                        return o1k - o2k;
                    }
                }

                return o1.config.interOrder - o2.config.interOrder;
            }
        });

        if (isSplash) {
            for (AdNetwork adNetwork : adUnits) {
                if (adNetwork.isSplashReady()) {
                    adNetwork.showSplash(callback);
                    return;
                }
            }
        }

        for (AdNetwork adNetwork : adUnits) {
            if (adNetwork.canShowInter()) {
                adNetwork.showInterstitial(callback);
                return;
            }
        }
    }

    /**
     * Same request flow as showBox, using the native container and NATIVE_MSG.
     */
    public void showNative(ViewGroup container, AdCallback callback)
    {
        if (debugAd) {
            Log.i(TAG, "showNative");
        }

        if (!this.initAd) return;

        if (this.nativeContainer != null || this.nativeLoaded) {
            return;
        }

        this.stopTryShowNative();

        this.nativeShowing = true;
        this.nativeContainer = container;
        this.nativeListener = callback;

        this.nativeTimer = new Timer();
        this.nativeTimer.schedule(new TimerTask() {
            public void run() {
                Message msg = Message.obtain();
                msg.what = AdManager.NATIVE_MSG;
                handler.sendMessage(msg);
            }
        }, 0L, 1000);
    }


    /**
     * No rule filtering here: sorts by videoOrder and shows through the first network with a video
     * ready; the placement is only logged.
     */
    public void showVideo(String placement, AdCallback callback)
    {
        if (placement == null || placement.isEmpty()) {
            placement = DEFAULT_PLACEMENT;
        }

        if (debugAd) {
            Log.i(TAG, "showVideo:" + placement);
        }

        if (!this.initAd) return;

        Collections.sort(adUnits, new Comparator<AdNetwork>() {
            public int compare(AdNetwork o1, AdNetwork o2) {
                if (chineseLocale) {
                    int o1k = o1.isPriority() ? 1 : 0;
                    int o2k = o2.isPriority() ? 1 : 0;
                    if (o1k != o2k) {
                        return o1k - o2k;
                    }
                }

                return o1.config.videoOrder - o2.config.videoOrder;
            }
        });

        for (AdNetwork adNetwork : adUnits) {
            if (adNetwork.isVideoReady()) {
                adNetwork.showVideo(callback);
                return;
            }
        }
    }



    /**
     * Only networks added before init are set up by prepareAdUnits.
     */
    public void addAdUnit(AdNetwork adunit)
    {
        this.adUnits.add(adunit);
    }

    /**
     * Asks every network for its deferred link data and merges the key-value pairs into one
     * object, where a later answer replaces an earlier value with the same key. The callback fires
     * once, after the last network answers, even if some answered null. With no networks the
     * counter starts at 0 and the callback is never invoked.
     */
    public void getAdInfo(ViewUtils.Callback<JSONObject> callback) {
        final JSONObject info = new JSONObject();

        final AtomicInteger counter = new AtomicInteger(adUnits.size());

        for (AdNetwork adNetwork : adUnits) {

            adNetwork.fetchDeferredLink(new ViewUtils.Callback<JSONObject>() {
                public void invoke(JSONObject param) {
                    if (param != null) {
                        try {
                            Iterator<String> keys = param.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                Object value = param.get(key);
                                info.put(key, value);
                            }
                        } catch (JSONException e) {

                        }
                    }

                    // decrementAndGet detects the last answer even when networks reply on
                    // different threads.
                    if (counter.decrementAndGet() == 0) {
                        callback.invoke(info);
                    }
                }
            });
        }
    }

    /**
     * Stops retries even before init. After init it clears Loaded so showBanner can start again,
     * and tells every network to hide.
     */
    public void hideBanner()
    {
        if (debugAd) {
            Log.i(TAG, "hideBanner");
        }

        this.stopTryShowBanner();
        if (!this.initAd) {
            return;
        }

        this.bannerLoaded = false;

        for (AdNetwork adNetwork : adUnits) {
            adNetwork.hideBanner();
        }
    }

    public void hideBox()
    {
        if (debugAd) {
            Log.i(TAG, "hideBox");
        }

        // Nulling the container first lets a later showBox pass its guard.
        this.boxContainer = null;

        this.stopTryShowBox();

        if (!this.initAd) {
            return;
        }

        this.boxLoaded = false;

        for (AdNetwork adNetwork : adUnits) {
            adNetwork.hideBox();
        }
    }

    public void hideFloat()
    {
        if (debugAd) {
            Log.i(TAG, "hideFloat");
        }

        this.floatContainer = null;

        this.stopTryShowFloat();

        if (!this.initAd) {
            return;
        }

        this.floatLoaded = false;

        for (AdNetwork adNetwork : adUnits) {
            adNetwork.hideFloat();
        }
    }

    public void hideNative()
    {
        if (debugAd) {
            Log.i(TAG, "hideNative");
        }

        this.nativeContainer = null;

        this.stopTryShowNative();

        if (!this.initAd) {
            return;
        }

        this.nativeLoaded = false;
        for (AdNetwork adNetwork : adUnits) {
            adNetwork.hideNative();
        }
    }


    /**
     * Runs once: initAd is set before any other work, so later calls return at once, as do calls
     * with a null or empty key.
     */
    public void init(Activity act, String key)
    {
        if (debugAd) {
            Log.i(TAG, "initAd : " + key);
        }

        if (initAd || key == null || key.isEmpty()) {
            return;
        }

        this.initAd = true;

        this.activity = act;

        // Replaces any value given to setDebug with the app's debuggable flag.
        this.debugAd = (act.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        // parseBoolean gives true only for the text true, ignoring case, and false for null or
        // anything else.
        this.removeAds = Boolean.parseBoolean(
                ViewUtils.getSetting(activity, REMOVE_KEY));

        this.hasFirstInit = Boolean.parseBoolean(
                ViewUtils.getSetting(activity, FIRST_INIT_KEY));

        String language = Locale.getDefault().toString();
        // Default locale strings such as zh_CN, or ones carrying a Hans script tag, count as
        // Chinese.
        this.chineseLocale = language.contains("zh_CN") || language.contains("Hans");

        handler = new AdHandler(this);

        // The config is given the network list before prepareAdUnits sets the networks up.
        AdSdkConfig.getInstance().init(activity, key, adUnits);
        prepareAdUnits();

        if (debugAd) {
            Log.i(TAG, "initAd Finish - HasFirstInit:" + hasFirstInit
                    + " RemoveAds:" + removeAds);
        }

        // Saved only after prepareAdUnits, so onFirstInit has already run on the first launch;
        // later launches read true and skip it.
        if (!this.hasFirstInit) {
            this.hasFirstInit = true;
            ViewUtils.putSetting(activity, FIRST_INIT_KEY, "" + hasFirstInit);
        }
    }

    /**
     * True if any network has a video ready; false before init.
     */
    public boolean isVideoReady()
    {
        if (debugAd) {
            Log.i(TAG, "isVideoReady");
        }

        if (!this.initAd) {
            return false;
        }

        for (AdNetwork adNetwork : adUnits) {
            if (adNetwork.isVideoReady()) {
                return true;
            }
        }
        return false;
    }

    public void onDestroy()
    {
        if (debugAd) {
            Log.i(TAG, "onDestroy");
        }

        // The show retries end with the activity they post to.
        stopTryShowBanner();
        stopTryShowNative();
        stopTryShowFloat();
        stopTryShowBox();

        for (AdNetwork adunit : adUnits) {
            adunit.onDestroy();
        }
    }

    /**
     * The non-short-circuit |= lets every network see the key even after one handles it; returns
     * true if any did.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (debugAd) {
            Log.i(TAG, "onKeyDown : " + keyCode);
        }

        boolean handled = false;
        for (AdNetwork adunit : adUnits) {
            handled |= adunit.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Networks are paused before the flag is set; the flag only stops tryShow attempts.
     */
    public void onPause()
    {
        if (debugAd) {
            Log.i(TAG, "onPause");
        }

        for (AdNetwork adunit : adUnits) {
            adunit.onPause();
        }

        isPause = true;
    }

    public void onResume()
    {
        if (debugAd) {
            Log.i(TAG, "onResume");
        }

        for (AdNetwork adunit : adUnits) {
            adunit.onResume();
        }

        isPause = false;
    }


    /**
     * Created lazily on the first call, together with an empty network list, so addAdUnit can run
     * before init.
     */
    public static AdManager getInstance()
    {
        if (instance == null) {
            instance = new AdManager();
            instance.adUnits = new ArrayList<>();
        }
        return instance;
    }

}
