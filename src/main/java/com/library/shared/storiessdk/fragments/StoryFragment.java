/*
 * Shows one story in a pager page: a preview image, a TextureView that plays the current chapter
 * through an ExoPlayer lent by the host, one horizontal progress bar per chapter, and a screen
 * name and age read from the video URL. The host creates it with newInstance, must call setStory
 * (and setFragmentClickListener) before onActivityCreated, and then hands over the player with
 * setExoplayer or startStory. Playback starts either at once, when the surface is ready, or later
 * from the surface-available callback. The Story's playback position is the shared index into both
 * the chapter list and progressBars. The host's polling of getStoryDuration and getStoryProgress
 * also redraws the bars.
 */
package com.library.shared.storiessdk.fragments;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.github.rongi.rotate_layout.layout.RotateLayout;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.library.shared.sharedsdk.callbacks.FragmentClickListener;
import com.library.shared.sharedsdk.utils.FileCache;
import com.library.shared.sharedsdk.utils.Utils;
import com.library.shared.sharedsdk.views.scalabletextureview.ScalableTextureView;
import com.library.shared.sharedsdk.views.scalabletextureview.ScalableType;
import com.library.shared.storiessdk.R;
import com.library.shared.storiessdk.managers.StoriesSdkListManager;
import com.library.shared.storiessdk.models.Chapter;
import com.library.shared.storiessdk.models.Story;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

import org.quanqi.circularprogress.CircularProgressView;

/**
 * Does not create or release the ExoPlayer. It only prepares, starts and stops the instance the
 * host passes in, so one player can move between pages.
 */
public class StoryFragment extends Fragment {

    //CONSTS
    private static final String EXTRA_POSITION = "EXTRA_POSITION";

    //XML
    private View view;

    private ScalableTextureView textureView;
    private ImageView ivPreviewImage;
    private CircularProgressView circularProgressView;

    private RotateLayout rotateLayout, rotateLayoutImage;
    private TextView tvTime;
    private LinearLayout llViewLinkContainer;
    private TextView tvScreenName;
    private TextView tvQuoteText;
    private TextView tvText;
    private TextView tvQuotedScreenName;
    private CircleImageView ivIconImage, ivQuotedIconImage;
    private ProgressBar pv;
    /**
     * Rebuilt by setupProgressContainer with exactly one bar per chapter, so any playback position
     * valid for the chapter list is a valid index here.
     */
    private ArrayList<ProgressBar> progressBars = new ArrayList<>();

    private LinearLayout llStoryProgressContainer;
    private LinearLayout llNameImageContainer;
    private LinearLayout llNameImageContainer2;

    private View vwBackwardButton, vwForwardButton;

    private LinearLayout llMainStoryUserDetailsLayout;
    private CardView cvMainStoryCard;

    private View vwScrimOverlay;

    //VARS
    private ExoPlayer exoPlayer;
    private int RENDERER_COUNT = 300000;
    private int minBufferMs = 250000;
    private String userAgent = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.11; rv:40.0) Gecko/20100101 Firefox/40.0";
    /**
     * The extractor buffer target is BUFFER_SEGMENT_SIZE * BUFFER_SEGMENT_COUNT = 65,536 * 256 =
     * 16,777,216 bytes (16 MiB), allocated in 64 KiB segments.
     */
    private final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    private final int BUFFER_SEGMENT_COUNT = 256;
    private boolean playerReady = false;
    /**
     * Gates both the auto-start in onSurfaceTextureAvailable and setPlayWhenReady in
     * startVideoPlayer. setExoplayer and startStory set it true; stopVideo sets it false.
     */
    private boolean isVisibleToUser = false;

    /**
     * Filled from the cached bitmap only for story-type lists. For other types both stay 0 and are
     * still passed to the scale and rotation helpers.
     */
    private int width, height;
    private float imageHeightRatio;

    private Story story;

    /**
     * Updated by the surface listener, but startVideoPlayer reads the texture straight from
     * textureView rather than from this field.
     */
    private SurfaceTexture surfaceTexture;
    private ScalableType videoScaleType = ScalableType.FIT_CENTER;
    private String previewImageUrl;
    private boolean isQuote;
    private boolean isRetweet;

    private Utils utils;
    ViewTreeObserver vto;

    private FragmentClickListener fragmentClickListener;

    // Base Drawable URI
    private static final String BASE_DRAWABLE_URI = "drawable://";
    // Base Image URL
    private static final String BASE_IMAGE_URL = "file:///";

    public StoryFragment() {
    }
    /**
     * Newinstance constructor for creating fragment with arguments
     */
    public static StoryFragment newInstance(int position) {
        StoryFragment f = new StoryFragment();
        // Only the position goes into the arguments, so it survives recreation. The Story does
        // not, so a recreated fragment needs setStory again or onActivityCreated finishes the
        // activity.
        Bundle args = new Bundle(1);
        args.putInt(EXTRA_POSITION, position);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Utils needs the activity context. Every later dp conversion and URL-segment parse in
        // setupViews goes through this instance, so it must exist before onActivityCreated.
        utils = new Utils(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_story, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // setStory must already have been called; without a story the hosting activity is closed
        // instead of showing an empty page.
        if(story != null) {
            setupViews();
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the position stored by newInstance. Fails if the fragment was created without
        // newInstance, because getArguments() would then be null.
        Log.d(this.getClass().getName(), "onResume() position: " + getArguments().getInt(EXTRA_POSITION));
    }

    /**
     * Must be called before onActivityCreated, since setupViews and every update method
     * dereference story.
     */
    public void setStory(Story story) {
        this.story = story;
    }

    public void setFragmentClickListener(FragmentClickListener fragmentClickListener) {
        this.fragmentClickListener = fragmentClickListener;
    }

    private void setForwardClickButton() {

        vwForwardButton = view.findViewById(R.id.vwForwardButton);

        vwForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires setFragmentClickListener before the first tap; with no listener set,
                // the tap throws NullPointerException.
                fragmentClickListener.onForwardClick();
            }
        });
    }

    private void setBackwardClickButton() {

        vwBackwardButton = view.findViewById(R.id.vwBackwardButton);

        vwBackwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentClickListener.onBackClick();
            }
        });
    }

    /**
     * Call order matters. Width and height are read first because setImageParams uses them. The
     * text views are found before setupLayoutStyle hides them. setupContentLayouts and
     * setupPreviewImage run before setImageParams and loadPreviewImage use their views. The
     * texture view exists before any playVideo call.
     */
    public void setupViews() {

        if(story.getListType() == getResources().getInteger(R.integer.LIST_TYPE_STORY)) {
            // For story lists, the current chapter's video URL is the FileCache key. A bitmap is
            // assumed to be cached under it, and its size drives scaling and rotation.
            Bitmap bitmap = FileCache.getInstance().getBitmap(story.getChapterList().get(story.getStoryPlaybackPosition()).getVideoUrl());

            height = bitmap.getHeight();
            width = bitmap.getWidth();
            Log.d("imageratio", "height: "+ height + " width: " + width);
        }

        setupTime();
        setupQuoteText();
        setupText();

        setupScreenName();

        setupQuotedScreenName();

        setupQuotedImageIcon();
        setupImageIcon();

        setupNameImageContainers();

        setupContentLayouts();

        setupLayoutStyle();

        setupPreviewImage();
        setupScrimOverlay();

        setImageParams();

        loadPreviewImage();

        setupTextureview();

        setupProgressContainer();

        setForwardClickButton();
        setBackwardClickButton();
    }

    /**
     * Call after the story's playback position changes. Only the preview image, screen name and
     * time are re-read for the new chapter; the layout, bars and player are left as they are.
     */
    public void updateStory() {
        loadPreviewImage();

        setupScreenName();
        setupTime();
    }

    public void setExoplayer(ExoPlayer exoPlayer) {

        // Marks the page visible without starting playback, so a surface that becomes available
        // afterwards will start the player on its own.
        isVisibleToUser = true;

        this.exoPlayer = exoPlayer;
    }

    private void setupContentLayouts() {

        //Layouts
        rotateLayout = view.findViewById(R.id.rotatelayout);
        rotateLayoutImage = view.findViewById(R.id.rotatelayoutImage);
        llMainStoryUserDetailsLayout = view.findViewById(R.id.llMainStoryUserDetailsLayout);
        cvMainStoryCard = view.findViewById(R.id.cvMainStoryCard);
    }

    private void setupLayoutStyle() {
        //Layout Params

        //Story List styles
        if(story.getListType() == getResources().getInteger(R.integer.LIST_TYPE_STORY)) {

            //card
            LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) cvMainStoryCard.getLayoutParams();
            // Makes the card full-bleed for stories: zero margins, elevation and corner radius,
            // and no compat padding.
            parms.setMargins(0, 0, 0, 0);
            cvMainStoryCard.setLayoutParams(parms);

            cvMainStoryCard.setCardElevation(0f);
            cvMainStoryCard.setRadius(0f);
            cvMainStoryCard.setUseCompatPadding(false);

            llMainStoryUserDetailsLayout.setVisibility(View.GONE);
            tvQuoteText.setVisibility(View.GONE);
            tvText.setVisibility(View.GONE);

            // White text with a translucent black shadow keeps the screen name readable over the
            // video, since the details layout and text views are hidden.
            tvScreenName.setTextColor(getResources().getColor(R.color.white));
            tvScreenName.setShadowLayer(3, 3, 3, getResources().getColor(R.color.black_transparent_40));

        } else if(story.getListType() == getResources().getInteger(R.integer.LIST_TYPE_AD)) {

        }
    }

    private void setImageParams() {

        // The image and video scale types both come from StoriesSdkListManager, based on how much
        // of the screen a width×height frame covers, always with the story list type. Both rotate
        // layouts get the same angle from the same size, so the image and the video turn together.
        ivPreviewImage.setScaleType(StoriesSdkListManager.getInstance().getImageScaleType(utils.getImageToScreenPercentage(getActivity(), width, height), utils.getImageToScreenPercentage(getActivity(), width, height), getResources().getInteger(R.integer.LIST_TYPE_STORY)));
        videoScaleType = StoriesSdkListManager.getInstance().getVideoScaleType(utils.getImageToScreenPercentage(getActivity(), width, height), utils.getImageToScreenPercentage(getActivity(), width, height), getResources().getInteger(R.integer.LIST_TYPE_STORY));
        rotateLayout.setAngle(StoriesSdkListManager.getInstance().rotateLayoutAngle(width, height));
        rotateLayoutImage.setAngle(StoriesSdkListManager.getInstance().rotateLayoutAngle(width, height));
    }
    private void setupTextureview() {
        // TextureView
        textureView = view.findViewById(R.id.textureview);
        setSurfaceTextureListener();
    }

    private void setSurfaceTextureListener() {
        // Replaces any earlier listener. playVideo reinstalls it when the surface is not yet
        // ready, so playback starts from the callback instead.
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                StoryFragment.this.surfaceTexture = surfaceTexture;
                Log.d("TextureView", "onSurfaceTextureAvailable()  position: " + getArguments().getInt(EXTRA_POSITION));

                // Starts only when the host has already lent a player (visible) and the current
                // chapter exists. Otherwise a later startStory starts playback once the surface is
                // available.
                if (isVisibleToUser && story.getChapterList().get(story.getStoryPlaybackPosition()) != null) {
                    startVideoPlayer();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                Log.d("TextureView", "onSurfaceTextureSizeChanged() width=" + width + " height=" + height);
                StoryFragment.this.surfaceTexture = surfaceTexture;
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });

    }


    private void setupScrimOverlay() {
        vwScrimOverlay = view.findViewById(R.id.vwScrimOverlay);
        // Gives a faint dark tint over the media, shown only for story lists.
        vwScrimOverlay.setBackgroundColor(getResources().getColor(R.color.black_transparent_5));

        if(story.getListType() == getResources().getInteger(R.integer.LIST_TYPE_STORY)) {
            vwScrimOverlay.setVisibility(View.VISIBLE);
        } else {
            vwScrimOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Fills every bar up to and including the current one, with max and progress both at 100. For
     * example, at position 2 bars 0, 1 and 2 become full. The duration then set on the current bar
     * is above max 100, so ProgressBar clamps it and the bar stays full.
     */
    public void updateProgressContainerForward() {

        //update already watched stories
        for(int i = 0 ; i <= story.getStoryPlaybackPosition() ; i++)
        {
            progressBars.get(i).setMax(100);
            progressBars.get(i).setProgress(100);
        }

        if (exoPlayer != null) {
            progressBars.get(story.getStoryPlaybackPosition()).setProgress((int) exoPlayer.getDuration());
        }

    }

    /**
     * Clears every bar after the current one. For example, with 5 chapters at position 1, bars 4,
     * 3 and 2 get max 0 and progress 0. The current bar restarts at 0, and getStoryDuration later
     * gives it a real max.
     */
    public void updateProgressContainerBackward() {
        //reset stories after the current one
        for(int i = (story.getChapterList().size() -1) ; i > story.getStoryPlaybackPosition() ; i--)
        {
            progressBars.get(i).setMax(0);
            progressBars.get(i).setProgress(0);
        }

        if (exoPlayer != null) {
            progressBars.get(story.getStoryPlaybackPosition()).setProgress(0);
        }
    }

    /**
     * Adds one bar per chapter in list order, so progressBars index i always matches chapter index i. The
     * other progress methods index progressBars by playback position and assume this has run. Bars of an
     * earlier view of this fragment are dropped first.
     */
    private void setupProgressContainer() {
        progressBars.clear();
        llStoryProgressContainer = view.findViewById(R.id.llStoryProgressContainer);

        int id = 0;

        for(Chapter chapter : story.getChapterList()) {
            // Uses the platform horizontal style. With weight 1 and equal params, the bars split
            // the container width evenly, each 3dp tall with 8dp top and 2dp right margin.
            ProgressBar progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            // The view id equals the chapter index.
            progressBar.setId(id);

            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, utils.dpToPx(3), 1);

            layoutParams.setMargins(0, utils.dpToPx(8), utils.dpToPx(2), 0);
            progressBar.setLayoutParams(layoutParams);

            llStoryProgressContainer.addView(progressBar);

            progressBars.add(progressBar);

            id++;
        }
    }

    private void setupPreviewImage() {
        ivPreviewImage = view.findViewById(R.id.ivPreviewImage);
        ivPreviewImage.setClipToOutline(true);
    }

    private void loadPreviewImage() {
        // The spinner is looked up here, and hidePlaceHolderImage relies on this having run.
        circularProgressView = view.findViewById(R.id.pbImageLoadingb);
        if(story.getListType() == getResources().getInteger(R.integer.LIST_TYPE_STORY)) {
            // Removing the BASE_FILE_PATH resource string turns the stored preview URL into a
            // plain file path for Glide. replaceAll reads that string as a regular expression.
            String filePath =
                    story.getChapterList()
                            .get(story.getStoryPlaybackPosition())
                            .getPreviewImageUrl()
                            .replaceAll(getResources().getString(R.string.BASE_FILE_PATH), "");
            Glide.with(getContext())
                    .load(Uri.fromFile(new File(filePath)))
                    .into(ivPreviewImage);
        } else {
            // Non-story lists never show a preview image.
            ivPreviewImage.setVisibility(View.GONE);
        }
    }

    private void setupQuotedImageIcon() {
        //Quoted Image Icon
        ivQuotedIconImage = view.findViewById(R.id.ivQuotedIconImage);
        ivQuotedIconImage.setVisibility(View.GONE);
    }

    private void setupImageIcon() {
        //Image Icon
        ivIconImage = view.findViewById(R.id.ivIconImage);
        ivIconImage.setVisibility(View.GONE);
    }

    private void setupNameImageContainers() {
        llNameImageContainer = view.findViewById(R.id.llUserNameImageContainer);
        llNameImageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        llNameImageContainer2 = view.findViewById(R.id.llUserNameImageContainer2);
        llNameImageContainer2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void setupTime() {
        tvTime = view.findViewById(R.id.tvTime);

        // Takes the last URL segment, lowercases it, removes the ".mp4" pattern and splits it into
        // folder segments. With at least five segments, for example a,b,c,d,e, the key is "d_e".
        // With fewer, tvTime keeps its previous text.
        String videoUrlSeg = utils.getLastUrlSegment( story.getChapterList().get(story.getStoryPlaybackPosition()).getVideoUrl()).toLowerCase().replaceAll(".mp4", "");

        if(utils.getfolderUrlSegments(videoUrlSeg).size()  >= 5) {
            String folderName = utils.getfolderUrlSegments(videoUrlSeg).get(3);
            String key = folderName + "_" + utils.getfolderUrlSegments(videoUrlSeg).get(4);

            String time = utils.getFolderCreatedSince(key);

            tvTime.setText(time);
        }
    }

    private void setupText() {
        tvText = view.findViewById(R.id.tvText);

    }

    private void setupQuoteText() {
        tvQuoteText = view.findViewById(R.id.tvQuoteText);
    }

    private void setupScreenName() {
        tvScreenName = view.findViewById(R.id.tvScreenName);

        // Unlike setupTime, the segment is not lowercased, so case is kept. Segments 1 and 2 are
        // joined with no separator, so a,b,c gives "bc", which is then parsed as HTML. Fewer than
        // three segments leaves the old name.
        String videoUrlSeg = utils.getLastUrlSegment( story.getChapterList().get(story.getStoryPlaybackPosition()).getVideoUrl());

        if(utils.getfolderUrlSegments(videoUrlSeg).size() >= 3) {
            String screenName = utils.getfolderUrlSegments(videoUrlSeg).get(1) + utils.getfolderUrlSegments(videoUrlSeg).get(2);

            tvScreenName.setText(Html.fromHtml(screenName));
        }
    }

    private void setupQuotedScreenName() {
        tvQuotedScreenName = view.findViewById(R.id.tvQuotedScreenName);
    }

    /**
     * Runs on every global layout pass and copies the preview image's measured size onto the
     * texture view's layout params, so the video covers exactly the image's area.
     */
    private void setupViewTreeObserver() {
        vto = ivPreviewImage.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                Log.d("onGlobalLayout()", "image loaded  height "
                        + ivPreviewImage.getMeasuredHeight()
                        + " width "
                        + ivPreviewImage.getMeasuredWidth());

                textureView.getLayoutParams().height = ivPreviewImage.getMeasuredHeight();
                textureView.getLayoutParams().width = ivPreviewImage.getMeasuredWidth();
            }
        });
    }

    private void setVideoParams() {
        //Change height and width of Textureview to match image
        textureView.setScalableType(videoScaleType, width, height);
        textureView.invalidate();
    }

    /**
     * The host's entry point for making this page play. It depends on setExoplayer having supplied
     * a player, otherwise playVideo only logs.
     */
    public void startStory() {

        isVisibleToUser = true;

        playVideo();
    }

    /**
     * Returns the position in ms, or 0 with no player. As a side effect it fills the previous bar
     * and sets the current bar's progress in ms. Call getStoryDuration first so the max is also in
     * ms: with max 15000 and position 7500, the bar is half full.
     */
    public Long getStoryProgress() {
        if (exoPlayer == null) {
            return 0L;
        }

        if(story.getStoryPlaybackPosition() > 0) {
            progressBars.get(story.getStoryPlaybackPosition() - 1).setMax(100);
            progressBars.get(story.getStoryPlaybackPosition() - 1).setProgress(100);
        }
        progressBars.get(story.getStoryPlaybackPosition()).setProgress((int) exoPlayer.getCurrentPosition());

        return exoPlayer.getCurrentPosition();
    }

    public Long getStoryDuration() {
        if (exoPlayer == null) {
            return 0L;
        }

        // Sets the current bar's max to the duration in ms, cast to int, so getStoryProgress can
        // use raw positions.
        progressBars.get(story.getStoryPlaybackPosition()).setMax((int) exoPlayer.getDuration());

        return exoPlayer.getDuration();
    }

    public void showPlaceholderImage() {
        if(ivPreviewImage != null) {
            ivPreviewImage.setVisibility(View.VISIBLE);
        }
    }

    public void hidePlaceHolderImage() {
        if(ivPreviewImage != null) {
            ivPreviewImage.setVisibility(View.GONE);
            // Assumes loadPreviewImage already found the spinner; the null check covers only the
            // image view.
            circularProgressView.setVisibility(View.GONE);
        }
    }

    private void playVideo() {

        // Checks run in order: view, chapter, player. If the surface is not ready yet, the
        // listener is reinstalled so onSurfaceTextureAvailable can start playback later.
        if (textureView == null) {
            Log.d(this.getClass().getName(), "playVideo(): " + "textureview was null");
            return;
        } else if (story.getChapterList().get(story.getStoryPlaybackPosition()) == null) {
            Log.d(this.getClass().getName(), "playVideo(): " + "videoUrl was null");
            return;
        } else if (exoPlayer == null) {
            Log.d(this.getClass().getName(), "playVideo(): " + "exoplayer was null");
            return;
        } else if (textureView.isAvailable()) {
            startVideoPlayer();

        } else {
            setSurfaceTextureListener();
        }
    }

    private void startVideoPlayer() {

        // Builds an ExoPlayer pipeline for the current chapter. A single extractor sample source,
        // fed from the chapter's URL with the custom user agent, serves both the video and audio
        // renderers. prepare must happen before the surface message targets the video renderer.
        setVideoParams();

        //Play video
        DefaultAllocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);
        DefaultUriDataSource dataSource = new DefaultUriDataSource(getContext(), null, userAgent);
        ExtractorSampleSource sampleSource = new ExtractorSampleSource(Uri.parse(story.getChapterList().get(story.getStoryPlaybackPosition()).getVideoUrl()), dataSource, allocator, BUFFER_SEGMENT_SIZE * BUFFER_SEGMENT_COUNT);

        // Pass the extractor sample source to the video renderer.
        //This will allow the player to asynchronously load samples from the extractor on a background thread.
        MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(getContext(), sampleSource, MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);

        // Pass the sample source to the audio renderer.
        MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT);

        exoPlayer.prepare(videoRenderer, audioRenderer);

        // The set-surface message hands the video renderer the output Surface, wrapped around the
        // TextureView's current SurfaceTexture.
        exoPlayer.sendMessage(
                videoRenderer,
                MediaCodecVideoTrackRenderer.MSG_SET_SURFACE,
                new Surface(textureView.getSurfaceTexture()));

        // Start playback.
        exoPlayer.seekTo(0);
        if(isVisibleToUser)
            exoPlayer.setPlayWhenReady(true);

    }

    public void stopVideo() {

        Log.d("storyfragment", "pauseVideo()");

        // Clearing the flag stops a surface that becomes ready later from auto-starting. stop()
        // acts on the host's shared player, not a private one.
        isVisibleToUser = false;

        if(exoPlayer != null) {
            exoPlayer.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("storyfragment", "onDestroy()");

    }
}
