/*
 * Calls AdSdkConfig.init directly on the four networks and checks what lands in their configs. Ids
 * and orders come from the asset and the ironSource app key from the manifest meta-data. A missing
 * asset resets the configs, and a preload package takes the second key of a pipe-separated value.
 */
package com.ixdaro.adconfig;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.ixdaro.PluginTest;

import org.json.JSONObject;
import org.junit.Test;

public class AdSdkConfigTest extends PluginTest {
    private static final String PRELOAD = "com.ixdaro.example.preload";

    @Test
    public void assetFillsNetworksAndManifestKeyFillsIronSource() {
        AdSdkConfig.getInstance().init(activity, ADS_CONFIG, networks);

        assertEquals("vungle-app", vungle.config.appId);
        assertEquals("vungle-inter", vungle.config.interstitialId);
        assertEquals(1, vungle.config.bannerOrder);
        assertEquals("fb-native", facebook.config.nativeId);
        assertEquals(1, facebook.config.nativeOrder);
        assertEquals("ironsource-key-store", ironSource.config.appKey);
    }

    @Test
    public void missingAssetLeavesConfigsEmptyAndInitGoesOn() throws Exception {
        // Set before init to show that init clears fields the asset does not fill.
        ironSource.config.bannerId = "stale";
        AdSdkConfig config = AdSdkConfig.getInstance();
        config.init(activity, "missing.json", networks);

        assertEquals("", vungle.config.appId);
        assertEquals(0, vungle.config.bannerOrder);
        assertEquals("ironsource-key-store", ironSource.config.appKey);
        assertEquals("", ironSource.config.bannerId);
        // With no asset the default placement rule still exists, with Type 1 and Param 2.
        JSONObject rule = config.typeConfig.getJSONObject("default");
        assertEquals(1, rule.getInt("Type"));
        assertEquals(2, rule.getInt("Param"));
    }

    @Test
    public void preloadPackageTakesSecondIronSourceKey() {
        PackageInfo info = new PackageInfo();
        info.packageName = PRELOAD;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PRELOAD;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("ironsource.app.key", "a-key|b-key");
        // Registers the preload package with its own meta-data so the package manager can find it
        // under that name.
        shadowOf(activity.getPackageManager()).installPackage(info);
        // Only the package name changes, so init reads the installed preload package's meta-data
        // and the ViewUtils .preload check passes.
        Context preload = new ContextWrapper(activity.getApplication()) {
            @Override
            public String getPackageName() {
                return PRELOAD;
            }
        };

        AdSdkConfig.getInstance().init(preload, ADS_CONFIG, networks);

        assertEquals("b-key", ironSource.config.appKey);
    }
}
