/*
 * Robolectric tests that drive the AnalyticsManager singleton through initAnalytics and
 * reportEvent, then check what reached the Firebase, Adjust and Facebook providers by reading
 * their logged lines per tag. Each test starts analytics before reporting, because the provider
 * set and the Adjust tokens are chosen at init from the activity's package. Events go through the
 * report helper, whose target string picks the providers, and count or direct list checks compare
 * the resulting log lines. Two tests change the setup: one swaps in RecordingFirebase to keep
 * logged Bundles, the other installs a preload package and starts from PreloadActivity.
 */
package com.ixdaro.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixdaro.PluginTest;
import com.ixdaro.ViewUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class AnalyticsManagerTest extends PluginTest {
    private static final String PRELOAD = "com.ixdaro.example.preload";
    /**
     * Purchase payload passed under the key iap; its amount, currency and orderId come back as
     * revenue, order id and trans_id on the Adjust line and as the logPurchase amount on Facebook.
     */
    private static final String IAP = "{\"amount\":0.99,\"currency\":\"USD\",\"orderId\":\"o-1\"}";

    @Test
    public void initStartsEveryProvider() {
        // With the test activity's own package the expected Adjust token is adjust-token-store and
        // Is_PreLoad is false; the preload test covers the other case.
        AnalyticsManager.getInstance().initAnalytics(activity, "example-app");

        assertTrue(logs("FirebaseAnalytics").containsAll(List.of(
                "setUserProperty Language=" + Locale.getDefault(), "setUserProperty Is_PreLoad=false")));
        assertEquals(List.of("onCreate appToken=adjust-token-store environment=production"), logs("Adjust"));
        assertEquals(List.of("setIsDebugEnabled true", "addLoggingBehavior APP_EVENTS"), logs("Facebook"));
    }

    @Test
    public void eventReachesTargetedProviders() {
        startAnalytics();
        // An empty target reaches all three providers; Adjust logs level_up under its event token
        // lvl-store with no callback parameters.
        report("", "level_up", "level", "3");
        report("Google", "google_only");
        // A null target is expected to skip Firebase and Adjust but still reach Facebook.
        report(null, "null_target");

        List<String> google = logs("FirebaseAnalytics");
        assertTrue(google.containsAll(List.of("logEvent level_up {level=3}", "logEvent google_only {}")));
        assertFalse(google.contains("logEvent null_target {}"));
        List<String> adjust = logs("Adjust");
        assertTrue(adjust.contains("trackEvent lvl-store callbackParameters={}"));
        assertEquals(0, count("Adjust", "trackEvent google_only") + count("Adjust", "trackEvent null_target"));
        List<String> facebook = logs("Facebook");
        assertTrue(facebook.containsAll(List.of("logEvent level_up {level=3}", "logEvent null_target {}")));
        assertFalse(facebook.contains("logEvent google_only {}"));
    }

    @Test
    @Config(shadows = RecordingFirebase.class, instrumentedPackages = "com.google.firebase.analytics")
    public void googleSetsUserPropertiesAndKeepsImpressionValueNumeric() {
        startAnalytics();
        // Events logged during start-up are cleared so the key-set check sees only what this test
        // reports.
        RecordingFirebase.events.clear();
        // UserProperty is expected to become setUserProperty Vip=gold rather than a logged event,
        // which the single-entry event map confirms.
        report("Google", "UserProperty", "Vip", "gold");
        report("Google", "ad_impression", "value", 0.5, "ad_platform", "ironSource");

        assertTrue(logs("FirebaseAnalytics").contains("setUserProperty Vip=gold"));
        assertEquals(List.of("ad_impression"), List.copyOf(RecordingFirebase.events.keySet()));
        Bundle impression = RecordingFirebase.events.get("ad_impression");
        assertEquals(0.5, (Double) impression.get("value"), 0);
        assertEquals("ironSource", impression.get("ad_platform"));
    }

    @Test
    public void googleRevenueTotalsLogAndResetAtEachThreshold() {
        startAnalytics();
        for (double value : new double[]{0.03, 0.03}) {
            report("Google", "iaa_revenue", "value", value, "currency", "USD", "ad_network", "vungle", "ad_format", "banner");
        }
        // After two 0.03 reports the 0.1 total holds 0.06, still below its threshold.
        assertEquals(0.06f, ViewUtils.getFloat(activity, "total_revenue_01", -1f), 1e-6f);
        // The purchase adds to the same totals: the 0.1 total goes from 0.06 to 0.11, logs once
        // and resets to 0; the 0.05 total, reset when it reached 0.06, now reaches 0.05 and logs a
        // second time; the 0.01 total logs on each of the three reports.
        report("Google", "iap_revenue", "value", 0.05, "currency", "USD");

        assertEquals(3, count("FirebaseAnalytics", "logEvent Total_Ads_Revenue_001 "));
        assertEquals(2, count("FirebaseAnalytics", "logEvent Total_Ads_Revenue_005 "));
        assertEquals(1, count("FirebaseAnalytics", "logEvent Total_Ads_Revenue_01 "));
        assertEquals(0f, ViewUtils.getFloat(activity, "total_revenue_01", -1f), 0f);
    }

    @Test
    public void adjustTracksRevenueAndOrderId() {
        startAnalytics();
        report("Adjust", "purchase", "iap", IAP);
        // ADJUST_EVENT_TOKEN is expected to be tracked under that name itself, with value as USD
        // revenue and kept out of the callback parameters, while sdk, ad_network and ad_type go
        // in.
        report("Adjust", "ADJUST_EVENT_TOKEN", "value", 0.02, "sdk", "max", "ad_network", "vungle", "ad_type", "banner");

        assertTrue(logs("Adjust").containsAll(List.of(
                "trackEvent buy-token revenue=0.99 USD orderId=o-1 callbackParameters={trans_id=o-1}",
                "trackEvent ADJUST_EVENT_TOKEN revenue=0.02 USD callbackParameters={sdk=max, ad_network=vungle, ad_type=banner}")));
    }

    @Test
    public void preloadPackageTakesSecondTokens() {
        PackageInfo info = new PackageInfo();
        info.packageName = PRELOAD;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PRELOAD;
        info.applicationInfo.metaData = new Bundle();
        // Both the app token and each event token carry a store and a preload value split by a
        // pipe; the preload package must select the second.
        info.applicationInfo.metaData.putString("adjust.sdk.apptoken", "adjust-token-store|adjust-token-preload");
        info.applicationInfo.metaData.putString("adjust.sdk.eventtokens", "{\"level_up\":\"lvl-store|lvl-preload\"}");
        shadowOf(activity.getPackageManager()).installPackage(info);
        // PreloadActivity reports PRELOAD as its package name, so init sees the installed preload
        // package and its metadata.
        Activity preload = Robolectric.buildActivity(PreloadActivity.class).setup().get();

        AnalyticsManager.getInstance().initAnalytics(preload, "example-app");
        report("Adjust", "level_up");

        assertTrue(logs("FirebaseAnalytics").contains("setUserProperty Is_PreLoad=true"));
        // assertEquals on the whole Adjust log also proves the store tokens were never used.
        assertEquals(List.of("onCreate appToken=adjust-token-preload environment=production",
                "trackEvent lvl-preload callbackParameters={}"), logs("Adjust"));
    }

    @Test
    public void facebookLogsPurchasesAndEvents() {
        startAnalytics();
        report("Facebook", "buy", "iap", IAP);
        int logged = logs("Facebook").size();
        // With XXXX as the currency nothing at all reaches the Facebook log, so its size must not
        // change.
        report("Facebook", "buy", "iap", IAP.replace("USD", "XXXX"));
        assertEquals(logged, logs("Facebook").size());
        report("Facebook", "tutorial", "step", 2);

        assertEquals(1, count("Facebook", "logPurchase 0.99 USD "));
        assertTrue(logs("Facebook").contains("logEvent tutorial {step=2}"));
    }

    @Test
    public void attributionReportedAsCostToEveryProvider() {
        startAnalytics();

        // The Adjust stub's Organic attribution is expected to come out as a cost event with
        // SuperPropChannel=Organic on each provider, and with no callback parameters on Adjust.
        assertTrue(logs("FirebaseAnalytics").contains("logEvent cost {SuperPropChannel=Organic}"));
        assertTrue(logs("Adjust").contains("trackEvent cost callbackParameters={}"));
        assertTrue(logs("Facebook").contains("logEvent cost {SuperPropChannel=Organic}"));
    }

    @Test
    public void activityPauseAndResumeReachAdjust() {
        startAnalytics();
        // Pausing and resuming the activity must each forward exactly one call to Adjust.
        controller.pause();
        assertEquals(1, count("Adjust", "onPause"));
        controller.resume();
        assertEquals(1, count("Adjust", "onResume"));
    }

    /**
     * Takes alternating keys and values, so their count must be even; values keep their boxed
     * types, such as Double 0.5 or Integer 2.
     */
    private static void report(String target, String eventId, Object... keysAndValues) {
        HashMap<String, Object> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        AnalyticsManager.getInstance().reportEvent(target, eventId, data);
    }

    private static long count(String tag, String prefix) {
        return logs(tag).stream().filter(message -> message.startsWith(prefix)).count();
    }

    public static class PreloadActivity extends Activity {
        @Override
        public String getPackageName() {
            return PRELOAD;
        }
    }

    /**
     * Keeps the parameters each Firebase event was logged with, whose value types the log hides.
     */
    @Implements(FirebaseAnalytics.class)
    public static class RecordingFirebase {
        /**
         * Static so the test can read it without the shadow instance; a later event with the same
         * name replaces the earlier Bundle.
         */
        static final Map<String, Bundle> events = new HashMap<>();

        @Implementation
        protected void logEvent(String name, Bundle params) {
            events.put(name, params);
        }
    }
}
