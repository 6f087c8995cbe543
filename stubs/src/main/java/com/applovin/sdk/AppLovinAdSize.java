/* Stand-in for the AppLovin SDK (not the SDK): the ad sizes the project asks for. */
package com.applovin.sdk;

public final class AppLovinAdSize {
    public static final AppLovinAdSize BANNER = new AppLovinAdSize(50);
    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize(-1);

    private final int height;

    private AppLovinAdSize(int height) {
        this.height = height;
    }

    /* Height in dp, or -1 for full screen. */
    public int getHeight() {
        return height;
    }
}
