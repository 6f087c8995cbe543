/*
 * Base for analytics providers: it stores the activity and app id, holds the initialized and debug
 * flags that subclasses check, and gives empty lifecycle hooks. Its reportEvent passes an event to
 * trackEvent when the target is null, empty or equal to getName(). Subclasses either override
 * trackEvent and keep this filter, or override reportEvent and filter by themselves.
 */
package com.ixdaro.analytics.providers;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;

public class AnalyticsProvider {
    protected static final String TAG = "AnalyticsManager";

    protected Activity activity;
    protected String appId;

    protected boolean initialized = false;
    protected boolean debug = false;

    public void init(Activity activity, String appId) {
        this.activity = activity;
        this.appId = appId;
    }

    public void reportEvent(String target, String eventId, HashMap<String, Object> eventData) {
        // Target "Facebook" reaches only a provider whose getName returns "Facebook"; a null or
        // empty target reaches all of them.
        if(TextUtils.isEmpty(target) || target.equals(getName()))
            trackEvent(eventId, eventData);
    }

    public void trackEvent(String eventId, HashMap<String, Object> eventData) {
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void onDestroy() {
    }
    public void onResume() {

    }
    public void onPause() {

    }

    public String getName()
    {
        return "Base";
    }
}
