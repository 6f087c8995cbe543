/* Stand-in for the IronSource SDK (not the SDK): receives the impression data of each shown ad. */
package com.ironsource.mediationsdk.impressionData;

public interface ImpressionDataListener {
    void onImpressionSuccess(ImpressionData impressionData);
}
