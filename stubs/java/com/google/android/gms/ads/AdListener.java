package com.google.android.gms.ads;

/**
 * Stand-in (see MobileAds): ad events. Every load ends in onAdFailedToLoad.
 */
public abstract class AdListener {
    public static final int ERROR_CODE_NO_FILL = 3;

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
