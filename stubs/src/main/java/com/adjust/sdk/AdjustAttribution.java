/* Stand-in for the Adjust SDK (not the SDK): the attribution delivered to the config's listener. */
package com.adjust.sdk;

public class AdjustAttribution {
    public String network;

    AdjustAttribution(String network) {
        this.network = network;
    }
}
