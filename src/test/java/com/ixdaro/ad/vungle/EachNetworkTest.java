/*
 * Repeats the banner, interstitial, rewarded-video and lifecycle checks once for each of the four
 * networks, naming each run after the network. The tests drive AdManager or the network's own
 * methods and read the network's protected flags and the activity's content view. The per-run
 * field closing holds the event a network sends when its ad ends, and the expected call lists end
 * with it.
 */
package com.ixdaro.ad.vungle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixdaro.PluginTest;
import com.ixdaro.ads.AdManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

/**
 * The per-network jobs through AdManager, with the network under test first in every order.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class EachNetworkTest extends PluginTest {
    /**
     * Matched against getName to pick the network out of PluginTest's list.
     */
    private final String name;
    private final String closing;
    /**
     * Reassigned before each test, since every test registers new network instances.
     */
    private AdNetwork network;

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> networks() {
        // Vungle reports the end of play as onFailed.
        return List.of(new Object[]{"Vungle_Liftoff", "onFailed"}, new Object[]{"IronSource", "onClosed"},
                new Object[]{"Facebook", "onClosed"}, new Object[]{"AppLovin", "onClosed"});
    }

    public EachNetworkTest(String name, String closing) {
        this.name = name;
        this.closing = closing;
    }

    /**
     * Runs after PluginTest's setup, which registers new network instances for each test.
     */
    @Before
    public void findNetwork() {
        // A name that matches no network leaves this null, and the tests then fail on first use.
        for (AdNetwork each : networks) {
            if (each.getName().equals(name)) {
                network = each;
            }
        }
    }

    private void startWithNetworkFirst() {
        startAds();
        // Set after startAds because init fills each config from the asset and would overwrite
        // these; -1 sorts below orders such as the 1 that AdSdkConfigTest reads from the asset.
        network.config.bannerOrder = -1;
        network.config.interOrder = -1;
        network.config.videoOrder = -1;
    }

    @Test
    public void bannerShownAtBottomAndHidden() throws Exception {
        startWithNetworkFirst();
        ViewGroup content = activity.findViewById(android.R.id.content);
        Calls calls = new Calls();

        // false asks for the bottom position; idleUntil is needed because the banner arrives
        // through AdManager's timer thread.
        AdManager.getInstance().showBanner(calls, false);
        idleUntil(() -> calls.names.contains("onLoaded"));

        assertTrue(network.bannerShowing);
        View banner = content.getChildAt(content.getChildCount() - 1);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);

        // A repeat show leaves the one banner where it is.
        int children = content.getChildCount();
        // Called on the network directly, so AdManager's own checks are bypassed and the adapter's
        // handling of a second show is what gets tested.
        network.showBanner(calls);
        idle();
        assertEquals(children, content.getChildCount());
        assertEquals(banner, content.getChildAt(children - 1));

        AdManager.getInstance().hideBanner();
        idle();
        assertFalse(network.bannerShowing);
        assertEquals(null, banner.getParent());
    }

    @Test
    public void bannerAskedOfTheNetworkBeforeItLoadedShowsOnceLoaded() throws Exception {
        ViewGroup content = activity.findViewById(android.R.id.content);
        Calls calls = new Calls();
        // Asked before startAds, while the network is not yet initialised; the banner still
        // appears once the load finishes.
        network.showBanner(calls);

        startAds();
        idleUntil(() -> calls.names.contains("onLoaded"));
        // The plain activity's content view starts empty, so one child means exactly one banner.
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void interstitialShownOnTheDefaultRulesSecondCall() {
        startWithNetworkFirst();
        Calls calls = new Calls();

        // Under the default rule the first call shows nothing and the second call shows.
        AdManager.getInstance().showInter("level_end", calls);
        idle();
        assertEquals(List.of(), calls.names);

        AdManager.getInstance().showInter("level_end", calls);
        idle();
        assertEquals(List.of("onLoaded", closing), calls.names);
    }

    @Test
    public void rewardedVideoReportsTheReward() throws Exception {
        startWithNetworkFirst();
        Calls calls = new Calls();

        // startAds has already let the video load, so it is ready without waiting.
        assertTrue(AdManager.getInstance().isVideoReady());
        AdManager.getInstance().showVideo("", calls);
        idle();

        assertEquals(List.of("onLoaded", closing), calls.names);
        // Status true in the last report is the reward flag.
        assertTrue(calls.last.getBoolean("Status"));
    }

    @Test
    public void interstitialLoadedBeforeAVideoIsShownAfterIt() {
        startWithNetworkFirst();
        // The video plays and closes first; the interstitial must still be loaded afterwards.
        AdManager.getInstance().showVideo("", new Calls());
        idle();
        Calls calls = new Calls();

        AdManager.getInstance().showInter("level_end", calls);
        AdManager.getInstance().showInter("level_end", calls);
        // Shown from what was loaded, so no new load has started yet.
        assertTrue(network.canShowInter());
        idle();
        assertEquals(List.of("onLoaded", closing), calls.names);
    }

    @Test
    public void lifecycleReachesTheNetwork() throws Exception {
        startWithNetworkFirst();
        AdManager ads = AdManager.getInstance();
        Calls calls = new Calls();
        ads.showBanner(calls, false);
        idleUntil(() -> calls.names.contains("onLoaded"));

        ads.onPause();
        assertTrue(network.paused);
        ads.onResume();
        assertFalse(network.paused);
        // Resuming keeps the banner on screen.
        idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        View banner = content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Back is not consumed by the ads, so the activity's own handling would run.
        assertFalse(ads.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        ads.onDestroy();
    }
}
