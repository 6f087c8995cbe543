/* Stand-in for the IronSource SDK (not the SDK): a banner size in dp. */
package com.ironsource.mediationsdk;

public class ISBannerSize {
    private final int width;
    private final int height;
    private boolean adaptive;

    public ISBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setAdaptive(boolean adaptive) {
        this.adaptive = adaptive;
    }

    int getHeightDp() {
        return height;
    }

    @Override
    public String toString() {
        return width + "x" + height + (adaptive ? " adaptive" : "");
    }
}
