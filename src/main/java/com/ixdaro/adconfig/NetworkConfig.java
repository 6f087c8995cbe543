/*
 * Plain holder for one network's ids and its ordering numbers for the banner, interstitial, video,
 * native, float and box formats.
 */
package com.ixdaro.adconfig;

/**
 * One network's settings: its ids and its place in each format's order. AdSdkConfig fills it from
 * the ads config asset.
 */
public class NetworkConfig {
    /**
     * Ids start as empty strings and orders as zero, which is what a network keeps when the asset
     * gives it nothing.
     */
    public String appKey = "";
    public String appId = "";
    public String bannerId = "";
    public String interstitialId = "";
    public String rewardedId = "";
    public String nativeId = "";
    public String splashId = "";
    public String appOpenId = "";
    public String extraId = "";

    /**
     * A lower number comes earlier; the tests put a network first with -1 and last with 99.
     */
    public int bannerOrder;
    public int interOrder;
    public int videoOrder;
    public int nativeOrder;
    public int floatOrder;
    public int boxOrder;

    @Override
    public String toString() {
        return "appKey=" + appKey + " appId=" + appId + " bannerId=" + bannerId
                + " interstitialId=" + interstitialId + " rewardedId=" + rewardedId
                + " nativeId=" + nativeId + " splashId=" + splashId + " appOpenId=" + appOpenId
                + " extraId=" + extraId + " bannerOrder=" + bannerOrder + " interOrder=" + interOrder
                + " videoOrder=" + videoOrder + " nativeOrder=" + nativeOrder
                + " floatOrder=" + floatOrder + " boxOrder=" + boxOrder;
    }
}
