/*
 * Binds each Story in a list to a full-page story card in a RecyclerView and plays one chapter's
 * video at a time through an ExoPlayer passed in by the caller. Binding styles the card and builds
 * one progress bar per chapter. It also fills the screen name and age labels from segments of the
 * current chapter's video URL, forwards taps to a FragmentClickListener, and loads a preview frame
 * with Glide. playVideo marks a holder and position as current, then decodes the preview frame to
 * learn the video's size and picks a scale type. It then starts the player at once, or later when
 * the texture surface becomes available. updateProgressbars, resetProgressbars and pauseVideo all
 * act on currentHolder, which onBindViewHolder or playVideo must have set.
 */
package com.library.shared.storiessdk.adapters;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaCodec;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.transition.Transition;
import com.github.rongi.rotate_layout.layout.RotateLayout;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.library.shared.sharedsdk.callbacks.FragmentClickListener;
import com.library.shared.sharedsdk.utils.Utils;
import com.library.shared.sharedsdk.views.scalabletextureview.ScalableTextureView;
import com.library.shared.sharedsdk.views.scalabletextureview.ScalableType;
import com.library.shared.storiessdk.R;
import com.library.shared.storiessdk.interfaces.PreviewImageCacheCallback;
import com.library.shared.storiessdk.managers.StoriesSdkListManager;
import com.library.shared.storiessdk.models.Chapter;
import com.library.shared.storiessdk.models.Story;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

import org.quanqi.circularprogress.CircularProgressView;

/**
 * RecyclerView.Adapter class used for the Recyclerview.  This will handle setting up the story
 * pages and playing the video of the current story.
 */
public class RecyclerViewPagerStoryAdapter<T extends Story> extends RecyclerView.Adapter<RecyclerViewPagerStoryAdapter.ViewHolder> {
    /**
     * Used to inflate pages, read resources, give Glide an application context, and build the data
     * source and video renderer.
     */
    private final Activity activity;
    /**
     * Held by reference, so changes the caller makes to the list show here; each Story's
     * getStoryPlaybackPosition picks the chapter that is shown and played.
     */
    private final ArrayList<Story> stories;
    private FragmentClickListener fragmentClickListener;
    private boolean playOnNotifyChanged;
    private String currentPreviewImageUrl;

    private Utils utils;
    private int minBufferMs = 250 * 1000;
    /**
     * Sent by DefaultUriDataSource when startVideoPlayer opens the chapter URL.
     */
    private String userAgent = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.11; rv:40.0) Gecko/20100101 Firefox/40.0";
    /**
     * Holds the last SurfaceTexture reported to the listener set in setSurfaceTextureListener.
     */
    private SurfaceTexture surfaceTexture;
    private final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    /**
     * With 64 * 1024 byte segments, 256 segments give the sample source a buffer of 16,777,216
     * bytes (16 MiB).
     */
    private final int BUFFER_SEGMENT_COUNT = 256;
    /**
     * The page that the video-size callback, the progress methods and pauseVideo act on.
     */
    private ViewHolder currentHolder;
    /**
     * A boxed Integer so that null can mean no page has been played yet; playVideo sets it.
     */
    private Integer currentPosition;
    /**
     * Owned by the caller; startVideoPlayer prepares it again with new renderers on each start.
     */
    private ExoPlayer exoPlayer;

    public RecyclerViewPagerStoryAdapter(Activity context, ArrayList<Story> stories, ExoPlayer exoPlayer, FragmentClickListener fragmentClickListener) {
        this.playOnNotifyChanged = true;
        this.currentPreviewImageUrl = "";
        this.activity = context;
        this.stories = stories;
        this.exoPlayer = exoPlayer;
        this.fragmentClickListener = fragmentClickListener;

        // Supplies dp-to-pixel conversion, the folder age text and the image-to-screen ratio used
        // below.
        utils = new Utils(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflate a new view and setup the view holder
        View view = LayoutInflater.from(activity).inflate(R.layout.fragment_story, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A bind takes currentHolder only before any page has played, or for the page that
        // plays, so a prefetched neighbour does not take it from the page on screen.
        if (currentPosition == null || currentPosition == position) {
            currentHolder = holder;
        }

        Log.d("position_test","position "+position);

        // Every setup step runs again on each bind because a holder can be reused for a different
        // story; the preview image is requested last, once the card is styled.
        setupLayoutStyle(holder, position);
        setImageParams(holder, position);
        setupScrimOverlay(holder,position);
        setupProgressContainer(holder, position);
        setupImageIcon(holder, position);
        setupQuotedImageIcon(holder, position);
        setupScreenName(holder,position);
        setupTime(holder,position);
        setForwardClickButton(holder, position);
        setBackwardClickButton(holder, position);
        loadPreviewImage(holder,position);
    }


    @Override
    public int getItemCount() {
        // One page per story.
        return stories.size();

    }

    /**
     * For the story list type this flattens the card and hides the user details, quote and text
     * views. Any other list type, including the ad type, changes nothing here.
     */
    private void setupLayoutStyle(final ViewHolder holder, int position) {
        //************************
        //set the layout style
        //************************
        if (stories.get(position).getListType() == activity.getResources().getInteger(R.integer.LIST_TYPE_STORY)) {

            //set the recycler view item margins
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.cvMainStoryCard.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            holder.cvMainStoryCard.setLayoutParams(layoutParams);
            holder.cvMainStoryCard.setCardElevation(0);
            holder.cvMainStoryCard.setRadius(0);
            holder.cvMainStoryCard.setUseCompatPadding(false);
            holder.llMainStoryUserDetailsLayout.setVisibility(View.GONE);
            holder.tvQuoteText.setVisibility(View.GONE);
            holder.tvText.setVisibility(View.GONE);

            //set the text to white
            holder.tvScreenName.setTextColor(activity.getResources().getColor(R.color.white));
            holder.tvScreenName.setShadowLayer(3, 3, 3, activity.getResources().getColor(R.color.black_transparent_40));

        }else if(stories.get(position).getListType() == activity.getResources().getInteger(R.integer.LIST_TYPE_AD)){

        }
    }

    /**
     * The scale type and both rotation angles come from the list manager singleton, called with
     * all-null arguments, so the position plays no part.
     */
    private void setImageParams(final ViewHolder holder, int position) {
        //set the image scaletype
        holder.ivPreviewImage.setScaleType(StoriesSdkListManager.getInstance().getImageScaleType(null,null,null));

        //set the rotate layout angle
        holder.rotateLayout.setAngle(StoriesSdkListManager.getInstance().rotateLayoutAngle(null,null));

        //set the rotate layout angle for image
        holder.rotateLayoutImage.setAngle(StoriesSdkListManager.getInstance().rotateLayoutAngle(null,null));

    }

    /**
     * Reads the current chapter's video URL, takes its last segment, lowercases it and removes the
     * mp4 extension before splitting it into folder segments.
     */
    private void setupTime(final ViewHolder holder, int position) {
        String time = "";

        String lastUrlSegment = Utils.getLastUrlSegment(stories.get(position).getChapterList().get(stories.get(position).getStoryPlaybackPosition()).getVideoUrl()).toLowerCase().replaceAll(".mp4","");

        // With fewer than five folder segments the time view is left untouched.
        if(Utils.getfolderUrlSegments(lastUrlSegment).size()>=5) {
            //folder segments 3 and 4 identify the folder whose creation time is shown
            String folderSegment3 = Utils.getfolderUrlSegments(lastUrlSegment).get(3);

            // For segments [a, b, c, d, e] this builds "d_e", which getFolderCreatedSince turns
            // into the age text.
            String folderName = folderSegment3 + "_" + Utils.getfolderUrlSegments(lastUrlSegment).get(4);

            time = utils.getFolderCreatedSince(folderName);

            holder.tvTime.setText(time);

        }

        }

    /**
     * Unlike setupTime, the segment keeps its case and extension.
     */
    private void setupScreenName(final ViewHolder holder, int position) {
        String lastUrlSegment = Utils.getLastUrlSegment(stories.get(position).getChapterList().get(stories.get(position).getStoryPlaybackPosition()).getVideoUrl());

        // With fewer than three folder segments the screen name view is left untouched.
        if(Utils.getfolderUrlSegments(lastUrlSegment).size()>=3) {

            //the screen name is built from folder segments 1 and 2
            String folderSegment1 = Utils.getfolderUrlSegments(lastUrlSegment).get(1);
            // Segments 1 and 2 are joined with no separator, so [a, b, c] gives "bc";
            // Html.fromHtml then reads any markup or entities in it.
            String screenName = folderSegment1 + Utils.getfolderUrlSegments(lastUrlSegment).get(2);

            holder.tvScreenName.setText(Html.fromHtml(screenName));
        }
    }

    private void setupScrimOverlay(final ViewHolder holder, int position) {
        //set the scrim overlay view color
        holder.vwScrimOverlay.setBackgroundColor(activity.getResources().getColor(R.color.black_transparent_5));
        // The colour is set, but the overlay stays hidden.
        holder.vwScrimOverlay.setVisibility(View.GONE);
    }

    private void setupImageIcon(final ViewHolder holder, int position) {
        //check if the image icon should be visible

        holder.ivIconImage.setVisibility(StoriesSdkListManager.getInstance().getImageIconVisibility());

    }

    private void setupQuotedImageIcon(final ViewHolder holder, int position) {
        //check if the image icon should be visible

        holder.ivQuotedIconImage.setVisibility(StoriesSdkListManager.getInstance().getQuotedImageIconVisibility());

    }

    private void setForwardClickButton(final ViewHolder holder, int position) {
        // The listener is replaced on each bind and carries no position, so the fragment decides
        // what forward means.
        holder.vwForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentClickListener.onForwardClick();
            }
        });
    }

    private void setBackwardClickButton(final ViewHolder holder, int position) {
        // Replaced on each bind in the same way as the forward button.
        holder.vwBackwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentClickListener.onBackClick();
            }
        });
    }

    /**
     * Builds one horizontal bar per chapter and records it in holder.progressBars, so list index
     * equals chapter index. Each bar is 3dp tall with weight 1, an 8dp top margin and a 2dp right
     * margin. With 4 chapters and playback position 2, bars 0 and 1 are full and bars 2 and 3 stay
     * at their default progress.
     */
    private void setupProgressContainer(final ViewHolder holder, int position) {
        // A fresh list and removeAllViews drop the bars a reused holder had for its previous
        // story.
        holder.progressBars = new ArrayList<ProgressBar>();

        holder.llStoryProgressContainer.removeAllViews();

        int index = 0;
        for (Chapter chapter : stories.get(position).getChapterList()) {
            ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            // The view id is the chapter index.
            progressBar.setId(index);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, utils.dpToPx(3), 1);
            layoutParams.setMargins(0, utils.dpToPx(8), utils.dpToPx(2), 0);
            progressBar.setLayoutParams(layoutParams);
            holder.llStoryProgressContainer.addView(progressBar);
            holder.progressBars.add(progressBar);

            //mark the chapters before the current playback position as complete
            if (index < stories.get(position).getStoryPlaybackPosition()) {
                progressBar.setMax(100);
                progressBar.setProgress(100);

            }
            index++;
        }
    }

    /**
     * Shows a frame of the current chapter's video as a placeholder over the texture view until
     * playback begins.
     */
    private void loadPreviewImage(final ViewHolder holder, int position) {
        RequestOptions opts = new RequestOptions();
        // Glide reads the frame option in microseconds.
        opts.frame(1000);
        opts.placeholder(R.drawable.placeholder_black);
        // Removes the BASE_FILE_PATH resource string (as a regex) from the chapter URL and uses
        // the rest as a local file path.
        String videoUrl = stories.get(position).getChapterList().get(stories.get(position).getStoryPlaybackPosition()).getVideoUrl().replaceAll(activity.getResources().getString(R.string.BASE_FILE_PATH),"");
        //set the preview thumbnail image
        if (activity != null) {
            Glide
                    .with(activity.getApplicationContext())
                    .load(Uri.fromFile(new File(videoUrl)))
                    .apply(opts)
                    .into(holder.ivPreviewImage);
        }
    }

    /**
     * Clears the drawable so the old frame cannot flash when the view is shown again; position is
     * only logged.
     */
    public void hidePreviewImage(final ViewHolder holder, int position) {
        //don't try to call on a null imageview
        if (holder.ivPreviewImage != null) {

            //reset the preloaded preview image
            holder.ivPreviewImage.setImageDrawable(null);

            //hide the imageview
            holder.ivPreviewImage.setVisibility(View.GONE);

            //hide the progress bar
            holder.circularProgressView.setVisibility(View.GONE);

           Log.d("hidePreviewImage","position: "+position);

        }
    }

    public void setPlayOnNotifyChanged(boolean playOnNotifyChanged) {
        this.playOnNotifyChanged = playOnNotifyChanged;
    }

    /**
     * currentHolder and currentPosition are set before the checks, so even an early return changes
     * the page that progress and pause act on. Loading is asynchronous, and the callback reads
     * currentHolder and currentPosition when it runs. So a later playVideo call for another page
     * before the frame arrives makes the callback act on that newer page.
     */
    public void playVideo(final ViewHolder holder, final int position, final String callingBlock) {
        this.currentHolder = holder;
        this.currentPosition = position;

        if (holder == null) {
            Log.d(this.getClass().getName(), "playVideo(): currentHolder was null");
            return;
        }

        if (holder.textureView == null) {
            Log.d(this.getClass().getName(), "playVideo(): textureview was null");
            return;
        }

        // This catches a null chapter entry only; the playback position must already be a valid
        // index into the chapter list, or get throws.
        if (stories.get(position).getChapterList().get(stories.get(position).getStoryPlaybackPosition()) == null) {
            Log.d(this.getClass().getName(), "playVideo(): videoUrl was null");
            return;
        }

        if(exoPlayer==null){
            Log.d(this.getClass().getName(), "playVideo(): exoplayer was null");
            return;
        }

        holder.isVisibleToUser = true;

        //display the preview image and progress bar while the video loads
        loadPreviewImage(holder, position);

        loadVideoParams(holder, position, new PreviewImageCacheCallback() {
            @Override
            public void onImageReady(int sourceVideoHeight, int sourceVideoWidth, BitmapDrawable drawable) {
                //-------------------------------------------------------------
                //Determine which scaletype to set to the textureview
                //-------------------------------------------------------------
                currentHolder.videoScaleType = StoriesSdkListManager.getInstance().getVideoScaleType(
                        utils.getImageToScreenPercentage(activity, sourceVideoWidth, sourceVideoHeight),
                        utils.getImageToScreenPercentage(activity, sourceVideoWidth, sourceVideoHeight),
                        activity.getResources().getInteger(R.integer.LIST_TYPE_STORY));

                //set the scaletype on the textureview and force a layout
                currentHolder.textureView.setScalableType(currentHolder.videoScaleType, sourceVideoWidth, sourceVideoHeight);
                currentHolder.textureView.invalidate();

                //-------------------------------------------------------------
                // Start playing the video or set the surface texturelistener
                // to start it once it's available
                //-------------------------------------------------------------

                if (currentHolder.textureView.isAvailable()) {
                    //initialize and start the video
                    startVideoPlayer(currentHolder, currentPosition);
                    Log.d("loadVideoParams", "holder.textureView.isAvailable() position "+String.valueOf(currentPosition));
                } else {
                    //set the surface texture listener which will start the video player once it's ready
                    setSurfaceTextureListener(currentHolder, currentPosition);
                    Log.d("loadVideoParams", "setSurfaceTextureListener position "+String.valueOf(currentPosition)+" callingBlock: "+callingBlock);

                }
            }
        });
    }



    /**
     * Decodes the current chapter's video file through Glide into a BitmapDrawable only to learn
     * its pixel size, then passes height, width and drawable to the callback. onLoadFailed is not
     * overridden, so on a failed load the callback is never called and playback does not start.
     */
    private void loadVideoParams(final ViewHolder holder, int position,PreviewImageCacheCallback previewImageCacheCallback) {
        //cache the preview image and make sure the image is
        //loaded into memory so when the surface texture is ready
        //all the other preview animations runs smoothly
        BaseTarget<BitmapDrawable> target = new BaseTarget<BitmapDrawable>() {
            @Override
            public void onResourceReady(BitmapDrawable resource, Transition<? super BitmapDrawable> transition) {

                // onImageReady takes height first, then width.
                int sourceVideoHeight = resource.getIntrinsicHeight();
                int sourceVideoWidth =  resource.getIntrinsicWidth();

                previewImageCacheCallback.onImageReady(sourceVideoHeight, sourceVideoWidth, resource);

            }

            @Override
            public void getSize(SizeReadyCallback cb) {
                // SIZE_ORIGINAL asks Glide not to downsample, so the intrinsic size matches the
                // decoded frame.
                cb.onSizeReady(BaseTarget.SIZE_ORIGINAL, BaseTarget.SIZE_ORIGINAL);
            }

            // getSize answers at once, so there is no pending callback to remove.
            @Override
            public void removeCallback(SizeReadyCallback cb) {
            }
        };

        //get the first video url to use as the preview image
        String videoUrl = stories.get(position).getChapterList().get(stories.get(position).getStoryPlaybackPosition()).getVideoUrl().replaceAll(activity.getResources().getString(R.string.BASE_FILE_PATH),"");
        Glide
                .with(activity.getApplicationContext())
                .as(BitmapDrawable.class)
                .load(Uri.fromFile(new File(videoUrl)))
                .into(target);

    }



    /**
     * Starts the player when the surface is created, but only if this holder and position are
     * still the current ones. A surface that appears for a page scrolled past meanwhile then
     * starts nothing.
     */
    private void setSurfaceTextureListener(final ViewHolder holder, final int position) {
        holder.textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                Log.d("TextureView", "onSurfaceTextureAvailable()" + "  position: " + position);
                surfaceTexture = surface;

                if (holder == currentHolder && position == currentPosition) {
                    startVideoPlayer(holder, position);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                surfaceTexture = surface;
                Log.d("TextureView", "onSurfaceTextureSizeChanged()" + " width=" + width
                        + " height=" + height);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                surfaceTexture = surface;
                Log.d("TextureView", "onSurfaceTextureDestroyed()" + " position: " + position);
                // Returning true lets TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                surfaceTexture = surface;
                Log.d("TextureView", "onSurfaceTextureUpdated()" + " position: " + position);
            }
        });
    }


    /**
     * Builds a full ExoPlayer pipeline for the current chapter: an allocator, a URI data source,
     * one extractor sample source shared by the video and audio renderers, then prepare, surface
     * and seek.
     */
    private void startVideoPlayer(ViewHolder holder, int position) {
        DefaultAllocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);

        DefaultUriDataSource defaultUriDataSource = new DefaultUriDataSource(activity,null,userAgent);

        // The URL comes from currentPosition, not from the position argument; both call paths pass
        // a position equal to currentPosition. Unlike the preview path, the full URL is used
        // unchanged.
        ExtractorSampleSource sampleSource = new ExtractorSampleSource(Uri.parse(stories.get(currentPosition).getChapterList().get(stories.get(currentPosition).getStoryPlaybackPosition()).getVideoUrl()), defaultUriDataSource,allocator, BUFFER_SEGMENT_SIZE * BUFFER_SEGMENT_COUNT);

        MediaCodecVideoTrackRenderer mediaCodecVideoTrackRenderer = new MediaCodecVideoTrackRenderer(activity,
                sampleSource,
                MediaCodecSelector.DEFAULT,
                MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);

        MediaCodecAudioTrackRenderer mediaCodecAudioTrackRenderer = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT);

        exoPlayer.prepare(mediaCodecVideoTrackRenderer,mediaCodecAudioTrackRenderer);
        // Both callers reach this only once the texture view has a surface, which the new Surface
        // wraps and the video renderer draws to.
        exoPlayer.sendMessage(mediaCodecVideoTrackRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE,
                new Surface(holder.textureView.getSurfaceTexture()));
        // Each start begins at the start of the chapter.
        exoPlayer.seekTo(0);

        //Only autoplay the current video
        if(currentPosition==position) {
            exoPlayer.setPlayWhenReady(true);
            Log.d("startVideoPlayer","position: "+position+" this.currentPosition: "+currentPosition+" stories.get(position).isPlayWhenReady(): "+stories.get(position).isPlayWhenReady());
        }
    }

    /**
     * Returns early when there is no player or it is not set to play. Otherwise it shows the
     * preview over the video, rewinds to zero and stops, so playing again starts the chapter from
     * its start. callingBlock and isPlaybackPaused are only logged.
     */
    public void pauseVideo(String callingBlock, boolean isPlaybackPaused) {
        Log.d("storyfragment", "pauseVideo(): "+callingBlock+" isPlaybackPaused: "+isPlaybackPaused);

        if (exoPlayer == null) {
            Log.d("storyfragment", "exoPlayer was null");
            return;
        }

        if(!exoPlayer.getPlayWhenReady()){
            Log.d("storyfragment", "exoPlayer.getPlayWhenReady() was false");
            return;
        }

        if (exoPlayer != null) {
            //show the preview image and stop playback
            currentHolder.ivPreviewImage.setVisibility(View.VISIBLE);
            exoPlayer.seekTo(0);
            exoPlayer.setPlayWhenReady(false);
        }
    }

    /**
     * Meant to be called repeatedly during playback. It sets the current chapter's bar to the
     * player's duration and position in milliseconds, so a 15000 ms chapter at 6000 ms shows 40
     * percent.
     */
    public void updateProgressbars(int position) {

        if (exoPlayer == null) {
            return;
        }

        // Returns when the playback position has no bar, such as when currentHolder was built for
        // a story with fewer chapters.
        if (stories.get(position).getStoryPlaybackPosition() > currentHolder.progressBars.size() - 1) {
            Log.d("updateProgressbars()","stories.get(position).getStoryPlaybackPosition(): "+stories.get(position).getStoryPlaybackPosition()+" currentHolder.progressBars.size() - 1: "+(currentHolder.progressBars.size() - 1));
            return;
        }

        ProgressBar pb =  currentHolder.progressBars.get(stories.get(position).getStoryPlaybackPosition());

        final int totalDuration = (int) exoPlayer.getDuration();
        final int playerCurrentPosition = (int) exoPlayer.getCurrentPosition();

        pb.setMax(totalDuration);
        pb.setProgress(playerCurrentPosition);

        // Once the player reports a position past zero, the video is drawing, so the preview frame
        // and loading spinner are hidden.
        if(playerCurrentPosition>0) {
            //hide the preview image after the video starts to play
            currentHolder.ivPreviewImage.setVisibility(View.GONE);
            //hide the progress bar
            currentHolder.circularProgressView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets every bar on a 0 to 100 scale: bars before the playback position full, the rest empty,
     * so 3 bars at position 1 read 100, 0, 0. Unlike updateProgressbars it does not need a player.
     */
    public void resetProgressbars(int position) {
        if (stories.get(position).getStoryPlaybackPosition() > currentHolder.progressBars.size() - 1) {
            Log.d("resetProgressbars()","stories.get(position).getStoryPlaybackPosition(): "+stories.get(position).getStoryPlaybackPosition()+" currentHolder.progressBars.size() - 1: "+(currentHolder.progressBars.size() - 1));
            return;
        }

        // Reset the story progress uis
        int index = 0;
        for (ProgressBar pb : currentHolder.progressBars) {
            if (index < stories.get(position).getStoryPlaybackPosition()) {
                pb.setMax(100);
                pb.setProgress(100);

            } else {
                pb.setMax(100);
                pb.setProgress(0);
            }
            index++;
        }
    }

    //***********************
    // Viewholder class
    //***********************
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View view;
        private ScalableTextureView textureView;
        /**
         * Stays CENTER_CROP until the playVideo callback picks a scale type from the video's size.
         */
        private ScalableType videoScaleType = ScalableType.CENTER_CROP;
        private boolean isVisibleToUser = false;
        private CircleImageView ivIconImage, ivQuotedIconImage;
        private ImageView ivPreviewImage;
        private TextView tvScreenName, tvQuotedScreenName;
        private TextView tvTime;
        private TextView tvText;
        private TextView tvQuoteText;
        private View vwForwardButton, vwBackwardButton, vwScrimOverlay;
        private LinearLayout llNameImageContainer, llViewLinkContainer, llNameImageContainer2;
        private LinearLayout llStoryProgressContainer;
        private LinearLayout llMainStoryUserDetailsLayout;
        /**
         * Null until the first bind; the progress methods need a bound holder.
         */
        private ArrayList<ProgressBar> progressBars;
        private CircularProgressView circularProgressView;
        private CardView cvMainStoryCard;
        private RotateLayout rotateLayout,rotateLayoutImage;

        public ViewHolder(View itemView) {
            super(itemView);
            textureView = itemView.findViewById(R.id.textureview);
            ivPreviewImage = itemView.findViewById(R.id.ivPreviewImage);
            ivIconImage = itemView.findViewById(R.id.ivIconImage);
            ivQuotedIconImage = itemView.findViewById(R.id.ivQuotedIconImage);
            vwScrimOverlay = itemView.findViewById(R.id.vwScrimOverlay);
            vwForwardButton = itemView.findViewById(R.id.vwForwardButton);
            vwBackwardButton = itemView.findViewById(R.id.vwBackwardButton);
            rotateLayout = itemView.findViewById(R.id.rotatelayout);
            rotateLayoutImage = itemView.findViewById(R.id.rotatelayoutImage);
            llMainStoryUserDetailsLayout = itemView.findViewById(R.id.llMainStoryUserDetailsLayout);
            llStoryProgressContainer = itemView.findViewById(R.id.llStoryProgressContainer);
            // The loading spinner that hidePreviewImage and updateProgressbars hide.
            circularProgressView = itemView.findViewById(R.id.pbImageLoadingb);
            cvMainStoryCard = itemView.findViewById(R.id.cvMainStoryCard);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvText = itemView.findViewById(R.id.tvText);
            tvQuoteText = itemView.findViewById(R.id.tvQuoteText);
            tvScreenName = itemView.findViewById(R.id.tvScreenName);
            tvQuotedScreenName = itemView.findViewById(R.id.tvQuotedScreenName);

        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            position = getLayoutPosition();
        }
    }
}
