/*
 * Hosts the ad and analytics managers as a game's player activity would. onCreate first loads
 * every plugin class by name so each one registers itself, then starts analytics and then ads. The
 * later lifecycle callbacks and key presses are passed on to both managers.
 */
package com.ixdaro.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.ixdaro.ads.AdManager;
import com.ixdaro.analytics.AnalyticsManager;
import com.unity3d.player.UnityPlayer;

/**
 * Stands in for Unity's player activity and the game's scripts: it loads the adapter and provider
 * classes by name (their static blocks register them), starts both managers and forwards the
 * activity's lifecycle to them.
 */
public class ExampleActivity extends Activity {
    /**
     * Asset name handed to AdManager.init; the tests load the same file.
     */
    public static final String ADS_CONFIG = "ads_config.json";

    /**
     * Loading a name here is what registers that class, so a plugin left off this list never takes
     * part.
     */
    public static final String[] PLUGIN_CLASSES = {
            "com.ixdaro.ad.vungle.VungleAdapter",
            "com.ixdaro.ad.vungle.IronSourceAdapter",
            "com.ixdaro.ad.vungle.FacebookAdNetwork",
            "com.ixdaro.ad.vungle.AppLovinAdNetwork",
            "com.ixdaro.analytics.providers.GoogleAnalytics",
            "com.ixdaro.analytics.providers.AdjustAnalytics",
            "com.ixdaro.analytics.providers.FacebookAnalytics",
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        UnityPlayer.currentActivity = this;

        // Must run before the managers start, so that their init sees every registered network and
        // provider.
        for (String name : PLUGIN_CLASSES) {
            try {
                Class.forName(name);
            } catch (ClassNotFoundException e) {
                // A missing class stops onCreate rather than letting the app start with a plugin
                // absent.
                throw new IllegalStateException(e);
            }
        }

        AnalyticsManager.getInstance().initAnalytics(this, getPackageName());
        AdManager.getInstance().init(this, ADS_CONFIG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdManager.getInstance().onPause();
        AnalyticsManager.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.getInstance().onResume();
        AnalyticsManager.getInstance().onResume();
    }

    @Override
    protected void onDestroy() {
        AdManager.getInstance().onDestroy();
        AnalyticsManager.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // AdManager gets the key first; only when it returns false does the activity's default
        // handling run, such as Back finishing the activity.
        return AdManager.getInstance().onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
