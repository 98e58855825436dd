package com.google.android.gms.ads;

/**
 * Stand-in (see MobileAds): banner sizes; SMART_BANNER spans the screen width.
 */
public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
