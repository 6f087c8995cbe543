/* Stand-in for the Audience Network SDK (not the SDK): the layout a native ad's views sit in. */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {
    public NativeAdLayout(Context context) {
        super(context);
    }
}
