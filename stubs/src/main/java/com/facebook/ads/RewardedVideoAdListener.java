/* Stand-in for the Audience Network SDK (not the SDK): rewarded video callbacks. */
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
