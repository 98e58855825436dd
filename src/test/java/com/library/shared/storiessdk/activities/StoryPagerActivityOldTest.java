/*
 * Runs the story pager end to end: clip folders are made with known lengths, the home screen lists
 * them, and a tapped row's intent starts StoryPagerActivityOld. The enter transition's end is
 * delivered by hand, since the pager content is awaited only after it. After that, the page's
 * texture view is given a surface whenever a clip needs one. Private state such as the ExoPlayer,
 * the story list and the visible position is read by reflection. Between steps the main looper is
 * idled until a condition holds, because loading and playback finish through posted work.
 */
package com.library.shared.storiessdk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.transition.Transition;
import android.view.TextureView;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer.ExoPlayer;
import com.library.shared.storiessdk.adapters.RecyclerViewPagerStoryAdapter;
import com.library.shared.storiessdk.models.Story;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import talrivo.podcast.com.R;
import talrivo.podcast.com.TestHelpers;
import talrivo.podcast.com.activities.MainActivity;

/**
 * Play a story folder's clips from the home screen. The host's part: the clips' lengths are
 * known to MediaMetadataRetriever, their first frames are pictures Glide can decode, the texture
 * view gets its surface, and the end of the shared-element transition is delivered.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryPagerActivityOldTest {

    /**
     * Returns null until the pager has laid out and bound that position, which is why callers wait
     * for a non-null holder.
     */
    private static RecyclerViewPagerStoryAdapter.ViewHolder page(RecyclerView pager, int position) {
        return (RecyclerViewPagerStoryAdapter.ViewHolder) pager.findViewHolderForAdapterPosition(position);
    }

    /**
     * Gives the page's texture view a surface, as the display would, once playback waits for it.
     */
    static void attachSurface(RecyclerView pager, int position) throws Exception {
        // The listener has to exist before it can be called, so the wait covers both an unbound
        // page and a page that has not yet set its listener.
        TestHelpers.idleUntil("surface listener", 10000, () -> page(pager, position) != null
                && ((TextureView) page(pager, position).itemView.findViewById(R.id.textureview)).getSurfaceTextureListener() != null);
        TextureView texture = page(pager, position).itemView.findViewById(R.id.textureview);
        // Skipping an already available texture keeps a surface from being delivered twice when
        // this is called again after each clip change.
        if (!texture.isAvailable()) {
            SurfaceTexture surface = new SurfaceTexture(false);
            texture.setSurfaceTexture(surface);
            // The listener is called directly because Robolectric creates no display surface; the
            // size passed is whatever the view measures now.
            texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, texture.getWidth(), texture.getHeight());
        }
    }

    @Test
    public void tappedStoryPlaysItsClipsInOrder() throws Exception {
        // Two folders: one with 4 s and 5 s clips, one with 10 s, 8 s and 6 s clips.
        TestHelpers.makeClips("20261201_101500", 4, 5);
        TestHelpers.makeClips("20261203_080000", 10, 8, 6);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.recyclerview);
        // Row 1 leads to the three-clip story, as the bar count on page 0 shows.
        TestHelpers.idleUntil("home rows", 10000, () -> list.getChildCount() == 3);
        list.getChildAt(1).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(StoryPagerActivityOld.class.getName(), intent.getComponent().getClassName());

        ActivityController<StoryPagerActivityOld> controller = Robolectric.buildActivity(StoryPagerActivityOld.class, intent).setup();
        StoryPagerActivityOld activity = controller.get();
        Transition enter = activity.getWindow().getSharedElementEnterTransition();
        // The listeners are copied first, so a listener that removes itself when the transition
        // ends does not disturb the loop.
        List<Transition.TransitionListener> listeners = new ArrayList<>(ReflectionHelpers.<List<Transition.TransitionListener>>getField(enter, "mListeners"));
        for (Transition.TransitionListener listener : listeners) {
            listener.onTransitionEnd(enter);
        }
        // The 400 ms idle lets work posted with a delay after the transition end run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        RecyclerView pager = activity.findViewById(R.id.viewpager);
        TestHelpers.idleUntil("stories", 10000, () -> pager.getAdapter() != null && page(pager, 0) != null);
        assertEquals(2, pager.getAdapter().getItemCount());
        LinearLayout bars = page(pager, 0).itemView.findViewById(R.id.llStoryProgressContainer);
        // One progress bar per clip in the opened story.
        assertEquals(3, bars.getChildCount());

        ExoPlayer player = ReflectionHelpers.getField(activity, "exoPlayer");
        attachSurface(pager, 0);
        // The 10 s clip reports 10 000 ms, and playWhenReady shows playback has been asked to
        // start.
        TestHelpers.idleUntil("first clip", 10000, () -> player.getDuration() == 10000 && player.getPlayWhenReady());

        // Each clip change may need a fresh surface, so attachSurface follows every forward or
        // backward tap.
        page(pager, 0).itemView.findViewById(R.id.vwForwardButton).performClick();
        attachSurface(pager, 0);
        TestHelpers.idleUntil("second clip", 10000, () -> player.getDuration() == 8000);
        page(pager, 0).itemView.findViewById(R.id.vwBackwardButton).performClick();
        attachSurface(pager, 0);
        TestHelpers.idleUntil("first clip again", 10000, () -> player.getDuration() == 10000);

        // the clip ends: the next one plays
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
        // 10 500 ms passes the 10 000 ms first clip, so its end fires and the player moves to the
        // 8 s clip.
        attachSurface(pager, 0);
        TestHelpers.idleUntil("second clip after the end", 10000, () -> player.getDuration() == 8000);
        List<Story> stories = ReflectionHelpers.getField(activity, "stories");
        // The playback position is a zero-based clip index: 1 is the second clip.
        assertEquals(1, stories.get(0).getStoryPlaybackPosition());

        // past the story's last clip the pager moves on to the next story
        page(pager, 0).itemView.findViewById(R.id.vwForwardButton).performClick();
        // From the second clip, one tap reaches the 6 s clip and the next goes past the end; the
        // 2000 ms idle lets the pager settle on story 1, whose first clip is 4 s.
        page(pager, 0).itemView.findViewById(R.id.vwForwardButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        attachSurface(pager, 1);
        TestHelpers.idleUntil("next story", 10000, () -> player.getDuration() == 4000);
        assertEquals(1, (int) ReflectionHelpers.getField(activity, "lastVisibleFragmentPosition"));

        // Tearing the activity down must release the player: its field is cleared and the player
        // is back in STATE_IDLE.
        controller.pause().stop().destroy();
        assertNull(ReflectionHelpers.getField(activity, "exoPlayer"));
        assertEquals(ExoPlayer.STATE_IDLE, player.getPlaybackState());
    }

    @Test
    public void storiesLoadedWhilePausedKeepThePlayerAndADragKeepsThePageOnScreen() throws Exception {
        // One folder with a single 4 s clip, one with 10 s and 8 s clips.
        TestHelpers.makeClips("20261201_101500", 4);
        TestHelpers.makeClips("20261203_080000", 10, 8);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.recyclerview);
        TestHelpers.idleUntil("home rows", 10000, () -> list.getChildCount() == 3);
        list.getChildAt(1).performClick();
        ActivityController<StoryPagerActivityOld> controller = Robolectric.buildActivity(StoryPagerActivityOld.class, shadowOf(home).getNextStartedActivity()).setup();
        StoryPagerActivityOld activity = controller.get();
        // Kept from before the pause so the identity check after resume compares against it.
        ExoPlayer player = ReflectionHelpers.getField(activity, "exoPlayer");

        // Pausing before the transition ends makes the stories load while the activity is paused.
        controller.pause();
        Transition enter = activity.getWindow().getSharedElementEnterTransition();
        for (Transition.TransitionListener listener : new ArrayList<>(ReflectionHelpers.<List<Transition.TransitionListener>>getField(enter, "mListeners"))) {
            listener.onTransitionEnd(enter);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        RecyclerView pager = activity.findViewById(R.id.viewpager);
        TestHelpers.idleUntil("stories", 10000, () -> pager.getAdapter() != null && page(pager, 0) != null);
        controller.resume();
        // Resume has to reuse the player that existed before the pause rather than build a new
        // one.
        assertSame(player, ReflectionHelpers.getField(activity, "exoPlayer"));

        attachSurface(pager, 0);
        View preview = page(pager, 0).itemView.findViewById(R.id.ivPreviewImage);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The preview image is hidden once the clip is playing.
        TestHelpers.idleUntil("playing", 10000, () -> preview.getVisibility() == View.GONE);
        // a drag brings the next page in; pausing shows this page's preview again
        pager.scrollBy(pager.getWidth() / 4, 0);
        // A quarter-width scroll is enough for the pager to bind the next page.
        assertNotNull(page(pager, 1));
        assertEquals(View.VISIBLE, preview.getVisibility());
    }
}
