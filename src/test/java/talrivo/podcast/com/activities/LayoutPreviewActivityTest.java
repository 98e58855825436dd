/*
 * Drives the layout preview screen under Robolectric after reaching it the way a user does: by
 * pressing trim on a 95 s episode and replaying the intent that press records. openPreview waits
 * for the colour list, which loads in the background, before any test touches the screen.
 * selectLayout and the length checks work through dialogs that are always read back as
 * ShadowDialog's latest dialog. The tests cover switching between the story and feed layouts, text
 * colour and title labels, the custom text counter and title lines, the intent that starts the
 * render service, taps made before the colour list loads, and the limits for users without the
 * full version.
 */
package talrivo.podcast.com.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.library.shared.sharedsdk.managers.SharedPreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import talrivo.podcast.com.R;
import talrivo.podcast.com.TestHelpers;
import talrivo.podcast.com.services.CreatePodcastVideoService;

/**
 * Lay out the trimmed clip, started from the trim screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutPreviewActivityTest {

    /**
     * The trim range is left untouched, which later reaches the render intent as a start of 0 ms
     * and an end of 59500 ms.
     */
    static LayoutPreviewActivity openPreview() throws Exception {
        TrimPodcastActivity trim = TrimPodcastActivityTest.openTrimScreen(95000).get();
        trim.btTrim.performClick();
        Intent intent = shadowOf(trim).getNextStartedActivity();
        LayoutPreviewActivity preview = Robolectric.buildActivity(LayoutPreviewActivity.class, intent).setup().get();
        // horizontalColorListAdapter is set only once the background load finishes, and a colour
        // tap made before then leaves showing the picker to the load, so every test starts after
        // this wait.
        TestHelpers.idleUntil("colour list", 10000, () -> preview.horizontalColorListAdapter != null);
        return preview;
    }

    /**
     * The cast assumes the newest dialog is an AlertDialog; any other kind makes it throw
     * ClassCastException.
     */
    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The three clicks must come in this order: the layout icon opens the dialog, the option card
     * is chosen in it, and btSelect confirms; the second and third lookups each read the latest
     * dialog again.
     */
    static void selectLayout(LayoutPreviewActivity preview, int optionId) {
        preview.ivSelectLayoutButton.performClick();
        latestDialog().findViewById(optionId).performClick();
        latestDialog().findViewById(R.id.btSelect).performClick();
    }

    @Test
    public void layoutColoursTextAndRenderRequest() throws Exception {
        LayoutPreviewActivity preview = openPreview();
        // The story layout is shown by default, before any choice is made.
        assertEquals(View.VISIBLE, preview.rlStoryLayout.getVisibility());
        assertEquals(View.GONE, preview.llFeedLayout.getVisibility());

        selectLayout(preview, R.id.cvFeedLayout);
        assertEquals(View.VISIBLE, preview.llFeedLayout.getVisibility());
        assertEquals(View.GONE, preview.rlStoryLayout.getVisibility());
        // In the feed layout the app bar is as tall as the window is wide; the width is cast to
        // int before it is compared with the pixel height.
        assertEquals((int) preview.utils.getWindowWidth(preview), preview.appBarLayout.getLayoutParams().height);
        selectLayout(preview, R.id.cvStoryLayout);
        assertEquals(View.VISIBLE, preview.rlStoryLayout.getVisibility());

        preview.btSelectTextColorButton.performClick();
        assertEquals(View.VISIBLE, preview.colorsRecyclerView.getVisibility());
        RecyclerView colours = preview.colorsRecyclerView;
        // Rows exist as child views only after layout, so the wait needs at least four of them
        // before the fourth is clicked.
        TestHelpers.idleUntil("colour rows", 5000, () -> colours.getChildCount() > 3);
        // the fourth family is red; its first colour
        colours.getChildAt(3).findViewById(R.id.ivImage).performClick();
        int red = preview.getResources().getColor(R.color.materialRed700);
        TestHelpers.idleUntil("title labels", 5000, () -> preview.llStoryTitleLabelContainer.getChildCount() > 0);
        // Each child of the label container is a LinearLayout wrapping one label TextView, and the
        // next assertion expects one such row per line of tvStoryTitle.
        TextView firstLabel = (TextView) ((LinearLayout) preview.llStoryTitleLabelContainer.getChildAt(0)).getChildAt(0);
        assertEquals(red, firstLabel.getCurrentTextColor());
        assertEquals(preview.tvStoryTitle.getLineCount(), preview.llStoryTitleLabelContainer.getChildCount());

        preview.etCustomText.setText("Hello");
        // The counter shows the characters left out of 60: five typed leave 55.
        assertEquals("55", preview.tvCharacterCount.getText().toString());
        // The title lines are recomputed after layout, so the test waits until the short text fits
        // a single entry.
        TestHelpers.idleUntil("custom title lines", 5000, () -> preview.podcastTitleTextArray.size() == 1);
        preview.etCustomText.setText("");
        // An empty field shows 0 rather than 60, and the title lines go back to the podcast title
        // passed on from the trim screen.
        assertEquals("0", preview.tvCharacterCount.getText().toString());
        // Joining and trimming the lines keeps the check independent of where the title was broken
        // and of spaces at the ends of lines.
        TestHelpers.idleUntil("title lines", 5000, () -> "Deep Space Radio".equals(String.join("", preview.podcastTitleTextArray).trim()));

        preview.btTrim.performClick();
        AlertDialog lengths = latestDialog();
        // In the length dialog opened from the bottom trim button, rb2 is disabled without the
        // full version, as the last test checks for every option but rb1.
        assertFalse(lengths.findViewById(R.id.rb2).isEnabled());
        // Confirming this dialog starts the render service, unlike the toolbar's length icon
        // further down.
        lengths.findViewById(R.id.btSelect).performClick();

        // Robolectric only records started services; getNextStartedService takes the next recorded
        // one off the queue, so each start is read once.
        Intent render = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CreatePodcastVideoService.class.getName(), render.getComponent().getClassName());
        assertEquals(0, render.getIntExtra(preview.getString(R.string.EXTRA_AUDIO_START_TIME), -1));
        assertEquals(59500, render.getIntExtra(preview.getString(R.string.EXTRA_AUDIO_END_TIME), -1));
        // The segment selection of 10 is the first option, the only one enabled for a user without
        // the full version; the layout size of 0 is the story layout chosen last above.
        assertEquals(10, render.getIntExtra(preview.getString(R.string.EXTRA_VIDEO_SEGMENT_SELECTION), -1));
        assertEquals(0, render.getIntExtra(preview.getString(R.string.EXTRA_VIDEO_LAYOUT_SIZE), -1));
        // The red picked earlier reaches the service, while the label colour stays at its pink
        // default because the test never changes it.
        assertEquals(red, render.getIntExtra(preview.getString(R.string.EXTRA_TEXT_COLOR), -1));
        assertEquals(preview.getResources().getColor(R.color.materialPink400), render.getIntExtra(preview.getString(R.string.EXTRA_TEXT_LABEL_COLOR), -1));
        assertEquals(preview.podcastTitleTextArray, render.getStringArrayListExtra(preview.getString(R.string.EXTRA_PODCAST_TITLE_TEXT_ARRAY)));
        // The shockwave colours travel as an integer list of six entries.
        assertEquals(6, render.getIntegerArrayListExtra(preview.getString(R.string.EXTRA_SHOCKWAVE_COLOR_ARRAY)).size());
        // The subtitle is the episode title, carried over from the trim screen's intent.
        assertEquals("Living on Mars", render.getStringExtra(preview.getString(R.string.EXTRA_SUBTITLE_TEXT)));

        // the toolbar's length icon only stores the choice
        preview.ivSelectTrimLengthButton.performClick();
        latestDialog().findViewById(R.id.btSelect).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void buttonsTappedBeforeTheColourListLoadsLeaveThePickerToTheLoad() throws Exception {
        TrimPodcastActivity trim = TrimPodcastActivityTest.openTrimScreen(95000).get();
        trim.btTrim.performClick();
        List<Runnable> held = new ArrayList<>();
        // AsyncTask work is queued in held instead of running, so the activity is set up with its
        // colour list still unloaded.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        LayoutPreviewActivity preview = Robolectric.buildActivity(LayoutPreviewActivity.class, shadowOf(trim).getNextStartedActivity()).setup().get();
        // Both buttons are tapped while the list is missing, and the null adapter confirms the
        // taps came first.
        preview.btTrim.performClick();
        preview.btSelectTextColorButton.performClick();
        assertNull(preview.horizontalColorListAdapter);

        // The default executor is put back before the held tasks run, so any work they start runs
        // normally and does not land in held.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Running the held tasks loads the list; the picker then showing without another tap means
        // the earlier tap was left to the load.
        held.forEach(Runnable::run);
        TestHelpers.idleUntil("colour rows", 5000, () -> preview.colorsRecyclerView.getChildCount() > 3);
        assertEquals(View.VISIBLE, preview.colorsRecyclerView.getVisibility());
    }

    @Test
    public void anAutocorrectWithinOneFrameSendsEachTitleLineOnce() throws Exception {
        LayoutPreviewActivity preview = openPreview();
        // The test waits until the joined title lines match all 20 characters exactly.
        preview.etCustomText.setText("Checkmate at midnite");
        TestHelpers.idleUntil("custom title lines", 5000, () -> String.join("", preview.podcastTitleTextArray).equals("Checkmate at midnite"));

        // a keyboard's autocorrect: a delete and an insert before the next frame
        preview.etCustomText.getText().delete(18, 20);
        // Removing characters 18 and 19 ("te") and inserting "ght" at 18 turns "midnite" into
        // "midnight".
        preview.etCustomText.getText().insert(18, "ght");
        TestHelpers.idleUntil("corrected title lines", 5000, () -> String.join("", preview.podcastTitleTextArray).contains("midnight"));

        preview.btTrim.performClick();
        latestDialog().findViewById(R.id.btSelect).performClick();
        Intent render = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The joined lines equal the corrected text exactly, so neither of the two edits added a
        // line twice.
        assertEquals("Checkmate at midnight", String.join("", render.getStringArrayListExtra(preview.getString(R.string.EXTRA_PODCAST_TITLE_TEXT_ARRAY))));
    }

    @Test
    public void titleGrowsAsCustomTextShortensAndFeedHidesTheDescription() throws Exception {
        LayoutPreviewActivity preview = openPreview();
        selectLayout(preview, R.id.cvFeedLayout);

        StringBuilder sixty = new StringBuilder();
        // Sixty characters is the limit, at which the counter reaches 0.
        while (sixty.length() < 60) {
            sixty.append('x');
        }
        preview.etCustomText.setText(sixty);
        assertEquals("0", preview.tvCharacterCount.getText().toString());
        // The title size at 60 characters is the baseline for the ratio below.
        float fullSize = preview.tvFeedTitle.getTextSize();
        // With custom text in place the feed description is hidden; clearing the text shows it
        // again.
        assertEquals(View.GONE, preview.tvFeedDescription.getVisibility());

        preview.etCustomText.setText(sixty.substring(0, 30));
        // Half the limit typed leaves 30 characters on the counter.
        assertEquals("30", preview.tvCharacterCount.getText().toString());
        // 1 + 1.8 * ((60 - 30) / 60)^2 = 1.45 times the size for 60 characters
        assertEquals(1.45f, preview.tvFeedTitle.getTextSize() / fullSize, 0.05f);

        preview.etCustomText.setText("");
        assertEquals(View.VISIBLE, preview.tvFeedDescription.getVisibility());
    }

    @Test
    public void unpaidUsersGetOnlyTenSecondsAndTheArtworkTiles() throws Exception {
        LayoutPreviewActivity preview = openPreview();
        // The test runs without the full version, which every check below depends on.
        assertFalse(new SharedPreferencesManager(preview).getBooleanPreference(preview.getString(R.string.PREFERENCE_FULL_VERSION_PURCHASED)));
        assertEquals(View.VISIBLE, preview.tvGalleryButton.getVisibility());

        // The second tile picks the podcast's profile photo.
        preview.llSelectedImageContainer2.performClick();
        assertEquals(preview.profilePhotoUrlItem, preview.selectedArtworkUrl);
        // The third tile is refused for this user: a full-version snackbar shows, no permission is
        // requested, and the earlier choice stays selected.
        preview.llSelectedImageContainer3.performClick();
        // The snackbar text view can be found in the decor view only after the snackbar has been
        // added, hence the wait.
        TestHelpers.idleUntil("snackbar", 5000, () -> preview.getWindow().getDecorView()
                .findViewById(com.google.android.material.R.id.snackbar_text) != null);
        TextView snackbar = preview.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(preview.getString(R.string.full_version).toUpperCase(), snackbar.getText().toString());
        assertNull(shadowOf(preview).getLastRequestedPermission());
        assertEquals(preview.profilePhotoUrlItem, preview.selectedArtworkUrl);

        preview.ivSelectTrimLengthButton.performClick();
        AlertDialog lengths = latestDialog();
        // Only the first length option can be chosen, and the dialog offers an upgrade button
        // instead.
        assertTrue(lengths.findViewById(R.id.rb1).isEnabled());
        for (int id : new int[]{R.id.rb2, R.id.rb3, R.id.rb4, R.id.rb5}) {
            assertFalse(lengths.findViewById(id).isEnabled());
        }
        assertEquals(View.VISIBLE, lengths.findViewById(R.id.btUpgradeButton).getVisibility());
        lengths.findViewById(R.id.btUpgradeButton).performClick();
        // The condition is already true, so nothing is waited for; the purchase flag must still be
        // false after the upgrade tap.
        TestHelpers.idleUntil("billing answer", 2000, () -> true);
        assertFalse(new SharedPreferencesManager(preview).getBooleanPreference(preview.getString(R.string.PREFERENCE_FULL_VERSION_PURCHASED)));
    }
}
