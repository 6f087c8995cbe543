/* Stand-in for the AppLovin SDK (not the SDK): told when an ad appears and when it goes away. */
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
