/*
 * Fans lifecycle calls and events out to every registered provider, in the order they were added.
 * Providers add themselves from static initializers, so one is present only after its class has
 * been loaded. initAnalytics sets debug from the app's debuggable flag and passes it to each
 * provider before that provider's init.
 */
package com.ixdaro.analytics;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.ixdaro.analytics.providers.AnalyticsProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AnalyticsManager {
    private static final String TAG = "AnalyticsManager";

    private static AnalyticsManager instance;
    private List<AnalyticsProvider> providers;
    private boolean debug = false;

    public static AnalyticsManager getInstance() {
        // The provider list is created together with the instance, so addProvider works before any
        // initialization.
        if(instance == null) {
            instance = new AnalyticsManager();
            instance.providers = new ArrayList<>();
        }
        return instance;
    }

    public void addProvider(AnalyticsProvider provider) {
        providers.add(provider);
    }

    public void initAnalytics(Activity activity, String appId) {
        // This log uses the debug value from before the update below: false unless setDebug was
        // called earlier.
        if(debug) Log.i(TAG, "initAnalytics");

        // Replaces any value given to setDebug with the application's FLAG_DEBUGGABLE bit.
        debug = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        for(AnalyticsProvider p : providers) {
            p.setDebug(debug);
            p.init(activity, appId);
        }
    }

    public void onDestroy() {
        if(debug) Log.i(TAG, "onDestroy");

        for(AnalyticsProvider p : providers) {
            p.onDestroy();
        }
    }

    public void onPause() {
        if(debug) Log.i(TAG, "onPause");

        for(AnalyticsProvider p : providers) {
            p.onPause();
        }
    }
    public void onResume() {
        if(debug) Log.i(TAG, "onResume");

        for(AnalyticsProvider p : providers) {
            p.onResume();
        }
    }

    public void reportEvent(String target, String eventId, HashMap<String, Object> eventData) {
        if(debug) Log.i(TAG, "reportEvent: " + eventId);

        for(AnalyticsProvider p : providers) {
            p.reportEvent(target, eventId, eventData);
        }
    }

    /**
     * Affects only this manager's own logging. Providers are not updated, and the next
     * initAnalytics overwrites it.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
