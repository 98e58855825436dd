/*
 * Lets the user preview a podcast clip as a square feed video or a full-height story video, adjust
 * its artwork, text, colors and clip length, and then pass every chosen setting to
 * ActivityIntentManager.createPodcastVideoServiceIntent. Intent extras seed the fields in
 * getExtras, and setupViews wires each section of the screen. Most later changes write a field and
 * then rebuild the affected views, so the fields are the shared state that both the preview and
 * the final service call read. Text is first laid out in hidden TextViews; posted Runnables then
 * read the measured line breaks into podcastTitleTextArray and podcastDesciptionTextArray, which
 * are what the service receives. Colors come from a list that LoadColorList loads in the
 * background, TrimVideoManager callbacks report results to a status dialog or a status-bar
 * notification, and a BillingProcessor keeps a stored purchase flag current that gates the gallery
 * and camera artwork tiles.
 */
package talrivo.podcast.com.activities;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.hbisoft.pickit.PickiT;
import com.hbisoft.pickit.PickiTCallbacks;
import com.library.shared.sharedsdk.callbacks.HandleActivityResultsCallback;
import com.library.shared.sharedsdk.callbacks.RequestPermissionCallbacks;
import com.library.shared.sharedsdk.callbacks.TrimVideoCallback;
import com.library.shared.sharedsdk.managers.SharedPreferencesManager;
import com.library.shared.sharedsdk.managers.TrimVideoManager;
import com.library.shared.sharedsdk.utils.AdUnitUtils;
import com.library.shared.sharedsdk.utils.FileOriginType;
import com.library.shared.sharedsdk.utils.Utils;
import com.library.shared.sharedsdk.views.BetterRecyclerView;
import com.library.shared.sharedsdk.views.TextViewWithoutPaddings;
import com.library.shared.storiessdk.adapters.HorizontalListAdapter;
import com.library.shared.storiessdk.interfaces.ListCallbacks;
import com.library.shared.storiessdk.interfaces.StoryDialogCallbacks;
import com.library.shared.storiessdk.models.Chapter;
import com.library.shared.storiessdk.models.Story;
import com.library.shared.storiessdk.utils.StoryDialogUtils;
import com.library.shared.storiessdk.utils.StoryListType;

import java.util.ArrayList;

import talrivo.podcast.com.R;
import talrivo.podcast.com.managers.ActivityIntentManager;
import talrivo.podcast.com.managers.PodcastTalriVoListManager;

/**
 * Implements PickiTCallbacks so that gallery picks, which onActivityResult forwards to PickiT,
 * come back to PickiTonCompleteListener as a file path that can be loaded as artwork.
 */
public class LayoutPreviewActivity extends AppCompatActivity
        implements PickiTCallbacks {

    /**
     * Holds the full-version purchase flag. getBillingDetails writes it, and setupTextViews and
     * the gallery and camera tiles read it instead of asking the billing library directly.
     */
    private SharedPreferencesManager prefsManager;
    AdUnitUtils adUnitUtils;
    /**
     * Set in onDestroy. The trim callbacks check it and send their result to a status-bar
     * notification instead of the status dialog once the screen is gone.
     */
    boolean activityDestroyed = false;
    // Controls
    private BillingProcessor bp;
    /**
     * Stays false until the BillingProcessor reports it is initialized. getBillingDetails and
     * makeFullVersionPurchase log and return early while it is false.
     */
    private boolean readyToPurchase = false;
    String audioUrl, rssUrl, profilePhotoUrlLarge, profilePhotoUrlItem, podcastTitle, podcastSubTitle;
    String selectedArtworkUrl;
    /**
     * Read once from the intent and passed unchanged to every createPodcastVideoServiceIntent
     * call; nothing in this screen changes them afterwards.
     */
    private int audioStartTimeMillis, audioEndTimeMillis, audioDurationTimeMillis;
    /**
     * Compared against the LAYOUT_TYPE_FEED and LAYOUT_TYPE_STORY integer resources to pick the
     * colors, swatch, text handling and app bar size that apply. A value matching neither makes
     * the color getters return 0 and the swatch getter return an empty list.
     */
    private int selectedLayoutType;
    /**
     * Clip-length choice, stored as the position tapped in the trim length dialog and passed back
     * to that dialog so it opens with the current choice preselected.
     */
    private int selectedTrimTime;
    /**
     * Lines of the title exactly as the preview wrapped them. Posted Runnables refill this list
     * after each layout pass, and it is sent to the video service; the description list on the
     * next line is filled the same way.
     */
    ArrayList<String> podcastTitleTextArray = new ArrayList<>();
    ArrayList<String>  podcastDesciptionTextArray = new ArrayList<>();
    RelativeLayout rlStoryLayout;

    LinearLayout llVideoOptionsContainer, llFeedLayout;
    NestedScrollView scrollView;
    AppBarLayout appBarLayout;
    CollapsingToolbarLayout collapsingToolbarLayout;
    CoordinatorLayout coordinatorLayout;
    Toolbar toolbar;
    FloatingActionButton fab;
    /**
     * Mirrors whether the app bar is fully open. The offset listener in setupAppBarLayout keeps it
     * current, and the fab and onBackPressed read it to decide whether to open or close the bar.
     */
    boolean appBarExpanded = false;

    // Podcast art buttons
    LinearLayout llButtonContainer, llSelectedImageContainer1, llSelectedImageContainer2, llSelectedImageContainer3, llSelectedImageContainer4;
    ImageView ivPodcastArtButton1, ivPodcastArtButton2, ivGalleryButton, ivCameraButton;

    // Text views
    TextView tvStoryTitle, tvStoryDescription, tvFeedTitle, tvFeedDescription, tvCharacterCount, tvStoryCustomText, tvFeedCustomText, tvGalleryButton, tvCameraButton;

    // Custom Story text
    EditText etCustomText;
    /**
     * Set as a side effect of getCurrentTitleText: true while the edit box holds any text, which
     * then replaces the podcast title in both previews and in the service call.
     */
    boolean isCustomText = false;
    /**
     * Pixel sizes cached by getTitleTextSize, getSubTitleTextSize and showCustomDescriptionText.
     * The per-line label Runnables and the service call read these cached values instead of
     * recomputing them.
     */
    private int titleTextSize;
    private int subTitleTextSize;
    LinearLayout llStoryTitleLabelContainer, llStoryDescriptionLabelContainer;

    // Feed text and artwork
    ImageView ivFeedExpandCollapse;
    LinearLayout llFeedTextContainer;
    /**
     * Tracks the feed artwork scale mode that ivFeedExpandCollapse toggles: true for CENTER_CROP,
     * false for FIT_CENTER. The value is passed to the video service.
     */
    boolean isArtworkCropped = true;

    // Story View
    RelativeLayout rlStoryDescriptionContainer;
    ImageView ivPodcastArtStory, ivStoryBackgroundImage;

    // Feed View
    RelativeLayout rlFeedPodcastArtContainer;
    ImageView ivPodcastArtFeed;

    // Toolbar Icons
    ImageView ivExitButton, ivSelectLayoutButton, ivSelectTrimLengthButton;

    // Dialogs
    StoryDialogUtils storyDialogUtils;
    AlertDialog selectVideoLayoutDialog, selectVideoLengthDialog, videoProcessingDialog;

    // Processing Status Dialog
    LinearLayout llProcessingDialogProgressContainer, llProcessingDialogButtonContainer;
    TextView tvProcessingDialogDescription;
    AppCompatButton btProcessingDialogViewStory, btProcessingDialogViewTutorial, btProcessingDialogExit;

    // Utilities
    Utils utils;

    // Color Picker
    int feedTextColor, storyTextColor, storyLabelColor, feedLabelColor;
    /**
     * First Story from the COLOR_LIST load. Its chapters are the color choices shown in the
     * picker, and it stays null until LoadColorList finishes in the background.
     */
    Story colorStory;
    /**
     * Index of the last tapped color chapter. It is handed to the adapter on each rebuild together
     * with showSelectedColorItem so the adapter can mark that chapter.
     */
    int colorStoryPosition;
    /**
     * Waveform swatches: the vertical one drives the feed sidebar and the linear one the story
     * strip. The shockwave builders read indexes 0, 2, 4 and 5, so any list stored here, including
     * a color list taken from the picker, needs at least six entries.
     */
    ArrayList<Integer> linearWaveColorSwatchList, verticalWaveColorSwatchList;
    ImageView ivShockwaveSidebar;
    LinearLayout llSidebarShockwaveContainer;
    ImageView ivLinearShockwave;
    LinearLayout llLinearShockwaveBackground;
    BetterRecyclerView colorsRecyclerView;
    HorizontalListAdapter horizontalColorListAdapter;
    LinearLayoutManager horizontalColorLayoutManager;
    /**
     * At most one of the three select flags is true at a time. It tells the picker's click handler
     * whether a tapped color goes to the text, the labels or the waveform. showSelectedColorItem
     * controls whether the adapter marks the chosen chapter.
     */
    boolean showSelectTextColor = false, showSelectLabelColor = false, showSelectWaveColor = false, showSelectedColorItem = false;
    /**
     * Scroll state of the color list, saved by its scroll listener so a rebuilt adapter reopens at
     * the same place. colorListPositionTop holds a horizontal pixel offset from the left padding,
     * not a vertical one.
     */
    int colorListPosition = 0, colorListPositionTop = 0;
    LinearLayout btSelectTextColorButton, btSelectLabelColorButton, btSelectWaveColorButton;

    // Button
    AppCompatButton btTrim;
    /**
     * True only while the trim length dialog was opened from btTrim. Only in that case does
     * picking a length start video creation; an open from the toolbar icon only stores the length.
     */
    boolean isTrimButtonSelected = false;

    // Audio Video
    PickiT pickiT;

    // EditText
    int editTextPreviousLength = 0;


    /**
     * Shared by the gallery and camera tiles and by onRequestPermissionsResult, so the same code
     * opens the gallery or camera whether the permission was already held or was granted after the
     * prompt. The chosen image comes back through onActivityResult.
     */
    RequestPermissionCallbacks requestPermissionCallbacks = new RequestPermissionCallbacks() {
        @Override
        public void onGalleryPermissionGranted() {
            utils.createImageGalleryIntent(LayoutPreviewActivity.this);
        }

        @Override
        public void onCameraPermissionGranted() {
            utils.createImageCameraIntent(LayoutPreviewActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_preview);

        // Setup utilities
        utils = new Utils(this);
        adUnitUtils = new AdUnitUtils(this);
        prefsManager = new SharedPreferencesManager(this);
        storyDialogUtils = new StoryDialogUtils(this);

        // Default text and label colors
        feedTextColor = this.getResources().getColor(R.color.white);
        // Story and feed each keep their own text and label color, so a color picked for one
        // layout survives a switch to the other and back.
        storyTextColor = this.getResources().getColor(R.color.white);
        storyLabelColor = this.getResources().getColor(R.color.materialPink400);
        feedLabelColor = this.getResources().getColor(R.color.black);

        // Default waveform swatches. They must be filled before setupViews runs, because
        // setupLinearShockwave and setSidebarShockwave index into them immediately.
        linearWaveColorSwatchList = new ArrayList<>();
        linearWaveColorSwatchList.add(this.getResources().getColor(R.color.materialPurple700));
        linearWaveColorSwatchList.add(this.getResources().getColor(R.color.materialPurple400));
        linearWaveColorSwatchList.add(this.getResources().getColor(R.color.materialPurple200));
        linearWaveColorSwatchList.add(this.getResources().getColor(R.color.materialPurple100));
        linearWaveColorSwatchList.add(this.getResources().getColor(R.color.materialPurple700a));
        linearWaveColorSwatchList.add(this.getResources().getColor(R.color.materialPurple700b));

        verticalWaveColorSwatchList = new ArrayList<>();
        verticalWaveColorSwatchList.add(this.getResources().getColor(R.color.materialPurple700));
        verticalWaveColorSwatchList.add(this.getResources().getColor(R.color.materialPurple400));
        verticalWaveColorSwatchList.add(this.getResources().getColor(R.color.materialPurple200));
        verticalWaveColorSwatchList.add(this.getResources().getColor(R.color.materialPurple100));
        verticalWaveColorSwatchList.add(this.getResources().getColor(R.color.materialPurple700a));
        verticalWaveColorSwatchList.add(this.getResources().getColor(R.color.materialPurple700b));

        // getExtras must run before setupViews, which reads the layout type, titles and photo
        // URLs. The trim callback is registered before any trim can start, and the billing
        // processor and PickiT are created here because onActivityResult uses both.
        getExtras();
        setupViews();
        setupTrimVideoCallback();
        setupBillingListener();
        pickiT = new PickiT(this, this);
        setupDebugModeOnNotifier();

    }

    /**
     * Shows a toast when debug mode is on.
     */
    private void setupDebugModeOnNotifier() {
        if(adUnitUtils.getDebugMode()) Toast.makeText(getApplicationContext(),"Debug mode on", Toast.LENGTH_SHORT).show();
    }

    /**
     * Copies the intent extras into fields. The keys are string resources, so whoever builds the
     * intent must use the same resources. Bundle.getInt returns 0 for any missing int extra, so an
     * absent layout type or time reads as 0.
     */
    private void getExtras() {
        if (getIntent().getExtras() == null)
            finish();

        profilePhotoUrlLarge = getIntent().getExtras().getString(getString(R.string.EXTRA_PROFILE_PHOTO));
        profilePhotoUrlItem = getIntent().getExtras().getString(getString(R.string.EXTRA_PROFILE_PHOTO_ITEM));
        audioUrl = getIntent().getExtras().getString(getString(R.string.EXTRA_AUDIO_URL));
        rssUrl = getIntent().getExtras().getString(getString(R.string.EXTRA_VIDEO_RSS_FEED_URL_PATH));
        podcastTitle = getIntent().getExtras().getString(getString(R.string.EXTRA_TITLE_TEXT));
        podcastSubTitle = getIntent().getExtras().getString(getString(R.string.EXTRA_SUBTITLE_TEXT));
        audioStartTimeMillis = getIntent().getExtras().getInt(getString(R.string.EXTRA_AUDIO_START_TIME));
        audioEndTimeMillis = getIntent().getExtras().getInt(getString(R.string.EXTRA_AUDIO_END_TIME));
        audioDurationTimeMillis = getIntent().getExtras().getInt(getString(R.string.EXTRA_AUDIO_DURATION_TIME));
        selectedTrimTime = getIntent().getExtras().getInt(getString(R.string.EXTRA_VIDEO_SEGMENT_SELECTION));
        selectedLayoutType = getIntent().getExtras().getInt(getString(R.string.EXTRA_VIDEO_LAYOUT_SIZE));
    }

    /**
     * Finds and configures every section of the screen; it runs again after a new layout is
     * chosen. Order matters: setupEditText must come before setupTextViews, which reads the edit
     * box, and setupFabButton before setupAppBarLayout, which shows or hides the fab. Each call
     * also starts a new LoadColorList.
     */
    private void setupViews() {
        adUnitUtils.setupInterstitialAdView();
        setupEditText();
        setupTextViews();
        setupToolbarIcons();
        setupPodcastArtButtons();
        setupPodcastArt();
        setupToolbar();
        setupFabButton();
        setupAppBarLayout();
        setupTrimButton();
        setupLinearShockwave();
        // Assigned before the color load starts, because hideColorSelectRecyclerview changes this
        // view directly and can run before the load reaches setupColorPickerRecyclerview.
        colorsRecyclerView = findViewById(R.id.colorsRecyclerview);
        new LoadColorList().execute();
    }

    /**
     * Wires the exit, layout and trim-length icons and the three color-target buttons. Each color
     * button toggles: tapping the active one closes the picker, and tapping another makes it the
     * only active target, rebuilds the list and highlights only that button.
     */
    private void setupToolbarIcons(){
        ivExitButton = findViewById(R.id.btExit);
        ivExitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ivSelectLayoutButton = findViewById(R.id.btSelectLayout);
        ivSelectLayoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog field is non-null only while a layout dialog is open, so a second tap
                // cannot stack another dialog. The color picker is closed first so the two don't
                // overlap.
                if(selectVideoLayoutDialog==null){
                    hideColorSelectRecyclerview();
                    showSelectVideoLayoutDialog();
                }
            }
        });

        ivSelectTrimLengthButton = findViewById(R.id.btSelectTrimLength);
        ivSelectTrimLengthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening from this icon leaves isTrimButtonSelected false, so a length chosen
                // here is only stored in selectedTrimTime and does not start a video.
                if(selectVideoLengthDialog==null){
                    hideColorSelectRecyclerview();
                    showSelectTrimLengthDialog();
                }
            }
        });

        btSelectTextColorButton = findViewById(R.id.btTextColor);
        btSelectTextColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(showSelectTextColor){
                    hideColorSelectRecyclerview();
                } else {
                    showSelectTextColor = true;
                    showSelectLabelColor = false;
                    showSelectWaveColor = false;
                    // A new target starts with no marked chapter, because the previous mark
                    // belonged to the other target.
                    showSelectedColorItem = false;
                    setupColorPickerRecyclerview();

                    btSelectTextColorButton.setBackground(getResources().getDrawable(R.drawable.round_selected_button_background));
                    btSelectLabelColorButton.setBackground(getResources().getDrawable(R.drawable.round_transparent_button_background));
                    btSelectWaveColorButton.setBackground(getResources().getDrawable(R.drawable.round_transparent_button_background));
                    colorsRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        });

        btSelectLabelColorButton = findViewById(R.id.btLabelColor);
        btSelectLabelColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(showSelectLabelColor){
                    hideColorSelectRecyclerview();
                } else {
                    showSelectTextColor = false;
                    showSelectLabelColor = true;
                    showSelectWaveColor = false;
                    showSelectedColorItem = false;
                    setupColorPickerRecyclerview();

                    btSelectTextColorButton.setBackground(getResources().getDrawable(R.drawable.round_transparent_button_background));
                    btSelectLabelColorButton.setBackground(getResources().getDrawable(R.drawable.round_selected_button_background));
                    btSelectWaveColorButton.setBackground(getResources().getDrawable(R.drawable.round_transparent_button_background));
                    colorsRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        });

        btSelectWaveColorButton = findViewById(R.id.btWaveColor);
        btSelectWaveColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(showSelectWaveColor){
                    hideColorSelectRecyclerview();
                } else {
                    showSelectTextColor = false;
                    showSelectLabelColor = false;
                    showSelectWaveColor = true;
                    showSelectedColorItem = false;
                    setupColorPickerRecyclerview();

                    btSelectTextColorButton.setBackground(getResources().getDrawable(R.drawable.round_transparent_button_background));
                    btSelectLabelColorButton.setBackground(getResources().getDrawable(R.drawable.round_transparent_button_background));
                    btSelectWaveColorButton.setBackground(getResources().getDrawable(R.drawable.round_selected_button_background));
                    colorsRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Clears every target flag, returns all three buttons to the transparent background and hides
     * the list, then rebuilds the adapter so it no longer marks a chosen chapter when it is shown
     * again.
     */
    private void hideColorSelectRecyclerview() {
        showSelectTextColor = false;
        showSelectLabelColor = false;
        showSelectWaveColor = false;
        showSelectedColorItem = false;

        btSelectTextColorButton.setBackground(getResources().getDrawable(R.drawable.round_transparent_button_background));
        btSelectLabelColorButton.setBackground(getResources().getDrawable(R.drawable.round_transparent_button_background));
        btSelectWaveColorButton.setBackground(getResources().getDrawable(R.drawable.round_transparent_button_background));
        colorsRecyclerView.setVisibility(View.GONE);
        setupColorPickerRecyclerview();
    }

    private void setupColorPickerRecyclerview() {
        colorsRecyclerView = findViewById(R.id.colorsRecyclerview);
        // Requires colorStory to be set by LoadColorList. Until that background load finishes
        // this returns, and the load builds the picker when it is done.
        if (colorStory == null) {
            return;
        }
        // A new adapter is built from colorStory's chapters on every call, so the position and
        // marking flag it receives are always the current field values.
        horizontalColorListAdapter = new HorizontalListAdapter(this, colorStory.getChapterList(), colorStoryPosition, showSelectedColorItem, new ListCallbacks() {
            @Override
            public void onListItemClick(int position, Story model,  View view) {

            }

            @Override
            public void onEmbeddedListItemClick(int embeddedItemPosition, Chapter model, View view) {

                // The chapter's getColor() is used as an index into its own color list to get the
                // color applied. Example: a chapter whose getColor() returns 1 colors the text
                // with the second entry of its list. The layout type decides whether the feed or
                // story value changes, and setupTextViews redraws with it.
                if(showSelectTextColor){
                    if(selectedLayoutType == getResources().getInteger(R.integer.LAYOUT_TYPE_FEED)) {
                        feedTextColor = model.getColorList().get(model.getColor());
                        setupTextViews();
                    } else if(selectedLayoutType == getResources().getInteger(R.integer.LAYOUT_TYPE_STORY)) {
                        storyTextColor = model.getColorList().get(model.getColor());
                        setupTextViews();
                    }
                } else if(showSelectLabelColor){
                    if(selectedLayoutType == getResources().getInteger(R.integer.LAYOUT_TYPE_FEED)) {
                        feedLabelColor = model.getColorList().get(model.getColor());
                    } else if(selectedLayoutType == getResources().getInteger(R.integer.LAYOUT_TYPE_STORY)) {
                        storyLabelColor = model.getColorList().get(model.getColor());
                    }
                    setupTextViews();
                } else if(showSelectWaveColor){
                    if(selectedLayoutType == getResources().getInteger(R.integer.LAYOUT_TYPE_FEED)) {
                        verticalWaveColorSwatchList = model.getColorList();
                        setSidebarShockwave();
                    } else if(selectedLayoutType == getResources().getInteger(R.integer.LAYOUT_TYPE_STORY)) {
                        linearWaveColorSwatchList = model.getColorList();
                        setupLinearShockwave();
                    }
                }
                // Waveform picks leave showSelectedColorItem false, so only text and label picks
                // mark a chapter in the rebuilt list.
                if(!showSelectWaveColor) {
                    showSelectedColorItem = true;
                }

                // Recording the tapped index and rebuilding the adapter from inside its own click
                // handler is how the mark moves. The scroll restore at the end of the rebuild
                // keeps the list from jumping back to its start.
                colorStoryPosition = embeddedItemPosition;

                setupColorPickerRecyclerview();
            }

            @Override
            public void onDeleteButtonClick(int position, Story story, View view) {

            }
        });

        horizontalColorLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        colorsRecyclerView.setHasFixedSize(true);
        colorsRecyclerView.setNestedScrollingEnabled(false);
        colorsRecyclerView.setLayoutManager(horizontalColorLayoutManager);
        colorsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        colorsRecyclerView.setAdapter(horizontalColorListAdapter);

        colorsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // save current position
                colorListPosition = horizontalColorLayoutManager.findFirstVisibleItemPosition();
                View view = recyclerView.getChildAt(0);
                // Offset of the first visible child from the left padding. Example: a child whose
                // left edge is at -40 with 16 px of padding gives -56, which
                // scrollToPositionWithOffset later reuses.
                colorListPositionTop = view == null ? 0 : view.getLeft() - recyclerView.getPaddingLeft();
            }

        });

        // Restores the scroll saved before this rebuild. Because the adapter has just been
        // replaced, without this the list would reopen at the first color.
        if (horizontalColorLayoutManager != null) {
            horizontalColorLayoutManager.scrollToPositionWithOffset(colorListPosition, colorListPositionTop);
        }
    }

    /**
     * Marks isTrimButtonSelected before opening the length dialog; that flag is what lets the
     * dialog's choice start video creation.
     */
    private void setupTrimButton() {
        btTrim = findViewById(R.id.btTrim);
        btTrim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideColorSelectRecyclerview();
                isTrimButtonSelected = true;
                showSelectTrimLengthDialog();
            }
        });
    }

    /**
     * Opens the clip-length dialog with selectedTrimTime preselected. Every path that closes it
     * dismisses the dialog and nulls the field, which the toolbar icon checks before opening
     * another.
     */
    private void showSelectTrimLengthDialog() {
        selectVideoLengthDialog = storyDialogUtils.getSelectTrimLengthDialog(new StoryDialogCallbacks() {
            @Override
            public void onViewStoryButtonClick() {
            }

            @Override
            public void onViewTutorialButtonClick() {
            }

            @Override
            public void onDialogExitButtonClick() {
                selectVideoLengthDialog.dismiss();
                selectVideoLengthDialog = null;
                isTrimButtonSelected = false;
            }

            @Override
            public void onSelectLayoutButtonClick(int position) {
            }

            @Override
            public void onSelectTimeButtonClick(int position) {
                selectedTrimTime = position;
                selectVideoLengthDialog.dismiss();
                selectVideoLengthDialog = null;
                // All current preview settings go into one call. getTextLength() sits before
                // isCustomText in the argument list, and Java evaluates arguments left to right,
                // so the flag passed has just been refreshed by getCurrentTitleText.
                // titleTextSize, on the other hand, is the value cached by the last layout pass.
                if(isTrimButtonSelected) {
                    ActivityIntentManager activityIntentManager = ActivityIntentManager.getInstance();
                    activityIntentManager.createPodcastVideoServiceIntent(getSelectedArtworkUrl(), podcastTitle, podcastSubTitle, audioUrl, audioStartTimeMillis, audioEndTimeMillis, audioDurationTimeMillis, getResources().getString(R.string.VIDEO_FILE_BASE_NAME), false, selectedTrimTime, selectedLayoutType, titleTextSize, subTitleTextSize, getCustomTextMultiplier(getTextLength()), isCustomText, isArtworkCropped, podcastTitleTextArray, podcastDesciptionTextArray, getTextColor(), getTextLabelColor(), getLinearWaveColorSwatchList(), LayoutPreviewActivity.this);
                    // The interstitial is shown right after the request is made. Resetting the
                    // flag means a later open from the toolbar icon only stores the length.
                    adUnitUtils.showInterstitialAdView();
                    isTrimButtonSelected = false;
                    Log.d("createPodcastVideo", "onSelectTimeButtonClick");
                }
            }

            @Override
            public void onUpgradeButtonClick() {
                // Dismisses the dialog before starting the purchase flow. makeFullVersionPurchase
                // does nothing until billing is initialized, so an early tap just closes the
                // dialog.
                selectVideoLengthDialog.dismiss();
                selectVideoLengthDialog = null;
                makeFullVersionPurchase();
            }

            @Override
            public void onDeleteButtonClick() {

            }

            @Override
            public void onShareButtonClick(int position) {

            }
        }, true, selectedTrimTime);
    }

    /**
     * Shown when the trim service reports it has started. View story finishes this activity with a
     * show-story result, while tutorial and exit only close the dialog.
     */
    private void showTrimmingVideoStatusDialog() {
        // show processing video dialog
        videoProcessingDialog = storyDialogUtils.getTrimmingVideoStatusDialog(new StoryDialogCallbacks() {
            @Override
            public void onViewStoryButtonClick() {
                // Finishes the activity first, then dismisses the dialog if it is still open.
                new ActivityIntentManager().finishActivityWithShowStoryResult(LayoutPreviewActivity.this);
                if (videoProcessingDialog != null) {
                    videoProcessingDialog.dismiss();
                    videoProcessingDialog = null;
                }
            }

            @Override
            public void onViewTutorialButtonClick() {
                if (videoProcessingDialog != null) {
                    videoProcessingDialog.dismiss();
                    videoProcessingDialog = null;
                }
            }

            @Override
            public void onDialogExitButtonClick() {
                videoProcessingDialog.dismiss();
                videoProcessingDialog = null;
            }

            @Override
            public void onSelectLayoutButtonClick(int position) {

            }

            @Override
            public void onSelectTimeButtonClick(int position) {

            }

            @Override
            public void onUpgradeButtonClick() {

            }

            @Override
            public void onDeleteButtonClick() {

            }

            @Override
            public void onShareButtonClick(int position) {

            }
        });

        // Keeps references to the dialog's progress area, button row, description and buttons so
        // onSuccess and onFailure can switch it from progress to a result.
        llProcessingDialogProgressContainer = videoProcessingDialog.findViewById(R.id.llProcessingDialogProgressContainer);
        llProcessingDialogButtonContainer = videoProcessingDialog.findViewById(R.id.llProcessingDialogButtonContainer);
        tvProcessingDialogDescription = videoProcessingDialog.findViewById(R.id.tvDescription);
        btProcessingDialogViewStory = videoProcessingDialog.findViewById(R.id.btDialogViewStory);
        btProcessingDialogViewTutorial = videoProcessingDialog.findViewById(R.id.btDialogViewTutorial);
    }

    /**
     * Offers the story and feed layouts with placeholder images and the current type preselected.
     * The tapped position is stored as selectedLayoutType as is, so the dialog's positions must
     * equal the LAYOUT_TYPE_FEED and LAYOUT_TYPE_STORY integer values for the rest of the screen
     * to recognise the choice.
     */
    private void showSelectVideoLayoutDialog() {
        selectVideoLayoutDialog = storyDialogUtils.getSelectVideoLayoutDialog(R.drawable.story_placeholder_image_portrait, R.drawable.feed_placeholder_image_square, new StoryDialogCallbacks() {
            @Override
            public void onViewStoryButtonClick() {
            }

            @Override
            public void onViewTutorialButtonClick() {
            }

            @Override
            public void onDialogExitButtonClick() {
                if(selectVideoLayoutDialog!=null) {
                    selectVideoLayoutDialog.dismiss();
                    selectVideoLayoutDialog = null;
                }
            }

            @Override
            public void onSelectLayoutButtonClick(int position) {
                if(selectVideoLayoutDialog!=null) {
                    selectedLayoutType = position;
                    selectVideoLayoutDialog.dismiss();
                    selectVideoLayoutDialog = null;
                }
                // Rebuilds the whole screen for the chosen layout: app bar size, visible preview,
                // text handling, colors and picker. It runs even when the field was already null,
                // in which case it redraws with the unchanged type.
                setupViews();
            }

            @Override
            public void onSelectTimeButtonClick(int position) {

            }

            @Override
            public void onUpgradeButtonClick() {
                selectVideoLayoutDialog.dismiss();
                selectVideoLayoutDialog = null;
                makeFullVersionPurchase();
            }

            @Override
            public void onDeleteButtonClick() {

            }

            @Override
            public void onShareButtonClick(int position) {

            }
        }, selectedLayoutType);
    }

    /**
     * Registers this screen with the TrimVideoManager singleton. onTrimStarted puts the service in
     * the foreground with a notification and opens the status dialog. onSuccess and onFailure send
     * the result to that dialog if it is still showing, otherwise to a status-bar notification,
     * and each also issues a createPodcastVideoServiceIntent call with the current settings and
     * the boolean set to true.
     */
    private void setupTrimVideoCallback() {
        Log.d(this.getClass().getName(), "setupTrimVideoCallback()");

        TrimVideoManager trimVideoManager = TrimVideoManager.getInstance();
        trimVideoManager.setTrimVideoCallback(this, new TrimVideoCallback() {
            @Override
            public void onTrimStarted(Service instance, String videoPath, String rssFileUrl) {
                ActivityIntentManager activityIntentManager = ActivityIntentManager.getInstance();
                activityIntentManager.showForegroundNotification(instance, videoPath, rssFileUrl);
                showTrimmingVideoStatusDialog();
            }

            @Override
            public void onSuccess(String videoPath, String rssFileUrl) {
                // Either condition means there is no dialog to update: the screen is gone or the
                // user closed the dialog. The result therefore goes to the status bar instead.
                if (activityDestroyed || videoProcessingDialog == null) {
                    ActivityIntentManager.getInstance().createStatusbarNotification(LayoutPreviewActivity.this, videoPath, rssFileUrl);
                } else {
                    tvProcessingDialogDescription.setText(getString(R.string.processing_complete));
                    llProcessingDialogButtonContainer.setVisibility(View.VISIBLE);
                    llProcessingDialogProgressContainer.setVisibility(View.GONE);
                }
                ActivityIntentManager activityIntentManager = ActivityIntentManager.getInstance();
                activityIntentManager.createPodcastVideoServiceIntent(getSelectedArtworkUrl(), podcastTitle, podcastSubTitle, audioUrl, audioStartTimeMillis, audioEndTimeMillis, audioDurationTimeMillis, getResources().getString(R.string.VIDEO_FILE_BASE_NAME), true, selectedTrimTime, selectedLayoutType, titleTextSize, subTitleTextSize, getCustomTextMultiplier(getTextLength()), isCustomText, isArtworkCropped, podcastTitleTextArray, podcastDesciptionTextArray, getTextColor(), getTextLabelColor(), getLinearWaveColorSwatchList(), LayoutPreviewActivity.this);
                Log.d("createPodcastVideo", "onSuccess");
            }

            @Override
            public void onFailure(String videoPath, String rssFileUrl) {
                ActivityIntentManager activityIntentManager = ActivityIntentManager.getInstance();
                activityIntentManager.createPodcastVideoServiceIntent(getSelectedArtworkUrl(), podcastTitle, podcastSubTitle, audioUrl, audioStartTimeMillis, audioEndTimeMillis, audioDurationTimeMillis, getResources().getString(R.string.VIDEO_FILE_BASE_NAME), true, selectedTrimTime, selectedLayoutType, titleTextSize, subTitleTextSize, getCustomTextMultiplier(getTextLength()), isCustomText, isArtworkCropped, podcastTitleTextArray, podcastDesciptionTextArray, getTextColor(), getTextLabelColor(), getLinearWaveColorSwatchList(), LayoutPreviewActivity.this);
                Log.d("createPodcastVideo", "onFailure");

                if (activityDestroyed || videoProcessingDialog == null) {
                    ActivityIntentManager.getInstance().createStatusbarNotification(LayoutPreviewActivity.this, videoPath, rssFileUrl);
                } else {
                    // Unlike onSuccess, this path also hides the view-story and tutorial buttons
                    // from the button row it reveals.
                    tvProcessingDialogDescription.setText(getString(R.string.processing_failed));
                    llProcessingDialogButtonContainer.setVisibility(View.VISIBLE);
                    llProcessingDialogProgressContainer.setVisibility(View.GONE);
                    btProcessingDialogViewTutorial.setVisibility(View.GONE);
                    btProcessingDialogViewStory.setVisibility(View.GONE);
                }
            }

        });
    }

    /**
     * The labels on the gallery and camera tiles are shown only while the full version is not
     * purchased; getBillingDetails and setupTextViews switch them.
     */
    private void showFreemiumControls(){
        tvGalleryButton.setVisibility(View.VISIBLE);
        tvCameraButton.setVisibility(View.VISIBLE);
    }

    private void hideFreemiumControls(){
        tvGalleryButton.setVisibility(View.GONE);
        tvCameraButton.setVisibility(View.GONE);
    }

    /**
     * Finds and restyles every preview text view from the current fields, then lets
     * updateTextViews fill in text for the active layout. It reruns after each text or label color
     * change, so the label containers are emptied first to keep old per-line labels from piling
     * up.
     */
    private void setupTextViews() {

        tvGalleryButton = findViewById(R.id.tvGalleryButton);
        tvCameraButton = findViewById(R.id.tvCameraButton);
        if(prefsManager.getBooleanPreference(getString(R.string.PREFERENCE_FULL_VERSION_PURCHASED))){
            hideFreemiumControls();
        }

        Typeface extraBold = ResourcesCompat.getFont(this, R.font.opensans_extrabold);
        Typeface bold = ResourcesCompat.getFont(this, R.font.opensans_bold);

        // Setup Feed Text Views
        tvFeedTitle = findViewById(R.id.tvFeedTitle);
        tvFeedTitle.setVisibility(View.VISIBLE);
        tvFeedTitle.setText(podcastTitle);
        // Sizes are computed in pixels from the window width and converted with pxToDp before
        // setTextSize, whose single-argument form takes scaled pixels.
        tvFeedTitle.setTextSize(utils.pxToDp(getTitleTextSize()));
        tvFeedTitle.setTypeface(extraBold);
        tvFeedTitle.setTextColor(getTextColor());

        tvStoryTitle = findViewById(R.id.tvStoryTitle);
        tvStoryTitle.setVisibility(View.VISIBLE);
        tvStoryTitle.setText(podcastTitle);
        tvStoryTitle.setTextSize(utils.pxToDp(getTitleTextSize()));
        tvStoryTitle.setTypeface(extraBold);
        tvStoryTitle.setTextColor(getTextColor());

        tvFeedDescription = findViewById(R.id.tvFeedDescription);
        tvFeedDescription.setVisibility(View.VISIBLE);
        tvFeedDescription.setText(podcastSubTitle);
        tvFeedDescription.setTextSize(utils.pxToDp(getSubTitleTextSize()));
        tvFeedDescription.setTypeface(bold);
        tvFeedDescription.setTextColor(getTextColor());

        tvStoryDescription = findViewById(R.id.tvStoryDescription);
        // INVISIBLE rather than GONE keeps the story source views measured, so their line breaks
        // can be read while the per-line label views are what the user sees.
        tvStoryDescription.setVisibility(View.INVISIBLE);
        tvStoryDescription.setText(podcastSubTitle);
        tvStoryDescription.setTextSize(utils.pxToDp(getSubTitleTextSize()));
        tvStoryDescription.setTypeface(bold);
        tvStoryDescription.setTextColor(getTextColor());

        tvFeedCustomText = findViewById(R.id.tvFeedCustomText);
        tvFeedCustomText.setVisibility(View.GONE);
        tvFeedCustomText.setTextSize(utils.pxToDp(getTitleTextSize()));
        tvFeedCustomText.setTypeface(extraBold);
        tvFeedCustomText.setTextColor(getTextColor());

        tvStoryCustomText = findViewById(R.id.tvStoryCustomText);
        tvStoryCustomText.setVisibility(View.GONE);
        tvStoryCustomText.setTextSize(utils.pxToDp(getTitleTextSize()));
        tvStoryCustomText.setTypeface(extraBold);
        tvStoryCustomText.setTextColor(getTextColor());

        llStoryTitleLabelContainer = findViewById(R.id.llStoryTitleLabelContainer);
        llStoryTitleLabelContainer.removeAllViews();
        llStoryDescriptionLabelContainer = findViewById(R.id.llStoryDescriptionLabelContainer);
        llStoryDescriptionLabelContainer.removeAllViews();
        llStoryDescriptionLabelContainer.setVisibility(View.VISIBLE);

        llFeedTextContainer = findViewById(R.id.llFeedTextContainer);
        // In the feed layout the label color fills the whole text box, while in the story layout
        // it colors each line's label.
        llFeedTextContainer.setBackgroundColor(feedLabelColor);

        tvCharacterCount = findViewById(R.id.tvCharacterCount);

        updateTextViews();
    }

    /**
     * The story layout rebuilds its per-line labels; any other type refreshes the feed text. In
     * both branches the wrapped lines are read in posted Runnables, because line counts and breaks
     * exist only after the next layout pass. The character counter is refreshed at the end either
     * way.
     */
    private void updateTextViews() {
        if(selectedLayoutType == getResources().getInteger(R.integer.LAYOUT_TYPE_STORY)) {
            showCustomTitleText();
            showCustomDescriptionText();
            Log.d("setupTextViews()", "selectedLayoutType: " + selectedLayoutType);
        } else {
            tvFeedTitle.setText(getCurrentTitleText());
            tvFeedTitle.setTextSize(utils.pxToDp(getTitleTextSize()));
            tvFeedTitle.post(new Runnable() {
                @Override
                public void run() {
                    // LAYOUT IS DONE
                    // Each Runnable clears the array before it refills it, so only the lines of the
                    // last layout pass are sent to the service.
                    podcastTitleTextArray.clear();
                    int lineCount = tvFeedTitle.getLineCount();
                    for(int i = 0; i < lineCount; i++) {
                        int lineStart = tvFeedTitle.getLayout().getLineStart(i);
                        int lineEnd = tvFeedTitle.getLayout().getLineEnd(i);

                        String textLine = String.valueOf(tvFeedTitle.getText().subSequence(lineStart, lineEnd));
                        // getEllipsisStart is relative to the start of the line, so cutting there
                        // and adding three dots makes the saved line match what the preview shows.
                        // Example: a line "THE LONG WEEKLY SHOW" with ellipsis start 8 is saved as
                        // "THE LONG...".
                        if(tvFeedTitle.getLayout().getEllipsisStart(i) > 0) {
                            textLine = textLine.substring(0, tvFeedTitle.getLayout().getEllipsisStart(i)) + "...";
                        }
                        podcastTitleTextArray.add(textLine);
                    }
                }
            });

            tvFeedDescription.post(new Runnable() {
                @Override
                public void run() {
                    // LAYOUT IS DONE
                    podcastDesciptionTextArray.clear();
                    int lineCount = tvFeedDescription.getLineCount();
                    for(int i = 0; i < lineCount; i++) {
                        int lineStart = tvFeedDescription.getLayout().getLineStart(i);
                        int lineEnd = tvFeedDescription.getLayout().getLineEnd(i);
                        CharSequence subSequence = tvFeedDescription.getText().subSequence(lineStart, lineEnd);

                        String textLine = String.valueOf(subSequence);
                        if(tvFeedDescription.getLayout().getEllipsisStart(i) > 0) {
                            textLine = textLine.substring(0, tvFeedDescription.getLayout().getEllipsisStart(i)) + "...";
                        }
                        podcastDesciptionTextArray.add(textLine);
                        Log.d("tvFeedDescription", "line " + i + ": " + subSequence + " start: " + lineStart + " end: " + lineEnd + " elipsis count: " + tvFeedDescription
                                .getLayout().getEllipsisStart(i));
                    }
                }
            });

            // Typed text replaces the title and hides the description in the feed preview;
            // clearing the box brings the description back.
            if(etCustomText.getText().length() > 0) {
                tvFeedDescription.setVisibility(View.GONE);
            } else {
                tvFeedDescription.setVisibility(View.VISIBLE);
            }
            Log.d("setupTextViews()", "selectedLayoutType: " + selectedLayoutType);
        }
        updateEditTextLength();
    }

    /**
     * Returns the vertical swatch for the feed layout and the linear swatch for story. The field
     * itself is returned, not a copy, and any other type gets a new empty list.
     */
    private ArrayList<Integer> getLinearWaveColorSwatchList() {
        ArrayList<Integer> colorSwatch = new ArrayList<>();
        if(selectedLayoutType == getResources().getInteger(R.integer.LAYOUT_TYPE_FEED)) {
            colorSwatch =  verticalWaveColorSwatchList;
        } else if(selectedLayoutType == getResources().getInteger(R.integer.LAYOUT_TYPE_STORY)) {
            colorSwatch =  linearWaveColorSwatchList;
        }
        return colorSwatch;
    }

    /**
     * Shows how many of 60 characters are left, but an empty box shows 0 instead of 60. Example:
     * 12 typed characters show 48.
     */
    private void updateEditTextLength() {
        int textEntryLength = 60 - etCustomText.getText().length();
        if(textEntryLength == 60) textEntryLength = 0;
        tvCharacterCount.setText(""+textEntryLength);
    }

    /**
     * Returns the current layout's text color, or 0 when the type matches neither layout.
     */
    private int getTextColor(){
        int textColor = 0;
        if(selectedLayoutType == getResources().getInteger(R.integer.LAYOUT_TYPE_FEED)){
            textColor = feedTextColor;
        } else if(selectedLayoutType == getResources().getInteger(R.integer.LAYOUT_TYPE_STORY)){
            textColor = storyTextColor;
        }

        return textColor;
    }

    /**
     * Returns the typed text when there is any, otherwise the podcast title. It sets isCustomText
     * to match as a side effect, so every caller, including getTextLength, keeps that flag
     * current.
     */
    private String getCurrentTitleText(){
        String titleText;
        if (etCustomText.getText().length() > 0) {
            isCustomText = true;
            titleText = etCustomText.getText().toString();
        } else {
            isCustomText = false;
            titleText = podcastTitle;
        }

        return titleText;
    }

    /**
     * Title size is 4% of the window width, truncated, times the length multiplier, truncated
     * again, and cached in titleTextSize. Example: width 1080 gives 43; a 30-character title gives
     * a multiplier of 1.45, so 43 × 1.45 = 62.35 becomes 62 px.
     */
    private int getTitleTextSize(){
        titleTextSize = (int) ((int) (utils.getWindowWidth(this) * 0.04f) * getCustomTextMultiplier(getTextLength()));
        Log.d("getTitleTextSize()", "titleTextSize: " + titleTextSize + " screenWidth: " + utils.getWindowWidth(this) + " percent: " + utils.getPercentOfTwoNumbers(titleTextSize, utils.getWindowWidth(this)));
        return titleTextSize;
    }

    /**
     * 3.5% of the window width, truncated, and cached in subTitleTextSize; width 1080 gives 37 px
     * whatever the text length.
     */
    private int getSubTitleTextSize(){
        subTitleTextSize = (int)(utils.getWindowWidth(this) * 0.035f);
        Log.d("getSubTitleTextSize()", "subTitleTextSize: " + subTitleTextSize + " screenWidth: " + utils.getWindowWidth(this) + " percent: " + utils.getPercentOfTwoNumbers(subTitleTextSize, utils.getWindowWidth(this)));
        return subTitleTextSize;
    }

    /**
     * Length of the current title text, capped at 60, where getCustomTextMultiplier reaches its
     * floor of 1.0. Without the cap, longer text would raise the multiplier again: 70 characters
     * would give 1.05.
     */
    private int getTextLength(){
        int textLength = getCurrentTitleText().length();
        if(textLength > 60) textLength = 60;
        return textLength;
    }

    /**
     * Builds the story title as one colored label per wrapped line. The hidden tvStoryTitle gets
     * the text and size, and after layout each of its lines becomes a label whose height matches
     * that line. The saved lines keep their original case, since setAllCaps changes only how the
     * labels display.
     */
    private void showCustomTitleText(){
        // Setup Story Custom Text and Labels
        String titleText = getCurrentTitleText();
        TextView tvTitle = tvStoryTitle;
        LinearLayout llTextLabelContainer = llStoryTitleLabelContainer;

        tvTitle.setText(titleText);
        tvTitle.setVisibility(View.INVISIBLE);
        tvTitle.setTextSize(utils.pxToDp(getTitleTextSize()));

        // Cleared here and not inside the Runnable, so the Runnable that runs later adds its
        // labels to an empty container.
        llTextLabelContainer.removeAllViews();

        tvTitle.post(new Runnable() {
            @Override
            public void run() {
                // LAYOUT IS DONE
                podcastTitleTextArray.clear();
                int lineCount = tvTitle.getLineCount();
                for(int i = 0; i < lineCount; i++) {
                    int lineStart = tvTitle.getLayout().getLineStart(i);
                    int lineEnd = tvTitle.getLayout().getLineEnd(i);
                    CharSequence subSequence = tvTitle.getText().subSequence(lineStart, lineEnd);

                    // Save text lines for the video service
                    podcastTitleTextArray.add(String.valueOf(subSequence));

                    Log.d("textLines", "line" + i + ": " + subSequence + " lineTop: " + tvTitle.getLayout().getLineTop(i) + " lineBottom: "  + tvTitle.getLayout().getLineBottom(i) + " getTopPadding(): " + tvTitle.getLayout().getTopPadding());
                    // Line height is taken from the measured layout, bottom minus top, so each
                    // label matches the hidden view's line spacing.
                    int lineHeight = tvTitle.getLayout().getLineBottom(i) - tvTitle.getLayout().getLineTop(i);

                    LinearLayout containerLinearLayout = new LinearLayout(LayoutPreviewActivity.this);
                    containerLinearLayout.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    linearLayoutParams.setMargins(0, 0, 0, utils.dpToPx(5));
                    containerLinearLayout.setLayoutParams(linearLayoutParams);
                    containerLinearLayout.setBackgroundColor(getTextLabelColor());

                    TextViewWithoutPaddings textViewWithoutPaddings = new TextViewWithoutPaddings(getApplicationContext());
                    textViewWithoutPaddings.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, lineHeight));
                    textViewWithoutPaddings.setText(subSequence);
                    textViewWithoutPaddings.setTextColor(getTextColor());
                    textViewWithoutPaddings.setTextSize(utils.pxToDp(titleTextSize));
                    textViewWithoutPaddings.setAllCaps(true);
                    Typeface extraBold = ResourcesCompat.getFont(LayoutPreviewActivity.this, R.font.opensans_extrabold);
                    textViewWithoutPaddings.setTypeface(extraBold);
                    textViewWithoutPaddings.setShadowLayer(1, 1, 1, Color.BLACK);

                    containerLinearLayout.addView(textViewWithoutPaddings);
                    // If two Runnables are queued before either runs, for example after quick
                    // typing, both add labels; this check stops at one label per measured line.
                    if(llTextLabelContainer.getChildCount() < tvTitle.getLineCount()) llTextLabelContainer.addView(containerLinearLayout);
                }
            }
        });

    }

    // Custom Story Text
    private void showCustomDescriptionText(){
        String titleText;
        // Typed text hides the story description entirely; otherwise the labels show and the
        // source view stays invisible but laid out.
        if (etCustomText.getText().length() > 0) {
            llStoryDescriptionLabelContainer.setVisibility(View.GONE);
            tvStoryDescription.setVisibility(View.GONE);
        } else {
            llStoryDescriptionLabelContainer.setVisibility(View.VISIBLE);
            tvStoryDescription.setVisibility(View.INVISIBLE);
        }

        // Setup Story Custom Text and Labels
        titleText = podcastSubTitle;
        TextView tvTitle = tvStoryDescription;

        // Same formula as getSubTitleTextSize, cached in the field that the labels and the service
        // read.
        subTitleTextSize = (int) (utils.getWindowWidth(this) * 0.035f);
        Log.d("subTitleTextSize", "" + subTitleTextSize);
        tvTitle.setTextSize(utils.pxToDp(subTitleTextSize));

        tvTitle.setText(titleText);
        llStoryDescriptionLabelContainer.removeAllViews();

        tvTitle.post(new Runnable() {
            @Override
            public void run() {
                // Description lines are saved without the ellipsis handling used in the feed
                // branch; each line is stored as the layout split it.
                podcastDesciptionTextArray.clear();
                int lineCount = tvTitle.getLineCount();
                for(int i = 0; i < lineCount; i++) {
                    int lineStart = tvTitle.getLayout().getLineStart(i);
                    int lineEnd = tvTitle.getLayout().getLineEnd(i);
                    CharSequence subSequence = tvTitle.getText().subSequence(lineStart, lineEnd);

                    // Save text lines for the video service
                    podcastDesciptionTextArray.add(String.valueOf(subSequence));

                    Log.d("textLinesDescription", "line" + i + ": " + subSequence + " lineTop: " + tvTitle.getLayout().getLineTop(i) + " lineBottom: "  + tvTitle.getLayout().getLineBottom(i) + " getTopPadding(): " + tvTitle.getLayout().getTopPadding());
                    int lineHeight = tvTitle.getLayout().getLineBottom(i) - tvTitle.getLayout().getLineTop(i);

                    LinearLayout containerLinearLayout = new LinearLayout(LayoutPreviewActivity.this);
                    containerLinearLayout.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    linearLayoutParams.setMargins(0, 0, 0, utils.dpToPx(5));
                    containerLinearLayout.setLayoutParams(linearLayoutParams);
                    containerLinearLayout.setBackgroundColor(getTextLabelColor());

                    TextViewWithoutPaddings textViewWithoutPaddings = new TextViewWithoutPaddings(getApplicationContext());
                    textViewWithoutPaddings.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, lineHeight));
                    textViewWithoutPaddings.setText(subSequence);
                    textViewWithoutPaddings.setTextColor(getTextColor());
                    textViewWithoutPaddings.setTextSize(utils.pxToDp(subTitleTextSize));
                    textViewWithoutPaddings.setAllCaps(true);
                    Typeface bold = ResourcesCompat.getFont(LayoutPreviewActivity.this, R.font.opensans_bold);
                    textViewWithoutPaddings.setTypeface(bold);
                    textViewWithoutPaddings.setShadowLayer(1, 1, 1, Color.BLACK);

                    containerLinearLayout.addView(textViewWithoutPaddings);
                    // The same one-label-per-line check as the title, counted against
                    // tvStoryDescription's lines.
                    if(llStoryDescriptionLabelContainer.getChildCount() < tvStoryDescription.getLineCount()) llStoryDescriptionLabelContainer.addView(containerLinearLayout);
                }
            }
        });

    }

    /**
     * Builds per-line labels like showCustomTitleText but with fixed pink backgrounds, white text,
     * 10 dp gaps and no saved lines. The parameter titleTextSize hides the field of the same name.
     * The text size is scaled by getCustomTextMultiplier with textLength capped at maxTextLength.
     * Example: pxToDp(titleTextSize) of 40 with textLength 0 gives 40 × 2.8 = 112.
     */
    private void createTextWithBackgroundLabels(int titleTextSize, int textLength, int maxTextLength, TextView tvTextview, LinearLayout llTextLabelContainer) {
        // Setup Story Custom Text and Labels
        final TextView tvOriginalTextview = tvTextview;

        tvOriginalTextview.setVisibility(View.INVISIBLE);
        final LinearLayout finalContainerLinearLayout = llTextLabelContainer;

        finalContainerLinearLayout.removeAllViews();

        tvOriginalTextview.post(new Runnable() {
            @Override
            public void run() {
                // LAYOUT IS DONE
                int lineCount = tvOriginalTextview.getLineCount();
                for(int i = 0; i < lineCount; i++) {
                    int lineStart = tvOriginalTextview.getLayout().getLineStart(i);
                    int lineEnd = tvOriginalTextview.getLayout().getLineEnd(i);
                    CharSequence subSequence = tvOriginalTextview.getText().subSequence(lineStart, lineEnd);

                    Log.d("textLines", "line" + i + ": " + subSequence + " lineTop: " + tvOriginalTextview.getLayout().getLineTop(i) + " lineBottom: "  + tvOriginalTextview.getLayout().getLineBottom(i) + " getTopPadding(): " + tvOriginalTextview.getLayout().getTopPadding());
                    int lineHeight = tvOriginalTextview.getLayout().getLineBottom(i) - tvOriginalTextview.getLayout().getLineTop(i);

                    LinearLayout containerLinearLayout = new LinearLayout(LayoutPreviewActivity.this);
                    containerLinearLayout.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    linearLayoutParams.setMargins(0, 0, 0, utils.dpToPx(10));
                    containerLinearLayout.setLayoutParams(linearLayoutParams);
                    containerLinearLayout.setBackgroundColor(ContextCompat.getColor(LayoutPreviewActivity.this, R.color.materialPink));

                    TextViewWithoutPaddings textViewWithoutPaddings = new TextViewWithoutPaddings(getApplicationContext());
                    textViewWithoutPaddings.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, lineHeight));
                    textViewWithoutPaddings.setText(subSequence);
                    textViewWithoutPaddings.setTextColor(ContextCompat.getColor(LayoutPreviewActivity.this, R.color.white));

                    // Increase font size as entered text gets shorter
                    if(textLength <= maxTextLength){
                        textViewWithoutPaddings.setTextSize(utils.pxToDp(titleTextSize) * getCustomTextMultiplier(textLength));
                    } else {
                        textViewWithoutPaddings.setTextSize(utils.pxToDp(titleTextSize) * getCustomTextMultiplier(maxTextLength));
                    }

                    textViewWithoutPaddings.setAllCaps(true);
                    Typeface extraBold = ResourcesCompat.getFont(LayoutPreviewActivity.this, R.font.opensans_extrabold);
                    textViewWithoutPaddings.setTypeface(extraBold);

                    containerLinearLayout.addView(textViewWithoutPaddings);
                    if(finalContainerLinearLayout.getChildCount() < tvOriginalTextview.getLineCount()) finalContainerLinearLayout.addView(containerLinearLayout);
                }
            }
        });

    }

    // Text size multiplier that grows as the text gets shorter
    private float getCustomTextMultiplier(int textLength){
        int maxTextLength = 60;
        // Quadratic curve from 2.8 at length 0 down to 1.0 at length 60: (60 − n)² / 3600 × 1.8 +
        // 1. Example: n = 30 gives 900 / 3600 × 1.8 + 1 = 1.45, and n = 45 gives 225 / 3600 × 1.8
        // + 1 = 1.1125.
        return (float) (Math.pow((maxTextLength - Double.valueOf(textLength)), 2) / Math.pow((Double.valueOf(maxTextLength)), 2) * 1.8d + 1d);
    }

    /**
     * Redraws the text previews while the user types, through updateTextViews.
     */
    private void setupEditText() {
        etCustomText = findViewById(R.id.etCustomText);
        etCustomText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                Log.d("onTextChanged", "start: " + start + " before: " + before + " count: " + count + " length: " + etCustomText.length());
                // Only a change in length triggers a redraw, so replacing "abc" with "abd" keeps
                // length 3 and leaves the preview as it was. editTextPreviousLength holds the last
                // length seen.
                if(etCustomText.length() != editTextPreviousLength) {
                    updateTextViews();
                    editTextPreviousLength = etCustomText.length();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Builds the four artwork tiles: two show the podcast's photos, and the other two open the
     * gallery or camera. Each tile is a quarter of the window width, so 1080 px gives 270 px
     * squares. Choosing a tile highlights it pink and the others dark; the first tile starts
     * highlighted to match getSelectedArtworkUrl's default.
     */
    private void setupPodcastArtButtons(){
        llButtonContainer = findViewById(R.id.llButtonContainer);
        llSelectedImageContainer1 = findViewById(R.id.llSelectedImageContainer1);
        llSelectedImageContainer2 = findViewById(R.id.llSelectedImageContainer2);
        llSelectedImageContainer3 = findViewById(R.id.llSelectedImageContainer3);
        llSelectedImageContainer4 = findViewById(R.id.llSelectedImageContainer4);
        ivPodcastArtButton1 = findViewById(R.id.ivPodcastArtButton1);
        ivPodcastArtButton2 = findViewById(R.id.ivPodcastArtButton2);
        ivGalleryButton = findViewById(R.id.ivGalleryButton);
        ivCameraButton = findViewById(R.id.ivCameraButton);

        int screenWidth = utils.getWindowWidth(this);
        int cubeSize = screenWidth / 4;
        llButtonContainer.getLayoutParams().height = cubeSize;
        llSelectedImageContainer1.getLayoutParams().width = cubeSize;
        llSelectedImageContainer2.getLayoutParams().width = cubeSize;
        llSelectedImageContainer3.getLayoutParams().width = cubeSize;
        llSelectedImageContainer4.getLayoutParams().width = cubeSize;

        Glide.with(this)
                .load(profilePhotoUrlLarge)
                .into(ivPodcastArtButton1);

        Glide.with(this)
                .load(profilePhotoUrlItem)
                .into(ivPodcastArtButton2);

        Glide.with(this)
                .load(R.drawable.baseline_add_photo_alternate_white_48)
                .into(ivGalleryButton);

        Glide.with(this)
                .load(R.drawable.baseline_add_a_photo_white_48)
                .into(ivCameraButton);

        llSelectedImageContainer1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llSelectedImageContainer1.setBackgroundColor(getResources().getColor(R.color.materialPink));
                llSelectedImageContainer2.setBackgroundColor(getResources().getColor(R.color.asphaltDark));
                llSelectedImageContainer3.setBackgroundColor(getResources().getColor(R.color.asphaltDark));
                llSelectedImageContainer4.setBackgroundColor(getResources().getColor(R.color.asphaltDark));
                selectedArtworkUrl = profilePhotoUrlLarge;
                setupPodcastArt();
            }
        });

        llSelectedImageContainer2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llSelectedImageContainer1.setBackgroundColor(getResources().getColor(R.color.asphaltDark));
                llSelectedImageContainer2.setBackgroundColor(getResources().getColor(R.color.materialPink));
                llSelectedImageContainer3.setBackgroundColor(getResources().getColor(R.color.asphaltDark));
                llSelectedImageContainer4.setBackgroundColor(getResources().getColor(R.color.asphaltDark));
                selectedArtworkUrl = profilePhotoUrlItem;
                setupPodcastArt();
            }
        });

        llSelectedImageContainer3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The gallery and camera tiles clear every highlight, their own included. The
                // artwork changes only when a file comes back through onActivityResult.
                llSelectedImageContainer1.setBackgroundColor(getResources().getColor(R.color.asphaltDark));
                llSelectedImageContainer2.setBackgroundColor(getResources().getColor(R.color.asphaltDark));
                llSelectedImageContainer3.setBackgroundColor(getResources().getColor(R.color.asphaltDark));
                llSelectedImageContainer4.setBackgroundColor(getResources().getColor(R.color.asphaltDark));

                // Gated by the stored purchase flag, which getBillingDetails keeps in step with
                // the billing library; without it the upgrade snackbar is shown.
                if(prefsManager.getBooleanPreference(getString(R.string.PREFERENCE_FULL_VERSION_PURCHASED))){
                    utils.checkGalleryPermissions(LayoutPreviewActivity.this, requestPermissionCallbacks);
                } else {
                    showUpgradeSnackBar();
                }

            }
        });

        llSelectedImageContainer4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llSelectedImageContainer1.setBackgroundColor(getResources().getColor(R.color.asphaltDark));
                llSelectedImageContainer2.setBackgroundColor(getResources().getColor(R.color.asphaltDark));
                llSelectedImageContainer3.setBackgroundColor(getResources().getColor(R.color.asphaltDark));
                llSelectedImageContainer4.setBackgroundColor(getResources().getColor(R.color.asphaltDark));

                if(prefsManager.getBooleanPreference(getString(R.string.PREFERENCE_FULL_VERSION_PURCHASED))){
                    utils.checkCameraPermissions(LayoutPreviewActivity.this, requestPermissionCallbacks);
                } else {
                    showUpgradeSnackBar();
                }
            }
        });

        llSelectedImageContainer1.setBackgroundColor(getResources().getColor(R.color.materialPink));
    }

    /**
     * Anchored to coordinatorLayout, which setupAppBarLayout assigns, so it can be shown only
     * after setupViews has run. Its action starts the purchase flow.
     */
    private void showUpgradeSnackBar(){
        Snackbar snackbar = Snackbar
                .make(coordinatorLayout, getString(R.string.full_version).toUpperCase(), Snackbar.LENGTH_LONG)
                .setActionTextColor(ContextCompat.getColor(this, R.color.materialLightPink))
                .setAction("UPGRADE", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        makeFullVersionPurchase();
                    }
                });

        snackbar.show();
    }

    /**
     * Opens or closes the app bar and swaps the arrow icon. appBarExpanded itself changes only
     * through the offset listener once the bar moves, and opening the bar also closes the
     * keyboard.
     */
    private void setupFabButton() {
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (appBarExpanded) {
                    appBarLayout.setExpanded(false);
                    fab.setImageResource(R.drawable.baseline_expand_more_white_48);
                } else {
                    appBarLayout.setExpanded(true);
                    fab.setImageResource(R.drawable.baseline_expand_less_white_48);
                    utils.dismissKeypad(etCustomText);
                }
            }
        });
    }

    /**
     * SCROLL with EXIT_UNTIL_COLLAPSED lets the collapsing toolbar scroll away down to its
     * collapsed height. setLayoutParams is called again so the changed flags take effect.
     */
    private void enableScroll() {
        AppBarLayout.LayoutParams paramsScrollEnabled = (AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams();
        paramsScrollEnabled.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsingToolbarLayout.setLayoutParams(paramsScrollEnabled);
    }

    /**
     * Scroll flags of 0 keep the collapsing toolbar fixed in place.
     */
    private void disableScroll() {
        AppBarLayout.LayoutParams paramsScrollDisabled = (AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams();
        paramsScrollDisabled.setScrollFlags(0);
        collapsingToolbarLayout.setLayoutParams(paramsScrollDisabled);
    }

    /**
     * Sizes the app bar for the chosen layout: a square as wide as the window for feed with the
     * fab hidden, or full screen for story with the fab shown. In both cases it starts collapsed
     * once laid out.
     */
    private void setupAppBarLayout() {
        scrollView = findViewById(R.id.svVideoOptions);
        coordinatorLayout = findViewById(R.id.coordinator);
        llFeedLayout = findViewById(R.id.llFeedLayout);
        rlStoryLayout = findViewById(R.id.rlStoryLayout);
        llVideoOptionsContainer = findViewById(R.id.llVideoOptionsContainer);
        appBarLayout = findViewById(R.id.appbar);

        if (selectedLayoutType == getResources().getInteger(R.integer.LAYOUT_TYPE_FEED)) {
            appBarLayout.getLayoutParams().height = utils.getWindowWidth(this);
            llFeedLayout.setVisibility(View.VISIBLE);
            rlStoryLayout.setVisibility(View.GONE);
            fab.hide();
        } else {
            // Replaces the layout params entirely, so the height set by a previous feed setup does
            // not carry over.
            appBarLayout.setLayoutParams(new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            llFeedLayout.setVisibility(View.GONE);
            rlStoryLayout.setVisibility(View.VISIBLE);
            fab.show();
        }

        // Posted so the collapse runs after layout has sized the bar; appBarExpanded is set false
        // at the same moment.
        appBarLayout.post(new Runnable() {
            @Override
            public void run() {
                appBarLayout.setExpanded(false);
                appBarExpanded = false;
            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // An offset of 0 means the bar is fully open; any partial scroll counts as closed.
                if (verticalOffset == 0) {
                    appBarExpanded = true;
                } else {
                    appBarExpanded = false;
                }
            }
        });


    }

    /**
     * Sets the toolbar's bottom margin to the window height minus two 64 dp buttons, 80 dp and one
     * quarter-width thumbnail. Example: if dpToPx gave 192 for 64 and 240 for 80, a 1080 × 2000
     * window needs 384 + 240 + 270 = 894, leaving a bottom margin of 1106.
     */
    private void setupToolbar() {
        collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        toolbar = findViewById(R.id.toolbar);

        int windowHeight = utils.getWindowHeight(this);
        int btSize = utils.dpToPx(64);
        int thumbSize = utils.getWindowWidth(this) / 4;

        int margins = 2 * btSize + utils.dpToPx(80) + thumbSize;

        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
        mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, windowHeight - margins);

    }

    /**
     * Reloads the selected artwork into both previews and resizes them: the story description box
     * becomes 75% of the window height and width, and the feed artwork a square 71% of the window
     * width, so 1080 px gives 766. It runs again whenever the artwork changes, so it also rewires
     * the crop toggle and rebuilds the sidebar waveform.
     */
    private void setupPodcastArt() {

        int squareImageSize = (int) (utils.getWindowWidth(this) * 0.71f);

        //
        // Story Layout
        //

        // Setup Story Description Container View
        ivPodcastArtStory = findViewById(R.id.ivPodcastArtStory);
        ivPodcastArtStory.setScaleType(ImageView.ScaleType.FIT_CENTER);

        rlStoryDescriptionContainer = findViewById(R.id.rlStoryDescriptionContainer);
        int windowHeight = utils.getWindowHeight(this);
        int windowWidth = utils.getWindowWidth(this);

        rlStoryDescriptionContainer.getLayoutParams().height = (int) (windowHeight * 0.75);
        rlStoryDescriptionContainer.getLayoutParams().width = (int) (windowWidth * 0.75);

        ivStoryBackgroundImage = findViewById(R.id.ivStoryBackgroundImage);
        Glide.with(this)
                .load(getSelectedArtworkUrl())
                .into(ivStoryBackgroundImage);

        //
        // Feed Layout
        //
        ivPodcastArtFeed = findViewById(R.id.ivPodcastArtFeed);
        ivPodcastArtFeed.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ivPodcastArtFeed.getLayoutParams().height = squareImageSize;
        ivPodcastArtFeed.getLayoutParams().width = squareImageSize;

        rlFeedPodcastArtContainer = findViewById(R.id.rlFeedPodcastArtContainer);
        rlFeedPodcastArtContainer.getLayoutParams().height = squareImageSize;
        rlFeedPodcastArtContainer.getLayoutParams().width = squareImageSize;

        ivFeedExpandCollapse = findViewById(R.id.ivFeedExpandCollapse);
        ivFeedExpandCollapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches between cropping and fitting, swaps the icon and records the choice for
                // the service. The image is then reloaded so it is drawn in the new mode.
                if(ivPodcastArtFeed.getScaleType() == ImageView.ScaleType.CENTER_CROP) {
                    ivPodcastArtFeed.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    ivFeedExpandCollapse.setImageDrawable(getResources().getDrawable(R.drawable.baseline_unfold_less_black_48));
                    isArtworkCropped = false;
                } else {
                    ivPodcastArtFeed.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ivFeedExpandCollapse.setImageDrawable(getResources().getDrawable(R.drawable.baseline_unfold_more_black_48));
                    isArtworkCropped = true;
                }
                Glide.with(LayoutPreviewActivity.this)
                        .load(getSelectedArtworkUrl())
                        .into(ivPodcastArtFeed);
            }
        });

        Glide.with(this)
                .load(getSelectedArtworkUrl())
                .into(ivPodcastArtFeed);

        ivShockwaveSidebar = findViewById(R.id.ivShockwaveSidebar);
        llSidebarShockwaveContainer = findViewById(R.id.llSidebarShockwaveContainer);
        llSidebarShockwaveContainer.getLayoutParams().height = squareImageSize;

        setSidebarShockwave();
    }

    /**
     * Fills the sidebar with swatch entry 0 and animates three tinted wave layers using entries 2,
     * 5 and 4. Each 500 ms frame stacks one more layer, and a LayerDrawable draws its first layer
     * at the bottom, so frame 1 shows wave 1 alone and frame 3 all three. An AnimationDrawable
     * repeats by default, giving a 1.5 s loop.
     */
    private void setSidebarShockwave() {

        llSidebarShockwaveContainer.setBackgroundColor(verticalWaveColorSwatchList.get(0));

        AnimationDrawable animationDrawable = new AnimationDrawable();

        Drawable shockwave1 = DrawableCompat.wrap(AppCompatResources.getDrawable(this, R.drawable.shockwave_sidebar_1_vector));
        DrawableCompat.setTint(shockwave1, verticalWaveColorSwatchList.get(2));

        Drawable shockwave2 = DrawableCompat.wrap(AppCompatResources.getDrawable(this, R.drawable.shockwave_sidebar_2_vector));
        DrawableCompat.setTint(shockwave2, verticalWaveColorSwatchList.get(5));

        Drawable shockwave3 = DrawableCompat.wrap(AppCompatResources.getDrawable(this, R.drawable.shockwave_sidebar_3_vector));
        DrawableCompat.setTint(shockwave3, verticalWaveColorSwatchList.get(4));

        Drawable[] layers1 = {shockwave1};
        LayerDrawable finalDrawable1 = new LayerDrawable(layers1);

        Drawable[] layers2 = {shockwave2, shockwave1};
        LayerDrawable finalDrawable2 = new LayerDrawable(layers2);

        Drawable[] layers3 = {shockwave3, shockwave2, shockwave1};
        LayerDrawable finalDrawable3 = new LayerDrawable(layers3);

        animationDrawable.addFrame(finalDrawable1, 500);
        animationDrawable.addFrame(finalDrawable2, 500);
        animationDrawable.addFrame(finalDrawable3, 500);

        ivShockwaveSidebar.setBackground(animationDrawable);
        animationDrawable.start();
    }

    /**
     * Same three-frame build as setSidebarShockwave for the story strip, using
     * linearWaveColorSwatchList and the linear wave drawables.
     */
    private void setupLinearShockwave() {

        ivLinearShockwave = findViewById(R.id.ivLinearShockwave);
        llLinearShockwaveBackground = findViewById(R.id.llLinearShockwaveBackground);
        llLinearShockwaveBackground.setBackgroundColor(linearWaveColorSwatchList.get(0));

        AnimationDrawable animationDrawable = new AnimationDrawable();

        Drawable shockwave1 = DrawableCompat.wrap(AppCompatResources.getDrawable(this, R.drawable.linear_shockwave_1));
        DrawableCompat.setTint(shockwave1, linearWaveColorSwatchList.get(2));

        Drawable shockwave2 = DrawableCompat.wrap(AppCompatResources.getDrawable(this, R.drawable.linear_shockwave_2));
        DrawableCompat.setTint(shockwave2, linearWaveColorSwatchList.get(5));

        Drawable shockwave3 = DrawableCompat.wrap(AppCompatResources.getDrawable(this, R.drawable.linear_shockwave_3));
        DrawableCompat.setTint(shockwave3, linearWaveColorSwatchList.get(4));

        Drawable[] layers1 = {shockwave1};
        LayerDrawable finalDrawable1 = new LayerDrawable(layers1);

        Drawable[] layers2 = {shockwave2, shockwave1};
        LayerDrawable finalDrawable2 = new LayerDrawable(layers2);

        Drawable[] layers3 = {shockwave3, shockwave2, shockwave1};
        LayerDrawable finalDrawable3 = new LayerDrawable(layers3);

        animationDrawable.addFrame(finalDrawable1, 500);
        animationDrawable.addFrame(finalDrawable2, 500);
        animationDrawable.addFrame(finalDrawable3, 500);

        ivLinearShockwave.setBackground(animationDrawable);
        animationDrawable.start();
    }

    /**
     * Returns the current layout's label color, or 0 when the type matches neither layout; the
     * per-line label Runnables call it once for each line.
     */
    private int getTextLabelColor(){
        int textColor = 0;
        if(selectedLayoutType == getResources().getInteger(R.integer.LAYOUT_TYPE_FEED)){
            textColor = feedLabelColor;
        } else if(selectedLayoutType == getResources().getInteger(R.integer.LAYOUT_TYPE_STORY)){
            textColor = storyLabelColor;
        }

        Log.d("getTextLabelColor()", "selectedLayoutType: " + selectedLayoutType);
        return textColor;
    }

    /**
     * Defaults the artwork to the large profile photo the first time it is asked for, matching the
     * first tile's initial highlight. After that it returns whatever a tile, PickiT or the camera
     * stored.
     */
    private String getSelectedArtworkUrl() {
        if (selectedArtworkUrl == null) {
            selectedArtworkUrl = profilePhotoUrlLarge;
        }

        return selectedArtworkUrl;
    }

    /**
     * Routes results from three sources. Gallery picks go to PickiT, which resolves the content
     * URI to a path and reports back in PickiTonCompleteListener. Camera captures go to Utils,
     * which returns a file path. Every result, whatever its code, is finally passed to the billing
     * processor so purchase flows can complete.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if(requestCode == this.getResources().getInteger(R.integer.SELECT_VIDEO_ACTIVITY_REQUEST_CODE) || requestCode == this.getResources().getInteger(R.integer.SELECT_IMAGE_ACTIVITY_REQUEST_CODE)) {
                int sdkVersion = Build.VERSION.SDK_INT;
                pickiT.getPath(data.getData(), sdkVersion);
            }
        }

        // This branch does not check resultCode; the code and data are passed to Utils as they
        // are.
        if (requestCode == this.getResources().getInteger(R.integer.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE)) {

            utils.handleActivityResults(this, requestCode, resultCode, data, new HandleActivityResultsCallback() {
                @Override
                public void onHandleVideoRecordActivityResult(FileOriginType fileOriginType, String filePath) {

                }

                @Override
                public void onHandleImageCaptureActivityResult(FileOriginType fileOriginType, String filePath) {
                    selectedArtworkUrl = filePath;
                    setupPodcastArt();
                }

                @Override
                public void onHandleCameraActivityResult(FileOriginType fileOriginType, String filePath) {

                }
            });
        }

        bp.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Permission answers go to Utils together with requestPermissionCallbacks, through which it
     * can open the gallery or camera.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        utils.handlePermissionResults(this, requestCode, permissions, grantResults, requestPermissionCallbacks);
    }

    /**
     * Creates the billing processor with the license key resource. Initialization and each
     * purchase both end in getBillingDetails, which refreshes the stored purchase flag; errors and
     * restored history are only logged.
     */
    private void setupBillingListener() {
        bp = new BillingProcessor(this, getString(R.string.license_key), new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                Log.d("BillingProcessor", "onProductPurchased: " + productId);
                getBillingDetails();
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                Log.d("BillingProcessor", "onBillingError: " + Integer.toString(errorCode));
            }

            @Override
            public void onBillingInitialized() {
                Log.d("BillingProcessor", "onBillingInitialized");
                readyToPurchase = true;
                getBillingDetails();
            }

            @Override
            public void onPurchaseHistoryRestored() {
                Log.d("BillingProcessor", "onPurchaseHistoryRestored");
                for (String sku : bp.listOwnedProducts())
                    Log.d("BillingProcessor", "Owned Managed Product: " + sku);
                for (String sku : bp.listOwnedSubscriptions())
                    Log.d("BillingProcessor", "Owned Subscription: " + sku);
            }
        });
    }

    /**
     * Copies whether the product_id item is owned into the shared preference and shows or hides
     * the freemium labels to match. The other purchase checks in this screen read that preference,
     * not the billing library.
     */
    private void getBillingDetails() {
        if (!readyToPurchase) {
            Log.d("BillingProcessor", "Billing not initialized.");
            return;
        }

        boolean purchased = bp.isPurchased(getString(R.string.product_id));
        Log.d("BillingProcessor", "is purchased: " + purchased);
        prefsManager.setBooleanPreference(getString(R.string.PREFERENCE_FULL_VERSION_PURCHASED), purchased);
        if(purchased){
            hideFreemiumControls();
        } else {
            showFreemiumControls();
        }

    }

    /**
     * Starts the purchase flow for product_id; the outcome arrives through onActivityResult and
     * then onProductPurchased.
     */
    private void makeFullVersionPurchase() {
        if (!readyToPurchase) {
            Log.d("BillingProcessor", "Billing not initialized.");
            return;
        }
        bp.purchase(this, getString(R.string.product_id));
    }

    /**
     * The first back press opens a closed app bar, and only a press with the bar open leaves the
     * screen. The flag is set at once, so a quick second press leaves even before the offset
     * listener reports.
     */
    @Override
    public void onBackPressed() {
        Log.d(this.getClass().getName(), "onBackPressed");
        if (!appBarExpanded) {
            appBarLayout.setExpanded(true);
            appBarExpanded = true;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Releases billing, marks the screen destroyed so later trim results go to a notification, and
     * dismisses the status dialog so it does not outlive its window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bp != null) bp.release();
        activityDestroyed = true;
        if (videoProcessingDialog != null) videoProcessingDialog.dismiss();
    }

    @Override
    public void PickiTonStartListener() {

    }

    @Override
    public void PickiTonProgressUpdate(int progress) {

    }

    /**
     * Takes the resolved path as the new artwork and reloads both previews; the start and progress
     * callbacks do nothing.
     */
    @Override
    public void PickiTonCompleteListener(String path, boolean wasDriveFile, boolean wasUnknownProvider, boolean wasSuccessful, String reason) {
        selectedArtworkUrl = path;
        setupPodcastArt();
    }

    /**
     * Loads the COLOR_LIST timeline off the main thread and keeps its first Story as colorStory.
     * onPostExecute runs on the main thread and builds the picker, and AsyncTask makes the
     * background write visible there.
     */
    private class LoadColorList extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<Story> colorLists = PodcastTalriVoListManager.getInstance().loadHomeTimeline(StoryListType.COLOR_LIST, null, null);
            colorStory = colorLists.get(0);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            setupColorPickerRecyclerview();

        }
    }

}
