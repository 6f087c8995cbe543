/* Stand-in for the Vungle SDK (not the SDK): play options (none are used) and banner sizes. */
package com.vungle.warren;

public class AdConfig {
    public enum AdSize {
        BANNER(320, 50);

        // In dp; the stand-in banner view takes these as its minimum size.
        final int width;
        final int height;

        AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
