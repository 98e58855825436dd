package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the mobile ads service (not rebuilt here): keeps the app id; no ad is ever served.
 */
public class MobileAds {
    private static String appId;

    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }
}
