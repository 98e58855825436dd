package com.library.shared.storiessdk.activities;

import android.animation.Animator;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Transition;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.rubensousa.gravitysnaphelper.GravityPagerSnapHelper;
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.library.shared.sharedsdk.callbacks.FragmentClickListener;
import com.library.shared.sharedsdk.managers.AdUnitKeysManager;
import com.library.shared.sharedsdk.managers.SharedPreferencesManager;
import com.library.shared.sharedsdk.utils.Utils;
import com.library.shared.sharedsdk.views.BetterRecyclerView;
import com.library.shared.storiessdk.R;
import com.library.shared.storiessdk.adapters.RecyclerViewPagerStoryAdapter;
import com.library.shared.storiessdk.managers.StoriesSdkListManager;
import com.library.shared.storiessdk.models.Story;
import com.library.shared.storiessdk.utils.StoryListType;
import com.liuguangqiang.swipeback.SwipeBackLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class StoryPagerActivityOld extends AppCompatActivity {
    // UX
    private Utils utils;
    private SharedPreferencesManager prefsManager;
    private SwipeBackLayout swipeBackLayout;
    private CircleImageView ivTransitionImageRound;
    private ImageView ivTransitionImageLarge;
    private BetterRecyclerView mRecyclerView;
    private View vwBlockerView;
    private LinearLayout llBannerContainer;
    private RecyclerViewPagerStoryAdapter adapter;
    private boolean transitionIn = true;
    private Integer screenHeight;
    private Integer screenWidth;
    private ArrayList<Story> stories = new ArrayList<Story>();
    private int lastVisibleFragmentPosition = 0;
    private boolean isPlaybackPaused = false;
    private boolean isSwitchingFragments = false;
    private boolean firstLoadComplete = false;
    private boolean updateProgressbars = false;

    // Extras
    private String folderTitle;
    private String folderPath;
    private String placeHolderImagePath;

    // Video player
    private ExoPlayer exoPlayer;
    private int RENDERER_COUNT = 300000;

    // Admob
    private AdView smartBannerAdView;

    // Timer
    private static Timer timer;
    TimerTask timerTask;
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Init prefs
        prefsManager = new SharedPreferencesManager(this);

        // Activity content
        setContentView(R.layout.activity_story_pager);

        // Init utils class
        utils = new Utils(this);
        screenHeight = utils.getWindowHeight(this);
        screenWidth = utils.getWindowWidth(this);

        // Animations
        getWindow().setSharedElementEnterTransition(utils.enterTransition(this));

        // Handler
        handler = new Handler();

        // Extract extras
        getExtras();

        // Init view elements
        setupViews();

        // Animate the entrance
        setupEnterAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Enable immersive mode (Android Kitkat and higher)
        setImmersiveMode();

        // After onPause the player still exists, so a resume only restarts the timer and the
        // current page; a fresh create builds the player instead, unless one was already built.
        if (isPlaybackPaused) {
            // Start timer
            startTimer();

            playVideoForCurrentViewHolder();

            // Reset playback paused
            isPlaybackPaused = false;

        } else if (exoPlayer == null) {
            // Setup exoplayer
            setupCentralExoplayer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pause videos
        if (adapter != null) {
            adapter.pauseVideo("onPause()", isPlaybackPaused);
        }

        // Pause updater
        if (timer != null) {
            stopTimer();
        }

        // Reset booleans
        isPlaybackPaused = true;
        // Clearing this makes the next resetFragments jump back to lastVisibleFragmentPosition
        // before playing.
        firstLoadComplete = false;
    }

    /**
     * Extract extras from the activity's data source
     */
    private void getExtras() {
        folderPath = getIntent().getExtras().getString(getResources().getString(R.string.EXTRA_VIDEO_FOLDER_PATH));
        folderTitle = getIntent().getExtras().getString(getResources().getString(R.string.EXTRA_VIDEO_FOLDER_TITLE));
        placeHolderImagePath = getIntent().getExtras().getString(getResources().getString(R.string.EXTRA_TRANSITION_IMAGE_URL));
        lastVisibleFragmentPosition = getIntent().getExtras().getInt(getResources().getString(R.string.EXTRA_VIDEO_LIST_POSITION));
    }

    /**
     * Make activity full screen and immersive
     */
    private void setImmersiveMode() {
        // Make app go full screen on Android 4.4 and higher
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Inflate and initialize certain activity views
     */
    private void setupViews() {
        // SwipeBackLayout
        setupSwipeBackLayout();

        // Transition image
        setupTransitionImage();

        // Blocker view
        setupBlockerView();
    }

    /**
     * Inflate blocker layout that prevents rapid clicks until the next page snaps into view
     */
    private void setupBlockerView() {
        vwBlockerView = findViewById(R.id.vwBlocker);
        vwBlockerView.setVisibility(View.GONE);
        vwBlockerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prevent click interruptions when users tap rapidly
            }
        });
    }

    /**
     * Initialize viewpager and the adapter to work with
     */
    private void setupViewPager() {
        // Video adapter
        adapter = new RecyclerViewPagerStoryAdapter(this, stories, exoPlayer, new FragmentClickListener() {
            @Override
            public void onForwardClick() {
                // Progress is frozen on a tap so the bars of the outgoing chapter do not advance
                // while the next one loads.
                updateProgressbars = false;
                advanceStoryPositionForward("onForwardClick()");
            }

            @Override
            public void onBackClick() {
                updateProgressbars = false;
                advanceStoryPositionBackward();
            }
        });

        // RecyclerView
        mRecyclerView = findViewById(R.id.viewpager);

        // Layout manager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        // Adapter
        mRecyclerView.setAdapter(adapter);

        // RecyclerView perf optimization attributes
        mRecyclerView.setHasFixedSize(true);

        // RecyclerView Click listener
        mRecyclerView.setLongClickable(true);

        // RecyclerView scroll listener
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Any horizontal movement stops progress updates until the player reports ready
                // again.
                updateProgressbars = false;

                // Pauses the video once per swipe: the flag stays set until onSnap calls
                // resetFragments, so later scroll deltas of the same swipe are ignored.
                if (!isSwitchingFragments) {
                    if (dx != 0) {
                        Log.d("mRecyclerView", "onScrolled: dx " + dx + " dy " + dy);
                        adapter.pauseVideo("onScrolled", isPlaybackPaused);
                        isSwitchingFragments = true;
                    }
                }
            }
        });

        // Snap helper
        GravityPagerSnapHelper snapHelper = new GravityPagerSnapHelper(Gravity.START, new GravitySnapHelper.SnapListener() {
            @Override
            public void onSnap(int position) {
                Log.d("snapHelper", "onSnap position: " + position);

                resetFragments(position);
            }
        });

        snapHelper.setSnapLastItem(true);
        snapHelper.attachToRecyclerView(mRecyclerView);

        // Start timer
        startTimer();

        // Show the initial position
        resetFragments(lastVisibleFragmentPosition);
    }

    private void advanceStoryPositionForward(String origin) {
        int chapterPosition = stories.get(lastVisibleFragmentPosition).getStoryPlaybackPosition();
        int storyChapterlistSize = stories.get(lastVisibleFragmentPosition).getChapterList().size();

        Log.d("advanceStoryPositionFwd", origin);
        Log.d("advanceStoryPositionFwd", "lastVisibleFragmentPosition: " + lastVisibleFragmentPosition + " chapterPosition: " + chapterPosition + " storyChapterlistSize: " + storyChapterlistSize);

        // Chapters are indexed 0..size-1; past the last chapter the pager moves to the next story,
        // and on the last story of the list nothing happens.
        if (chapterPosition < (storyChapterlistSize - 1)) {
            // Advance the chapter by 1 if it exists
            stories.get(lastVisibleFragmentPosition).setStoryPlaybackPosition(chapterPosition + 1);

            // Update UI viewholder
            mRecyclerView.getAdapter().notifyItemChanged(lastVisibleFragmentPosition);

            // Reload post preview image to smooth out transition
            reloadTransitionImage(chapterPosition + 1);

            // Play video
            playVideoForCurrentViewHolder();

        } else {
            if (lastVisibleFragmentPosition < (stories.size() - 1)) {
                // The blocker swallows taps until onSnap hides it, so rapid taps cannot queue
                // several scrolls.
                vwBlockerView.setVisibility(View.VISIBLE);
                mRecyclerView.smoothScrollToPosition(lastVisibleFragmentPosition + 1);
            }
        }
    }

    private void advanceStoryPositionBackward() {
        int chapterPosition = stories.get(lastVisibleFragmentPosition).getStoryPlaybackPosition();

        if (chapterPosition > 0) {
            // Rewind the chapter by 1 if it exists
            stories.get(lastVisibleFragmentPosition).setStoryPlaybackPosition(chapterPosition - 1);

            // Update UI viewholder
            mRecyclerView.getAdapter().notifyItemChanged(lastVisibleFragmentPosition);

            // Reload post preview image to smooth out transition
            reloadTransitionImage(chapterPosition - 1);

            // Play video
            playVideoForCurrentViewHolder();

        } else {
            // On the first chapter of the first story the item is only rebound, which restarts its
            // current chapter view.
            if (lastVisibleFragmentPosition > 0) {
                vwBlockerView.setVisibility(View.VISIBLE);
                mRecyclerView.smoothScrollToPosition(lastVisibleFragmentPosition - 1);

            } else {
                // Rebinding here refreshes the page even though the chapter index did not change.
                mRecyclerView.getAdapter().notifyItemChanged(lastVisibleFragmentPosition);
            }
        }
    }

    /**
     * Reset all fragments in the pager to ensure only the Fragment in view is playing its respective video
     *
     * @param currentVisiblePosition - Current page position that is in view
     */
    private void resetFragments(int currentVisiblePosition) {
        // Reset play/pause boolean state
        isPlaybackPaused = false;
        isSwitchingFragments = false;

        // Reset video position
        lastVisibleFragmentPosition = currentVisiblePosition;

        // Allow rapid scrolling to resume
        vwBlockerView.setVisibility(View.GONE);

        // Reload post preview image so that we don't see the old one
        reloadTransitionImage(0);

        // The first call only jumps to the saved position and marks the first load done, then
        // recurses once so the second pass takes the else branch and posts playback; onPause
        // clears the flag, so the jump repeats on the next snap after a resume.
        if (!firstLoadComplete) {
            mRecyclerView.scrollToPosition(lastVisibleFragmentPosition);
            firstLoadComplete = true;
            resetFragments(currentVisiblePosition);

        } else {
            // Posted so playback starts after the RecyclerView lays out;
            // findViewHolderForAdapterPosition can return null for a page that is not bound yet.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    playVideoForCurrentViewHolder();
                }
            });
            mRecyclerView.setBackgroundColor(getResources().getColor(R.color.black));
        }

        Log.d("resetFragments", "mRecyclerView.getCurrentPosition(): " + lastVisibleFragmentPosition + " currentVisiblePosition: " + currentVisiblePosition);
    }

    private void playVideoForCurrentViewHolder() {
        // Stories may not be loaded yet
        if (adapter == null || mRecyclerView == null) {
            return;
        }
        RecyclerViewPagerStoryAdapter.ViewHolder currentViewHolder = (RecyclerViewPagerStoryAdapter.ViewHolder) mRecyclerView.findViewHolderForAdapterPosition(lastVisibleFragmentPosition);
        adapter.playVideo(currentViewHolder, lastVisibleFragmentPosition, "playVideoForCurrentViewHolder()");
    }

    /**
     * Inflate the preview thumbnail for the current video
     */
    private void setupTransitionImage() {
        ivTransitionImageRound = findViewById(R.id.ivTransitionImageRound);
        ivTransitionImageLarge = findViewById(R.id.ivTransitionImageLarge);

        // replaceAll treats the base path as a regular expression, so characters like dots in it
        // match any character.
        String pathWithBaseStripped = placeHolderImagePath.replaceAll(getResources().getString(R.string.BASE_FILE_PATH), "");

        RequestOptions requestOptions = new RequestOptions();
        // Asks Glide for the frame at 1000 microseconds, which only matters when the placeholder
        // path is a video.
        requestOptions.frame(1000);

        Glide.with(this)
                .load(Uri.fromFile(new File(pathWithBaseStripped)))
                .apply(requestOptions)
                .into(ivTransitionImageLarge);

        Glide.with(this)
                .load(Uri.fromFile(new File(pathWithBaseStripped)))
                .apply(requestOptions)
                .into(ivTransitionImageRound);
    }

    /**
     * Load static preview thumbnail before allowing the system to restart video playback
     *
     * @param chapterPosition - Chapter position of the current story whose preview is shown
     */
    private void reloadTransitionImage(int chapterPosition) {
        // Negative chapter indexes are ignored; an index at or past the chapter count is not
        // checked and would throw.
        if (chapterPosition < 0) {
            Log.d("reloadTransitionImage()", "position < 0");
            return;
        } else {
            String pathWithBaseStripped = stories.get(lastVisibleFragmentPosition).getChapterList().get(chapterPosition).getPreviewImageUrl().replaceAll(getResources().getString(R.string.BASE_FILE_PATH), "");

            // Update post image
            Glide.with(this)
                    .load(Uri.fromFile(new File(pathWithBaseStripped)))
                    .into(ivTransitionImageRound);

            Glide.with(this)
                    .load(Uri.fromFile(new File(pathWithBaseStripped)))
                    .into(ivTransitionImageLarge);
        }
    }

    /**
     * Setup SwipeBackLayout for transition
     */
    private void setupSwipeBackLayout() {
        swipeBackLayout = findViewById(R.id.swipebacklayout);
        swipeBackLayout.setEnableFlingBack(false);
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.SwipeBackListener() {
            @Override
            public void onViewPositionChanged(float fractionAnchor, float fractionScreen) {
                // fractionScreen is 0..1; at 0.25 (25 percent of the screen dragged) the activity
                // finishes with the return transition.
                float percentFinish = 100 * fractionScreen;
                float radius = fractionAnchor * utils.getWindowWidth(StoryPagerActivityOld.this);
                float animationDistance = screenHeight - screenWidth;

                Log.d("SwipeBackListener()", "fractionAnchor: " + fractionAnchor + " fractionScreen: " + fractionScreen + " screenPercentScrolled: " + percentFinish + " radius: " + radius);
                Log.d("SwipeBackListener()", "screenHeight: " + String.valueOf(screenHeight) + " screenWidth: " + String.valueOf(screenWidth) + " animationDistance: " + animationDistance);

                if (percentFinish >= 25) {
                    supportFinishAfterTransition();
                }
            }
        });
    }

    private void findLastVisibleFragmentPosition() {
        lastVisibleFragmentPosition = lastVisibleFragmentPosition;
    }

    /**
     * Add circular animations for launching an Activity
     */
    private void setupEnterAnimation() {
        Transition transition = getWindow().getSharedElementEnterTransition();
        transition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
                Log.d("setupEnterAnimation()", "onTransitionStart");

                // Hide the recyclerview during the transition
                if (!transitionIn && mRecyclerView != null) {
                    mRecyclerView.setVisibility(View.GONE);
                }

            }

            @Override
            public void onTransitionEnd(Transition transition) {
                Log.d("setupEnterAnimation()", "onTransitionEnd");

                // The reveal runs once; clearing the flag stops the return transition from
                // replaying it.
                if (transitionIn) {
                    ivTransitionImageLarge.setVisibility(View.VISIBLE);
                    animateTransitionImage();
                    transitionIn = false;
                }
            }

            @Override
            public void onTransitionCancel(Transition transition) {
                Log.d("setupEnterAnimation()", "onTransitionCancel");
            }

            @Override
            public void onTransitionPause(Transition transition) {
                Log.d("setupEnterAnimation()", "onTransitionPause");

            }

            @Override
            public void onTransitionResume(Transition transition) {
                Log.d("setupEnterAnimation()", "onTransitionResume");

            }
        });
    }

    private void animateTransitionImage() {
        // get the center for the clipping circle
        int cx = (ivTransitionImageLarge.getLeft() + ivTransitionImageLarge.getRight()) / 2;
        int cy = (ivTransitionImageLarge.getTop() + ivTransitionImageLarge.getBottom()) / 2;

        // get the final radius for the clipping circle
        int finalRadius = Math.max(ivTransitionImageLarge.getWidth(), ivTransitionImageLarge.getHeight());

        // create the animator for this view (the start radius is zero)
        Animator anim = ViewAnimationUtils.createCircularReveal(ivTransitionImageLarge, cx, cy, 0, finalRadius);

        // set the animation duration and interpolator
        anim.setDuration(300);
        anim.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator anim) {
                // nothing
            }

            public void onAnimationCancel(Animator anim) {
                // nothing
            }

            public void onAnimationRepeat(Animator anim) {
                // nothing
            }

            public void onAnimationEnd(Animator a) {
                // start loading videos
                new LoadStories().execute();
            }
        });
        anim.setInterpolator(new AccelerateDecelerateInterpolator());

        // start the animation
        anim.start();
    }

    public void startTimer() {
        //set a new Timer
        timer = new Timer();

        //initialize the TimerTask's job
        initializeTimerTask();

        //schedule the timer, after the first 0ms the TimerTask will run every 100ms
        timer.schedule(timerTask, 0, 100);
    }

    /**
     * Stop the timer that periodically updates the UI
     */
    public void stopTimer() {
        //stop the timer, if it's not already null
        if (this.timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Initialize the timertask
     */
    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                // TimerTask runs on a background thread, so the work is handed to the main-thread
                // handler before touching views or the adapter.
                handler.post(new Runnable() {
                    public void run() {
                        if (adapter == null || exoPlayer == null)
                            return;

                        // Get the current playback status
                        long currentMillis = exoPlayer.getCurrentPosition();
                        long totalMillis = exoPlayer.getDuration();

                        // Skip while the duration is unknown
                        if (totalMillis <= 0) {
                            Log.d("initializeTimerTask()", "duration was: " + totalMillis);
                            return;
                        }

                        // Progress moves only after 10 ms of playback, before the end, and once
                        // the player reported ready; otherwise the bars of the current story are
                        // reset so their animation restarts from zero.
                        if (currentMillis > 10 && currentMillis < totalMillis && updateProgressbars) {
                            // Hide the large image view
                            ivTransitionImageLarge.setVisibility(View.GONE);

                            // Update the progressbars
                            adapter.updateProgressbars(lastVisibleFragmentPosition);
                            Log.d("initializeTimerTask()", "updateProgressbars()");

                        } else {
                            // Reset progressbars to 0 so they can update and reset their animations
                            adapter.resetProgressbars(lastVisibleFragmentPosition);
                        }
                    }
                });
            }
        };
    }

    /**
     * AsyncTask for executing background tasks
     */
    private class LoadStories extends AsyncTask<Void, Void, ArrayList<Story>> {

        @Override
        protected ArrayList<Story> doInBackground(Void... params) {
            return StoriesSdkListManager.getInstance().loadHomeTimeline(StoryListType.HOME_TIMELINE, getResources().getInteger(R.integer.ADAPTER_TYPE_FRAGMENT), null);
        }

        @Override
        protected void onPostExecute(ArrayList<Story> storyList) {
            super.onPostExecute(storyList);

            // A null result leaves the pager unset; adapter stays null, so timer ticks and
            // playback calls return early.
            if (storyList != null) {
                // Save stories
                stories = storyList;

                findLastVisibleFragmentPosition();

                // Initialize the viewpager and it's adapter
                setupViewPager();
            }
        }
    }

    /**
     * Inflate admob smartBannerAdView footer
     */
    private void setupInterstitialAdUnit() {
        // Users who bought the full version get no banner and the ads SDK is not initialized.
        if (prefsManager.getBooleanPreference(getString(R.string.PREFERENCE_FULL_VERSION_PURCHASED))) {
            return;
        }

        llBannerContainer = findViewById(R.id.llBannerContainer);

        // Initialize the mobile ads SDK
        MobileAds.initialize(this, AdUnitKeysManager.getInstance().getAdAppId());

        // Smart banner
        smartBannerAdView = new AdView(this);
        smartBannerAdView.setAdSize(AdSize.SMART_BANNER);
        smartBannerAdView.setAdUnitId(AdUnitKeysManager.getInstance().getAdUnitIdGalleryScreenSmartBanner());

        // Build req
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdUnitKeysManager.getInstance().getSamsungTabletTestDeviceId())
                .addTestDevice(AdUnitKeysManager.getInstance().getPixelXlTestDeviceId())
                .build();

        // Submit ad req
        smartBannerAdView.loadAd(adRequest);
        llBannerContainer.addView(smartBannerAdView);

        Log.d("adRequest", "is test ad: " + adRequest.isTestDevice(this));
    }

    /**
     * Init the shared exoplayer
     */
    private void setupCentralExoplayer() {
        // Create the player
        exoPlayer = ExoPlayer.Factory.newInstance(RENDERER_COUNT);
        exoPlayer.addListener(new ExoPlayer.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Log.d("exoplayer", "playbackstate: " + playbackState + " playwhenready: " + playWhenReady);

                // Any callback with playWhenReady set, or a ready state while paused, re-enables
                // progress updates.
                if (!playWhenReady) {
                    if (playbackState == ExoPlayer.STATE_READY) {
                        Log.d("exoplayer", "playbackstate: exoPlayer.STATE_READY");
                        updateProgressbars = true;
                    }
                } else {
                    Log.d("exoplayer", "playbackstate: exoPlayer.STATE_READY");
                    updateProgressbars = true;
                }

                // Play next
                if (playbackState == ExoPlayer.STATE_ENDED) {
                    Log.d("exoplayer", "playbackstate: exoPlayer.STATE_ENDED");
                    updateProgressbars = false;
                    advanceStoryPositionForward("onPlayerStateChanged()");
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException e) {
                Log.d("exoplayer", "onPlayerError: " + e);
            }

            @Override
            public void onPlayWhenReadyCommitted() {
            }
        });
    }

    /**
     * Stop exoplayer and free up resources
     */
    private void stopPlayer() {
        // Null after release so later calls, and the timer task, see no player.
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancel the updater timer
        stopTimer();

        // Stop & release exoplayer
        stopPlayer();
    }
}
