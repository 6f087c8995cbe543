/* Stand-in for the Audience Network SDK (not the SDK): the ad choices badge of a native ad, here
 * a small grey square. */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class AdOptionsView extends FrameLayout {
    private static final int SIZE_DP = 20;

    public AdOptionsView(Context context, NativeAd nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
        int size = Math.round(SIZE_DP * context.getResources().getDisplayMetrics().density);
        setMinimumWidth(size);
        setMinimumHeight(size);
        setBackgroundColor(Color.GRAY);
    }
}
