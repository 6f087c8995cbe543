/*
 * Forwards events to the Adjust SDK, translating event names into Adjust tokens read from manifest
 * meta-data. Loading the class adds one instance to AnalyticsManager through the static block.
 * init starts Adjust in production mode and hooks activity pause and resume into Adjust. It sets
 * initialized only when an app token was found, and reportEvent does nothing before that.
 * Attribution changes come back through AnalyticsManager as a "cost" event sent to every provider,
 * including this one.
 */
package com.ixdaro.analytics.providers;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.ixdaro.ViewUtils;
import com.ixdaro.analytics.AnalyticsManager;

import java.util.HashMap;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class AdjustAnalytics extends AnalyticsProvider {
    private static final String NAME = "Adjust";
    static
    {
        AnalyticsManager.getInstance().addProvider(new AdjustAnalytics());
    }

    /**
     * Maps an event name to its Adjust token. Event ids with no entry are sent to Adjust
     * unchanged.
     */
    private HashMap<String, String> eventTokens = new HashMap<>();

    /**
     * Only pause and resume are forwarded to Adjust; the other callbacks are empty.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(@NotNull Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityPaused(@NotNull Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityResumed(@NotNull Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityStarted(@NotNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NotNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NotNull Activity activity, @NotNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NotNull Activity activity) {
        }
    }

    @Override
    public void init(Activity activity, String appId) {
        super.init(activity, appId);

        if(debug) Log.i(TAG, "[Adjust] Init Analytics");

        String appToken = "";

        // read the app and event tokens from the meta-data
        try {
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            appToken = appInfo.metaData.getString("adjust.sdk.apptoken");
            // Expected to be JSON text mapping event names to tokens, each token optionally
            // holding a "|"-separated pair chosen like the app token.
            String eventtoken = appInfo.metaData.get("adjust.sdk.eventtokens").toString();
            JSONObject json = new JSONObject(eventtoken);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String eventName = keys.next();
                String token = json.getString(eventName);
                String[] parts = token.split("\\|");
                if (parts.length > 1) {
                    if (ViewUtils.isPreloadPackage(activity.getPackageName())) {
                        token = parts[1];
                    } else {
                        token = parts[0];
                    }
                }

                eventTokens.put(eventName, token);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getString gives null when the key is absent. In that case, or when the token is empty,
        // Adjust is not started and initialized stays false.
        if(appToken != null && !appToken.isEmpty()) {
            if(debug) Log.i(TAG, "[Adjust - Init] AppID: " + appToken);

            String[] parts = appToken.split("\\|");
            if(parts.length > 1)
            {
                if(ViewUtils.isPreloadPackage(activity.getPackageName())) {
                    appToken = parts[1];
                } else {
                    appToken = parts[0];
                }
            }

            String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
            AdjustConfig config = new AdjustConfig(activity, appToken, environment);
            Adjust.onCreate(config);
            activity.getApplication().registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());

            // Sends target "" so every provider receives a "cost" event whose SuperPropChannel is
            // the attribution network.
            config.setOnAttributionChangedListener(attribution -> {
                String network = attribution.network;
                HashMap<String, Object> paramObj = new HashMap<>(1);
                paramObj.put("SuperPropChannel", network);
                AnalyticsManager.getInstance().reportEvent("", "cost", paramObj);
            });

            initialized = true;
        }
    }

    @Override
    public void reportEvent(String target, String eventId, HashMap<String, Object> eventData) {
        // Accepts only "" or "Adjust". Unlike the base class, a null target is ignored, since
        // TextUtils.equals(null, "") is false.
        if(!(TextUtils.equals(target, "") || TextUtils.equals(target, NAME)))
            return;

        if(!initialized) return;

        if(debug) Log.i(TAG, "[Adjust - reportEvent] EventId: " + eventId + " " + eventData.toString());

        if(eventTokens.containsKey(eventId))
        {
            eventId = eventTokens.get(eventId);
        }

        AdjustEvent event = new AdjustEvent(eventId);

        // The "iap" value is read through toString as JSON with amount, currency and orderId. If a
        // field is missing, the exception is caught and the event is still tracked with whatever
        // was set before the failure.
        if(eventData.containsKey("iap")) {
            try {
                JSONObject iap = new JSONObject(eventData.get("iap").toString());
                event.setRevenue(iap.getDouble("amount"), iap.getString("currency"));
                event.setOrderId(iap.getString("orderId"));
                event.addCallbackParameter("trans_id", iap.getString("orderId"));
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if(TextUtils.equals(eventId, "ADJUST_EVENT_TOKEN"))
        {
            // The branch compares eventId after the token lookup, so it runs only when the
            // resulting id is literally "ADJUST_EVENT_TOKEN". Revenue is attached only if "value"
            // is a boxed Double.
            Object value = eventData.get("value");
            if(value instanceof Double) {
                event.setRevenue((double) value, "USD");
            }
            event.addCallbackParameter("sdk", (String)eventData.get("sdk"));
            event.addCallbackParameter("ad_network", (String)eventData.get("ad_network"));
            event.addCallbackParameter("ad_type", (String)eventData.get("ad_type"));
        }

        // The event is tracked in every branch, with or without revenue.
        Adjust.trackEvent(event);
    }

    @Override
    public String getName()
    {
        return NAME;
    }
}
