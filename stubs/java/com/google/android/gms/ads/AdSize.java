package com.google.android.gms.ads;

/**
 * Stand-in (see MobileAds): banner sizes; SMART_BANNER spans the screen width.
 */
public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
