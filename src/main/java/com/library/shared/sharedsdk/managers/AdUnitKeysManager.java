/*
 * Holds ad configuration strings in one process-wide instance: banner ad unit IDs for two screens,
 * an interstitial unit, a test unit, the app ID and three test device IDs. Callers fill it through
 * the setters and read the values through the getters wherever ads are built. Every getter returns
 * null until its setter has run, and no value is checked or validated.
 */
package com.library.shared.sharedsdk.managers;

public class AdUnitKeysManager {

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static AdUnitKeysManager instance = null;

    private String adUnitIdHomeScreenSmartBanner;
    private String adUnitIdGalleryScreenSmartBanner;
    private String testAdUnitId;
    private String interstitialAdUnitId;
    private String adAppId;
    private String pixelXlTestDeviceId;
    private String samsungTabletTestDeviceId;
    private String samsungS9TestDeviceId;

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private AdUnitKeysManager() {
    }

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized AdUnitKeysManager getInstance() {
        if (instance == null) {
            instance = new AdUnitKeysManager();
        }
        return instance;
    }

    public String getInterstitialAdUnitId() {
        return interstitialAdUnitId;
    }

    public void setInterstitialAdUnitId(String interstitialAdUnitId) {
        this.interstitialAdUnitId = interstitialAdUnitId;
    }

    public String getAdUnitIdGalleryScreenSmartBanner() {
        return adUnitIdGalleryScreenSmartBanner;
    }

    public void setAdUnitIdGalleryScreenSmartBanner(String adUnitIdGalleryScreenSmartBanner) {
        this.adUnitIdGalleryScreenSmartBanner = adUnitIdGalleryScreenSmartBanner;
    }

    public String getAdUnitIdHomeScreenSmartBanner() {
        return adUnitIdHomeScreenSmartBanner;
    }

    public void setAdUnitIdHomeScreenSmartBanner(String adUnitIdHomeScreenSmartBanner) {
        this.adUnitIdHomeScreenSmartBanner = adUnitIdHomeScreenSmartBanner;
    }

    /**
     * Reads the testAdUnitId field; the Banner suffix appears only in the accessor names.
     */
    public String getTestAdUnitIdBanner() {
        return testAdUnitId;
    }

    public void setTestAdUnitIdBanner(String testAdUnitId) {
        this.testAdUnitId = testAdUnitId;
    }

    public String getAdAppId() {
        return adAppId;
    }

    public void setAdAppId(String adAppId) {
        this.adAppId = adAppId;
    }

    public String getPixelXlTestDeviceId() {
        return pixelXlTestDeviceId;
    }

    public void setPixelXlTestDeviceId(String pixelXlTestDeviceId) {
        this.pixelXlTestDeviceId = pixelXlTestDeviceId;
    }

    public String getSamsungTabletTestDeviceId() {
        return samsungTabletTestDeviceId;
    }

    public void setSamsungTabletTestDeviceId(String samsungTabletTestDeviceId) {
        this.samsungTabletTestDeviceId = samsungTabletTestDeviceId;
    }

    public String getSamsungS9TestDeviceId() {
        return samsungS9TestDeviceId;
    }

    public void setSamsungS9TestDeviceId(String samsungS9TestDeviceId) {
        this.samsungS9TestDeviceId = samsungS9TestDeviceId;
    }
}
