/*
 * Builds the home screen. onCreate initialises the app-wide singletons with the application
 * context, creates the notification channel, and wires the search button and the list. onResume
 * loads the list on a background task each time the screen comes back. The list is a
 * StoryListAdapter over the stories field, which LoadHomeTimeline refills. Its callbacks open the
 * story pager, delete a story folder after a confirm dialog, or open a podcast's episodes.
 */
package talrivo.podcast.com.activities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.library.shared.sharedsdk.managers.AudioPlayerManager;
import com.library.shared.sharedsdk.managers.TrimVideoManager;
import com.library.shared.sharedsdk.utils.FileCache;
import com.library.shared.sharedsdk.utils.Utils;
import com.library.shared.sharedsdk.views.BetterRecyclerView;
import com.library.shared.storiessdk.adapters.StoryListAdapter;
import com.library.shared.storiessdk.interfaces.ListCallbacks;
import com.library.shared.storiessdk.interfaces.StoryDialogCallbacks;
import com.library.shared.storiessdk.managers.StoriesSdkListManager;
import com.library.shared.storiessdk.models.Chapter;
import com.library.shared.storiessdk.models.Story;
import com.library.shared.storiessdk.utils.StoryDialogUtils;
import com.library.shared.storiessdk.utils.StoryListType;

import java.util.ArrayList;

import talrivo.podcast.com.R;
import talrivo.podcast.com.managers.ActivityIntentManager;
import talrivo.podcast.com.managers.PodcastTalriVoListManager;

/**
 * Home screen and launcher: sets up the app-wide managers, then lists the favourite podcasts on
 * top and the rendered story folders below, newest first.
 */
public class MainActivity extends AppCompatActivity {

    BetterRecyclerView recyclerView;
    StoryListAdapter storyListAdapter;
    /**
     * The list object given to the adapter; LoadHomeTimeline refills it in place instead of
     * replacing it.
     */
    ArrayList<Story> stories = new ArrayList<>();
    Utils utils;
    StoryDialogUtils storyDialogUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Each manager gets the application context, which outlives this activity; the podcast
        // list manager is initialised before its instance is handed to StoriesSdkListManager.
        ActivityIntentManager.getInstance().init(getApplicationContext());
        PodcastTalriVoListManager.getInstance().init(getApplicationContext());
        StoriesSdkListManager.getInstance().init(PodcastTalriVoListManager.getInstance());
        AudioPlayerManager.getInstance().init(getApplicationContext());
        FileCache.getInstance().init(getApplicationContext(), R.drawable.placeholder_black);
        // Receives this activity's class, the app name and the texts for the processing, complete
        // and failed states.
        TrimVideoManager.getInstance().init(getApplicationContext(), MainActivity.class, getString(R.string.app_name),
                getString(R.string.processing_video), getString(R.string.processing_complete), getString(R.string.processing_failed));
        createNotificationChannel();

        utils = new Utils(this);
        storyDialogUtils = new StoryDialogUtils(this);

        findViewById(R.id.btSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityIntentManager.getInstance().searchPodcastsActivityIntent(MainActivity.this);
            }
        });
        setupRecyclerview();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // reloaded on every return, so new renders, deletes and favourites show
        new LoadHomeTimeline().execute();
    }

    /**
     * Notification channels exist only from Android 8.0 (API 26), so older versions skip this. The
     * id comes from a string resource, and creating a channel whose id already exists does
     * nothing, so running this on every onCreate adds no duplicates.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(getString(R.string.NOTIFICATION_CHANNEL_VIDEO_PROCESSING),
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    private void setupRecyclerview() {
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        storyListAdapter = new StoryListAdapter(this, stories, new ListCallbacks() {
            @Override
            public void onListItemClick(int position, Story item, View view) {
                // Only rows of the story list type open the pager, and rows of any other type do
                // nothing here. Example: the story at adapter position 3 opens pager index 2, and
                // the row's ivIconImage view is passed along with it.
                if (item.getListType() == getResources().getInteger(R.integer.LIST_TYPE_STORY)) {
                    // the pager's list has no header row
                    ActivityIntentManager.getInstance().storyPagerActivityIntent(item, view.findViewById(R.id.ivIconImage), position - 1, MainActivity.this);
                }
            }

            @Override
            public void onDeleteButtonClick(int position, final Story item, View view) {
                // Deletion waits for the dialog's delete button, which removes the story's base
                // folder and then reloads so the row disappears. The other dialog callbacks are
                // empty, so those buttons do nothing from this screen.
                storyDialogUtils.getDeleteStoryDialog(new StoryDialogCallbacks() {
                    @Override
                    public void onDeleteButtonClick() {
                        utils.deleteStoryDirectory(item.getBaseFolderUrl());
                        new LoadHomeTimeline().execute();
                    }

                    @Override
                    public void onShareButtonClick(int shareLocation) {
                    }

                    @Override
                    public void onViewStoryButtonClick() {
                    }

                    @Override
                    public void onSelectLayoutButtonClick(int layoutType) {
                    }

                    @Override
                    public void onSelectTimeButtonClick(int videoLength) {
                    }

                    @Override
                    public void onUpgradeButtonClick() {
                    }

                    @Override
                    public void onViewTutorialButtonClick() {
                    }

                    @Override
                    public void onDialogExitButtonClick() {
                    }
                }, item);
            }

            @Override
            public void onEmbeddedListItemClick(int position, Chapter item, View view) {
                // An embedded row carries a Chapter rather than a Story, so the story argument is
                // null, the reverse of the search screen.
                ActivityIntentManager.getInstance().podcastEpisodesActivityIntent(null, item, MainActivity.this);
            }
        });
        recyclerView.setAdapter(storyListAdapter);
    }

    /**
     * Loads off the main thread, while onPostExecute runs on the main thread, where the adapter is
     * notified. Each onResume and each delete starts a new task, and whichever finishes last sets
     * the list.
     */
    private class LoadHomeTimeline extends AsyncTask<Void, Void, ArrayList<Story>> {

        @Override
        protected ArrayList<Story> doInBackground(Void... params) {
            return PodcastTalriVoListManager.getInstance().loadHomeTimeline(StoryListType.HOME_TIMELINE_WITH_HEADER, null, null);
        }

        @Override
        protected void onPostExecute(ArrayList<Story> result) {
            // Clears and refills the same list object, then notifyDataSetChanged redraws every
            // row.
            stories.clear();
            stories.addAll(result);
            storyListAdapter.notifyDataSetChanged();
        }
    }
}
