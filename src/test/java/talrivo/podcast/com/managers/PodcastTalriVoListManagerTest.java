/*
 * Checks PodcastTalriVoListManager.loadHomeTimeline for three list types: search against a local
 * podcast-hosts server, one podcast's episode list read from its feed URL, and the home list built
 * from story folders on storage. Before each test, the manager's shared instance is initialised
 * with the Robolectric application. When the server is stopped, the same calls end with empty
 * lists rather than exceptions. Story folders are laid out with TestHelpers, and
 * TrimVideoManager's running state decides whether empty folders are deleted.
 */
package talrivo.podcast.com.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.library.shared.sharedsdk.callbacks.TrimVideoCallback;
import com.library.shared.sharedsdk.managers.TrimVideoManager;
import com.library.shared.storiessdk.models.Story;
import com.library.shared.storiessdk.utils.StoryListType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import standin.podcasthosts.PodcastHostsServer;
import talrivo.podcast.com.TestHelpers;

@RunWith(RobolectricTestRunner.class)
public class PodcastTalriVoListManagerTest {

    /**
     * getInstance gives the manager's shared instance, which setUp binds to the test application
     * before each test.
     */
    private final PodcastTalriVoListManager manager = PodcastTalriVoListManager.getInstance();

    @Before
    public void setUp() {
        manager.init(RuntimeEnvironment.getApplication());
    }

    private ArrayList<Story> search(String term) {
        // A search passes its term as the only element of the argument list, with null in place of
        // the second argument.
        return manager.loadHomeTimeline(StoryListType.SEARCH_TIMELINE, null, new ArrayList<>(Collections.singletonList(term)));
    }

    @Test
    public void searchAndFeedEndEmptyOnNoMatchAndWhenTheHostsAreDown() throws Exception {
        PodcastHostsServer server = new PodcastHostsServer(new File(System.getProperty("outputDir", "target"), "podcast-hosts"));
        String baseUrl = server.start();
        try {
            // "garden" matches one entry of the server's catalogue; a term with no match gives an
            // empty list, not null.
            assertEquals(1, search("garden").size());
            assertTrue(search("no such podcast").isEmpty());
        } finally {
            server.stop();
        }
        // Once the server is down, the same search and a feed request to its old base URL both end
        // empty.
        assertTrue(search("garden").isEmpty());
        assertTrue(manager.loadHomeTimeline(StoryListType.USER_TIMELINE, null,
                new ArrayList<>(Arrays.asList(baseUrl + "/feed/1002", "art.png"))).isEmpty());
    }

    @Test
    public void episodesUseTheirOwnArtworkElseThePodcasts() throws Exception {
        PodcastHostsServer server = new PodcastHostsServer(new File(System.getProperty("outputDir", "target"), "podcast-hosts"));
        String baseUrl = server.start();
        try {
            ArrayList<Story> episodes = manager.loadHomeTimeline(StoryListType.USER_TIMELINE, null,
                    new ArrayList<>(Arrays.asList(baseUrl + "/feed/1002", "fallback.png")));
            assertEquals(2, episodes.size());
            assertEquals("Spring Bulbs", episodes.get(0).getTitle());
            assertEquals("Mon, 30 Nov 2026 07:30:00 +0000", episodes.get(0).getTimeStamp());
            // The first episode has no artwork of its own and gets the list's second element; the
            // second keeps its own art.
            assertEquals("fallback.png", episodes.get(0).getImageUrl());
            assertEquals(baseUrl + "/art/1002-2.png", episodes.get(1).getImageUrl());
            // The large image is the podcast artwork the feed names, not the "fallback.png" passed
            // in.
            assertEquals(baseUrl + "/art/1002.png", episodes.get(1).getImageUrlLarge());
            assertEquals(baseUrl + "/audio/1002/2.mp3", episodes.get(1).getAudioUrl());
        } finally {
            server.stop();
        }
    }

    @Test
    public void homeListsStoryFoldersNewestFirstAndDropsEmptyOnesUnlessATrimRuns() throws Exception {
        // Four folders named by date and time, holding 1, 2, 1 and 0 chapters; the last one is
        // empty.
        TestHelpers.makeStoryFolder("20261201_101500", 1);
        TestHelpers.makeStoryFolder("20261203_080000", 2);
        TestHelpers.makeStoryFolder("20261130_235959", 1);
        File empty = TestHelpers.makeStoryFolder("20261202_120000", 0);

        // The callback's methods do nothing; the test only needs a trim to count as running
        // between the started and finished calls.
        TrimVideoManager.getInstance().setTrimVideoCallback(null, new TrimVideoCallback() {
            @Override
            public void onTrimStarted(android.app.Service service, String title, String message) {
            }

            @Override
            public void onSuccess(String title, String message) {
            }

            @Override
            public void onFailure(String title, String message) {
            }
        });
        TrimVideoManager.getInstance().trimOperationStarted(null);
        // While the trim runs, the empty folder is left out of the list (3 stories) but stays on
        // disk.
        assertEquals(3, manager.loadHomeTimeline(StoryListType.HOME_TIMELINE, null, null).size());
        assertTrue(empty.isDirectory());
        TrimVideoManager.getInstance().trimOperationFinished(true);

        // With the header variant, index 0 is the header and the stories follow newest first:
        // 1203, then 1201, then 1130.
        ArrayList<Story> home = manager.loadHomeTimeline(StoryListType.HOME_TIMELINE_WITH_HEADER, null, null);
        assertEquals(4, home.size());
        assertEquals("Story_20261203_080000", home.get(1).getTitle());
        assertEquals("Story_20261201_101500", home.get(2).getTitle());
        assertEquals("Story_20261130_235959", home.get(3).getTitle());
        // A story's chapter count is the clip count given to makeStoryFolder.
        assertEquals(2, home.get(1).getChapterList().size());
        // Once the trim is finished, loading the home list deletes the empty folder.
        assertTrue(!empty.exists());
    }
}
