/*
 * Runs the search, episode and favourite flows from the home screen through the real activities,
 * against a PodcastHostsServer that one class-wide setup starts and one teardown stops. Each step
 * builds the next activity from the intent the previous one recorded, so the tests pass through
 * the same screens and extras a user would. loadedList waits for both the adapter's count and the
 * laid-out rows before rowText reads any row. openDeepSpaceRadio chains home, search and the first
 * result into the episodes screen that two of the tests share.
 */
package talrivo.podcast.com.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Locale;

import standin.podcasthosts.PodcastHostsServer;
import talrivo.podcast.com.R;
import talrivo.podcast.com.TestHelpers;

/**
 * Search, episodes and favourites, from the home screen through the real activities,
 * against the podcast hosts stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PodcastJobsTest {

    /**
     * Shared by every test in the class; the favourite test removes its favourite again before it
     * ends.
     */
    private static PodcastHostsServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server keeps its files under the outputDir system property, or under target when
        // that property is unset.
        server = new PodcastHostsServer(new File(System.getProperty("outputDir", "target"), "podcast-hosts"));
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * The position indexes attached child views, not adapter positions, so it names a row only
     * while the list shows its first rows from the top.
     */
    static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    static RecyclerView loadedList(AppCompatActivity activity, int rows) throws Exception {
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Rows become child views only after layout, so both counts must match; the 30 s limit
        // leaves room for round trips to the server.
        TestHelpers.idleUntil(rows + " rows", 30000, () -> list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
        return list;
    }

    /**
     * Home -> search button -> search "space" -> first result -> its episodes screen.
     */
    private static PodcastEpisodesActivity openDeepSpaceRadio() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btSearch).performClick();
        Intent searchIntent = shadowOf(home).getNextStartedActivity();
        SearchPodcastsActivity search = Robolectric.buildActivity(SearchPodcastsActivity.class, searchIntent).setup().get();
        ((EditText) search.findViewById(R.id.etSearch)).setText("space");
        search.findViewById(R.id.btSearch).performClick();
        // The first of the three results for "space" is Deep Space Radio.
        loadedList(search, 3).getChildAt(0).performClick();
        Intent episodesIntent = shadowOf(search).getNextStartedActivity();
        return Robolectric.buildActivity(PodcastEpisodesActivity.class, episodesIntent).setup().get();
    }

    @Test
    public void searchListsMatchingPodcastsByNameOrArtist() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btSearch).performClick();
        Intent searchIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchPodcastsActivity.class.getName(), searchIntent.getComponent().getClassName());

        SearchPodcastsActivity search = Robolectric.buildActivity(SearchPodcastsActivity.class, searchIntent).setup().get();
        ((EditText) search.findViewById(R.id.etSearch)).setText("SPACE");
        search.findViewById(R.id.btSearch).performClick();
        RecyclerView list = loadedList(search, 3);

        assertEquals("Deep Space Radio", rowText(list, 0, R.id.tvTitle));
        assertEquals("Ada Stone", rowText(list, 0, R.id.tvSubTitle));
        assertEquals("Space Kitchen", rowText(list, 1, R.id.tvTitle));
        // matched by its artist
        assertEquals("History Minute", rowText(list, 2, R.id.tvTitle));
        assertEquals("Dan Space", rowText(list, 2, R.id.tvSubTitle));
    }

    @Test
    public void episodesOfAPodcastOpenTheTrimScreen() throws Exception {
        PodcastEpisodesActivity episodes = openDeepSpaceRadio();
        // The episodes screen shows the podcast's title in its header.
        assertEquals("Deep Space Radio", ((TextView) episodes.findViewById(R.id.tvTitle)).getText().toString());
        RecyclerView list = loadedList(episodes, 3);

        assertEquals("The Pale Blue Dot", rowText(list, 0, R.id.tvTitle));
        // the feed's English dates show as a time span on a device set to another language too
        Locale deviceLocale = Locale.getDefault();
        // The rows are rebound while the default locale is German, and the finally block restores
        // the device locale so later tests are not affected.
        Locale.setDefault(Locale.GERMANY);
        try {
            list.getAdapter().notifyDataSetChanged();
            // Once no layout is requested, the rows have been bound again under the German locale.
            TestHelpers.idleUntil("rebound", 5000, () -> !list.isLayoutRequested());
        } finally {
            Locale.setDefault(deviceLocale);
        }
        // A non-empty subtitle means the date was still turned into a time span.
        assertFalse(rowText(list, 0, R.id.tvSubTitle).isEmpty());
        // Episodes from a feed have no delete button.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.rlDeleteButton).getVisibility());

        // The second row is the episode that opens the trim screen with the extras checked below.
        list.getChildAt(1).performClick();
        Intent trim = shadowOf(episodes).getNextStartedActivity();
        assertEquals(TrimPodcastActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals(server.getBaseUrl() + "/audio/1001/2.mp3", trim.getStringExtra(episodes.getString(R.string.EXTRA_AUDIO_URL)));
        assertEquals("Deep Space Radio", trim.getStringExtra(episodes.getString(R.string.EXTRA_TITLE_TEXT)));
        assertEquals("Living on Mars", trim.getStringExtra(episodes.getString(R.string.EXTRA_SUBTITLE_TEXT)));
        // the episode has no artwork of its own: the podcast's is used
        assertEquals(server.getBaseUrl() + "/art/1001.png", trim.getStringExtra(episodes.getString(R.string.EXTRA_PROFILE_PHOTO_ITEM)));
    }

    @Test
    public void favouritePodcastShowsOnHomeAndOpensItsEpisodes() throws Exception {
        PodcastEpisodesActivity episodes = openDeepSpaceRadio();
        TextView toggle = episodes.findViewById(R.id.btFavorite);
        // A podcast that is not yet a favourite offers to add it, and one tap flips the label.
        assertEquals(episodes.getString(R.string.favorite_add), toggle.getText().toString());
        toggle.performClick();
        assertEquals(episodes.getString(R.string.favorite_remove), toggle.getText().toString());

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home has a single outer row whose own RecyclerView lists the favourites; that inner list
        // is laid out separately, hence its own wait.
        RecyclerView favourites = loadedList(home, 1).getChildAt(0).findViewById(R.id.recyclerview);
        TestHelpers.idleUntil("favourites row", 10000, () -> favourites.getChildCount() == 1);
        assertEquals("Deep Space Radio", rowText(favourites, 0, R.id.tvTitle));

        favourites.getChildAt(0).performClick();
        Intent reopened = shadowOf(home).getNextStartedActivity();
        assertEquals(PodcastEpisodesActivity.class.getName(), reopened.getComponent().getClassName());
        // The reopened intent carries the podcast's feed URL and its artist as the subtitle.
        assertEquals(server.getBaseUrl() + "/feed/1001", reopened.getStringExtra(home.getString(R.string.EXTRA_VIDEO_RSS_FEED_URL_PATH)));
        assertEquals("Ada Stone", reopened.getStringExtra(home.getString(R.string.EXTRA_SUBTITLE_TEXT)));

        PodcastEpisodesActivity again = Robolectric.buildActivity(PodcastEpisodesActivity.class, reopened).setup().get();
        TextView againToggle = again.findViewById(R.id.btFavorite);
        // A fresh episodes screen reads the saved favourite, so its toggle starts at remove.
        assertEquals(again.getString(R.string.favorite_remove), againToggle.getText().toString());
        againToggle.performClick();
        assertEquals(again.getString(R.string.favorite_add), againToggle.getText().toString());
        // After removal, home still has its one favourites row, but that row's inner list is
        // empty.
        assertTrue(loadedList(Robolectric.buildActivity(MainActivity.class).setup().get(), 1)
                .getChildAt(0).<RecyclerView>findViewById(R.id.recyclerview).getAdapter().getItemCount() == 0);
    }
}
