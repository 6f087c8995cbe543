/*
 * Drives AdManager through its public calls with the four real networks and, in some tests, a
 * FakeNetwork added before init. The activity starts from a view intent whose query carries ref,
 * promo_code and URL-encoded JSON tags. The ad info test expects these back as Ref, PromotionCode,
 * TargetUrl and a logged analytics event. Results are read from the game callback, the content
 * view, network fields and the messages logged under the AdManager and FirebaseAnalytics tags.
 */
package com.ixdaro.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixdaro.PluginTest;
import com.ixdaro.ViewUtils;
import com.ixdaro.ad.vungle.AdNetwork;
import com.ixdaro.adconfig.AdSdkConfig;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

public class AdManagerTest extends PluginTest {

    @Override
    protected Intent launchIntent() {
        // Encoded so the braces and quotes survive as one query value; the logged event shows it
        // parsed back to campaign=spring.
        String tags = Uri.encode("{\"campaign\":\"spring\"}");
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/open?ref=news&promo_code=P10&tags=" + tags));
    }

    /**
     * Counts messages, not occurrences: a message that contains the text twice counts once.
     */
    private int count(String tag, String text) {
        int n = 0;
        for (String message : logs(tag)) {
            if (message.contains(text)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void initLoadsEveryNetworkAndRemembersTheFirstInit() throws Exception {
        FakeNetwork fake = new FakeNetwork(9);
        AdManager.getInstance().addAdUnit(fake);
        startAds();

        for (AdNetwork network : networks) {
            assertTrue(network.getName(), network.canShowBanner() && network.canShowInter() && network.isVideoReady());
        }
        assertEquals("ironsource-key-store", ironSource.config.appKey);
        assertEquals("true", ViewUtils.getSetting(activity, "AD_FIRST_INIT"));
        assertEquals(1, count("AdManager", "HasFirstInit:false"));
        assertEquals(1, fake.firstInits);

        // Resets the managers and registers new networks, but the SharedPreferences written by the
        // first init remain. This second init therefore logs HasFirstInit:true and does not call
        // onFirstInit on the fake again.
        loadPlugin();
        AdManager.getInstance().addAdUnit(fake);
        AdManager.getInstance().init(activity, ADS_CONFIG);
        assertEquals(1, count("AdManager", "HasFirstInit:true"));
        assertEquals(1, fake.firstInits);
    }

    @Test
    public void emptyKeyAndShowsBeforeInitDoNothing() throws Exception {
        Calls calls = new Calls();
        // An empty config name and a banner asked for before any real init must not lead to a load
        // or callback later.
        AdManager.getInstance().init(activity, "");
        AdManager.getInstance().showBanner(calls, true);
        assertFalse(AdManager.getInstance().isVideoReady());

        startAds();
        // Gives any late timer delivery time to arrive before the test checks that the callback
        // stayed empty.
        Thread.sleep(50);
        idle();
        assertEquals(List.of(), calls.names);
    }

    @Test
    public void bannerShownAtTopAndHidden() throws Exception {
        startAds();
        ViewGroup content = activity.findViewById(android.R.id.content);
        int before = content.getChildCount();
        Calls calls = new Calls();

        // true asks for the top position, the reverse of EachNetworkTest's bottom banner.
        AdManager.getInstance().showBanner(calls, true);
        idleUntil(() -> calls.names.contains("onLoaded"));

        View banner = content.getChildAt(content.getChildCount() - 1);
        assertEquals(before + 1, content.getChildCount());
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);

        AdManager.getInstance().hideBanner();
        idle();
        assertEquals(before, content.getChildCount());
    }

    @Test
    public void bannerAskedForWhileLoadingShowsOnceAndHideStopsTheRetry() throws Exception {
        AdManager ads = AdManager.getInstance();
        // No idle after init, so the networks are still loading when the banners are asked for.
        ads.init(activity, ADS_CONFIG);
        Calls first = new Calls();
        Calls second = new Calls();

        ads.showBanner(first, true);
        // Only the first request is answered; the second gets no callback at all.
        ads.showBanner(second, true);
        idleUntil(() -> first.names.contains("onLoaded"));
        assertEquals(List.of(), second.names);

        ads.hideBanner();
        idle();
        Calls hidden = new Calls();
        ads.showBanner(hidden, true);
        // Hidden before any load; the wait of over a second that follows shows no banner was
        // delivered afterwards.
        ads.hideBanner();
        Thread.sleep(1100);
        idle();
        assertEquals(List.of(), hidden.names);
    }

    @Test
    public void nativeBoundIntoTheContainerAndHidden() throws Exception {
        startAds();
        FrameLayout container = new FrameLayout(activity);
        activity.addContentView(container, new FrameLayout.LayoutParams(300, 250));
        Calls calls = new Calls();

        AdManager.getInstance().showNative(container, calls);
        idleUntil(() -> calls.names.contains("onLoaded"));
        assertTrue(container.getChildCount() > 0);

        AdManager.getInstance().hideNative();
        idle();
        assertEquals(0, container.getChildCount());
        // hideNative removes the container itself from the content view, not just its children.
        assertNull(container.getParent());
        assertEquals(List.of("onLoaded", "onClosed"), calls.names);
    }

    @Test
    public void nativeHiddenWhileLoadingLoadsAgain() throws Exception {
        AdManager ads = AdManager.getInstance();
        ads.init(activity, ADS_CONFIG);
        // A native load is started directly on the facebook adapter while the networks still load,
        // then hidden through AdManager; the later request below must still get an ad.
        facebook.showNative(new FrameLayout(activity), new Calls());
        ads.hideNative();
        idle();
        FrameLayout container = new FrameLayout(activity);
        activity.addContentView(container, new FrameLayout.LayoutParams(300, 250));
        Calls calls = new Calls();

        ads.showNative(container, calls);
        idleUntil(() -> calls.names.contains("onLoaded"));
        assertTrue(container.getChildCount() > 0);
    }

    @Test
    public void boxAndFloatRetryEachSecondUntilHidden() throws Exception {
        startAds();
        Calls calls = new Calls();
        AdManager ads = AdManager.getInstance();

        ads.showBox(new FrameLayout(activity), calls);
        ads.showFloat(new FrameLayout(activity), calls);
        // Both keep retrying on their own while no ad can be shown, as the logged attempts count
        // up.
        idleUntil(() -> count("AdManager", "tryShowBox") >= 2 && count("AdManager", "tryShowFloat") >= 2);

        ads.hideBox();
        ads.hideFloat();
        idle();
        int boxTries = count("AdManager", "tryShowBox");
        int floatTries = count("AdManager", "tryShowFloat");
        // Over a second with no new attempt logged shows that hiding stopped both retries.
        Thread.sleep(1100);
        idle();
        assertEquals(boxTries, count("AdManager", "tryShowBox"));
        assertEquals(floatTries, count("AdManager", "tryShowFloat"));
        assertEquals(List.of(), calls.names);
    }

    @Test
    public void adInfoWaitsForEveryNetworkAndMergesTheirReports() throws Exception {
        FakeNetwork slow = new FakeNetwork(9);
        AdManager.getInstance().addAdUnit(slow);
        startAds();
        AtomicReference<JSONObject> info = new AtomicReference<>();

        // The slow network has not reported yet, so the merged result is held back.
        AdManager.getInstance().getAdInfo(info::set);
        idle();
        assertNull(info.get());

        // Completing the last report delivers the result at once, merging the launch intent's
        // parameters with the network's fields.
        slow.pendingInfo.invoke(new JSONObject().put("Slow", 1));
        assertEquals("news", info.get().getString("Ref"));
        assertEquals("P10", info.get().getString("PromotionCode"));
        assertTrue(info.get().getString("TargetUrl").startsWith("https://example.com/open"));
        assertEquals(1, info.get().getInt("Slow"));
        assertEquals(1, count("FirebaseAnalytics", "logEvent st_network_dl {campaign=spring}"));
    }

    @Test
    public void ironSourceImpressionReachesGoogle() {
        startAds();
        // Moves ironSource ahead of the asset's interstitial orders; there are two calls because
        // the default rule shows on the second.
        ironSource.config.interOrder = -1;

        AdManager.getInstance().showInter("", null);
        AdManager.getInstance().showInter("", null);
        idle();

        assertTrue(count("FirebaseAnalytics", "logEvent ad_impression") > 0);
        assertTrue(count("FirebaseAnalytics", "ad_platform=ironSource") > 0);
    }

    @Test
    public void placementRules() throws Exception {
        FakeNetwork fake = new FakeNetwork(-1);
        AdManager.getInstance().addAdUnit(fake);
        startAds();
        AdManager ads = AdManager.getInstance();
        JSONObject types = AdSdkConfig.getInstance().typeConfig;

        // Unconfigured placements share the default rule: every second call shows.
        ads.showInter("menu", null);
        // The default rule counts across placements: menu is the first call and shop the second,
        // so shop shows.
        assertEquals(0, fake.inters);
        ads.showInter("shop", null);
        assertEquals(1, fake.inters);

        // Rules are added to the live typeConfig object, so AdManager sees them without a reload.
        types.put("always", new JSONObject().put("Type", 2).put("Param", 100));
        types.put("never", new JSONObject().put("Type", 2).put("Param", 0));
        types.put("unknown", new JSONObject().put("Type", 3));
        for (int i = 0; i < 5; i++) {
            ads.showInter("always", null);
            ads.showInter("never", null);
            ads.showInter("unknown", null);
        }
        // Ten of these fifteen calls showed an interstitial.
        assertEquals(11, fake.inters);

        types.put("splash", new JSONObject().put("Type", 1).put("Param", 1));
        ads.showInter("splash", null);
        // While the splash is not ready, the splash rule falls back to an interstitial.
        assertEquals(12, fake.inters);
        fake.splashReady = true;
        ads.showInter("splash", null);
        assertEquals(1, fake.splashes);
        assertEquals(12, fake.inters);
    }

    @Test
    public void bannerGoesToTheFirstNetworkInOrder() throws Exception {
        assertEquals(List.of("onLoaded"), showBannerBeside(new FakeNetwork(99), 0));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseLocalePutsNetworksThatAreNoPriorityFirst() throws Exception {
        // Under a zh-CN locale the fake, last by order, gets the banner and the real networks'
        // callback hears nothing.
        assertEquals(List.of(), showBannerBeside(new FakeNetwork(99), 1));
    }

    @Test
    @Config(qualifiers = "b+zh+Hans")
    public void hansScriptPutsNetworksThatAreNoPriorityFirst() throws Exception {
        // A Hans script locale gets the same order as zh-CN.
        assertEquals(List.of(), showBannerBeside(new FakeNetwork(99), 1));
    }

    /**
     * Shows a banner with the fake network last in bannerOrder and returns what the game's
     * callback got from the real networks.
     */
    private List<String> showBannerBeside(FakeNetwork fake, int expectedFakeBanners) throws Exception {
        AdManager.getInstance().addAdUnit(fake);
        startAds();
        Calls calls = new Calls();

        AdManager.getInstance().showBanner(calls, true);
        // Waits for whichever side gets the banner first, the fake or a real network.
        idleUntil(() -> fake.banners > 0 || calls.names.contains("onLoaded"));

        assertEquals(expectedFakeBanners, fake.banners);
        return calls.names;
    }
}
