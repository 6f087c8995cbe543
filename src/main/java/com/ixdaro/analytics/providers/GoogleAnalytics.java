package com.ixdaro.analytics.providers;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.ixdaro.ViewUtils;
import com.ixdaro.analytics.AnalyticsManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Sends events to Firebase Analytics and keeps three running revenue totals in stored floats. Each
 * total is logged as its own event once it crosses its threshold. init sets the Language and
 * Is_PreLoad user properties and applies a Remote Config fetch interval without fetching.
 * reportEvent filters by target itself, turns "UserProperty" events into user properties, and
 * builds a Bundle for other events. It handles "iaa_revenue", "iap_revenue" and "ad_impression"
 * specially.
 */
public class GoogleAnalytics extends AnalyticsProvider {
    private static final String NAME = "Google";

    static
    {
        AnalyticsManager.getInstance().addProvider(new GoogleAnalytics());
    }

    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Storage keys for the three running totals, one per threshold.
     */
    private static final String TOTAL_REVENUE_001 = "total_revenue_001";
    private static final String TOTAL_REVENUE_005 = "total_revenue_005";
    private static final String TOTAL_REVENUE_01 = "total_revenue_01";

    /**
     * Both ad and purchase revenue feed the same three totals.
     */
    private void trackAdRevenue(final double adValue) {
        accumulateRevenue(adValue, TOTAL_REVENUE_001, 0.01f, "Total_Ads_Revenue_001");
        accumulateRevenue(adValue, TOTAL_REVENUE_005, 0.05f, "Total_Ads_Revenue_005");
        accumulateRevenue(adValue, TOTAL_REVENUE_01, 0.1f, "Total_Ads_Revenue_01");
    }

    // Adds the revenue to a stored running total and logs an event once the threshold is reached
    private void accumulateRevenue(final double adValue, final String key, final float threshold, final String eventName) {
        // With a stored 0.008 and adValue 0.003, the total is 0.011. That crosses 0.01, so 0.011
        // is logged and the key is reset to 0. Against 0.05 the same 0.011 is simply stored.
        final float totalRevenue = (float) (ViewUtils.getFloat(activity, key, 0f) + adValue);

        if (totalRevenue >= threshold) {
            logRevenueEvent(totalRevenue, eventName);
            ViewUtils.putFloat(activity, key, 0f);
        } else {
            ViewUtils.putFloat(activity, key, totalRevenue);
        }
    }

    private void logRevenueEvent(final float totalRevenue, final String eventName) {
        final Bundle params = new Bundle();
        params.putDouble("value", totalRevenue);
        params.putString("currency", "USD");
        firebaseAnalytics.logEvent(eventName, params);
    }



    @Override
    public void init(Activity activity, String appId) {
        super.init(activity, appId);

        if(debug) Log.i(TAG, "[Google] Init Analytics");

        initialized = true;

        firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        firebaseAnalytics.setUserProperty("Language", Locale.getDefault().toString());
        firebaseAnalytics.setUserProperty("Is_PreLoad", ViewUtils.isPreloadPackage(activity.getPackageName()) ? "true" : "false");
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // Remote Config may fetch at most once per 3600 seconds (one hour); no fetch is started
        // here.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
    }

    @Override
    public void reportEvent(String target, String eventId, HashMap<String, Object> eventData) {
        // Accepts only "" or "Google". A null target is ignored, since TextUtils.equals(null, "")
        // is false.
        if(!(TextUtils.equals(target, "") || TextUtils.equals(target, NAME)))
            return;

        if(!initialized) return;

        if(debug) Log.i(TAG, "[Google - reportEvent] EventId: " + eventId + " " + eventData.toString());

        // Matched case-insensitively. Each entry becomes a user property set to its value's
        // toString.
        if(eventId.equalsIgnoreCase("UserProperty")) {
            for (Map.Entry<String, Object> entry : eventData.entrySet())
            {
                firebaseAnalytics.setUserProperty(entry.getKey(), entry.getValue().toString());
            }
        }
        else
        {
            Bundle parameters = new Bundle();
            if(eventId.equalsIgnoreCase("iaa_revenue")) {
                // "value" must be a boxed Double for this cast. "currency", "ad_network" and
                // "ad_format" must be present because toString is called on each.
                double value = (double)eventData.get("value");

                parameters.putDouble("value", value);
                parameters.putString("currency", eventData.get("currency").toString());
                parameters.putString("ad_network", eventData.get("ad_network").toString());
                parameters.putString("ad_format", eventData.get("ad_format").toString());

                trackAdRevenue(value);
            } else if (eventId.equalsIgnoreCase("iap_revenue")) {
                double value = (double)eventData.get("value");

                parameters.putDouble("value", value);
                parameters.putString("currency", eventData.get("currency").toString());

                trackAdRevenue(value);
            }
            else {
                for (Map.Entry<String, Object> entry : eventData.entrySet()) {
                    // Only for ad_impression is "value" sent as a double, and the cast requires a
                    // Double. Every other entry is sent as a string.
                    if (eventId.equalsIgnoreCase("ad_impression") && entry.getKey().equalsIgnoreCase("value")) {
                        parameters.putDouble("value", (double) entry.getValue());
                    }
                    else
                        parameters.putString(entry.getKey(), entry.getValue().toString());
                }
            }
            // Logged under the caller's eventId. Entries of revenue events other than the fields
            // copied above are not sent.
            firebaseAnalytics.logEvent(eventId, parameters);
        }
    }

    @Override
    public String getName()
    {
        return NAME;
    }
}
