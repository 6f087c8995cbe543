/* Stand-in for the Audience Network SDK (not the SDK): native ad callbacks. */
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
