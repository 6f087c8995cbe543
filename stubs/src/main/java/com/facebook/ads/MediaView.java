/* Stand-in for the Audience Network SDK (not the SDK): the view a native ad shows its media in,
 * here a solid colour while an ad is registered on it. */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    private static final int MEDIA_COLOUR = Color.rgb(0x42, 0x67, 0xb2);

    public MediaView(Context context) {
        super(context);
    }

    void showMedia(boolean shown) {
        setBackgroundColor(shown ? MEDIA_COLOUR : Color.TRANSPARENT);
    }
}
