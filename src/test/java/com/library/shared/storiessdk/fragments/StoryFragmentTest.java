/*
 * Builds the fragment-based story pager by hand on a plain AppCompatActivity, after MainActivity's
 * start-up has prepared what the list manager needs. Stories come straight from
 * StoriesSdkListManager, and the test checks a page's text, progress bars and taps. It then hands
 * the page an ExoPlayer and starts a story, giving the texture its surface by hand. After the
 * player is stopped, the page's view is rebuilt to check that progress lands on the new bars.
 */
package com.library.shared.storiessdk.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer.ExoPlayer;
import com.library.shared.sharedsdk.callbacks.FragmentClickListener;
import com.library.shared.sharedsdk.utils.CubeOutTransformer;
import com.library.shared.sharedsdk.utils.Utils;
import com.library.shared.storiessdk.adapters.ViewPagerAdapter;
import com.library.shared.storiessdk.managers.StoriesSdkListManager;
import com.library.shared.storiessdk.models.Story;
import com.library.shared.storiessdk.utils.StoryListType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import talrivo.podcast.com.R;
import talrivo.podcast.com.TestHelpers;
import talrivo.podcast.com.activities.MainActivity;

/**
 * The fragment story pager, one StoryFragment per story in a ViewPager.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryFragmentTest {

    @Test
    public void storyPageShowsItsClipsAndDrivesThePlayer() throws Exception {
        TestHelpers.makeClips("20261203_080000", 10, 8, 6);
        TestHelpers.makeClips("20261201_101500", 4);
        // the app's start-up sets up the list manager and the image cache
        Robolectric.buildActivity(MainActivity.class).setup();
        // Page 0 is the three-clip story, as the bar count below shows.
        ArrayList<Story> stories = StoriesSdkListManager.getInstance().loadHomeTimeline(StoryListType.HOME_TIMELINE, 0, null);

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ViewPager pager = new ViewPager(host);
        pager.setId(View.generateViewId());
        host.setContentView(pager);
        final List<String> taps = new ArrayList<>();
        pager.setPageTransformer(true, new CubeOutTransformer());
        ViewPagerAdapter adapter = new ViewPagerAdapter(host.getSupportFragmentManager(), stories, new FragmentClickListener() {
            @Override
            public void onForwardClick() {
                taps.add("forward");
            }

            @Override
            public void onBackClick() {
                taps.add("back");
            }
        });
        pager.setAdapter(adapter);
        // Two fragments, one per story, must be committed before the page's view exists.
        TestHelpers.idleUntil("pages", 5000, () -> host.getSupportFragmentManager().getFragments().size() == 2);
        StoryFragment page = (StoryFragment) adapter.instantiateItem(pager, 0);
        View view = page.getView();

        assertEquals("vid1", ((TextView) view.findViewById(R.id.tvScreenName)).getText().toString());
        // The expected time text comes from the same Utils formatting of the same stamp, so it
        // does not depend on the clock.
        assertEquals(new Utils(host).getFolderCreatedSince("20261203_080000"), ((TextView) view.findViewById(R.id.tvTime)).getText().toString());
        assertEquals(3, ((LinearLayout) view.findViewById(R.id.llStoryProgressContainer)).getChildCount());
        assertEquals(View.VISIBLE, view.findViewById(R.id.vwScrimOverlay).getVisibility());
        view.findViewById(R.id.vwForwardButton).performClick();
        view.findViewById(R.id.vwBackwardButton).performClick();
        // Taps reach the click listener passed to the adapter, in order.
        assertEquals("[forward, back]", taps.toString());

        // ExoPlayer's factory takes the renderer count, here two.
        ExoPlayer player = ExoPlayer.Factory.newInstance(2);
        page.setExoplayer(player);
        // startStory runs before the surface exists; playback reaches STATE_READY only after the
        // surface arrives.
        page.startStory();
        TextureView texture = view.findViewById(R.id.textureview);
        SurfaceTexture surface = new SurfaceTexture(false);
        texture.setSurfaceTexture(surface);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, texture.getWidth(), texture.getHeight());
        TestHelpers.idleUntil("first clip", 5000, () -> player.getPlaybackState() == ExoPlayer.STATE_READY);
        assertEquals(10000, player.getDuration());
        assertTrue(player.getPlayWhenReady());
        // The story duration reported is the first clip's 10 000 ms.
        assertEquals(Long.valueOf(10000), page.getStoryDuration());

        // Stopping returns the player to STATE_IDLE.
        page.stopVideo();
        assertEquals(ExoPlayer.STATE_IDLE, player.getPlaybackState());

        // the page's view is made again: the bars on screen are the ones that fill
        host.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        page.updateProgressContainerForward();
        // Detaching destroys the fragment's view, so the bars are looked up again from
        // page.getView() rather than from the old view.
        LinearLayout bars = page.getView().findViewById(R.id.llStoryProgressContainer);
        assertEquals(3, bars.getChildCount());
        // A forward step fills the first bar completely, to 100.
        assertEquals(100, ((ProgressBar) bars.getChildAt(0)).getProgress());
    }
}
