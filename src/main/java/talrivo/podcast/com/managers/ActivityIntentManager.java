/*
 * Starts the app's screens and background services and builds the notifications those services
 * show. Activities are started for a result with one shared request code, read from
 * R.integer.PERMISSION_REQUEST_SHOW_STORY. handleShowStoryActivityResult tests that same code to
 * fire the caller's callback, so each screen launched here reports back through one path. Settings
 * travel as intent extras keyed by string resources, so the sender and the receiving screen or
 * service must use the same keys. The class is a lazily created singleton, and init must run
 * before showForegroundNotification, or before createStatusbarNotification on Android O and later,
 * since both read the stored context for the accent color.
 */
package talrivo.podcast.com.managers;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.library.shared.storiessdk.activities.StoryPagerActivityOld;
import com.library.shared.storiessdk.interfaces.ActivityResultCallbacks;
import com.library.shared.storiessdk.models.Chapter;
import com.library.shared.storiessdk.models.Story;

import java.util.ArrayList;
import java.util.Random;

import talrivo.podcast.com.R;
import talrivo.podcast.com.activities.LayoutPreviewActivity;
import talrivo.podcast.com.activities.MainActivity;
import talrivo.podcast.com.activities.PodcastEpisodesActivity;
import talrivo.podcast.com.activities.SearchPodcastsActivity;
import talrivo.podcast.com.activities.TrimPodcastActivity;
import talrivo.podcast.com.services.AudioPlayerService;
import talrivo.podcast.com.services.CreatePodcastVideoService;

public class ActivityIntentManager {
    private static ActivityIntentManager instance;
    /**
     * Null until init is called; the singleton holds it for the life of the process, so an
     * application context keeps no activity alive.
     */
    private Context context;

    /**
     * synchronized so that two threads calling this for the first time cannot each create their
     * own instance.
     */
    public static synchronized ActivityIntentManager getInstance() {
        if (instance == null) {
            instance = new ActivityIntentManager();
        }
        return instance;
    }

    public void init(Context appContext) {
        context = appContext;
    }

    /**
     * The shared view in the current activity animates into the view in the target activity that
     * carries the same transition name, here the TRANSITION_STORY_PHOTO string.
     */
    private void sendTransitionIntent(View sharedView, Intent intent, String sharedElement, Activity activity) {
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, Pair.create(sharedView, sharedElement));
        activity.startActivity(intent, options.toBundle());
    }

    public void searchPodcastsActivityIntent(Activity activity) {
        Intent intent = new Intent(activity,SearchPodcastsActivity.class);
        // Started for a result so that returning from search is routed through
        // handleShowStoryActivityResult.
        activity.startActivityForResult(intent, activity.getResources().getInteger(R.integer.PERMISSION_REQUEST_SHOW_STORY));
    }

    public void podcastEpisodesActivityIntent(Story story, Chapter chapter, Activity activity) {
        Intent intent = new Intent(activity, PodcastEpisodesActivity.class);

        if(story!=null){
            if(story.getRssFeedUrl() != null){
                intent.putExtra(activity.getString(R.string.EXTRA_VIDEO_RSS_FEED_URL_PATH), story.getRssFeedUrl());
                intent.putExtra(activity.getString(R.string.EXTRA_TITLE_TEXT), story.getTitle());
                intent.putExtra(activity.getString(R.string.EXTRA_PROFILE_PHOTO), story.getImageUrl());
                intent.putExtra(activity.getString(R.string.EXTRA_ID), story.getCollectionId());
                intent.putExtra(activity.getString(R.string.EXTRA_SUBTITLE_TEXT), story.getSubTitle());
            }
        }
        // The chapter block runs after the story block and writes the same keys, so when both
        // carry an RSS URL the chapter's values replace the story's. If neither has one, the
        // screen opens with no extras.
        if(chapter!=null){

            if(chapter.getRssFeedUrl() != null){
                intent.putExtra(activity.getString(R.string.EXTRA_VIDEO_RSS_FEED_URL_PATH), chapter.getRssFeedUrl());
                // For a chapter the title comes from its screen name and the subtitle from its
                // user name, the fields FavoritesDb fills from artist_name and collection_name.
                intent.putExtra(activity.getString(R.string.EXTRA_TITLE_TEXT), chapter.getScreenName());
                intent.putExtra(activity.getString(R.string.EXTRA_PROFILE_PHOTO), chapter.getPreviewImageUrl());
                intent.putExtra(activity.getString(R.string.EXTRA_ID), chapter.getCollectionId());
                intent.putExtra(activity.getString(R.string.EXTRA_SUBTITLE_TEXT), chapter.getUserName());
            }
        }

        activity.startActivityForResult(intent, activity.getResources().getInteger(R.integer.PERMISSION_REQUEST_SHOW_STORY));
    }

    public void trimPodcastActivityIntent(Story story, Activity activity, String linkText,String userName) {

        Intent intent = new Intent(activity, TrimPodcastActivity.class);
        // The story must be non-null. The large image goes under the profile photo key and the
        // small image under the item key.
        intent.putExtra(activity.getString(R.string.EXTRA_PROFILE_PHOTO), story.getImageUrlLarge());
        intent.putExtra(activity.getString(R.string.EXTRA_PROFILE_PHOTO_ITEM), story.getImageUrl());
        intent.putExtra(activity.getString(R.string.EXTRA_AUDIO_URL), story.getAudioUrl());
        // The title is the caller's userName, not the story's own title, which becomes the
        // subtitle.
        intent.putExtra(activity.getString(R.string.EXTRA_TITLE_TEXT), userName);
        intent.putExtra(activity.getString(R.string.EXTRA_SUBTITLE_TEXT), story.getTitle());

        activity.startActivityForResult(intent, activity.getResources().getInteger(R.integer.PERMISSION_REQUEST_SHOW_STORY));
    }

    public void layoutPreviewActivityIntent(String storyImageUrl,
                                            String chapterImageUrl,
                                            String titleText,
                                            String feedText,
                                            String audioUrl,
                                            int audioStartTimeSeconds,
                                            int audioEndTimeSeconds,
                                            int audioDurationTimeSeconds,
                                            String videoBaseFileName,
                                            Boolean cancelForegroundNotification,
                                            int videoSegmentSelection,
                                            int videoLayoutSize,
                                            Activity activity) {
        Intent intent = new Intent(activity, LayoutPreviewActivity.class);

        intent.putExtra(activity.getString(R.string.EXTRA_PROFILE_PHOTO), storyImageUrl);
        intent.putExtra(activity.getString(R.string.EXTRA_PROFILE_PHOTO_ITEM), chapterImageUrl);

        intent.putExtra(activity.getString(R.string.EXTRA_VIDEO_SEGMENT_SELECTION), videoSegmentSelection);
        intent.putExtra(activity.getString(R.string.EXTRA_VIDEO_FILE_BASE_NAME), videoBaseFileName);
        intent.putExtra(activity.getString(R.string.EXTRA_TITLE_TEXT), titleText);
        intent.putExtra(activity.getString(R.string.EXTRA_SUBTITLE_TEXT), feedText);
        intent.putExtra(activity.getString(R.string.EXTRA_AUDIO_URL), audioUrl);
        // Start, end and duration are whole seconds; for a clip from 30 to 90 the receiving screen
        // gets 30, 90 and whatever total duration the caller passes.
        intent.putExtra(activity.getString(R.string.EXTRA_AUDIO_START_TIME), audioStartTimeSeconds);
        intent.putExtra(activity.getString(R.string.EXTRA_AUDIO_END_TIME), audioEndTimeSeconds);
        intent.putExtra(activity.getString(R.string.EXTRA_AUDIO_DURATION_TIME), audioDurationTimeSeconds);
        intent.putExtra(activity.getString(R.string.EXTRA_VIDEO_LAYOUT_SIZE), videoLayoutSize);

        activity.startActivityForResult(intent, activity.getResources().getInteger(R.integer.PERMISSION_REQUEST_SHOW_STORY));
    }

    public void storyPagerActivityIntent(Story story, View view, int selectedPosition, Activity activity) {
        Intent intent = new Intent(activity, StoryPagerActivityOld.class);
        intent.putExtra(activity.getString(R.string.EXTRA_VIDEO_FOLDER_PATH), story.getBaseFolderUrl());
        intent.putExtra(activity.getString(R.string.EXTRA_VIDEO_LIST_POSITION), selectedPosition);
        intent.putExtra(activity.getString(R.string.EXTRA_VIDEO_FOLDER_TITLE), story.getTitle());
        // The story must have at least one chapter, or get(0) throws. The first chapter's image is
        // passed so the target can show the same picture while the shared-element transition runs.
        String transitionStoryPhotoUrl=story.getChapterList().get(0).getPreviewImageUrl();
        intent.putExtra(activity.getString(R.string.EXTRA_TRANSITION_IMAGE_URL), transitionStoryPhotoUrl );
        sendTransitionIntent(view, intent, activity.getResources().getString(R.string.TRANSITION_STORY_PHOTO), activity);
    }

    public void createPodcastVideoServiceIntent(String storyImageUrl, String titleText, String feedText, String audioUrl,
                                                int audioStartTimeSeconds, int audioEndTimeSeconds, int audioDurationTimeSeconds,
                                                String videoBaseFileName, Boolean cancelForegroundNotification, int videoSegmentSelection,
                                                int videoLayoutSize, int titleTextSize, int subtitleTextSize, float textMultiplierSize,
                                                boolean is_custom_text, boolean is_artwork_cropped,
                                                ArrayList<String> titleTextDataArray, ArrayList<String> descriptionTextArray, int textColor, int textLabelColor,
                                                ArrayList<Integer> shockwaveColorArray, Activity activity) {
        Intent intent = new Intent(activity, CreatePodcastVideoService.class);
        intent.putExtra(activity.getString(R.string.EXTRA_PROFILE_PHOTO), storyImageUrl);
        intent.putExtra(activity.getString(R.string.EXTRA_CANCEL_FOREGROUND_NOTIFICATION), cancelForegroundNotification);
        intent.putExtra(activity.getString(R.string.EXTRA_VIDEO_SEGMENT_SELECTION), videoSegmentSelection);
        intent.putExtra(activity.getString(R.string.EXTRA_VIDEO_FILE_BASE_NAME), videoBaseFileName);
        intent.putExtra(activity.getString(R.string.EXTRA_TITLE_TEXT), titleText);
        intent.putExtra(activity.getString(R.string.EXTRA_SUBTITLE_TEXT), feedText);
        intent.putExtra(activity.getString(R.string.EXTRA_AUDIO_URL), audioUrl);
        intent.putExtra(activity.getString(R.string.EXTRA_AUDIO_START_TIME), audioStartTimeSeconds);
        intent.putExtra(activity.getString(R.string.EXTRA_AUDIO_END_TIME), audioEndTimeSeconds);
        intent.putExtra(activity.getString(R.string.EXTRA_AUDIO_DURATION_TIME), audioDurationTimeSeconds);
        intent.putExtra(activity.getString(R.string.EXTRA_VIDEO_LAYOUT_SIZE), videoLayoutSize);
        // The lists are sent as ArrayList extras and reach the service as a copy carried inside
        // the intent.
        intent.putStringArrayListExtra(activity.getString(R.string.EXTRA_PODCAST_TITLE_TEXT_ARRAY), titleTextDataArray);
        intent.putStringArrayListExtra(activity.getString(R.string.EXTRA_PODCAST_DESCRIPTON_TEXT_ARRAY), descriptionTextArray);
        intent.putExtra(activity.getString(R.string.EXTRA_TITLE_TEXT_SIZE), titleTextSize);
        intent.putExtra(activity.getString(R.string.EXTRA_SUBTITLE_TEXT_SIZE), subtitleTextSize);
        intent.putExtra(activity.getString(R.string.EXTRA_TEXT_MULTIPLIER_SIZE), textMultiplierSize);
        intent.putExtra(activity.getString(R.string.EXTRA_IS_CUSTOM_TEXT), is_custom_text);
        intent.putExtra(activity.getString(R.string.EXTRA_IS_ARTWORK_CROPPED), is_artwork_cropped);
        intent.putExtra(activity.getString(R.string.EXTRA_TEXT_COLOR), textColor);
        intent.putExtra(activity.getString(R.string.EXTRA_TEXT_LABEL_COLOR), textLabelColor);
        intent.putIntegerArrayListExtra(activity.getString(R.string.EXTRA_SHOCKWAVE_COLOR_ARRAY), shockwaveColorArray);

        // On Android O and later a service started this way must call startForeground soon after
        // starting, which showForegroundNotification does, or the system stops it.
        ContextCompat.startForegroundService(activity, intent);
    }

    public void audioPlayerServiceIntent(Activity activity, Boolean cancelForegroundNotification, String audioUrl,  String titleText, String chapterTitle ) {
        Intent intent = new Intent(activity, AudioPlayerService.class);
        // The service receives the notification flag alongside the audio URL and the two display
        // strings.
        intent.putExtra(activity.getString(R.string.EXTRA_CANCEL_FOREGROUND_NOTIFICATION), cancelForegroundNotification);
        intent.putExtra(activity.getString(R.string.EXTRA_AUDIO_URL), audioUrl);
        intent.putExtra(activity.getString(R.string.EXTRA_TITLE_TEXT), titleText);
        intent.putExtra(activity.getString(R.string.EXTRA_SUBTITLE_TEXT), chapterTitle);

        Log.d("startservice", "startForegroundService called");
        // Same foreground-service rule as for video creation: the player service must post its
        // foreground notification promptly.
        ContextCompat.startForegroundService(activity, intent);
    }

    public void finishActivityWithShowStoryResult(Activity activity) {
        Intent result = new Intent();
        // The request code integer is used as the result code instead of RESULT_OK;
        // handleShowStoryActivityResult ignores the result code, so any value works here.
        activity.setResult(activity.getResources().getInteger(R.integer.PERMISSION_REQUEST_SHOW_STORY), result);
        activity.finish();
    }

    public void handleShowStoryActivityResult(Activity activity, int requestCode, ActivityResultCallbacks callbacks) {
        // Only the request code is compared, so the callback fires even when the user backs out of
        // the launched screen without a result.
        if (requestCode == activity.getResources().getInteger(R.integer.PERMISSION_REQUEST_SHOW_STORY)) {
            callbacks.onShowStoryActivityResult();
        }
    }

    public void showForegroundNotification(Service service, String contentTitle, String contentText) {

        Intent intent = new Intent(service.getBaseContext(), MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse and update the same
        // pending intent, which opens MainActivity when the notification is tapped.
        PendingIntent pendingIntent = PendingIntent.getActivity(service.getBaseContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later the builder needs a channel id; the channel named by
            // NOTIFICATION_CHANNEL_VIDEO_PROCESSING must already be registered, and its importance
            // replaces the priority set in the older branch.
            notification = new NotificationCompat.Builder(service.getBaseContext(), service.getBaseContext().getString(R.string.NOTIFICATION_CHANNEL_VIDEO_PROCESSING))
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentIntent(pendingIntent)
                    .setTicker(contentTitle)
                    .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                    .build();
        } else {
            // Before O there are no channels, so low priority is set directly to keep the ongoing
            // notification unobtrusive.
            notification = new NotificationCompat.Builder(service.getBaseContext())
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentIntent(pendingIntent)
                    .setTicker(contentTitle)
                    .setPriority(Notification.PRIORITY_LOW)
                    .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                    .build();
        }

        Random generator = new Random();
        // nextInt(100000) yields 0 to 99999, and adding 1 gives 1 to 100000, which keeps the id
        // off 0, a value startForeground rejects. Random ids mean separate calls usually post
        // separate notifications, though two calls can collide by chance.
        int randomNumber = generator.nextInt(100000)+1;

        Log.d("startservice", "startForeground called");
        service.startForeground(randomNumber, notification);
    }

    public void createStatusbarNotification(Context appContext, String titleText, String contentText) {

        Intent intent = new Intent(appContext, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK lets a non-activity context start the screen, and CLEAR_TOP brings an existing
        // MainActivity forward by clearing screens above it. FLAG_ONE_SHOT lets the pending intent
        // fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new NotificationCompat.Builder(appContext, appContext.getString(R.string.NOTIFICATION_CHANNEL_VIDEO_PROCESSING))
                    .setContentTitle(titleText)
                    .setContentText(contentText)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentIntent(pendingIntent)
                    .setTicker(titleText)
                    .setAutoCancel(true)
                    .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                    .build();
        } else {
            // The pre-O branch sets no ticker and no accent color, so it is the one path here that
            // does not need init to have run.
            notification = new NotificationCompat.Builder(appContext)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentTitle(titleText)
                    .setContentText(contentText)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setPriority(Notification.PRIORITY_LOW)
                    .build();
        }

        Random generator = new Random();
        int randomNumber = generator.nextInt(100000)+1;
        // Drawing the id at random, as in showForegroundNotification, keeps a finished-job notice
        // from replacing an earlier one unless the two ids happen to match.
        notificationManager.notify(randomNumber, notification);

    }
}
