/*
 * Exercises the shared dialogs and share helpers on a real AppCompatActivity under Robolectric.
 * Results are read back from the intents the shadow activity records as started and from a
 * SharedPreferencesManager built on the same activity. Within the rating test, the flags written
 * by one dialog run change how the next showing looks, so its three runs must stay in their order.
 * The share tests check that each button reaches its callback and that files leave through content
 * URIs rather than raw paths.
 */
package com.library.shared.sharedsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.library.shared.sharedsdk.callbacks.GenericDialogActionCallbacks;
import com.library.shared.sharedsdk.managers.SharedPreferencesManager;
import com.library.shared.storiessdk.interfaces.StoryDialogCallbacks;
import com.library.shared.storiessdk.utils.StoryDialogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import talrivo.podcast.com.R;
import talrivo.podcast.com.TestHelpers;

/**
 * The libraries' dialogs and share helpers, shown from an AppCompatActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedDialogUtilsTest {

    /**
     * Passed as the store address and compared verbatim with the data of the VIEW intent that a
     * high rating starts.
     */
    private static final String STORE = "https://play.example/store/apps/details?id=talrivo.podcast.com";

    /**
     * JUnit makes a new instance per test method, so each test gets its own activity; setup()
     * drives it to resumed, so dialogs have a window to attach to.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    /**
     * The assertions read the rating flags through this manager after each click, so it must see
     * what the dialog code stores.
     */
    private final SharedPreferencesManager prefs = new SharedPreferencesManager(activity);

    /**
     * getLatestDialog returns the most recently shown dialog, so this must be called straight
     * after showRateAppDialog for the cast and lookups to hit the rating dialog.
     */
    private AlertDialog showRateDialog() {
        SharedDialogUtils.getInstance().showRateAppDialog(activity, "TalriVo", STORE, R.color.black, R.color.colorPrimary, R.color.white);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void lowRatingsAskForFeedbackAndHighRatingsOpenTheStore() {
        // On a first showing no rating has been promised, so the already-rated button starts
        // hidden.
        AlertDialog dialog = showRateDialog();
        TextView title = dialog.findViewById(R.id.tvTitle);
        // The title is the string resource, a newline, then the app name passed to
        // showRateAppDialog followed by a question mark.
        assertEquals(activity.getString(R.string.rate_app_title) + "\nTalriVo?", title.getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.btAlreadyRated).getVisibility());

        // A low rating starts nothing yet: it swaps the star bar for the button bar and switches
        // to the feedback title.
        dialog.findViewById(R.id.iv2Star).performClick();
        assertEquals(View.GONE, dialog.findViewById(R.id.llStarBar).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.llButtonBar).getVisibility());
        assertEquals(activity.getString(R.string.rate_app_title_feedback), title.getText().toString());
        dialog.findViewById(R.id.btAccept).performClick();
        // getNextStartedActivity hands back each started intent once, oldest first, so every check
        // consumes exactly the intent its click caused.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:", email.getDataString());
        assertFalse(dialog.isShowing());
        // Giving feedback closes the dialog without marking a rating as promised.
        assertFalse(prefs.getBooleanPreference(activity.getString(R.string.PREFERENCE_RATING_PROMISED)));

        // A fresh dialog in the same test; a high rating skips the button bar, opens the store
        // directly, closes the dialog and sets the promised flag.
        dialog = showRateDialog();
        dialog.findViewById(R.id.iv4Star).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE, store.getDataString());
        assertFalse(dialog.isShowing());
        assertTrue(prefs.getBooleanPreference(activity.getString(R.string.PREFERENCE_RATING_PROMISED)));

        // Only because the promised flag set above is still stored does this third showing reveal
        // the already-rated button, whose click records the confirmation.
        dialog = showRateDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btAlreadyRated).getVisibility());
        dialog.findViewById(R.id.btAlreadyRated).performClick();
        assertTrue(prefs.getBooleanPreference(activity.getString(R.string.PREFERENCE_RATING_CONFIRMED)));
    }

    @Test
    public void aStoreAddressThatNoAppOpensLeavesTheRatingDialogOpen() {
        // With activity checking on, Robolectric's startActivity throws ActivityNotFoundException
        // when nothing resolves the intent, and nothing here resolves the store address.
        shadowOf(activity.getApplication()).checkActivities(true);
        AlertDialog dialog = showRateDialog();
        dialog.findViewById(R.id.iv5Star).performClick();
        // The test requires a failed store launch to keep the dialog up and leave the promised
        // flag unset.
        assertTrue(dialog.isShowing());
        assertFalse(prefs.getBooleanPreference(activity.getString(R.string.PREFERENCE_RATING_PROMISED)));
    }

    @Test
    public void shareDialogButtonsReachTheirCallbacks() {
        // Names are recorded in click order, so the joined string checks both the mapping from
        // each button and that each click reaches one callback.
        final List<String> calls = new ArrayList<>();
        AlertDialog generic = SharedDialogUtils.getInstance().getGenericShareDestinationDialog(activity, new GenericDialogActionCallbacks() {
            @Override
            public void onShareInstagramStoryButtonClick() {
                calls.add("story");
            }

            @Override
            public void onShareInstagramFeedButtonClick() {
                calls.add("feed");
            }

            @Override
            public void onShareOtherButtonClick() {
                calls.add("other");
            }

            @Override
            public void onExitClick() {
                calls.add("exit");
            }
        });
        // Both share dialogs are expected to use these same four button ids.
        for (int id : new int[]{R.id.btShareToStory, R.id.btShareToFeed, R.id.btShareToOther, R.id.btExit}) {
            generic.findViewById(id).performClick();
        }
        assertEquals("[story, feed, other, exit]", calls.toString());

        calls.clear();
        // Here the three share buttons all go through one callback that carries a location number;
        // the callbacks left empty record nothing, so the list holds only share locations and the
        // exit.
        AlertDialog story = new StoryDialogUtils(activity).getShareDestinationDialog(new StoryDialogCallbacks() {
            @Override
            public void onShareButtonClick(int location) {
                calls.add(String.valueOf(location));
            }

            @Override
            public void onViewStoryButtonClick() {
            }

            @Override
            public void onSelectLayoutButtonClick(int layoutType) {
            }

            @Override
            public void onSelectTimeButtonClick(int videoLength) {
            }

            @Override
            public void onDeleteButtonClick() {
            }

            @Override
            public void onUpgradeButtonClick() {
            }

            @Override
            public void onViewTutorialButtonClick() {
            }

            @Override
            public void onDialogExitButtonClick() {
                calls.add("exit");
            }
        });
        for (int id : new int[]{R.id.btShareToStory, R.id.btShareToFeed, R.id.btShareToOther, R.id.btExit}) {
            story.findViewById(id).performClick();
        }
        // The expected values come from the integer resources rather than literals, so the check
        // follows whatever numbers those resources hold.
        assertEquals("[" + activity.getResources().getInteger(R.integer.SHARE_LOCATION_INSTAGRAM_STORY) + ", "
                + activity.getResources().getInteger(R.integer.SHARE_LOCATION_INSTAGRAM_FEED) + ", "
                + activity.getResources().getInteger(R.integer.SHARE_LOCATION_OTHER) + ", exit]", calls.toString());
    }

    @Test
    public void shareHelpersHandFilesOnThroughTheFileProvider() throws Exception {
        // The clip is an empty file named as story clips are named; the share helpers here work
        // from its path.
        Utils utils = new Utils(activity);
        File clip = new File(TestHelpers.makeStoryFolder("20261201_101500", 1), "story_vid_1_20261201_101500.mp4");

        // The image helper takes a plain absolute path; the chooser wraps an ACTION_SEND whose
        // stream is a content URI under the app's FileProvider authority.
        utils.shareImageToInstagramFeed(activity, clip.getAbsolutePath());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        assertEquals("talrivo.podcast.com.provider", shared.getAuthority());

        utils.shareVideoToInstagramFeed(activity, "file://" + clip.getAbsolutePath());
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());

        // a story share needs an app that takes it
        utils.shareVideoToInstagramStory(activity, "file://" + clip.getAbsolutePath());
        // No activity on the device handles the story-share action, so nothing is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // CATEGORY_DEFAULT is needed because startActivity resolves implicit intents only against
        // filters that declare it; without it the registered activity would not match.
        IntentFilter filter = new IntentFilter("com.instagram.share.ADD_TO_STORY");
        filter.addDataType("video/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName instagram = new ComponentName("com.instagram.android", "com.instagram.Share");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(instagram);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(instagram, filter);
        utils.shareVideoToInstagramStory(activity, "file://" + clip.getAbsolutePath());
        // Once an activity resolves the action, the same call starts it directly instead of
        // through a chooser.
        assertEquals("com.instagram.share.ADD_TO_STORY", shadowOf(activity).getNextStartedActivity().getAction());
    }
}
