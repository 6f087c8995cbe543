/* Stand-in for the AppLovin SDK (not the SDK): told when an ad is clicked (never, here: no one
 * clicks a stand-in ad). */
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
