package com.library.shared.sharedsdk.utils;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.library.shared.sharedsdk.R;
import com.library.shared.sharedsdk.managers.AdUnitKeysManager;
import com.library.shared.sharedsdk.managers.SharedPreferencesManager;

/**
 * [ wrapper class for the admob service ]
 */
public class AdUnitUtils {

    private Activity activity;
    private InterstitialAd mInterstitialAd;
    private boolean debugMode = false;
    private SharedPreferencesManager prefsManager;

    public AdUnitUtils(Activity activity) {
        this.activity = activity;
        prefsManager = new SharedPreferencesManager(activity);
        // Runs on every construction, so each new instance initializes the ads SDK again with the
        // app id from AdUnitKeysManager.
        MobileAds.initialize(activity, AdUnitKeysManager.getInstance().getAdAppId());
    }

    /**
     * Does nothing when the full-version preference is set, unless debugMode is true; debugMode is
     * always false here because nothing assigns it.
     */
    public void setupInterstitialAdView() {
        //if full version was purchased, ignore
        if(prefsManager.getBooleanPreference(activity.getString(R.string.PREFERENCE_FULL_VERSION_PURCHASED))
                && !debugMode) {
            Log.d(getClass().getName(), "full version not purchased");
            return;
        }
        mInterstitialAd = new InterstitialAd(activity);
        mInterstitialAd.setAdUnitId(AdUnitKeysManager.getInstance().getInterstitialAdUnitId());
        mInterstitialAd.loadAd(getAdRequest());
        // The listener is set after loadAd, so it only matters for later close events, which are
        // when a fresh ad gets requested.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloads right after each close so the next showInterstitialAdView call has a
                // loaded ad ready.
                mInterstitialAd.loadAd(getAdRequest());
            }
        });
    }

    /**
     * Silently does nothing when setupInterstitialAdView was never run or returned early, and when
     * no ad has finished loading yet.
     */
    public void showInterstitialAdView() {
        //if full version was purchased, ignore
        if(prefsManager.getBooleanPreference(activity.getString(R.string.PREFERENCE_FULL_VERSION_PURCHASED))
                && !debugMode) {
            Log.d(getClass().getName(), "full version was purchased");
            return;
        }
        if(mInterstitialAd == null) {
            Log.d(getClass().getName(), "interstitial was null");
            return;
        }
        //if it is loaded, show it
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Returns null when the full version is purchased, so callers must check before adding the
     * view to a layout.
     */
    public AdView getBannerAdView(String adUnitId) {
        //if full version was purchased, ignore
        if(prefsManager.getBooleanPreference(activity.getString(R.string.PREFERENCE_FULL_VERSION_PURCHASED))
                && !debugMode) {
            Log.d(getClass().getName(), "full version was purchased");
            return null;
        }
        AdView adView = new AdView(activity);
        // SMART_BANNER sizes the banner to the screen width.
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(adUnitId);
        adView.loadAd(getAdRequest());
        return adView;
    }

    public boolean getDebugMode() {
        return debugMode;
    }

    /**
     * Builds a new request on every call, listing the test device ids from AdUnitKeysManager.
     */
    private AdRequest getAdRequest() {
        return new AdRequest.Builder()
                .addTestDevice(AdUnitKeysManager.getInstance().getSamsungTabletTestDeviceId())
                .addTestDevice(AdUnitKeysManager.getInstance().getPixelXlTestDeviceId())
                .addTestDevice(AdUnitKeysManager.getInstance().getSamsungS9TestDeviceId())
                .build();
    }
}
