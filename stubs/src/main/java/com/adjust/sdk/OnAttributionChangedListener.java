/* Stand-in for the Adjust SDK (not the SDK): receives the attribution after Adjust.onCreate. */
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
