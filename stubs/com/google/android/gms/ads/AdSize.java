/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, the pre-v20 API),
 * which no registry here serves. It loads no ad: every load reports ERROR_CODE_NO_FILL to its
 * listener on the main thread, so the app's no-ad paths run.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize FULL_BANNER = new AdSize(468, 60);
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
