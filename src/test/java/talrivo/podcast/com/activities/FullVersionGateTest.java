/*
 * Tests how the full-version flag in shared preferences follows billing and what the flag unlocks.
 * Screens are opened through helpers from the preview and trim test classes. Ownership is switched
 * on BillingProcessor's class before a screen opens, and the screen brings the stored flag in line
 * with it in both directions. The last test sets the flag directly and checks which ad objects
 * AdUnitUtils builds.
 */
package talrivo.podcast.com.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.library.shared.sharedsdk.managers.SharedPreferencesManager;
import com.library.shared.sharedsdk.utils.AdUnitUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import talrivo.podcast.com.R;
import talrivo.podcast.com.TestHelpers;

/**
 * The full-version gate and ads. Billing is the stand-in: unpaid, unless the test itself marks
 * the product owned.
 */
@RunWith(RobolectricTestRunner.class)
public class FullVersionGateTest {

    /**
     * The flag key and the product id come from string resources, the same ones the app code is
     * given.
     */
    private final SharedPreferencesManager prefs = new SharedPreferencesManager(RuntimeEnvironment.getApplication());
    private final String purchased = RuntimeEnvironment.getApplication().getString(R.string.PREFERENCE_FULL_VERSION_PURCHASED);
    private final String product = RuntimeEnvironment.getApplication().getString(R.string.product_id);

    @After
    public void takeBackTheProduct() {
        // Ownership is set on the class rather than an instance, so it is reset after each test so
        // the next one starts unowned.
        BillingProcessor.setOwnedForTest(product, false);
    }

    @Test
    public void unpaidBillingClearsAStoredPurchaseAndKeepsTheGateClosed() throws Exception {
        // A purchase is stored but billing reports the product unowned; opening a screen must
        // clear the stored flag.
        prefs.setBooleanPreference(purchased, true);
        TrimPodcastActivityTest.openTrimScreen(95000);
        assertFalse(prefs.getBooleanPreference(purchased));

        LayoutPreviewActivity preview = LayoutPreviewActivityTest.openPreview();
        assertFalse(prefs.getBooleanPreference(purchased));
        assertEquals(View.VISIBLE, preview.tvCameraButton.getVisibility());
        preview.llSelectedImageContainer4.performClick();
        // With the gate closed, tapping tile 4 asks for no permission at all.
        assertNull(shadowOf(preview).getLastRequestedPermission());
        preview.ivSelectTrimLengthButton.performClick();
        // The rb5 length option stays disabled while unpaid.
        assertFalse(((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.rb5).isEnabled());
    }

    @Test
    public void ownedProductOpensLengthsAndArtworkTiles() throws Exception {
        // Ownership is set before the preview opens, so the preview sees it and stores the flag as
        // true.
        BillingProcessor.setOwnedForTest(product, true);
        LayoutPreviewActivity preview = LayoutPreviewActivityTest.openPreview();
        assertTrue(prefs.getBooleanPreference(purchased));
        assertEquals(View.GONE, preview.tvGalleryButton.getVisibility());

        preview.ivSelectTrimLengthButton.performClick();
        AlertDialog lengths = (AlertDialog) ShadowDialog.getLatestDialog();
        RadioButton sixty = lengths.findViewById(R.id.rb5);
        assertTrue(sixty.isEnabled());
        // rb5 is the 60-second option.
        assertEquals(preview.getString(R.string.seconds_60), sixty.getText().toString());
        assertEquals(View.GONE, lengths.findViewById(R.id.btUpgradeButton).getVisibility());
        lengths.findViewById(R.id.btDialogExit).performClick();

        preview.llSelectedImageContainer3.performClick();
        // Tile 3 asks for the gallery permission, with the request code from the integer resource.
        assertEquals(preview.getResources().getInteger(R.integer.PERMISSION_REQUEST_GALLERY), shadowOf(preview).getLastRequestedPermission().requestCode);
    }

    @Test
    public void adsRunWhileUnpaidAndAreSkippedOncePurchased() throws Exception {
        LayoutPreviewActivity preview = LayoutPreviewActivityTest.openPreview();
        AdUnitUtils ads = new AdUnitUtils(preview);
        // While unpaid, an interstitial is built and a banner view is returned.
        ads.setupInterstitialAdView();
        assertNotNull(ReflectionHelpers.getField(ads, "mInterstitialAd"));
        ads.showInterstitialAdView();
        assertNotNull(ads.getBannerAdView("banner"));

        prefs.setBooleanPreference(purchased, true);
        // A new AdUnitUtils created after the flag is set builds neither the interstitial nor the
        // banner.
        AdUnitUtils paid = new AdUnitUtils(preview);
        paid.setupInterstitialAdView();
        assertNull(ReflectionHelpers.getField(paid, "mInterstitialAd"));
        assertNull(paid.getBannerAdView("banner"));
        // A condition that is already true makes idleUntil idle the main looper once, running any
        // ad callbacks already posted before the test ends.
        TestHelpers.idleUntil("ad callbacks", 1000, () -> true);
    }
}
