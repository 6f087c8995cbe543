/*
 * Turns two sources into the NetworkConfig of each network in a caller-supplied list: a JSON asset
 * keyed by network name, and a manifest meta-data key for the network named "IronSource".
 * initIronSource runs after readNetworkConfigs, so the IronSource entry loses its asset ids and
 * app key. Its app key then comes from meta-data and every id becomes an empty string, while the
 * order values the asset gave it remain. The type and item configs are rebuilt on every init and
 * exposed as public fields.
 */
package com.ixdaro.adconfig;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.ixdaro.ViewUtils;
import com.ixdaro.ad.vungle.AdNetwork;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton holding ad settings. init stores the context and network list, fills each network's
 * settings from the ads config asset, then the entry named "IronSource", and builds the default
 * type and item configs.
 */
public class AdSdkConfig {
    public static final int DEFAULT_LIMIT = 1000;
    /**
     * Created on the first getInstance call and reused afterwards, so the fields below persist
     * between init calls.
     */
    private static AdSdkConfig instance;
    private List<AdNetwork> adNetworks;
    private Context appContext;

    /**
     * Null until init runs; afterwards it holds createItemConfig's result, which is null again if
     * building the JSON failed.
     */
    public JSONObject itemConfig = null;
    public JSONObject typeConfig = null;

    /**
     * Builds {"default": {"Type": 1, "Param": 2}}. It returns null instead of a partial object
     * when a put throws.
     */
    private JSONObject createTypeConfig() {
        JSONObject typeConfig = null;
        try {
            JSONObject adObject = new JSONObject();
            adObject.put("Type", 1);
            adObject.put("Param", 2);

            typeConfig = new JSONObject();
            typeConfig.put("default", adObject);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return typeConfig;
    }

    /**
     * Builds {"default": [{"ItemID": 0, "Amount": 1}]}, a one-element array under the "default"
     * key, or null if a put throws.
     */
    private JSONObject createItemConfig() {
        JSONObject itemConfig = null;
        try {
            JSONObject rewardItem = new JSONObject();
            rewardItem.put("ItemID", 0);
            rewardItem.put("Amount", 1);
            JSONArray rewardArray = new JSONArray();
            rewardArray.put(rewardItem);

            itemConfig = new JSONObject();
            itemConfig.put("default", rewardArray);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return itemConfig;
    }

    public static AdSdkConfig getInstance() {
        if (instance == null) {
            instance = new AdSdkConfig();
        }
        return instance;
    }

    private String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * Only entries whose name equals "IronSource" exactly are changed. The default configs are
     * built after the loop whether or not such an entry exists.
     */
    private void initIronSource(String jsonPath) {
        // init iron source
        // read different ironsource app key base on package name
        for (AdNetwork network : adNetworks) {
            if (network.getName().equals("IronSource")) {
                try {
                    ApplicationInfo appInfo = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
                    String key = appInfo.metaData.get("ironsource.app.key").toString();
                    // The meta-data value may hold two keys split by "|". For "A|B", B is used for
                    // a preload package and A otherwise. A value without "|" is used whole.
                    String[] parts = key.split("\\|");
                    if (parts.length > 1) {
                        if (ViewUtils.isPreloadPackage(appContext.getPackageName())) {
                            key = parts[1];
                        } else {
                            key = parts[0];
                        }
                    }
                    // Sets only the app key and clears every id, so ids read from the asset for
                    // IronSource are discarded. bannerOrder and the other order values are left as
                    // the asset set them.
                    network.config.appKey = key;
                    network.config.appId = "";
                    network.config.bannerId = "";
                    network.config.interstitialId = "";
                    network.config.rewardedId = "";
                    network.config.nativeId = "";
                    network.config.splashId = "";
                    network.config.appOpenId = "";
                    network.config.extraId = "";
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        typeConfig = createTypeConfig();
        itemConfig = createItemConfig();
    }

    /**
     * Lines are concatenated without separators, so line breaks in the asset are dropped. On
     * IOException it returns an empty string, which the JSON parse in readNetworkConfigs rejects
     * and catches.
     */
    private String readAsset(Context context, String fileName) {
        StringBuilder result = new StringBuilder();
        try {
            AssetManager mgr = context.getAssets();
            BufferedReader in = new BufferedReader(new InputStreamReader(mgr.open(fileName)));
            String str;
            while ((str = in.readLine()) != null) {
                result.append(str);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return result.toString();
    }

    /**
     * The asset is a JSON object keyed by network name, each entry holding that network's settings.
     * A missing or broken asset leaves the settings empty.
     */
    private void readNetworkConfigs(String jsonPath) {
        try {
            JSONObject json = new JSONObject(readAsset(appContext, jsonPath));
            for (AdNetwork network : adNetworks) {
                // optJSONObject gives null both for a missing name and for a non-object value.
                // Such a network is skipped and keeps whatever config it already had.
                JSONObject entry = json.optJSONObject(network.getName());
                if (entry == null) {
                    continue;
                }
                NetworkConfig config = network.config;
                // Each string field not present in the entry is reset to an empty string, not left
                // at its earlier value.
                config.appKey = entry.optString("appKey", "");
                config.appId = entry.optString("appId", "");
                config.bannerId = entry.optString("bannerId", "");
                config.interstitialId = entry.optString("interstitialId", "");
                config.rewardedId = entry.optString("rewardedId", "");
                config.nativeId = entry.optString("nativeId", "");
                config.splashId = entry.optString("splashId", "");
                config.appOpenId = entry.optString("appOpenId", "");
                config.extraId = entry.optString("extraId", "");
                // optInt yields 0 for a missing or non-numeric field and converts numeric strings,
                // so "3" becomes 3.
                config.bannerOrder = entry.optInt("bannerOrder");
                config.interOrder = entry.optInt("interOrder");
                config.videoOrder = entry.optInt("videoOrder");
                config.nativeOrder = entry.optInt("nativeOrder");
                config.floatOrder = entry.optInt("floatOrder");
                config.boxOrder = entry.optInt("boxOrder");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The context and list must be stored before the settings are read and initIronSource runs,
     * since both read them.
     */
    public void init(Context context, String jsonPath, List<AdNetwork> adNetworks) {
        appContext = context;
        this.adNetworks = adNetworks;
        readNetworkConfigs(jsonPath);
        // Must come after readNetworkConfigs; in the other order the asset would overwrite the
        // IronSource app key taken from meta-data.
        initIronSource(jsonPath);
    }
}
