/*
 * Static helpers: a package-name test for the preload variant, string and float settings kept in
 * one private SharedPreferences file, and detaching a view from its parent.
 */
package com.ixdaro;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

/**
 * Small helpers shared by the ad and analytics code: the preload package check, the settings kept
 * in one SharedPreferences file, and detaching a view.
 */
public class ViewUtils {
    private static final String SETTINGS_FILE = "ixdaro_settings";

    public interface Callback<T> {
        void invoke(T param);
    }

    public static boolean isPreloadPackage(String packageName) {
        // Null gives false; com.ixdaro.example.preload, for example, gives true.
        return packageName != null && packageName.endsWith(".preload");
    }

    private static SharedPreferences getSettings(Context context) {
        return context.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
    }

    /**
     * An unset key reads null.
     */
    public static String getSetting(Context context, String key) {
        return getSettings(context).getString(key, null);
    }

    public static void putSetting(Context context, String key, String value) {
        // apply writes to disk in the background, but a getSetting right after it already sees the
        // value.
        getSettings(context).edit().putString(key, value).apply();
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        // Reading with getFloat a key that putSetting stored as a string throws
        // ClassCastException.
        return getSettings(context).getFloat(key, defaultValue);
    }

    public static void putFloat(Context context, String key, float value) {
        getSettings(context).edit().putFloat(key, value).apply();
    }

    public static void removeFromParent(View view) {
        // A null view, or one whose parent is not a ViewGroup, is left as it is.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
