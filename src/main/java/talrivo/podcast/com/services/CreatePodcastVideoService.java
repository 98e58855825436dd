/*
 * Runs one podcast-to-video job in the background. It works out the audio file's extension,
 * downloads the audio with DownloadManager and loads the artwork with Glide. It then renders three
 * PNG frames in either a tall story layout or a square feed layout, and runs FFmpeg to trim and
 * split the audio and turn each audio piece plus the looping frames into an MP4. Each stage starts
 * the next from its completion callback, and every stage reads the paths, sizes, colours and text
 * that the start intent put into fields. The job's outcome goes to TrimVideoManager:
 * trimOperationFinished(true) after the videos reach the story folder, or
 * trimOperationFinished(false) from most failure points.
 */
package talrivo.podcast.com.services;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextPaint;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.github.kohiyadav.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.kohiyadav.libffmpeg.FFmpeg;
import com.github.kohiyadav.libffmpeg.LoadBinaryResponseHandler;
import com.github.kohiyadav.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.kohiyadav.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.library.shared.sharedsdk.managers.SharedPreferencesManager;
import com.library.shared.sharedsdk.managers.TrimVideoManager;
import com.library.shared.sharedsdk.utils.Utils;

import java.io.File;
import java.util.ArrayList;

import talrivo.podcast.com.R;

/**
 * Its binder is null, so it is driven only by start intents. All job settings live in instance
 * fields, so a new start command replaces values that callbacks of an earlier job may still read.
 */
public class CreatePodcastVideoService extends Service {


    /**
     * Trim window in milliseconds inside the downloaded audio; a start of 0 selects a different
     * cut rule in executeFfmpegTrimAudioCommand.
     */
    private int audioStartTimeMillis;
    private int audioEndTimeMillis;
    /**
     * Full audio length in milliseconds; divided by 1000 it decides whether any trimming happens
     * at all.
     */
    private int audioDurationTimeMillis;
    /**
     * Segment choice in seconds. It is compared with the audio length in seconds and passed to
     * utils to build the cut list, and the value 60 sends the trimmed piece straight to a single
     * video.
     */
    private int videoSegmentSelection = 10;
    /**
     * Counts create-video commands that have finished, successful or not; the job completes when
     * it reaches expectedVideoListSize.
     */
    private int trimPosition = 0;
    /**
     * Number of entries in the comma-separated cut list, taken as the number of videos to wait
     * for.
     */
    private int expectedVideoListSize;
    /**
     * Compared with the LAYOUT_TYPE_STORY integer resource to choose the tall story artwork over
     * the square feed artwork.
     */
    private int videoLayoutStyle = 0;
    private String audioUrl;
    /**
     * Audio extension with its leading dot, such as ".mp3". It is set only after
     * GetCorrectUrlExtension finishes and is part of every audio path after that.
     */
    private String correctFileExtension;

    /**
     * Latches the first create-video failure so trimOperationFinished(false) is reported once even
     * when several commands fail.
     */
    private Boolean createVideoCommandOperationFailed = false;


    private SharedPreferencesManager prefsManager;

    private static final String MP3_FILE_NAME = "podcast";
    private static final String ARTWORK_FILE_NAME_1 = "artwork01.png";
    private static final String ARTWORK_FILE_NAME_2 = "artwork02.png";
    private static final String ARTWORK_FILE_NAME_3 = "artwork03.png";
    /**
     * printf-style pattern that FFmpeg's image input expands to artwork01.png, artwork02.png and
     * artwork03.png, the three frames both artwork tasks write.
     */
    private static final String ARTWORK_SEQUENTIAL_FILE_NAME = "artwork%02d.png";

    /**
     * Base text sizes in pixels; only the title size is multiplied by textMultiplierSize.
     */
    private static final int subTitleTextBaseSize = 40;
    private static final int titleTextBaseSize = 46;

    String podcastTitle;
    private boolean segmentAudioSucceeded = false;


    private String storyFolderBasePath;
    private String tempAudioFolderPath;
    private String tempAudioFilePath;
    /**
     * Comma-separated cut times from utils, handed unchanged to FFmpeg's -segment_times for the
     * per-video split.
     */
    private String trimSegmentListString;

    /**
     * Both artwork tasks index this at 0, 2, 4 and 5, so it must hold at least six colours.
     */
    ArrayList<Integer>  shockwaveColorList = new ArrayList<>();
    /**
     * Text lines from the intent, drawn bottom-up so the last entry sits lowest; the description
     * lines are skipped when isCustomText is true.
     */
    ArrayList<String>  podcastTitleTextArray = new ArrayList<>();
    ArrayList<String>  podcastDesciptionTextArray = new ArrayList<>();
    ArrayList<String>  tempAudioFolderList;

    private boolean isCustomText = false;
    private boolean isArtworkCropped = false;


    /**
     * Processor count as text, passed to FFmpeg's -threads in every command.
     */
    private String threads;
    String podcastSubTitle;
    private String profilePhotoUrl;
    private String videoFileBaseName;

    private int textColor;
    private int textLabelColor;
    private boolean trimSucceeded = false;
    /**
     * When the start intent sets this, the service stops instead of beginning a job.
     */
    private boolean cancelForegroundNotification = false;
    /**
     * Starts true and is rewritten by each create-video command's success or failure callback
     * before that command's onFinish reads it.
     */
    private boolean videoCreated = true;
    /**
     * Scales the title text size, e.g. 1.5 times 46 gives 69 px in the story layout.
     */
    float textMultiplierSize;

    /**
     * ID returned by enqueue; the receiver ignores completion broadcasts carrying any other ID.
     */
    private long downloadID;
    private int foregroundNotificationId;
    Utils utils;
    DownloadManager downloadManager;

    /**
     * Sets up helpers once per service instance; the FFmpeg thread count comes from the device's
     * processor count.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        utils = new Utils(this);
        threads = "" + Runtime.getRuntime().availableProcessors();
        foregroundNotificationId = utils.getForegroundNotificationId();
        prefsManager = new SharedPreferencesManager(this);


    }

    /**
     * Reads settings, prepares folders and the cut list, then starts the async chain with the
     * extension lookup. The receiver is registered before that lookup runs, so it is in place
     * before beginDownload enqueues the file.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        getExtras(intent);
        // The cancel intent only drops foreground state and stops the service; no folders,
        // receiver or job are created on this path.
        if (cancelForegroundNotification) {
            Log.d(this.getClass().getName(), "cancelForegroundNotification == true");
            stopForeground(true);
            stopSelf();
            return START_STICKY;
        }

        // The story folder receives the downloaded audio and the artwork frames; the temp folder
        // inside it holds audio pieces and MP4s until FinishTrimOperationInBg moves the videos
        // out.
        storyFolderBasePath = utils.createNewStoryFolder(videoFileBaseName);
        tempAudioFolderPath = utils.createNewTempStoryFolder(storyFolderBasePath);

        trimSegmentListString = getTrimSegmentListString();

        // A cut list with three comma-separated entries sets expectedVideoListSize to 3, so the
        // job waits for three create-video commands.
        String[] trimPointArray = trimSegmentListString.split(",");
        expectedVideoListSize = trimPointArray.length;
        Log.d(this.getClass().getName(), "expectedVideoListSize: " + expectedVideoListSize);
        // a new job counts its own finished commands and failure
        trimPosition = 0;
        createVideoCommandOperationFailed = false;
        // Marks a job as running; later failure paths and the final cleanup report the outcome to
        // the same manager.
        TrimVideoManager.getInstance().trimOperationStarted(this);
        registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        new GetCorrectUrlExtension().execute(audioUrl);
        return START_STICKY;
    }

    /**
     * A null intent, possible on a sticky restart, leaves every field with its previous value. A
     * non-null intent must carry extras, because getExtras() is dereferenced directly, and its
     * keys must match these string resources.
     */
    private void getExtras(Intent intent) {
        if (intent == null) {
            Log.d("getExtras", "extras were null in CreatePodcastVideoService");
            return;
        }
        cancelForegroundNotification = intent.getExtras().getBoolean(
                getString(R.string.EXTRA_CANCEL_FOREGROUND_NOTIFICATION));
        profilePhotoUrl = intent.getExtras().getString(
                getString(R.string.EXTRA_PROFILE_PHOTO));
        videoFileBaseName = intent.getExtras().getString(
                getString(R.string.EXTRA_VIDEO_FILE_BASE_NAME));
        podcastTitle = intent.getExtras().getString(
                getString(R.string.EXTRA_TITLE_TEXT));
        podcastSubTitle = intent.getExtras().getString(
                getString(R.string.EXTRA_SUBTITLE_TEXT));
        audioUrl = intent.getExtras().getString(
                getString(R.string.EXTRA_AUDIO_URL));
        audioStartTimeMillis = intent.getExtras().getInt(
                getString(R.string.EXTRA_AUDIO_START_TIME));
        audioEndTimeMillis = intent.getExtras().getInt(
                getString(R.string.EXTRA_AUDIO_END_TIME));
        audioDurationTimeMillis = intent.getExtras().getInt(
                getString(R.string.EXTRA_AUDIO_DURATION_TIME));
        // Bundle.getInt returns 0 for a missing key, so an absent segment selection becomes 0
        // rather than the field's default of 10.
        videoSegmentSelection = intent.getExtras().getInt(
                getString(R.string.EXTRA_VIDEO_SEGMENT_SELECTION));

        videoLayoutStyle = intent.getExtras().getInt(
                getString(R.string.EXTRA_VIDEO_LAYOUT_SIZE));

        podcastTitleTextArray = intent.getStringArrayListExtra(
                getString(R.string.EXTRA_PODCAST_TITLE_TEXT_ARRAY));

        podcastDesciptionTextArray = intent.getStringArrayListExtra(
                getString(R.string.EXTRA_PODCAST_DESCRIPTON_TEXT_ARRAY));


        // An absent multiplier reads as 0f, which makes the title text size 0.
        textMultiplierSize = intent.getExtras().getFloat(
                getString(R.string.EXTRA_TEXT_MULTIPLIER_SIZE));

        isCustomText = intent.getExtras().getBoolean(
                getString(R.string.EXTRA_IS_CUSTOM_TEXT));

        isArtworkCropped = intent.getExtras().getBoolean(
                getString(R.string.EXTRA_IS_ARTWORK_CROPPED));

        textColor = intent.getExtras().getInt(
                getString(R.string.EXTRA_TEXT_COLOR));

        textLabelColor = intent.getExtras().getInt(
                getString(R.string.EXTRA_TEXT_LABEL_COLOR));

        // The artwork tasks read this list and the two text lists directly, so the caller must
        // supply all three.
        shockwaveColorList = intent.getIntegerArrayListExtra(
                getString(R.string.EXTRA_SHOCKWAVE_COLOR_ARRAY));

    }

    /**
     * Window length in milliseconds, e.g. start 15000 and end 45000 give 30000, which utils
     * combines with the segment selection into the comma-separated cut list.
     */
    private String getTrimSegmentListString() {
        int segmentLengthMillis = audioEndTimeMillis - audioStartTimeMillis;
        return utils.getStoryStartEndTimeList(videoSegmentSelection, segmentLengthMillis);
    }

    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("downloadManager", "downloadID: " + downloadID);
            long downloadCompletedID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // DownloadManager broadcasts completion for every app download, so only the ID
            // enqueued here moves the job on. A completion alone does not mean success:
            // checkDownloadStatus reads the status before the artwork stage.
            if (downloadID == downloadCompletedID) {
                Log.d(this.getClass().getName(),
                        "DownloadPodcastMp3  called artwork method ");
                checkDownloadStatus(context, intent);
            }
        }
    };

    /**
     * Rechecks the ID and reads this download's row; if the query returns no row, nothing further
     * happens and the job does not continue.
     */
    private void checkDownloadStatus(Context context, Intent intent) {
        Log.d("downloadManager", "checkDownloadStatus called");
        long downloadCompletedID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

        if (downloadID == downloadCompletedID) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadCompletedID);
            Cursor cursor = downloadManager.query(query);
            if (cursor.moveToFirst()) {
                DownloadStatus(cursor, downloadCompletedID);
            }
        }
    }

    /**
     * Only the status column decides the outcome: a successful download moves on to loading the
     * artwork, and any other status ends the job as failed.
     */
    private void DownloadStatus(Cursor cursor, long downloadID) {
        //column for download  status
        Log.d("downloadManager", "DownloadStatus called");
        int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
        int status = cursor.getInt(columnIndex);
        //column for reason code if the download failed or paused
        int columnReason = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
        cursor.getInt(columnReason);
        //get the download filename
        int filenameIndex = cursor
                .getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);


        cursor.getString(filenameIndex);

        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            downloadPodcastArtworkBitmap(profilePhotoUrl);
            Log.d("downloadManager", "DownloadStatus STATUS_SUCCESSFUL");
        } else {
            Log.d("downloadManager", "DownloadStatus Failed: " + status);
            TrimVideoManager.getInstance().trimOperationFinished(false);
        }

    }

    /**
     * Saves to storyFolderBasePath + "podcast" + extension, the same path the FFmpeg steps read
     * later. The system notification is hidden, and metered and roaming networks are allowed.
     */
    private void beginDownload() {


        /*
        Create a DownloadManager.Request with all the information necessary to start the download
         */
        File file = new File(storyFolderBasePath + MP3_FILE_NAME + correctFileExtension);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(audioUrl))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
                .setDestinationUri(Uri.fromFile(file))
                .setAllowedOverMetered(true)
                .setAllowedOverRoaming(true);

        // Get Download Service from system and enqueue the DownloadManager Request.
        downloadManager = (DownloadManager)
                this.getSystemService(DOWNLOAD_SERVICE);
        // The manager is kept in a field because checkDownloadStatus queries it when the
        // completion broadcast arrives.
        downloadID = downloadManager.enqueue(request);
    }


    /**
     * Loads the artwork URL as a Bitmap and starts the layout task chosen by videoLayoutStyle once
     * it arrives; a load failure ends the job through the listener.
     */
    private void downloadPodcastArtworkBitmap(String imageUrl) {
        Log.d(this.getClass().getName(),
                "downloadPodcastArtworkBitmap  begin method");


        Glide.with(this)
                .asBitmap()
                .load(imageUrl)


                .listener(new RequestListener<Bitmap>() {
                    // Returning false lets Glide carry on with its normal failure handling for the
                    // target; the job is already reported as failed here.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        TrimVideoManager.getInstance().trimOperationFinished(false);
                        Log.d(this.getClass().getName(),
                                "downloadPodcastArtworkBitmap  onFailure(): " + e.getMessage());

                        return false;
                    }

                    // Returning false lets Glide deliver the bitmap to the SimpleTarget below,
                    // where the work continues.
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        Log.d(this.getClass().getName(),
                                "downloadPodcastArtworkBitmap  onResourceReady(): ");
                        return false;
                    }
                })
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                        // Both tasks write the same three file names, so the FFmpeg stage runs the
                        // same way whichever layout was drawn.
                        if (videoLayoutStyle == getResources().getInteger(
                                R.integer.LAYOUT_TYPE_STORY)) {
                            new CreatePodcastVideoService.CreatePodcastStoryArtworkImage().execute(resource);

                        } else {
                            new CreatePodcastVideoService.CreatePodcastFeedArtworkImage().execute(resource);

                        }
                        Log.d(this.getClass().getName(),
                                "downloadPodcastArtworkBitmap  onResourceReady(): ");

                    }
                });

    }


    /**
     * Loads the FFmpeg binary; only onSuccess continues to processing, and onFailure ends the job.
     */
    private void initFFMPEG() {


        FFmpeg ffmpeg = FFmpeg.getInstance(this);
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onStart() {
                    Log.d(this.getClass().getName(),
                            "initFFMPEG():  loadBinary onStart()");
                }

                @Override
                public void onFailure() {
                    Log.d(this.getClass().getName(),
                            "initFFMPEG():  loadBinary onFailure()");
                    TrimVideoManager.getInstance().trimOperationFinished(false);


                }

                @Override
                public void onSuccess() {
                    Log.d(this.getClass().getName(),
                            "initFFMPEG():  loadBinary onSuccess()");
                    selectOptionForProcessing();
                }

                @Override
                public void onFinish() {
                    Log.d(this.getClass().getName(),
                            "initFFMPEG():  loadBinary onFinish()");

                }

            });
        } catch (FFmpegNotSupportedException e) {
            Log.d("FFMPEGException", "initFFMPEG(): Not Supported: " + e);
        }
    }

    /**
     * Integer division truncates, e.g. 9800 ms gives 9 s. With a 10 s selection that skips
     * trimming and turns the whole downloaded file into one video.
     */
    private void selectOptionForProcessing() {

        int audioDuration = audioDurationTimeMillis / 1000;

        if (audioDuration <= videoSegmentSelection

        ) {
            String srcFilePath = storyFolderBasePath + MP3_FILE_NAME + correctFileExtension;
            createVideoFromSingleFile(srcFilePath);
        } else {

            executeFfmpegTrimAudioCommand();

        }
    }

    /**
     * Moves the given file into the temp folder, lists that folder's audio files sorted by
     * position, and builds video 0 from the first entry. Used for short audio and, with a 60 s
     * selection, for the trimmed piece.
     */
    private void createVideoFromSingleFile(String srcMp3FilePath) {
        tempAudioFilePath = srcMp3FilePath;
        String newTempAudioFilePath = utils.getNewTempAudioFilePath(tempAudioFolderPath, correctFileExtension);
        utils.copyPasteFileToLocation(tempAudioFilePath, newTempAudioFilePath);

        // The copy in the temp folder replaces the source, so the source path no longer exists
        // after this line.
        utils.deleteOriginalFile(tempAudioFilePath);
        tempAudioFolderList = utils.getMp3Subdirectory(new File(tempAudioFolderPath),
                getResources().getInteger(R.integer.SORT_TYPE_FILE_POSITION), correctFileExtension);

        executeFfmpegCreateVideoCommand(0);
    }

    /**
     * Cuts the downloaded audio at two times with FFmpeg's segment muxer, which writes up to three
     * pieces numbered 0, 1 and 2 into a pattern path, then keeps one of them.
     */
    private void executeFfmpegTrimAudioCommand() {

        String srcMp3FilePath = storyFolderBasePath + MP3_FILE_NAME + correctFileExtension;

        String startTime;
        String endTime;
        // The returned path must contain "%d": the segment muxer numbers the pieces through it,
        // and onFinish replaces it with 0, 1 and 2.
        tempAudioFilePath = utils.getNewTempAudioFilePath(storyFolderBasePath, correctFileExtension);

        // With no start time, the cuts fall at the end time and half a second before the audio
        // ends, so piece 0 (from 0 to the end time) is the wanted part. For example, end 30000 of
        // 120000 ms cuts at 30 s and 119.5 s.
        if (audioStartTimeMillis == 0) {
            Log.d("trim audio", "audioStartTimeMillis == 0 " + "audioStartTimeMillis: " + audioStartTimeMillis);
            startTime = utils.convertDateTimeToDateFormatSeconds(audioEndTimeMillis);
            endTime = utils.convertDateTimeToDateFormatSeconds(audioDurationTimeMillis - 500L);
        } else {
            Log.d("trim audio", "audioStartTimeMillis: " + audioStartTimeMillis
                    + " audioEndTimeMillis: " + audioEndTimeMillis);
            // Otherwise piece 1, between the two cuts, is the wanted part; e.g. 15000 to 45000 ms
            // keeps 15 s to 45 s.
            startTime = utils.convertDateTimeToDateFormatSeconds(audioStartTimeMillis);
            endTime = utils.convertDateTimeToDateFormatSeconds(audioEndTimeMillis);

        }
        // Arguments are joined with ';' and split back into an array, so no path or value may
        // itself contain ';'.
        String cmd = "-threads" +
                ";" + threads +
                ";-i" +
                ";" + srcMp3FilePath +
                ";-map" +
                ";0:a" +
                ";-f" +
                ";segment" +
                ";-segment_times" +
                ";" + startTime + "," + endTime +
                ";" + tempAudioFilePath;

        Log.d("trim audio command", cmd);
        String[] command = cmd.split(";");

        FFmpeg ffmpeg = FFmpeg.getInstance(this);
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                @Override
                public void onStart() {
                    Log.d(this.getClass().getName(),
                            "FFMPEG:  onStart()");

                }

                @Override
                public void onProgress(String message) {
                    Log.d(this.getClass().getName(),
                            "FFMPEG:  onProgress(): " + message);

                }

                @Override
                public void onFailure(String message) {
                    Log.d(this.getClass().getName(),
                            "FFMPEG:  onFailure(): " + message);
                    // The success and failure callbacks only set the flag; onFinish reads it
                    // afterwards to decide what happens next.
                    trimSucceeded = false;
                }

                @Override
                public void onSuccess(String message) {
                    Log.d(this.getClass().getName(),
                            "FFMPEG:  onSuccess(): " + message);
                    trimSucceeded = true;
                }

                // Runs after either outcome, so the job's next step is chosen here from
                // trimSucceeded alone.
                @Override
                public void onFinish() {
                    Log.d(this.getClass().getName(),
                            "FFMPEG:  onFinish(): trimSucceeded: " + trimSucceeded);
                    if (trimSucceeded) {
                        String piece0Path = tempAudioFilePath.replace("%d", "0");
                        String piece1Path = tempAudioFilePath.replace("%d", "1");
                        String piece2Path = tempAudioFilePath.replace("%d", "2");
                        // Same rule as in the command: piece 0 is kept when the window starts at
                        // zero, piece 1 otherwise. The other two pieces and the full download are
                        // then deleted.
                        if (audioStartTimeMillis == 0) {

                            tempAudioFilePath = piece0Path;
                            utils.deleteOriginalFile(piece1Path);
                            utils.deleteOriginalFile(piece2Path);
                        } else {
                            tempAudioFilePath = piece1Path;
                            utils.deleteOriginalFile(piece0Path);
                            utils.deleteOriginalFile(piece2Path);

                        }
                        String srcMp3FilePath = storyFolderBasePath + MP3_FILE_NAME + correctFileExtension;
                        utils.deleteOriginalFile(srcMp3FilePath);
                        // A 60 s selection makes one video from the trimmed piece; any other
                        // selection splits that piece further by the cut list.
                        if (videoSegmentSelection == 60) {
                            createVideoFromSingleFile(tempAudioFilePath);

                        } else {
                            executeFfmpegSegmentAudioCommand();

                        }
                    } else {
                        TrimVideoManager.getInstance().trimOperationFinished(false);
                    }
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Log.d("FFMPEGException", "Already Running: " + e);
            TrimVideoManager.getInstance().trimOperationFinished(false);


        }
    }

    /**
     * Splits the trimmed piece at every time in trimSegmentListString into numbered files in the
     * temp folder, then starts one create-video command per expected video.
     */
    private void executeFfmpegSegmentAudioCommand() {

        String srcMp3FilePath = tempAudioFilePath;


        String startTime = trimSegmentListString;
        String newTempAudioFilePath = utils.getNewTempAudioFilePath(tempAudioFolderPath, correctFileExtension);


        String cmd = "-threads" +
                ";" + threads +
                ";-i" +
                ";" + srcMp3FilePath +

                ";-map" +
                ";0:a" +

                ";-f" +
                ";segment" +

                ";-segment_times" +
                ";" + startTime +

                ";" + newTempAudioFilePath;

        Log.d("segment audio command", cmd);
        String[] command = cmd.split(";");

        FFmpeg ffmpeg = FFmpeg.getInstance(this);
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                @Override
                public void onStart() {
                    Log.d(this.getClass().getName(),
                            "FFMPEG Segment Audio:  onStart()");

                }

                @Override
                public void onProgress(String message) {
                    Log.d(this.getClass().getName(),
                            "FFMPEG Segment Audio:  onProgress(): " + message);

                }

                @Override
                public void onFailure(String message) {
                    Log.d(this.getClass().getName(),
                            "FFMPEG Segment Audio:  onFailure(): " + message);
                    segmentAudioSucceeded = false;
                }

                @Override
                public void onSuccess(String message) {
                    Log.d(this.getClass().getName(),
                            "FFMPEG Segment Audio:  onSuccess(): " + message);
                    segmentAudioSucceeded = true;
                }

                @Override
                public void onFinish() {
                    Log.d(this.getClass().getName(),
                            "FFMPEG Segment Audio:  onFinish(): segmentAudioSucceeded: " + segmentAudioSucceeded);
                    if (segmentAudioSucceeded) {
                        // The trimmed piece is deleted only after a successful split. The piece
                        // list is re-read from disk, sorted by position, so list index matches
                        // video position.
                        utils.deleteOriginalFile(tempAudioFilePath);
                        tempAudioFolderList = utils.getMp3Subdirectory(new File(tempAudioFolderPath),
                                getResources().getInteger(R.integer.SORT_TYPE_FILE_POSITION), correctFileExtension);

                        // Starts all commands in one pass without waiting for any of them;
                        // completion is counted in each command's onFinish. The list must hold at
                        // least expectedVideoListSize entries, or get(position) throws.
                        for (int position = 0; position < expectedVideoListSize; position++) {
                            Log.d(this.getClass().getName(), "expectedListSize: " + expectedVideoListSize
                                    + " position: " + position);
                            executeFfmpegCreateVideoCommand(position);
                        }

                    } else {
                        TrimVideoManager.getInstance().trimOperationFinished(false);

                    }
                }

            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Log.d("FFMPEGException", "Already Running: " + e);
            TrimVideoManager.getInstance().trimOperationFinished(false);

        }
    }

    /**
     * Combines the audio piece at the given position with the three looping artwork frames into an
     * MP4 named for that position inside the temp folder.
     */
    private void executeFfmpegCreateVideoCommand(int position) {

        int frameRate = 2;
        // tempAudioFolderList must be filled before this call, because position indexes that
        // sorted list.
        String srcAudioPath = tempAudioFolderList.get(position);

        String newVideoFilePath = utils.getNewVideoFilePath(position, tempAudioFolderPath);
        // At 2 frames per second with -loop 1, the three numbered frames cycle every 1.5 s.
        // -shortest stops the output when the audio ends, and -y overwrites any existing file at
        // the output path.
        String srcArtworkFilePathSeries = storyFolderBasePath + ARTWORK_SEQUENTIAL_FILE_NAME;

        String cmd = "-threads" +
                ";" + threads +
                ";-y" +
                ";-i" +
                ";" + srcAudioPath +

                ";-loop" +
                ";1" +

                ";-framerate" +
                ";" + frameRate +

                ";-r" +
                ";" + frameRate +
                ";-i" +
                ";" + srcArtworkFilePathSeries +

                ";-shortest" +

                ";-c:a" +
                ";aac" +

                ";-c:v" +
                ";mpeg4" +

                ";-crf" +
                ";18" +

                ";-preset" +
                ";veryfast" +

                ";-movflags" +
                ";+faststart" +

                ";" + newVideoFilePath;

        Log.d("create video command", cmd);
        String[] command = cmd.split(";");

        FFmpeg ffmpeg = FFmpeg.getInstance(this);
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                @Override
                public void onStart() {
                    Log.d(this.getClass().getName(),
                            "FFMPEG Create Video:  onStart()");

                }

                @Override
                public void onProgress(String message) {
                    Log.d(this.getClass().getName(),
                            "FFMPEG Create Video:  onProgress(): " + message);

                }

                @Override
                public void onFailure(String message) {
                    Log.d(this.getClass().getName(),
                            "FFMPEG Create Video:  onFailure() removed: " + message);
                    videoCreated = false;

                }

                @Override
                public void onSuccess(String message) {
                    Log.d(this.getClass().getName(),
                            "FFMPEG Create Video:  onSuccess(): " + message);

                    videoCreated = true;

                }

                // Every finished command raises trimPosition, whether it failed or not. While no
                // failure has occurred, the command that brings the count to expectedVideoListSize
                // starts cleanup; e.g. with three videos the third success makes it 3. The first
                // failure reports false once, and later completions only count.
                @Override
                public void onFinish() {
                    Log.d(this.getClass().getName(),
                            "FFMPEG Create Video:  onFinish() - videoCreated = " + videoCreated);
                    trimPosition += 1;

                    if (videoCreated == true && createVideoCommandOperationFailed == false) {

                        Log.d("FinishTrimOperationInBg", "finish trim executed");
                        if (trimPosition ==
                                expectedVideoListSize) {
                            //  executed only when trim is finished
                            new CreatePodcastVideoService.FinishTrimOperationInBg().execute();
                        }
                    } else {
                        if (createVideoCommandOperationFailed == false) {
                            Log.d("FinishTrimOperationInBg", "finish trim falied: " + trimPosition);
                            createVideoCommandOperationFailed = true;
                            TrimVideoManager.getInstance().trimOperationFinished(false);
                        }
                    }

                }

            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Log.d("FFMPEGException", "Already Running: " + e);
            TrimVideoManager.getInstance().trimOperationFinished(false);

        }
    }

    /**
     * Runs after all videos succeed. It deletes the three frames, passes the temp folder's MP4s,
     * sorted by position, to utils.writeFilesToFolder for the story folder, then removes the temp
     * folder.
     */
    private class FinishTrimOperationInBg extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            String srcArtworkFilePath1 = storyFolderBasePath + ARTWORK_FILE_NAME_1;
            String srcArtworkFilePath2 = storyFolderBasePath + ARTWORK_FILE_NAME_2;
            String srcArtworkFilePath3 = storyFolderBasePath + ARTWORK_FILE_NAME_3;
            utils.deleteOriginalFile(srcArtworkFilePath1);
            utils.deleteOriginalFile(srcArtworkFilePath2);
            utils.deleteOriginalFile(srcArtworkFilePath3);
            ArrayList<String> mp4Subdirectory = utils.getMp4Subdirectory(new File(tempAudioFolderPath), getResources().getInteger(R.integer.SORT_TYPE_FILE_POSITION));
            utils.writeFilesToFolder(mp4Subdirectory, storyFolderBasePath);
            utils.deleteStoryDirectory(tempAudioFolderPath);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Success is reported on the main thread only after the file work in doInBackground
            // has finished.
            TrimVideoManager.getInstance().trimOperationFinished(true);

        }
    }


    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, as on the cancel path, so that case is caught.
        super.onDestroy();
        try {
            unregisterReceiver(onDownloadComplete);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Builds three 1080x1920 frames: the artwork is cropped and scaled to fill the frame, and a
     * centred 810x1440 overlay holds a bar stack, text labels and, for unpaid users, branding. The
     * frames differ only in how many bars are filled, which gives the wave its three steps.
     */
    private class CreatePodcastStoryArtworkImage extends AsyncTask<Bitmap, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Bitmap... bitmaps) {
            ArrayList<String> fileNameManifest = new ArrayList<>();
            fileNameManifest.add(ARTWORK_FILE_NAME_1);
            fileNameManifest.add(ARTWORK_FILE_NAME_2);
            fileNameManifest.add(ARTWORK_FILE_NAME_3);
            // scaleCenterCrop takes the height first, so the crop is already 1080x1920 and the
            // scale to 1080x1920 keeps the artwork's aspect ratio.
            int bitmapWidth = 1920;
            int bitmapHeight = 1080;
            int newWidth = 1080;
            int newHeight = 1920;
            int soundwaveHeightImage = 100;
            Bitmap bitmap = null;


            // A null input bitmap skips all drawing and returns null, which onPostExecute treats
            // as failure.
            if (bitmaps[0] != null) {
                for (int x = 0; x <= 2; x++) {

                    Bitmap croppedImage = utils.scaleCenterCrop(bitmaps[0],
                            bitmapWidth,
                            bitmapHeight);

                    bitmap = Bitmap.createScaledBitmap(croppedImage, newWidth, newHeight,
                            true);

                    // the overlay covers three quarters of the frame in each direction
                    int artworkWidth = bitmap.getWidth() * 3 / 4;
                    int artworkHeight = bitmap.getHeight() * 3 / 4;
                    ///////////////////////////////////////// create Alpha part of the image
                    Bitmap alphaBitmap = Bitmap.createBitmap(artworkWidth,
                            artworkHeight,
                            Bitmap.Config.ARGB_8888);
                    Canvas alphaCanvas = new Canvas(alphaBitmap);
                    Paint alphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);



                    // All bars start at x 0 and y 1330 inside the overlay and are 100 px tall,
                    // ending at 1430 within its 1440 height. Each later bar is drawn over the
                    // earlier ones, so the widest bars go first.
                    Bitmap imageBaseSquare = Bitmap.createBitmap(artworkWidth,
                            soundwaveHeightImage, Bitmap.Config.ARGB_8888);
                    Canvas imageBaseSquareCanvas = new Canvas(imageBaseSquare);
                    imageBaseSquareCanvas.drawColor(shockwaveColorList.get(0));
                    alphaCanvas.drawBitmap(imageBaseSquare, 0, 1330, alphaPaint);
                    /////////////////////////////////////////Add three bars
                    if (x > 1) {
                        // Frame 2 only: a full-width bar in colour 4 covers the base bar.
                        Bitmap waveBar = Bitmap.createBitmap(artworkWidth,
                                soundwaveHeightImage, Bitmap.Config.ARGB_8888);
                        Canvas waveBarCanvas = new Canvas(waveBar);
                        waveBarCanvas.drawColor(shockwaveColorList.get(4));
                        alphaCanvas.drawBitmap(waveBar, 0, 1330, alphaPaint);

                    }
                    if (x > 0) {
                        // Frames 1 and 2: a bar two thirds wide (539 of 810 px) in colour 5.
                        Bitmap waveBar = Bitmap.createBitmap((int) (artworkWidth * 0.666),
                                soundwaveHeightImage, Bitmap.Config.ARGB_8888);
                        Canvas waveBarCanvas = new Canvas(waveBar);
                        waveBarCanvas.drawColor(shockwaveColorList.get(5));
                        alphaCanvas.drawBitmap(waveBar, 0, 1330, alphaPaint);
                    }

                    // Every frame: a third-width bar (270 px) in colour 2 on top, so frame 0 shows
                    // just the base bar and this one.
                    Bitmap waveBar = Bitmap.createBitmap(artworkWidth / 3,
                            soundwaveHeightImage, Bitmap.Config.ARGB_8888);
                    Canvas waveBarCanvas = new Canvas(waveBar);
                    waveBarCanvas.drawColor(shockwaveColorList.get(2));
                    alphaCanvas.drawBitmap(waveBar, 0, 1330, alphaPaint);


                    /////////////////////////////////////////Add Podcast Title Text

                    int labelHeight = 50;
                    // Multiplier 1.0 gives a 46 px title and 11 px spacing; 1.5 gives 69 and 17.
                    int titleTextSize = (int) (titleTextBaseSize * textMultiplierSize);
                    int labelSpacing = titleTextSize / 4;
                    int subTitleTextSize = subTitleTextBaseSize;

                    // Description labels stack upward from y 1270, each 50 px tall with 10 px
                    // gaps, so the lowest ends 10 px above the bars. For example, two lines sit at
                    // 1270 and 1210 and leave labelPosition at 1150.
                    int labelPosition = 1270;

                    Typeface openSansBold = ResourcesCompat.getFont(CreatePodcastVideoService.this, R.font.opensans_bold);
                    Log.d("video text", "titleTextSize: " + titleTextSize +
                            " subTitleTextSize: " + subTitleTextSize + " textMultiplierSize: " + textMultiplierSize);
                    for (int y = podcastDesciptionTextArray.size() - 1; y >= 0; y--) {
                        if (isCustomText == false) {
                            Bitmap textLabel = Bitmap.createBitmap(alphaBitmap.getWidth(), labelHeight,
                                    Bitmap.Config.ARGB_8888);
                            Canvas textLabelCanvas = new Canvas(textLabel);
                            textLabelCanvas.drawColor(textLabelColor);
                            Rect textLabelRect = new Rect();
                            // cWidth and cHeight are taken from the clip bounds before
                            // getTextBounds reuses the same Rect for the text's own bounds.
                            textLabelCanvas.getClipBounds(textLabelRect);
                            int cHeight = textLabelRect.height();
                            int cWidth = textLabelRect.width();

                            TextPaint textLabelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                            textLabelPaint.setStyle(Paint.Style.FILL);
                            textLabelPaint.setColor(textColor);
                            textLabelPaint.setTextSize(subTitleTextSize);
                            textLabelPaint.setTypeface(openSansBold);
                            textLabelPaint.setShadowLayer(1f, 1f, 1f, Color.BLACK);
                            textLabelPaint.setTextAlign(Paint.Align.LEFT);
                            textLabelPaint.getTextBounds(podcastDesciptionTextArray.get(y).toUpperCase(), 0, podcastDesciptionTextArray.get(y).toUpperCase().length(), textLabelRect);

                            // Subtracting half the text width and its left offset centres the
                            // glyphs; e.g. an 810 px label, 300 px text and left 2 give x 403. The
                            // baseline at half height plus 0.35 of the text size roughly centres
                            // the text vertically.
                            float xPos = (cWidth / 2f) - (textLabelRect.width() / 2f) - textLabelRect.left;
                            float yPos = ((cHeight / 2) + (subTitleTextSize * .35f));
                            textLabelCanvas.drawText(podcastDesciptionTextArray.get(y).toUpperCase(),
                                    xPos,
                                    yPos,
                                    textLabelPaint);


                            alphaCanvas.drawBitmap(textLabel, 0, labelPosition, alphaPaint);
                            labelPosition -= 10;
                            labelPosition -= textLabelCanvas.getHeight();

                        }
                    }


                    Typeface openSansExtraBold = ResourcesCompat.getFont(CreatePodcastVideoService.this, R.font.opensans_extrabold);
                    // After two description lines at multiplier 1.0, these steps give 1150 - 5 -
                    // 11 - (46 - 50) = 1138, the top of the lowest title label.
                    labelPosition -= 5;
                    labelPosition -= labelSpacing;

                    labelPosition = labelPosition - (titleTextSize - labelHeight);


                    // Title labels are titleTextSize + labelSpacing tall and stack upward with 15
                    // px gaps. For example, a 57 px label at 1138 ends at 1195, 15 px above the
                    // description at 1210, and the next title goes to 1066.
                    for (int z = podcastTitleTextArray.size() - 1; z >= 0; z--) {
                        Bitmap textLabel = Bitmap.createBitmap(alphaBitmap.getWidth(), titleTextSize + labelSpacing,
                                Bitmap.Config.ARGB_8888);

                        Canvas textLabelCanvas = new Canvas(textLabel);
                        textLabelCanvas.drawColor(textLabelColor);
                        Rect textLabelRect = new Rect();
                        textLabelCanvas.getClipBounds(textLabelRect);
                        int cHeight = textLabelRect.height();
                        int cWidth = textLabelRect.width();

                        TextPaint textLabelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                        textLabelPaint.setStyle(Paint.Style.FILL);
                        textLabelPaint.setColor(textColor);
                        textLabelPaint.setTextSize(titleTextSize);
                        textLabelPaint.setTypeface(openSansExtraBold);
                        textLabelPaint.setShadowLayer(1f, 1f, 1f, Color.BLACK);
                        textLabelPaint.setTextAlign(Paint.Align.LEFT);
                        textLabelPaint.getTextBounds(podcastTitleTextArray.get(z).toUpperCase(), 0, podcastTitleTextArray.get(z).toUpperCase().length(), textLabelRect);

                        float xPos = (cWidth / 2f) - (textLabelRect.width() / 2f) - textLabelRect.left;
                        float yPos = ((cHeight / 2) + (titleTextSize * .35f));
                        textLabelCanvas.drawText(podcastTitleTextArray.get(z).toUpperCase(),
                                xPos,
                                yPos,
                                textLabelPaint);


                        alphaCanvas.drawBitmap(textLabel, 0, labelPosition, alphaPaint);

                        labelPosition -= 15;
                        labelPosition -= textLabelCanvas.getHeight();
                    }


                    /////////////////////////////////////////Add Branding

                    /// if not bought, add branding banner
                    if (!prefsManager.getBooleanPreference(
                            getString(R.string.PREFERENCE_FULL_VERSION_PURCHASED))) {


                        // Drawn only while the full-version preference is false: "MADE WITH" with
                        // its baseline at y 40, the app name at y 90 in a 50 px font, and a 100 px
                        // icon at y 100. All three are centred on the 810 px overlay, so the
                        // icon's left edge is at 355.
                        int brandingTextSize = subTitleTextSize;

                        ////////////////////////////////////////////////////////////// BRANDING TEXT

                        Typeface openSansLight = ResourcesCompat.getFont(CreatePodcastVideoService.this, R.font.opensans_light);

                        /////////////CREATED USING

                        TextPaint  createdUsingPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                        createdUsingPaint.setStyle(Paint.Style.FILL);
                        createdUsingPaint.setTextAlign(Paint.Align.CENTER);
                        createdUsingPaint.setColor(getResources().getColor(R.color.white));
                        createdUsingPaint.setTextSize(brandingTextSize);
                        createdUsingPaint.setTypeface(openSansLight);
                        createdUsingPaint.setShadowLayer(1f, 1f, 1f, Color.BLACK);

                        alphaCanvas.drawText("MADE WITH",
                                (alphaCanvas.getWidth() / 2),
                                brandingTextSize,
                                createdUsingPaint);

                        ////////////////////Talrivo Text

                        float enlargeBrandingFactor = 1.25f;
                        int appNameMargin = 90;
                        int talriVoTextSize = (int) (brandingTextSize * enlargeBrandingFactor);

                        Typeface appNameTypeface = ResourcesCompat.getFont(CreatePodcastVideoService.this, R.font.opensans_bold);
                        TextPaint talriVoPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                        talriVoPaint.setStyle(Paint.Style.FILL);
                        talriVoPaint.setTextAlign(Paint.Align.CENTER);
                        talriVoPaint.setColor(getResources().getColor(R.color.white));
                        talriVoPaint.setTextSize(talriVoTextSize);
                        talriVoPaint.setTypeface(appNameTypeface);
                        talriVoPaint.setShadowLayer(1f, 1f, 1f, Color.BLACK);
                        alphaCanvas.drawText(getResources().getString(R.string.app_name).toUpperCase(),
                                (alphaCanvas.getWidth() / 2),
                                appNameMargin,
                                talriVoPaint);


                        ////////////////////////Talrivo icon

                        int talriVoIconWidthAndHeight = 100;
                        int talriVoIconCenteringWidth = talriVoIconWidthAndHeight / 2;
                        Bitmap talriVoIcon = BitmapFactory.decodeResource(getResources(),
                                R.drawable.branding_icon_round_300x);
                        // The decoded resource is copied to a mutable ARGB_8888 bitmap before it
                        // is scaled to 100 x 100.
                        talriVoIcon = talriVoIcon.copy(Bitmap.Config.ARGB_8888, true);
                        Bitmap alphaTalriVoIcon = Bitmap.createScaledBitmap(talriVoIcon,
                                talriVoIconWidthAndHeight,
                                talriVoIconWidthAndHeight,
                                true);
                        alphaCanvas.drawBitmap(alphaTalriVoIcon,
                                (alphaCanvas.getWidth() / 2) - talriVoIconCenteringWidth,
                                talriVoIconWidthAndHeight,
                                new Paint(Paint.ANTI_ALIAS_FLAG));


                    }
                    // The overlay is drawn onto the scaled artwork at its centre, then frame x is
                    // written under its own name, so frame 0 becomes artwork01.png.
                    Canvas bitmapCanvas = new Canvas(bitmap);
                    int alphaPartXpos = (bitmap.getWidth() / 2) - (alphaBitmap.getWidth() / 2);
                    int alphaPartYpos = (bitmap.getHeight() / 2) - (alphaBitmap.getHeight() / 2);
                    bitmapCanvas.drawBitmap(alphaBitmap, alphaPartXpos, alphaPartYpos, new Paint(Paint.ANTI_ALIAS_FLAG));

                    utils.writeBitmapToFileSystem(bitmap, fileNameManifest.get(x), storyFolderBasePath);
                }

            }
            // Returns the last frame, which onPostExecute only checks for null and logs.
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {

                int bHeight = bitmap.getHeight();
                int bWidth = bitmap.getWidth();
                Log.d("bitmap height", bHeight + "");
                Log.d("bitmap width", bWidth + "");
                // FFmpeg is loaded only after all three frames are on disk.
                initFFMPEG();
            } else {

                TrimVideoManager.getInstance().trimOperationFinished(false);

            }

        }

    }

    /**
     * Builds three 1080x1080 frames: the artwork in a 774 px square at the top left on black, a
     * 306 x 774 soundwave sidebar to its right, and text centred in the band below. Each later
     * frame adds one sidebar layer.
     */
    private class CreatePodcastFeedArtworkImage extends AsyncTask<Bitmap, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Bitmap... bitmaps) {
            ArrayList<Integer> soundwaveResourceIds = new ArrayList<>();
            soundwaveResourceIds.add(R.drawable.shockwave_sidebar_1_vector);
            soundwaveResourceIds.add(R.drawable.shockwave_sidebar_2_vector);
            soundwaveResourceIds.add(R.drawable.shockwave_sidebar_3_vector);
            ArrayList<String> fileNameManifest = new ArrayList<>();
            fileNameManifest.add(ARTWORK_FILE_NAME_1);
            fileNameManifest.add(ARTWORK_FILE_NAME_2);
            fileNameManifest.add(ARTWORK_FILE_NAME_3);
            int bitmapWidth = 774;
            int bitmapHeight = 774;


            Bitmap bitmap = null;

            Bitmap profileImage;
            if (bitmaps[0] != null) {
                // With cropping on, the artwork is first centre-cropped to 774 x 774; in both
                // cases utils.scaleDown with 774 produces the image that is centred in the square.
                if (isArtworkCropped) {

                    Bitmap  croppedBitmap = utils.scaleCenterCrop(bitmaps[0],
                        bitmapHeight,
                        bitmapWidth);

                    profileImage = utils.scaleDown(croppedBitmap, bitmapWidth,
                            true);
                } else {
                    profileImage = utils.scaleDown(bitmaps[0], bitmapWidth,
                            true);
                }
                for (int x = 0; x < soundwaveResourceIds.size(); x++) {
                    int profileImageWidth = 774;
                    int profileImageHeight = 774;
                    Bitmap blackProfileImage = Bitmap.createBitmap(profileImageWidth,
                            profileImageHeight,
                            Bitmap.Config.ARGB_8888);
                    Canvas blackProfileCanvas = new Canvas(blackProfileImage);
                    blackProfileCanvas.drawColor(Color.BLACK);
                    int alphaBitmapWidth = 1080;
                    int alphaBitmapHeight = 1080;


                    // The whole frame is first filled with the label colour, which shows below the
                    // square and behind the text.
                    bitmap = Bitmap.createBitmap(alphaBitmapWidth,
                            alphaBitmapHeight,
                            Bitmap.Config.ARGB_8888);
                    Canvas bitmapCanvas = new Canvas(bitmap);
                    bitmapCanvas.drawColor(textLabelColor);
                    // A 774 x 580 image, for example, gives left 0 and top 97, leaving black bands
                    // above and below it inside the square.
                    int left = (bitmapWidth / 2) - (profileImage.getWidth() / 2);
                    int topPos = (bitmapHeight / 2) - (profileImage.getHeight() / 2);

                    Log.d("podArtWork", "left: " +
                            left + " topPosition: " + topPos);
                    bitmapCanvas.drawBitmap(blackProfileImage, 0, 0, new Paint());

                    bitmapCanvas.drawBitmap(profileImage, left, topPos, new Paint());


                    /////////////////////////////////////////Add Podcast Title Text
                    ///

                    int titleTextSize = (int) (titleTextBaseSize * textMultiplierSize);
                    int labelSpacing = 7;
                    int podcastTitleTextHeight = titleTextSize;
                    int subTitleTextSize = 39;
                    int podcastSubTitleTextHeight = 39;
                    int podcastTitleCount = podcastTitleTextArray.size();
                    int podcastSubTitleCount = podcastDesciptionTextArray.size();
                    int podcastTitleSpacing = labelSpacing;

                    // Height of the text block: e.g. two 46 px titles and one description line
                    // give 92 + 7 + 39 + 0 + 30 = 168. With custom text only the title part
                    // counts.
                    int totalPodcastTitleHeights = podcastTitleCount * podcastTitleTextHeight;
                    int totalPodcastTitleSpacing = (podcastTitleCount - 1) * podcastTitleSpacing;

                    int totalPodcastSubTitleHeights = podcastSubTitleCount * podcastSubTitleTextHeight;
                    int totalPodcastSubTitleSpacing = (podcastSubTitleCount - 1) * labelSpacing;

                    int subTitleBottomSpacing = 30;
                    int totalTextAreaHeight;
                    /// titles and sub titles
                    /// if we only have titles and there are no sub titles this is the case

                    if (isCustomText == true) {
                        totalTextAreaHeight = totalPodcastTitleHeights
                                + totalPodcastTitleSpacing;
                    } else {
                        totalTextAreaHeight = totalPodcastTitleHeights
                                + totalPodcastTitleSpacing
                                + totalPodcastSubTitleHeights
                                + totalPodcastSubTitleSpacing
                                + subTitleBottomSpacing;
                    }

                    int textAreaCenterPosition = 914;
                    // Adding half the block height to 914 centres the text around y 914 in the
                    // band below the square; with a 168 px block the first baseline drawn is 998.
                    int labelPosition = (totalTextAreaHeight / 2) + textAreaCenterPosition;
                    Log.d("labelPosition", "totalTextAreaHeight: " + totalTextAreaHeight + " labelTopPosition: "
                            + labelPosition + " titleTextSize: " + titleTextSize);

                    Typeface openSansBold = ResourcesCompat.getFont(CreatePodcastVideoService.this, R.font.opensans_bold);

                    for (int y = podcastDesciptionTextArray.size() - 1; y >= 0; y--) {
                        if (isCustomText == false) {
                            Rect textLabelRect = new Rect();
                            // The clip bounds span the full 1080 px frame, so each line is centred
                            // across the whole width; the vertical position comes from
                            // labelPosition, used as the baseline.
                            bitmapCanvas.getClipBounds(textLabelRect);
                            int cHeight = textLabelRect.height();
                            int cWidth = textLabelRect.width();

                            TextPaint textLabelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                            textLabelPaint.setStyle(Paint.Style.FILL);
                            textLabelPaint.setColor(textColor);
                            textLabelPaint.setTextSize(subTitleTextSize);
                            textLabelPaint.setTypeface(openSansBold);
                            textLabelPaint.setTextAlign(Paint.Align.LEFT);
                            textLabelPaint.getTextBounds(podcastDesciptionTextArray.get(y).toUpperCase(), 0, podcastDesciptionTextArray.get(y).toUpperCase().length(), textLabelRect);

                            float xPos = (cWidth / 2f) - (textLabelRect.width() / 2f) - textLabelRect.left;
                            float yPos = labelPosition;
                            bitmapCanvas.drawText(podcastDesciptionTextArray.get(y).toUpperCase(),
                                    xPos,
                                    yPos,
                                    textLabelPaint);
                            // The top description line (index 0) leaves a 30 px gap above it for
                            // the titles; the others leave 7 px. For example, one line at 998
                            // moves labelPosition to 929, and the titles then land at 929 and 876.
                            if (y == 0) {
                                labelPosition -= subTitleTextSize;
                                labelPosition -= subTitleBottomSpacing;

                            } else {
                                labelPosition -= subTitleTextSize;
                                labelPosition -= labelSpacing;
                            }
                            Log.d("descriptionLabelCounter", y + "");

                        }
                    }

                    Typeface openSansExtraBold = ResourcesCompat.getFont(CreatePodcastVideoService.this, R.font.opensans_extrabold);

                    for (int z = podcastTitleTextArray.size() - 1; z >= 0; z--) {

                        Rect textLabelRect = new Rect();
                        bitmapCanvas.getClipBounds(textLabelRect);
                        int cHeight = textLabelRect.height();
                        int cWidth = textLabelRect.width();

                        TextPaint textLabelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                        textLabelPaint.setStyle(Paint.Style.FILL);
                        textLabelPaint.setColor(textColor);
                        textLabelPaint.setTextSize(titleTextSize);
                        textLabelPaint.setTypeface(openSansExtraBold);
                        textLabelPaint.setTextAlign(Paint.Align.LEFT);
                        textLabelPaint.getTextBounds(podcastTitleTextArray.get(z).toUpperCase(), 0, podcastTitleTextArray.get(z).toUpperCase().length(), textLabelRect);

                        float xPos = (cWidth / 2f) - (textLabelRect.width() / 2f) - textLabelRect.left;
                        float yPos = labelPosition;
                        bitmapCanvas.drawText(podcastTitleTextArray.get(z).toUpperCase(),
                                xPos,
                                yPos,
                                textLabelPaint);
                        labelPosition -= titleTextSize;
                        labelPosition -= podcastTitleSpacing;
                    }


                    // Sidebar layers are each scaled to 306 x 774 and tinted with SRC_IN, so only
                    // their opaque shape takes the colour. Every frame has the colour 0 fill and
                    // the first drawable in colour 2 on top, frame 1 adds the second drawable in
                    // colour 5, and frame 2 also adds the third drawable in colour 4.
                    int alphaPartWidthImage = 306;
                    int widthImage = 774;
                    Bitmap backgroundRectangle = Bitmap.createBitmap(alphaPartWidthImage, widthImage,
                            Bitmap.Config.ARGB_8888);
                    Canvas backgroundRectangleCanvas = new Canvas(backgroundRectangle);
                    backgroundRectangleCanvas.drawColor(shockwaveColorList.get(0));
                    if (x >= 2) {
                        Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), soundwaveResourceIds.get(2));
                        Bitmap mutableBitmap = Bitmap.createScaledBitmap(originalBitmap.copy(Bitmap.Config.ARGB_8888, true), alphaPartWidthImage, widthImage, true);

                        Paint alpha = new Paint();
                        int alphaPartColor = shockwaveColorList.get(4);
                        ColorFilter filter = new PorterDuffColorFilter(alphaPartColor, PorterDuff.Mode.SRC_IN);
                        alpha.setColorFilter(filter);
                        backgroundRectangleCanvas.drawBitmap(mutableBitmap, 0, 0, alpha);
                    }
                    if (x >= 1) {

                        Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), soundwaveResourceIds.get(1));
                        Bitmap mutableBitmap = Bitmap.createScaledBitmap(originalBitmap.copy(Bitmap.Config.ARGB_8888, true), alphaPartWidthImage, widthImage, true);
                        Paint alpha = new Paint();
                        int alphaPartColor = shockwaveColorList.get(5);
                        ColorFilter filter = new PorterDuffColorFilter(alphaPartColor, PorterDuff.Mode.SRC_IN);
                        alpha.setColorFilter(filter);
                        backgroundRectangleCanvas.drawBitmap(mutableBitmap, 0, 0, alpha);
                    }
                    if (x >= 0) {
                        Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), soundwaveResourceIds.get(0));
                        Bitmap mutableBitmap = Bitmap.createScaledBitmap(originalBitmap.copy(Bitmap.Config.ARGB_8888, true), alphaPartWidthImage, widthImage, true);
                        Paint alpha = new Paint();
                        int alphaPartColor = shockwaveColorList.get(2);
                        ColorFilter filter = new PorterDuffColorFilter(alphaPartColor, PorterDuff.Mode.SRC_IN);
                        alpha.setColorFilter(filter);
                        backgroundRectangleCanvas.drawBitmap(mutableBitmap, 0, 0, alpha);

                    }

                    // 1080 - 306 = 774 puts the sidebar flush right, directly beside the artwork
                    // square.
                    bitmapCanvas.drawBitmap(backgroundRectangle, alphaBitmapWidth - alphaPartWidthImage, 0, new Paint(Paint.ANTI_ALIAS_FLAG));

// if not bought, add branding banner

                    if (!prefsManager.getBooleanPreference(
                            getString(R.string.PREFERENCE_FULL_VERSION_PURCHASED))) {
                        // draw branding image

                        Bitmap talriVoPodBkgd = BitmapFactory.decodeResource(getResources(),
                                R.drawable.export_artwork_feed_branding_v3);
                        // Unpaid users get a branding image, copied to a mutable bitmap and scaled
                        // to cover the full 1080 x 1080 frame on top of everything else.
                        talriVoPodBkgd = talriVoPodBkgd.copy(Bitmap.Config.ARGB_8888, true);
                        Bitmap alphaPodPromo = Bitmap.createScaledBitmap(talriVoPodBkgd, alphaBitmapWidth, alphaBitmapHeight, true);
                        bitmapCanvas.drawBitmap(alphaPodPromo, 0, 0, new Paint(Paint.ANTI_ALIAS_FLAG));

                    }

                    // Frame x is saved as artwork0(x+1).png, the same names the story task uses.
                    utils.writeBitmapToFileSystem(bitmap, fileNameManifest.get(x), storyFolderBasePath);
                }

            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                int bHeight = bitmap.getHeight();
                int bWidth = bitmap.getWidth();
                Log.d("bitmap height", bHeight + "");
                Log.d("bitmap width", bWidth + "");
                initFFMPEG();
            } else {
                TrimVideoManager.getInstance().trimOperationFinished(false);

            }

        }

    }

    /////////////////////////////////// FETCH CORRECT FILE EXTENSION

    private class GetCorrectUrlExtension extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            // The extension is read from the audioUrl field. If MimeTypeMap finds none, the text
            // after the last '.' of the passed URL is used, and with no '.' lastIndexOf gives -1,
            // so the whole URL becomes the extension.
            String extension = MimeTypeMap.getFileExtensionFromUrl(audioUrl);
            if (extension.length() == 0) {
                try {
                    extension = strings[0].substring(strings[0].lastIndexOf(".") + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return extension;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // An empty extension ends the job before any download starts; otherwise the dot is
            // prefixed and the download begins.
            if (s.length() == 0) {

                TrimVideoManager.getInstance().trimOperationFinished(false);
                Log.d("downloadManager", "s was null ");

            } else {
                correctFileExtension = "." + s;
                Log.d("downloadManager", "file url: " + storyFolderBasePath + MP3_FILE_NAME + correctFileExtension);
                beginDownload();
            }
        }
    }


}
