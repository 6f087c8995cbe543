/* Stand-in for the AppLovin SDK (not the SDK): an ad handed out by AppLovinAdService; it carries
 * nothing, and the views and dialogs that show it track whether it has been used. */
package com.applovin.sdk;

public final class AppLovinAd {
    AppLovinAd() {
    }
}
