/* Stand-in for the Google Mobile Ads SDK (not the SDK): an ad size in dp. The anchored adaptive
 * banner height follows from the width: 15% of it, kept within 50..90 dp. */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    private static final int MIN_ANCHORED_HEIGHT = 50;
    private static final int MAX_ANCHORED_HEIGHT = 90;

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        int height = Math.round(width * 0.15f);
        height = Math.max(MIN_ANCHORED_HEIGHT, Math.min(MAX_ANCHORED_HEIGHT, height));
        return new AdSize(width, height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
