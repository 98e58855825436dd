/*
 * Tests the trim screen, from the timeline built from the episode's length to the intent it passes
 * to the layout preview. openTrimScreen registers that length with ShadowMediaPlayer for a fixed
 * URL, builds an episode Story and starts the screen through ActivityIntentManager from a real
 * home screen, then waits for the timeline; the layout preview tests reuse it. drag turns seconds
 * on the range bar's 0 to 60 scale into touch positions, and drawableRes reads back which icon a
 * view shows. Playback goes through AudioPlayerService, which the tests build and start themselves
 * from the intents the screen records.
 */
package talrivo.podcast.com.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.library.shared.sharedsdk.managers.AudioPlayerManager;
import com.library.shared.storiessdk.models.Story;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import talrivo.podcast.com.R;
import talrivo.podcast.com.TestHelpers;
import talrivo.podcast.com.managers.ActivityIntentManager;
import talrivo.podcast.com.services.AudioPlayerService;

/**
 * Trim an episode. The host's part: MediaPlayer is told the episode's duration, and the
 * recorded foreground service is run by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class TrimPodcastActivityTest {

    /**
     * MediaPlayer gets the duration for this URL from the info registered with ShadowMediaPlayer.
     */
    private static final String AUDIO_URL = "http://127.0.0.1:9/audio/1.mp3";

    /**
     * Home -> an episode -> the trim screen, with the episode's length known to MediaPlayer.
     */
    static ActivityController<TrimPodcastActivity> openTrimScreen(int durationMs) throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The info must be registered before the screen starts, because the screen reads the
        // length as it opens; the second argument is a preparation delay of 0 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(home, Uri.parse(AUDIO_URL)), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        Story episode = new Story();
        episode.setTitle("Living on Mars");
        episode.setAudioUrl(AUDIO_URL);
        episode.setImageUrl("http://127.0.0.1:9/art/1-2.png");
        episode.setImageUrlLarge("http://127.0.0.1:9/art/1.png");
        // The manager starts the trim screen from home, which is why home's next started activity
        // is built next.
        ActivityIntentManager.getInstance().trimPodcastActivityIntent(episode, home, "http://127.0.0.1:9/feed/1", "Deep Space Radio");
        ActivityController<TrimPodcastActivity> controller = Robolectric.buildActivity(TrimPodcastActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        TrimPodcastActivity trim = controller.get();
        // The adapter together with a visible range bar means the duration has been read and the
        // timeline built.
        TestHelpers.idleUntil("timeline", 10000, () -> trim.horizontalListAdapter != null && trim.seekBar.getVisibility() == View.VISIBLE);
        return controller;
    }

    /**
     * Drags a thumb of the range bar from one value (0-60 s) to another.
     */
    static void drag(TrimPodcastActivity trim, int fromSeconds, int toSeconds) {
        View bar = trim.seekBar;
        // The thumb radius is the smaller of a quarter of the bar's height and 12 dp; values map
        // onto the width left between two radii.
        float radius = Math.min(bar.getHeight() / 4f, 12 * bar.getResources().getDisplayMetrics().density);
        // For example, on a bar 600 px wide with a 12 px radius, 30 s lands at 12 + 0.5 × 576 =
        // 300 px.
        float[] x = {radius + fromSeconds / 60f * (bar.getWidth() - 2 * radius), radius + toSeconds / 60f * (bar.getWidth() - 2 * radius)};
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // x[min(i, 1)] puts the down event at the start value and both the move and up events
            // at the end value, all at the bar's vertical middle.
            MotionEvent event = MotionEvent.obtain(now, now, actions[i], x[Math.min(i, 1)], bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(event);
            // Each event is returned to the pool once it has been dispatched.
            event.recycle();
        }
    }

    static int drawableRes(ImageView view) {
        // The shadow reports the resource the drawable was loaded from, so the shown icon can be
        // compared with R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playTrimmedRangeThenOpenThePreview() throws Exception {
        ActivityController<TrimPodcastActivity> controller = openTrimScreen(95000);
        TrimPodcastActivity trim = controller.get();
        // header, ten 10 s cells (the last one the footer)
        assertEquals(11, trim.horizontalListAdapter.getItemCount());

        trim.ivPlayIcon.performClick();
        // Robolectric only records the start, so the test builds the service from that intent and
        // runs its first start command.
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<AudioPlayerService> service = Robolectric.buildService(AudioPlayerService.class, play).create().startCommand(0, 1);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // The player runs as a foreground service whose notification uses the video processing
        // channel.
        assertEquals(trim.getString(R.string.NOTIFICATION_CHANNEL_VIDEO_PROCESSING), notification.getChannelId());
        // Playback counts as started once the player is playing and pbPlayProgress is hidden.
        TestHelpers.idleUntil("playback", 5000, () -> AudioPlayerManager.getInstance().isPlaying() && trim.pbPlayProgress.getVisibility() == View.GONE);
        assertEquals(R.drawable.baseline_pause_black_large, drawableRes(trim.ivPlayIcon));

        // A second tap pauses playback and brings back the play icon.
        trim.ivPlayIcon.performClick();
        assertFalse(AudioPlayerManager.getInstance().isPlaying());
        assertEquals(R.drawable.baseline_play_arrow_large, drawableRes(trim.ivPlayIcon));

        drag(trim, 0, 30);
        // Dragging the left thumb to 30 s sets pbLeftProgress to 30.
        assertEquals(30f, trim.pbLeftProgress.getProgress(), 0.01f);
        trim.btTrim.performClick();
        Intent preview = shadowOf(trim).getNextStartedActivity();
        assertEquals(LayoutPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(30000, preview.getIntExtra(trim.getString(R.string.EXTRA_AUDIO_START_TIME), -1));
        // The start is 30000 ms, and the right thumb, left at 60 s, gives an end of 59500 ms
        // within the 95 s episode.
        assertEquals(59500, preview.getIntExtra(trim.getString(R.string.EXTRA_AUDIO_END_TIME), -1));
        assertEquals(95000, preview.getIntExtra(trim.getString(R.string.EXTRA_AUDIO_DURATION_TIME), -1));
        assertEquals(AUDIO_URL, preview.getStringExtra(trim.getString(R.string.EXTRA_AUDIO_URL)));

        // leaving the screen stops the player service
        controller.pause();
        // Pausing the screen records another start of the service, which the test replays as start
        // command 2.
        service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void playersAreReleasedAndARestartWithoutAnIntentStopsThePlayerService() throws Exception {
        // Every MediaPlayer created from here on is collected in creation order.
        List<MediaPlayer> created = Collections.synchronizedList(new ArrayList<>());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(player));
        TrimPodcastActivity trim = openTrimScreen(95000).get();
        // the player that read the duration
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(created.get(0)).getState());

        trim.ivPlayIcon.performClick();
        ServiceController<AudioPlayerService> service = Robolectric.buildService(AudioPlayerService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        // The newest player is the one the service created for playback.
        MediaPlayer player = created.get(created.size() - 1);
        service.destroy();
        // Destroying the service leaves its player released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        // the system restarts the sticky service without an intent after its process was killed
        AudioPlayerService restarted = Robolectric.buildService(AudioPlayerService.class).create().get();
        // The null intent makes the service stop itself rather than play.
        restarted.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }

    @Test
    public void rangeStaysAtLeastTenSecondsAndEndsBeforeTheAudioEnds() throws Exception {
        TrimPodcastActivity trim = openTrimScreen(45000).get();

        // the left thumb moved within 10 s of the right one goes back
        drag(trim, 0, 55);
        // The right thumb is still at 60 s, so 55 s is too close and the left thumb returns to 0.
        assertEquals(0, trim.seekBar.getSelectedMinValue());
        assertEquals(0f, trim.pbLeftProgress.getProgress(), 0.01f);
        drag(trim, 60, 50);
        // The right thumb moves to 50 s, and pbRightProgress shows the 10 s of the bar after it.
        assertEquals(50, trim.seekBar.getSelectedMaxValue());
        assertEquals(10f, trim.pbRightProgress.getProgress(), 0.01f);
        drag(trim, 0, 45);
        // With the right thumb at 50 s, 45 s is again too close, so the left thumb returns to 0.
        assertEquals(0, trim.seekBar.getSelectedMinValue());
        drag(trim, 0, 38);
        // 38 s keeps a 12 s gap, so the left thumb stays there.
        assertEquals(38, trim.seekBar.getSelectedMinValue());

        // The selected range is 38 to 50 s on 45 s of audio.
        trim.btTrim.performClick();
        Intent preview = shadowOf(trim).getNextStartedActivity();
        // the end is clamped to the 45 s audio less 0.5 s, the start kept 10 s before it
        assertEquals(44500, preview.getIntExtra(trim.getString(R.string.EXTRA_AUDIO_END_TIME), -1));
        assertEquals(34500, preview.getIntExtra(trim.getString(R.string.EXTRA_AUDIO_START_TIME), -1));
    }

    @Test
    public void timelineHasACellPerStartedTenSecondsWithMinuteAndSecondLabels() throws Exception {
        // 90 s fills exactly nine 10 s cells, plus the header.
        assertEquals(10, openTrimScreen(90000).get().horizontalListAdapter.getItemCount());

        TrimPodcastActivity trim = openTrimScreen(90001).get();
        // One millisecond more starts a tenth cell, giving 11 entries.
        assertEquals(11, trim.thumbnails.size());
        // Entry 1 is the first cell, at 0:00, and each later entry starts 10 s after the one
        // before it, split into minutes in getText and ":seconds" in getQuotedText; so entry 7 is
        // 1:00 and entry 10 is 1:30.
        assertEquals("00", trim.thumbnails.get(1).getText());
        assertEquals(":00", trim.thumbnails.get(1).getQuotedText());
        assertEquals("00", trim.thumbnails.get(6).getText());
        assertEquals(":50", trim.thumbnails.get(6).getQuotedText());
        assertEquals("01", trim.thumbnails.get(7).getText());
        assertEquals(":00", trim.thumbnails.get(7).getQuotedText());
        assertEquals(":30", trim.thumbnails.get(10).getQuotedText());
    }
}
