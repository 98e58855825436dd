/*
 * Lets the user pick a 10 to 60 second clip from a podcast episode before passing it on to a
 * layout preview screen. When the screen is created, a background task reads the audio duration
 * and another builds a list of 10-second tick cells for a horizontal timeline; a 60-second range
 * seek bar sits above that timeline. Scrolling the timeline sets the start offset and the seek bar
 * adds seconds within that window, and the two together give the clip start and end in
 * milliseconds. Playback goes through a shared audio player manager and service, and a 100 ms
 * timer drives the progress bar and stops at the range end. A billing processor stores whether the
 * full version is purchased.
 */
package talrivo.podcast.com.activities;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.library.shared.sharedsdk.callbacks.AudioPlayerCallbacks;
import com.library.shared.sharedsdk.managers.AudioPlayerManager;
import com.library.shared.sharedsdk.managers.SharedPreferencesManager;
import com.library.shared.sharedsdk.utils.AdUnitUtils;
import com.library.shared.sharedsdk.utils.Utils;
import com.library.shared.sharedsdk.views.BetterRecyclerView;
import com.library.shared.sharedsdk.views.BottomCropImage;
import com.library.shared.sharedsdk.views.rangeseekbar.RangeSeekBar;
import com.library.shared.storiessdk.adapters.HorizontalListAdapter;
import com.library.shared.storiessdk.interfaces.ActivityResultCallbacks;
import com.library.shared.storiessdk.interfaces.ListCallbacks;
import com.library.shared.storiessdk.models.Chapter;
import com.library.shared.storiessdk.models.Story;
import com.library.shared.storiessdk.utils.StoryDialogUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.blurry.Blurry;

import talrivo.podcast.com.R;
import talrivo.podcast.com.managers.ActivityIntentManager;

public class TrimPodcastActivity extends AppCompatActivity
{
    /**
     * Intent extras read in getExtras; the two artwork URLs feed both the header images and every
     * timeline cell.
     */
    String rssUrl, profilePhotoUrlLarge, profilePhotoUrlItem, podcastTitle, podcastSubTitle, audioUrl;

    ImageView ivPodcastArt, ivExitButton, ivPlayIcon, ivVideoButton1, ivVideoButton2;
    ProgressBar pbPlayProgress;
    RoundCornerProgressBar pbLeftProgress, pbRightProgress, pbCurrentTimeProgress;
    BottomCropImage ivOverlay;
    RelativeLayout rlPodcastArtContainer, rlButtonControlsContainer, llRangeBorder;
    LinearLayout llPodcastArtContainer, llSelectedImageContainer1, llSelectedImageContainer2, llTickMarkLoadingContainer, llProcessingDialogButtonContainer, llProcessingDialogProgressContainer;
    RangeSeekBar seekBar;
    AppCompatButton btProcessingDialogViewStory, btProcessingDialogExit, btProcessingDialogViewTutorial, btTrim;
    TextView tvProcessingDialogDescription;
    Toolbar toolbar;
    Utils utils;
    StoryDialogUtils storyDialogUtils;
    LinearLayoutManager horizontalLayoutManager;

    /**
     * Layout and length are fixed at 0 and 10 here and are passed unchanged to the preview screen
     * by the trim button.
     */
    AlertDialog selectVideoLayoutDialog, selectVideoLengthDialog, videoProcessingDialog;
    BetterRecyclerView recyclerView;

    int selectedLayoutType = 0;
    /**
     * Length value forwarded to the preview screen; nothing in this screen changes it.
     */
    int selectedTrimTime = 10;

    /**
     * First visible timeline item and its left edge in px relative to the list padding, captured
     * on each scroll and turned into a pixel offset by getAccurateHorizontalScrollOffset.
     */
    int horizontalListPosition = 0;
    int horizontalListPositionTop = 0;
    /**
     * Timeline cells built by LoadThumbnailsAndTickMarks: a header, one tick per 10 seconds, then
     * a footer.
     */
    ArrayList<Chapter> thumbnails = new ArrayList<>();

    HorizontalListAdapter horizontalListAdapter;

    boolean activityDestroyed = false;
    /**
     * Static, so it is shared by every instance of this activity; startTimer replaces it and
     * stopTimer cancels and clears it.
     */
    private static Timer timer;
    TimerTask timerTask;
    Handler handler;

    /**
     * Width in px of one 10-second tick cell and of the leading header cell (30 dp); both are set
     * only once a positive duration is known, and the scroll-to-time maths depends on them.
     */
    int tenSecondCellsMaxWidth = 0;
    int cellWidth = 0;
    int headerCellWidth = 0;
    int horizontalScrollOffset = 0;
    /**
     * Audio duration in ms, set once by LoadThumbnailsAndTickMarks and used to clamp the clip end.
     */
    int videoDuration = 0;
    RelativeLayout rlProgressContainer;

    /**
     * Clip bounds in ms, cached by updateTimelineTimes for the timer and for seeking; the start
     * stays 0 until the user moves the seek bar or scrolls the timeline.
     */
    int rangeBarEndTime = 0;
    int rangeBarStartTime = 0;

    /**
     * 60-second playback window that starts at the scrolled position; the end stays 0 until
     * updateTimelineTimes first runs, and the timer task does nothing until then.
     */
    int recyclerViewStartTime = 0;
    int recyclerViewEndTime = 0;

    /**
     * Last valid seek bar thumb positions in seconds out of 60, always at least 10 apart; a move
     * that would make the range shorter is reverted to these.
     */
    int preMin = 0, preMax = 60;
    int screenWidth = 0;
    /**
     * Pixel width the 60-second range border is scaled to, set in setupRangeSlider.
     */
    int progressContainerMaxWidth = 0;

    private BillingProcessor bp;
    AdUnitUtils adUnitUtils;

    /**
     * Set only when the billing library reports it is initialized; the purchase helpers return
     * early until then.
     */
    private boolean readyToPurchase = false;
    private SharedPreferencesManager prefsManager;
    /**
     * True from the first seek of a drag or scroll until the player reports seek completion; the
     * trim button ignores taps while it is set.
     */
    private boolean isSeekingAudio = false;

    private int selectedArtworkPosition = 0;
    /**
     * Starts true, so the first tap on the play icon takes the start-playback path rather than the
     * pause path.
     */
    private boolean isPlaybackPaused = true;

    /**
     * Set when the player reports it is prepared; onPause uses it to decide whether to hand
     * playback back to the service.
     */
    private boolean isPlayerPrepared = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_podcast);

        utils = new Utils(this);
        prefsManager = new SharedPreferencesManager(this);
        storyDialogUtils = new StoryDialogUtils(this);
        adUnitUtils = new AdUnitUtils(this);

        handler = new Handler();
        screenWidth = utils.getWindowWidth(this);

        getExtras();
        setupViews();
        setupBillingListener();
        new GetAudioDuration().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // handle purchase transactions
        bp.handleActivityResult(requestCode, resultCode, data);

        // handle returning from the show story screen
        new ActivityIntentManager().handleShowStoryActivityResult(this, resultCode, new ActivityResultCallbacks()
        {
            @Override
            public void onShowStoryActivityResult()
            {
                new ActivityIntentManager().finishActivityWithShowStoryResult(TrimPodcastActivity.this);
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        startTimer();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        isPlaybackPaused = true;
        setPlayIcons();
        stopTimer();

        if (isPlayerPrepared)
        {
            ActivityIntentManager.getInstance().audioPlayerServiceIntent(TrimPodcastActivity.this, true, audioUrl, podcastTitle, podcastSubTitle);
            isPlayerPrepared = false;
        }
    }

    /**
     * Registered right before each play request, so these callbacks are the ones the shared
     * manager calls for this playback session.
     */
    private void setAudioPlayerCallbacks()
    {
        AudioPlayerManager.getInstance().setAudioPlayerCallback(new AudioPlayerCallbacks()
        {
            @Override
            public void onServiceStarted(Service mService)
            {
                ActivityIntentManager.getInstance().showForegroundNotification(mService, podcastTitle, podcastSubTitle);
            }

            @Override
            public void onPrepared(int duration)
            {
                Log.d(getClass().getName()+" AudioPlayerCallbacks", "onPrepared videoDuration: "+duration);

                isPlayerPrepared = true;

                AudioPlayerManager.getInstance().startPlayer(rangeBarStartTime);

                // load thumbnails only once
                if (recyclerView == null)
                {
                    new LoadThumbnailsAndTickMarks().execute(duration);
                }
                else
                {
                    setPauseIcons();
                    llTickMarkLoadingContainer.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCompletion()
            {
                Log.d(getClass().getName()+" AudioPlayerCallbacks", "onCompletion");

                isPlaybackPaused = true;
                setPlayIcons();
            }

            @Override
            public void onSeekComplete()
            {
                isPlaybackPaused = false;
                isSeekingAudio = false;
                setPauseIcons();
            }
        });
    }

    /**
     * Copies each string extra into its field, with the extra keys taken from string resources;
     * every later step reads these fields.
     */
    private void getExtras()
    {
        if (getIntent().getExtras() == null)
            finish();

        profilePhotoUrlLarge = getIntent().getExtras().getString(getString(R.string.EXTRA_PROFILE_PHOTO));
        profilePhotoUrlItem = getIntent().getExtras().getString(getString(R.string.EXTRA_PROFILE_PHOTO_ITEM));
        audioUrl = getIntent().getExtras().getString(getString(R.string.EXTRA_AUDIO_URL));
        rssUrl = getIntent().getExtras().getString(getString(R.string.EXTRA_VIDEO_RSS_FEED_URL_PATH));
        podcastTitle = getIntent().getExtras().getString(getString(R.string.EXTRA_TITLE_TEXT));
        podcastSubTitle = getIntent().getExtras().getString(getString(R.string.EXTRA_SUBTITLE_TEXT));
    }

    /**
     * Order matters: setupImages finds the play icon and progress views that later steps show and
     * hide, and the tick-mark loading container must be found before any background task finishes.
     */
    private void setupViews()
    {
        adUnitUtils.setupInterstitialAdView();

        setupProgressbar();
        setupImages();
        setupToolbar();
        setupRangeSlider();
        setupTrimButton();
        setupTickMarkLoadingContainer();
        setupPodcastArtButtons();
    }

    /**
     * The artwork picker starts hidden. It shows the two artwork URLs as choices; tapping one sets
     * selectedArtworkPosition, swaps the highlighted background, clears and reloads the blurred
     * backdrop and main art, and rebuilds the timeline adapter when cells already exist so the
     * cells use the chosen artwork.
     */
    private void setupPodcastArtButtons()
    {
        llPodcastArtContainer = findViewById(R.id.llPodcastArtContainer);
        llPodcastArtContainer.setVisibility(View.GONE);

        int activeContainerBg = R.drawable.button_bg_selected_transparent;
        int inactiveContainerBg = R.drawable.button_bg_transparent;

        llSelectedImageContainer1 = findViewById(R.id.llSelectedImageContainer1);
        llSelectedImageContainer1.setBackground(getResources().getDrawable(activeContainerBg));

        llSelectedImageContainer2 = findViewById(R.id.llSelectedImageContainer2);
        llSelectedImageContainer2.setBackground(getResources().getDrawable(inactiveContainerBg));

        ivVideoButton1 = findViewById(R.id.ivVideoButton1);
        ivVideoButton2 = findViewById(R.id.ivVideoButton2);

        Glide.with(this)
                .load(profilePhotoUrlLarge)
                .into(ivVideoButton1);

        Glide.with(this)
                .load(profilePhotoUrlItem)
                .into(ivVideoButton2);

        llSelectedImageContainer1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                selectedArtworkPosition = 0;

                llSelectedImageContainer1.setBackground(getResources().getDrawable(R.drawable.button_bg_selected_transparent));
                llSelectedImageContainer2.setBackground(getResources().getDrawable(R.drawable.button_bg_transparent));

                // remove current bg image
                ivOverlay.setImageDrawable(null);

                setupImages();

                // No cells yet means the timeline task is still running; its own setupRecyclerview
                // call will pick up the new selection.
                if (thumbnails.isEmpty())
                    return;

                llTickMarkLoadingContainer.setVisibility(View.VISIBLE);
                setupRecyclerview();
            }
        });

        llSelectedImageContainer2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                selectedArtworkPosition = 1;

                llSelectedImageContainer2.setBackground(getResources().getDrawable(R.drawable.button_bg_selected_transparent));
                llSelectedImageContainer1.setBackground(getResources().getDrawable(R.drawable.button_bg_transparent));

                // remove current bg image
                ivOverlay.setImageDrawable(null);

                setupImages();

                if (thumbnails.isEmpty())
                    return;

                llTickMarkLoadingContainer.setVisibility(View.VISIBLE);
                setupRecyclerview();
            }
        });
    }

    private void setupTickMarkLoadingContainer()
    {
        llTickMarkLoadingContainer = findViewById(R.id.llTickMarkLoadingContainer);
    }

    /**
     * Taps are ignored until the timeline adapter exists and while a seek is pending. Otherwise
     * any playing audio is paused and the preview screen is started with the clip start and end in
     * ms, the full duration and the fixed layout and length values.
     */
    private void setupTrimButton()
    {
        btTrim = findViewById(R.id.btTrim);
        btTrim.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (horizontalListAdapter == null || isSeekingAudio)
                    return;

                utils.convertMillisecondsToTimeStamp(getRangebarAudioStartTimeInMilliseconds());
                utils.convertMillisecondsToTimeStamp(getRangebarAudioEndTimeInMilliseconds());

                if (AudioPlayerManager.getInstance().getMediaPlayer() != null && AudioPlayerManager.getInstance().isPlaying())
                {
                    AudioPlayerManager.getInstance().pausePlayer();

                    isPlaybackPaused = true;
                    setPlayIcons();
                }

                ActivityIntentManager.getInstance().layoutPreviewActivityIntent(profilePhotoUrlLarge, profilePhotoUrlItem, podcastTitle, podcastSubTitle, audioUrl, getRangebarAudioStartTimeInMilliseconds(), getRangebarAudioEndTimeInMilliseconds(),
                        videoDuration, getResources().getString(R.string.VIDEO_FILE_BASE_NAME), false, selectedTrimTime, selectedLayoutType, TrimPodcastActivity.this);
            }
        });
    }

    /**
     * The border spans the screen minus 31 dp on each side. The seek bar works in whole seconds
     * from 0 to 60 inside the current timeline window and reports while dragging, so each move
     * recomputes the clip times and reseeks a playing player.
     */
    private void setupRangeSlider()
    {
        int leftOverPadding = 30+1;
        progressContainerMaxWidth = screenWidth - utils.dpToPx(leftOverPadding)*2;

        llRangeBorder = findViewById(R.id.llRangeBorder);
        pbLeftProgress = findViewById(R.id.pbLeftProgress);
        pbRightProgress = findViewById(R.id.pbRightProgress);
        pbCurrentTimeProgress = findViewById(R.id.pbCurrentTimeProgress);

        seekBar = findViewById(R.id.rangeSeekbar);
        seekBar.setRangeValues(0, 60);
        seekBar.setNotifyWhileDragging(true);

        seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>()
        {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue)
            {
                // check if range is between 10-60 sec
                int range = maxValue - minValue;

                if (range < 10)
                {
                    // range too short: move the thumb that changed back to its last valid value
                    if (minValue != preMin)
                    {
                        seekBar.setSelectedMinValue(preMin);
                        pbLeftProgress.setProgress(preMin);

                        updateProgressBorder();
                    }
                    else if (maxValue != preMax)
                    {
                        seekBar.setSelectedMaxValue(preMax);
                        // The right bar fills from the right edge, so it shows the seconds after
                        // the max thumb (60 - preMax).
                        pbRightProgress.setProgress(60 - preMax);

                        updateProgressBorder();
                    }
                }

                else if (range >= 10)
                {
                    preMin = minValue;
                    preMax = maxValue;

                    // proceed and update the progress bars
                    pbLeftProgress.setProgress(preMin);
                    pbRightProgress.setProgress(60 - preMax);

                    updateProgressBorder();
                }

                updateTimelineTimes();
                seekPlayerOnTimelineTouch();

                Log.d("seekbar", "left: "+preMin+" right: "+preMax);
            }
        });
    }

    /**
     * Scales both thumb positions out of 60 onto progressContainerMaxWidth: preMin becomes the
     * left padding and preMax the border width, so the visible border runs from the min thumb to
     * the max thumb.
     */
    private void updateProgressBorder()
    {
        // left padding
        float marginLeftPercentage = utils.getPercentOfTwoNumbers(preMin, 60);
        int marginLeft = utils.convertPercentToValue(progressContainerMaxWidth, marginLeftPercentage);

        float rightSidePercentage = utils.getPercentOfTwoNumbers(preMax, 60);
        int containerWidth = utils.convertPercentToValue(progressContainerMaxWidth, rightSidePercentage);

        llRangeBorder.setPadding(marginLeft, 0, 0, 0);
        llRangeBorder.getLayoutParams().width = containerWidth;
    }

    /**
     * Builds a new adapter over the current cells and artwork choice each time it is called. The
     * scroll listener records the first visible item and its left offset, then recomputes the clip
     * times and reseeks a playing player. It ends by hiding the loading row and showing the seek
     * bar and play icon.
     */
    private void setupRecyclerview()
    {
        // just bind the existing dataset to the recyclerview
        recyclerView = findViewById(R.id.recyclerview);

        horizontalListAdapter = new HorizontalListAdapter(this, thumbnails, selectedArtworkPosition, true, new ListCallbacks()
        {
            @Override
            public void onListItemClick(int position, Story story, View view)
            {

            }

            @Override
            public void onDeleteButtonClick(int position, Story story, View view)
            {

            }

            @Override
            public void onEmbeddedListItemClick(int position, Chapter chapter, View view)
            {

            }
        });

        horizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(horizontalLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(horizontalListAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                horizontalListPosition = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                int left = 0;

                // Child 0 is the first attached view; its left edge minus the list padding is zero
                // or negative once it scrolls partly off screen.
                View v = recyclerView.getChildAt(0);
                if (v != null)
                {
                    left = v.getLeft() - recyclerView.getPaddingLeft();
                }

                horizontalListPositionTop = left;
                horizontalScrollOffset = recyclerView.computeHorizontalScrollOffset();

                updateTimelineTimes();
                seekPlayerOnTimelineTouch();
            }
        });

        llTickMarkLoadingContainer.setVisibility(View.GONE);
        seekBar.setVisibility(View.VISIBLE);
        setPlayIcons();
    }

    /**
     * Acts only while audio is playing. Only the first seek of a burst shows the spinner, and each
     * later scroll or drag event seeks again to the latest start; onSeekComplete clears the flag.
     */
    private void seekPlayerOnTimelineTouch()
    {
        if (AudioPlayerManager.getInstance().getMediaPlayer() != null && AudioPlayerManager.getInstance().isPlaying())
        {
            // seek player and show loading progress
            if (!isSeekingAudio)
            {
                isSeekingAudio = true;
                showPlayLoadingProgress();
            }

            AudioPlayerManager.getInstance().seekPlayer(rangeBarStartTime);
        }
    }

    private void setupProgressbar()
    {
        pbPlayProgress = findViewById(R.id.pbPlayProgress);
    }

    /**
     * Called again after each artwork change, so it finds the views and attaches the play listener
     * again. The art container is made square by setting its height to the window width.
     */
    private void setupImages()
    {
        rlButtonControlsContainer = findViewById(R.id.rlButtonContainer);

        rlPodcastArtContainer = findViewById(R.id.rlPodcastArtContainer);
        rlPodcastArtContainer.getLayoutParams().height = utils.getWindowWidth(this);

        ivPodcastArt = findViewById(R.id.ivPodcastArtStory);

        Glide.with(this)
                .load(getSelectedPodcastArt())
                .into(ivPodcastArt);

        ivPlayIcon = findViewById(R.id.ivPlayIcon);
        ivPlayIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Play path: shows the spinner, hides the timeline while the player prepares,
                // registers callbacks and asks the service to play; onPrepared finishes the
                // switch.
                if (isPlaybackPaused)
                {
                    Log.d("ivPlayIcon", "play clicked");

                    llTickMarkLoadingContainer.setVisibility(View.VISIBLE);
                    pbPlayProgress.setVisibility(View.VISIBLE);
                    ivPlayIcon.setVisibility(View.GONE);

                    // hide tick mark recyclerview if visible
                    if (recyclerView != null)
                        recyclerView.setVisibility(View.GONE);

                    // setup player callbacks
                    setAudioPlayerCallbacks();
                    ActivityIntentManager.getInstance().audioPlayerServiceIntent(TrimPodcastActivity.this, false, audioUrl, podcastTitle, podcastSubTitle);
                }
                else
                {
                    // pause
                    AudioPlayerManager.getInstance().pausePlayer();
                    setPlayIcons();
                    isPlaybackPaused = true;

                    Log.d("ivPlayIcon", "pause clicked");
                }
            }
        });

        ivOverlay = findViewById(R.id.ivOverlay);

        // The art is loaded a second time as a bitmap so Blurry can draw a blurred copy into the
        // backdrop; both listener methods return false, so Glide's normal handling still runs and
        // the bitmap reaches the target.
        Glide.with(this)
                .asBitmap()
                .load(getSelectedPodcastArt())
                .listener(new RequestListener<Bitmap>()
                {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource)
                    {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource)
                    {
                        return false;
                    }
                }).into(new SimpleTarget<Bitmap>()
        {
            @Override
            public void onResourceReady(final Bitmap bitmap, Transition<? super Bitmap> transition)
            {
                // set selected image and pass it to blurry
                Blurry.with(TrimPodcastActivity.this)
                        .sampling(1)
                        .from(bitmap)
                        .into(ivOverlay);
            }
        });
    }

    /**
     * Position 1 picks the item artwork; any other value falls back to the large artwork.
     */
    private String getSelectedPodcastArt()
    {
        if (selectedArtworkPosition == 1)
            return profilePhotoUrlItem;
        else
            return profilePhotoUrlLarge;
    }

    private void setupToolbar()
    {
        ivExitButton = findViewById(R.id.btExit);
        ivExitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == android.R.id.home)
        {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Number of 10-second cells, rounded up: 95000 ms gives 9.5, so 10 cells; 0 ms gives 0.
     */
    private int getTenSecondsCells(int totalVideoDuration)
    {
        return (int)Math.ceil(totalVideoDuration / 1000f / 10f);
    }

    private int getTenSecondCellsMaxWidth(int totalVideoDuration)
    {
        return utils.getTrimmerCellWidth(this) * getTenSecondsCells(totalVideoDuration);
    }

    /**
     * Position 1 is time 0. Example: position 7 is 60000 ms, so "01"; position 361 is 3600000 ms,
     * so hours 1 and minutes 0 give "01:00". Minutes wrap at 60 and hours at 24.
     */
    private String getTickmarkHoursMinutes(int position)
    {
        // each position is a 10 sec cell, the first one (position 1) starting at 0
        int msPer10secInterval = (position-1) * 10000;
        int minutes = (msPer10secInterval / 60000) % 60;
        int hours = (msPer10secInterval / 3600000) % 24;
        String text;

        if (hours == 0)
            text = String.format("%02d", minutes);
        else
            text = String.format("%02d:%02d", hours, minutes);

        return text;
    }

    /**
     * Seconds part of the same tick label: position 4 is 30000 ms, which gives ":30".
     */
    private String getTickmarkSeconds(int position)
    {
        // each position is a 10 sec cell
        int msPer10secInterval = (position-1) * 10000;
        int sec = (msPer10secInterval / 1000) % 60;

        return String.format(":%02d", sec);
    }

    /**
     * returns the start time of the audio clip from the recyclerview scroll position.
     */
    private int getRecyclerViewAudioStartTimeInMilliseconds()
    {
        int scrolledLength; // px
        int msPerPxInTimeline; // ms
        int msPerPxInCell; // ms
        int currentPosPx;
        int cells10secCurrentPos;
        int cells10sec;

        // The offset includes the header cell's width, so once scrolled past it the header counts
        // toward the cell division.
        scrolledLength = getAccurateHorizontalScrollOffset();

        if (scrolledLength < cellWidth)
        {
            // within the first cell, rounded to 100 ms
            msPerPxInTimeline = Math.round(scrolledLength * 100f / cellWidth) * 100;
        }
        else
        {
            // full 10 sec cells plus the part of the current cell
            currentPosPx = scrolledLength % cellWidth;
            cells10secCurrentPos = scrolledLength / cellWidth; // 10sec-cells full
            msPerPxInCell = Math.round(currentPosPx * 100f / cellWidth) * 100;

            cells10sec = cells10secCurrentPos * 10000;

            msPerPxInTimeline = cells10sec + msPerPxInCell;
        }

        return msPerPxInTimeline;
    }

    /**
     * returns the start time of the selected range bar, at least 10 sec before its end time.
     */
    private int getRangebarAudioStartTimeInMilliseconds()
    {
        // load this initial start time from recyclerview starting position
        int startTime = getRecyclerViewAudioStartTimeInMilliseconds();
        startTime = startTime + (preMin * 1000);

        // keep the range at least 10 sec long
        if (startTime + 10000 > getRangebarAudioEndTimeInMilliseconds())
        {
            startTime = getRangebarAudioEndTimeInMilliseconds() - 10000;
        }

        return startTime < 0 ? 0 : startTime;
    }


    /**
     * returns the end time of the selected range bar, limited to the audio duration.
     */
    private int getRangebarAudioEndTimeInMilliseconds()
    {
        // load this initial start time from recyclerview starting position
        int endTime = getRecyclerViewAudioStartTimeInMilliseconds();
        endTime = endTime + (preMax * 1000);

        // user might select a range beyond the end, clamp to the audio duration
        if (endTime > videoDuration)
        {
            endTime = videoDuration;
        }

        // stop 0.5 sec before the end time
        endTime = endTime - 500;

        return endTime;
    }

    /**
     * Rebuilds the scroll offset in px from the first visible item, because item widths differ:
     * item 0 is the header, item 1 the first tick. Example with header 90, cellWidth 200, first
     * visible item 3 at left -40: 2 * 200 + 90 + 40 = 530.
     */
    private int getAccurateHorizontalScrollOffset()
    {
        // set scrolledLength based on the horizontal position
        int scrolledLength;

        if (horizontalListPosition == 0)
        {
            scrolledLength = Math.abs(horizontalListPositionTop);
        }
        else if (horizontalListPosition == 1)
        {
            scrolledLength = headerCellWidth + Math.abs(horizontalListPositionTop);
        }
        else
        {
            // 10sec-cells
            scrolledLength = (horizontalListPosition+1-2) * cellWidth;
            scrolledLength += headerCellWidth;
            scrolledLength += Math.abs(horizontalListPositionTop);
        }

        return scrolledLength;
    }

    /**
     * updates the timeline progress times
     */
    private void updateTimelineTimes()
    {
        if (horizontalListAdapter == null)
            return;

        rangeBarEndTime = getRangebarAudioEndTimeInMilliseconds();
        rangeBarStartTime = getRangebarAudioStartTimeInMilliseconds();
        recyclerViewStartTime = getRecyclerViewAudioStartTimeInMilliseconds();
        recyclerViewEndTime = recyclerViewStartTime+60000;
    }

    /**
     * Both icon helpers hide the loading spinner and show the icon, which ends any loading state.
     */
    private void setPlayIcons()
    {
        ivPlayIcon.setImageResource(R.drawable.baseline_play_arrow_large);
        ivPlayIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));

        pbPlayProgress.setVisibility(View.GONE);
        ivPlayIcon.setVisibility(View.VISIBLE);
    }

    /**
     * hides the play icon and shows the play-loading progress
     */
    private void showPlayLoadingProgress()
    {
        pbPlayProgress.setVisibility(View.VISIBLE);
        ivPlayIcon.setVisibility(View.GONE);

        // reset progress
        pbCurrentTimeProgress.setProgress(0);
    }

    private void setPauseIcons()
    {
        ivPlayIcon.setImageResource(R.drawable.baseline_pause_black_large);
        ivPlayIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));

        pbPlayProgress.setVisibility(View.GONE);
        ivPlayIcon.setVisibility(View.VISIBLE);
    }

    /**
     * The delay of 0 runs the task at once, then every 100 ms on the timer's thread.
     */
    public void startTimer()
    {
        // set a new Timer
        timer = new Timer();

        // initialize the TimerTask's job
        initializeTimerTask();

        // run immediately, then every 100ms
        timer.schedule(timerTask, 0, 100);
    }

    public void stopTimer()
    {
        // stop the timer, if it's not already null
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Each tick posts to the main-thread handler, because views and the shared player are touched
     * there. Progress is measured against the 60-second window: at 30000 ms into a window starting
     * at 0, the bar gets the percent of 30000 over 60000. Reaching the range end pauses playback.
     */
    public void initializeTimerTask()
    {
        timerTask = new TimerTask()
        {
            public void run()
            {
                // update the play progress on the main thread
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        // recyclerViewEndTime stays 0 until updateTimelineTimes runs, so no
                        // progress is shown before the user has moved the seek bar or scrolled.
                        if (AudioPlayerManager.getInstance().getMediaPlayer() != null && recyclerViewEndTime != 0 && !isPlaybackPaused)
                        {
                            // play progress should match up with the recyclerView playing times and scrolling length and NOT the videoDuration
                            int duration = recyclerViewEndTime - recyclerViewStartTime;
                            int currentDuration = AudioPlayerManager.getInstance().getCurrentPosition() - recyclerViewStartTime;

                            // update progress bar
                            pbCurrentTimeProgress.setProgress(utils.getPercentOfTwoNumbers(currentDuration, duration));

                            // pause if current time is greater than end time
                            if (AudioPlayerManager.getInstance().getCurrentPosition() >= rangeBarEndTime)
                            {
                                // stop
                                AudioPlayerManager.getInstance().pausePlayer();
                                setPlayIcons();

                                isPlaybackPaused = true;
                            }

                            Log.d("TimerTask", "AudioPlayerManager.getInstance().getCurrentPosition(): "+AudioPlayerManager.getInstance().getCurrentPosition()+" videoDuration: "+videoDuration);
                        }
                        else
                        {
                            Log.d("TimerTask", "recyclerViewEndTime: "+recyclerViewEndTime+" isPlaybackPaused: "+isPlaybackPaused);
                        }
                    }
                });
            }
        };
    }

    /**
     * Scrolls the timeline so the play position sits six cells (60 s) from the left. Example:
     * position 95000 ms gives 9.5 - 6 = 3.5, so item 3 with an offset of minus half a cell width.
     */
    private void scrollListWithUpdatedEndTime()
    {
        float currentSecondCells = (AudioPlayerManager.getInstance().getCurrentPosition() / 1000f / 10f) - 6;
        float leftOver = (currentSecondCells - (long) currentSecondCells);
        int cellTop = -(int)(cellWidth*leftOver);

        // scroll
        horizontalLayoutManager.scrollToPositionWithOffset((int) currentSecondCells, cellTop);

        Log.d("currentSecondCells", "mPlayer.getCurrentPosition(): "+AudioPlayerManager.getInstance().getCurrentPosition()+" currentSecondCells: "+currentSecondCells+" recyclerViewEndTime: "+recyclerViewEndTime+" leftOver: "+leftOver+" cellTop: "+cellTop);
    }

    /**
     * Callbacks arrive from the billing library. Initialization enables purchases and then syncs
     * the stored purchase flag; a new purchase syncs it again; a restore only logs owned products
     * and subscriptions.
     */
    private void setupBillingListener()
    {
        // Initialize the BillingProcessor
        bp = new BillingProcessor(this, getString(R.string.license_key), new BillingProcessor.IBillingHandler()
        {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details)
            {
                Log.d("BillingProcessor", "onProductPurchased: " + productId);

                // refresh the stored purchase state
                getBillingDetails();
            }

            @Override
            public void onBillingError(int errorCode, Throwable error)
            {
                Log.d("BillingProcessor", "onBillingError: " + Integer.toString(errorCode));
            }

            @Override
            public void onBillingInitialized()
            {
                Log.d("BillingProcessor", "onBillingInitialized");

                readyToPurchase = true;

                // get all purchases on startup, and update billing states.
                getBillingDetails();
            }

            @Override
            public void onPurchaseHistoryRestored()
            {
                Log.d("BillingProcessor", "onPurchaseHistoryRestored");
                for (String sku : bp.listOwnedProducts())
                    Log.d("BillingProcessor", "Owned Managed Product: " + sku);
                for (String sku : bp.listOwnedSubscriptions())
                    Log.d("BillingProcessor", "Owned Subscription: " + sku);
            }
        });
    }

    /**
     * Writes the purchase state of the configured product id into shared preferences, and does
     * nothing until billing is initialized.
     */
    private void getBillingDetails()
    {
        if (!readyToPurchase)
        {
            Log.d("BillingProcessor", "Billing not initialized.");
            return;
        }

        // check if full version has been purchased and update the main pref
        boolean isFullVersionPurchased = bp.isPurchased(getString(R.string.product_id));
        Log.d("BillingProcessor", "is purchased: " + isFullVersionPurchased);

        prefsManager.setBooleanPreference(getString(R.string.PREFERENCE_FULL_VERSION_PURCHASED), isFullVersionPurchased);
    }

    /**
     * Starts the library's purchase flow for the same product id; the result comes back through
     * onActivityResult and then onProductPurchased.
     */
    private void makeFullVersionPurchase()
    {
        if (!readyToPurchase)
        {
            Log.d("BillingProcessor", "Billing not initialized.");
            return;
        }

        // launch the in-app purchase flow for product_id
        bp.purchase(this, getString(R.string.product_id));
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (bp != null)
            bp.release();

        stopTimer();
        activityDestroyed = true;

        if (videoProcessingDialog != null)
            videoProcessingDialog.dismiss();
    }

    /**
     * Reads the duration by creating a throwaway MediaPlayer on a background thread.
     * MediaPlayer.create returns null on failure, and that exception, like any other, is caught,
     * so the result is 0.
     */
    private class GetAudioDuration extends AsyncTask<Void, Void, Integer>
    {
        @Override
        protected Integer doInBackground(Void... voids)
        {
            int duration = 0;

            try
            {
                MediaPlayer mp = MediaPlayer.create(getApplicationContext(), Uri.parse(audioUrl));
                duration = mp.getDuration();
                mp.release();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return duration;
        }

        @Override
        protected void onPostExecute(Integer totalDurationMs)
        {
            super.onPostExecute(totalDurationMs);

            // A positive duration builds the timeline. With 0 the loading row is hidden and only
            // the play icon remains; playback can then build the timeline from onPrepared.
            if (totalDurationMs > 0)
                new LoadThumbnailsAndTickMarks().execute(totalDurationMs);

            else
            {
                llTickMarkLoadingContainer.setVisibility(View.GONE);

                // set play icon
                setPlayIcons();
            }
        }
    }

    /**
     * Builds the timeline cells off the main thread and sets the cell widths used by the scroll
     * maths; onPostExecute publishes the list to the field and binds it.
     */
    private class LoadThumbnailsAndTickMarks extends AsyncTask<Integer, Void, ArrayList<Chapter>>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Chapter> doInBackground(Integer... integers)
        {
            ArrayList<Chapter> thumbnails = new ArrayList<>();

            // Copies the passed duration only while videoDuration is still 0, so once it is set,
            // later runs keep the first value and ignore their argument.
            while (videoDuration == 0)
            {
                videoDuration = integers[0];

                if (videoDuration == 0)
                {
                    try
                    {
                        Thread.sleep(500);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            if (videoDuration > 0)
            {
                // Makes totalPositions + 1 items: a header at 0, ticks at 1 to totalPositions - 1,
                // and a footer at totalPositions. Example: 95000 ms gives 10, so a header, 9 ticks
                // labelled from 0:00, and a footer labelled "01" and ":30".
                int totalPositions = getTenSecondsCells(videoDuration);
                for (int pos = 0; pos <= totalPositions; pos++)
                {
                    if (pos == 0)
                    {
                        Chapter chapter = new Chapter();
                        chapter.setListType(getResources().getInteger(R.integer.LIST_TYPE_RANGE_TICK_HEADER));

                        thumbnails.add(chapter);
                    }
                    else if (pos == totalPositions)
                    {
                        Chapter chapter = new Chapter();
                        chapter.setListType(getResources().getInteger(R.integer.LIST_TYPE_RANGE_TICK_FOOTER));
                        chapter.setPreviewImageUrl(profilePhotoUrlLarge);
                        chapter.setQuotedIconImageUrl(profilePhotoUrlItem);
                        chapter.setText(getTickmarkHoursMinutes(pos));
                        chapter.setQuotedText(getTickmarkSeconds(pos));

                        // handle footer image
                        thumbnails.add(chapter);
                    }
                    else
                    {
                        Chapter chapter = new Chapter();
                        chapter.setListType(getResources().getInteger(R.integer.LIST_TYPE_RANGE_TICK));
                        chapter.setPreviewImageUrl(profilePhotoUrlLarge);
                        chapter.setQuotedIconImageUrl(profilePhotoUrlItem);
                        chapter.setText(getTickmarkHoursMinutes(pos));
                        chapter.setQuotedText(getTickmarkSeconds(pos));

                        thumbnails.add(chapter);
                    }
                }

                // These widths are written here and read by the main-thread scroll maths;
                // cellWidth must match the width the adapter gives each tick cell, or the computed
                // times drift.
                tenSecondCellsMaxWidth = getTenSecondCellsMaxWidth(videoDuration);
                cellWidth = utils.getTrimmerCellWidth(TrimPodcastActivity.this);
                headerCellWidth = utils.dpToPx(30);
            }

            return thumbnails;
        }

        @Override
        protected void onPostExecute(ArrayList<Chapter> thumbnails)
        {
            super.onPostExecute(thumbnails);

            // The local list shadows the field, so it is stored on the activity here before
            // setupRecyclerview binds it.
            TrimPodcastActivity.this.thumbnails = thumbnails;
            setupRecyclerview();
        }
    }
}
