package com.ixdaro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ixdaro.ad.vungle.AdNetwork;
import com.ixdaro.ad.vungle.AppLovinAdNetwork;
import com.ixdaro.ad.vungle.FacebookAdNetwork;
import com.ixdaro.ad.vungle.IronSourceAdapter;
import com.ixdaro.ad.vungle.VungleAdapter;
import com.ixdaro.adconfig.AdSdkConfig;
import com.ixdaro.ads.AdManager;
import com.ixdaro.analytics.AnalyticsManager;
import com.ixdaro.analytics.providers.AdjustAnalytics;
import com.ixdaro.analytics.providers.FacebookAnalytics;
import com.ixdaro.analytics.providers.GoogleAnalytics;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Does the host's part for the tests, as the example activity does in a game: the adapter and
 * provider classes registered, an activity created and resumed, the managers started on the
 * example's manifest and ads config. A class's static block registers it only the first time it
 * loads in Robolectric's sandbox, so each test starts fresh managers and registers new instances.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTest {
    protected static final String ADS_CONFIG = "ads_config.json";

    protected ActivityController<Activity> controller;
    protected Activity activity;

    protected VungleAdapter vungle;
    protected IronSourceAdapter ironSource;
    protected FacebookAdNetwork facebook;
    protected AppLovinAdNetwork appLovin;
    protected List<AdNetwork> networks;

    @Before
    public void loadPlugin() throws Exception {
        for (Class<?> type : new Class<?>[]{VungleAdapter.class, IronSourceAdapter.class, FacebookAdNetwork.class,
                AppLovinAdNetwork.class, GoogleAnalytics.class, AdjustAnalytics.class, FacebookAnalytics.class}) {
            Class.forName(type.getName());
        }
        for (Class<?> manager : new Class<?>[]{AdManager.class, AnalyticsManager.class, AdSdkConfig.class}) {
            Field instance = manager.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        vungle = new VungleAdapter();
        ironSource = new IronSourceAdapter();
        facebook = new FacebookAdNetwork();
        appLovin = new AppLovinAdNetwork();
        networks = List.of(vungle, ironSource, facebook, appLovin);
        for (AdNetwork network : networks) {
            AdManager.getInstance().addAdUnit(network);
        }
        AnalyticsManager.getInstance().addProvider(new GoogleAnalytics());
        AnalyticsManager.getInstance().addProvider(new AdjustAnalytics());
        AnalyticsManager.getInstance().addProvider(new FacebookAnalytics());

        controller = Robolectric.buildActivity(Activity.class, launchIntent()).setup();
        activity = controller.get();
        UnityPlayer.currentActivity = activity;
    }

    /**
     * Stops AdManager's show timers, whose threads outlive the test otherwise.
     */
    @After
    public void stopTimers() {
        AdManager ads = AdManager.getInstance();
        ads.hideBanner();
        ads.hideNative();
        ads.hideFloat();
        ads.hideBox();
    }

    /**
     * The intent that starts the activity.
     */
    protected Intent launchIntent() {
        return null;
    }

    protected void startAnalytics() {
        AnalyticsManager.getInstance().initAnalytics(activity, "example-app");
        idle();
    }

    /**
     * Starts both managers and lets the networks load.
     */
    protected void startAds() {
        AnalyticsManager.getInstance().initAnalytics(activity, "example-app");
        AdManager.getInstance().init(activity, ADS_CONFIG);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds; AdManager's timers post to it from their
     * own threads.
     */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The messages logged under the tag, such as what reached an analytics service.
     */
    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * What the game's AdCallback was told, in order.
     */
    public static class Calls implements AdManager.AdCallback {
        public final List<String> names = new ArrayList<>();
        public JSONObject last;

        @Override
        public void onLoaded(JSONObject data) {
            names.add("onLoaded");
            last = data;
        }

        @Override
        public void onClosed(JSONObject data) {
            names.add("onClosed");
            last = data;
        }

        @Override
        public void onFailed(JSONObject data) {
            names.add("onFailed");
            last = data;
        }
    }
}
