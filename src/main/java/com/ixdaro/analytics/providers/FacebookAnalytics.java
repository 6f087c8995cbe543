/*
 * Logs events to the Facebook app events logger, overriding only trackEvent so the base class
 * reportEvent does the target filtering. init turns SDK debug output on or off per the debug flag,
 * adds app-event logging and creates the logger; trackEvent ignores events until then. Every event
 * value is copied into a Bundle as a string, and an "iap" entry turns the event into a purchase
 * instead of a named event.
 */
package com.ixdaro.analytics.providers;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.ixdaro.analytics.AnalyticsManager;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FacebookAnalytics extends AnalyticsProvider{
    private static final String NAME = "Facebook";

    static
    {
        AnalyticsManager.getInstance().addProvider(new FacebookAnalytics());
    }

    private AppEventsLogger logger;

    @Override
    public void init(Activity activity, String appId) {
        super.init(activity, appId);

        if(debug) Log.i(TAG, "[Facebook] Init Analytics");

        FacebookSdk.setIsDebugEnabled(debug);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        logger = AppEventsLogger.newLogger(activity.getApplicationContext());
        initialized = true;
    }

    @Override
    public void trackEvent(String eventId, HashMap<String, Object> eventData) {
        if(!initialized) return;

        if(debug) Log.i(TAG, "[Facebook - reportEvent] EventId: " + eventId);

        Bundle parameters = new Bundle();
        for (Map.Entry<String, Object> entry : eventData.entrySet())
        {
            // Values become strings through toString, so numbers arrive as text, and "iap" itself
            // is included as its JSON text.
            parameters.putString(entry.getKey(), entry.getValue().toString());
        }

        if(eventData.containsKey("iap")) {
            try {
                // Currency.getInstance throws IllegalArgumentException for an unknown currency
                // code. That is caught, and nothing is logged for the event. A purchase does not
                // carry eventId.
                JSONObject iap = new JSONObject(eventData.get("iap").toString());
                logger.logPurchase(BigDecimal.valueOf(iap.getDouble("amount")), Currency.getInstance(iap.getString("currency")), parameters);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        else
        {
            logger.logEvent(eventId, parameters);
        }
    }

    @Override
    public String getName()
    {
        return NAME;
    }
}
