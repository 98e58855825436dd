/*
 * Shows one podcast described by the extras of its starting intent: title, subtitle and artwork in
 * a header, a favourite toggle backed by FavoritesDb, and the episode list. getExtras must run
 * before anything reads the fields, and when the intent has no extras it finishes the activity so
 * onCreate stops. Episodes load once on a background task from the feed URL. A tapped episode
 * opens the trim screen, and a show-story result from there finishes this activity with that same
 * result.
 */
package talrivo.podcast.com.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.library.shared.sharedsdk.views.BetterRecyclerView;
import com.library.shared.storiessdk.adapters.StoryListAdapter;
import com.library.shared.storiessdk.interfaces.ActivityResultCallbacks;
import com.library.shared.storiessdk.interfaces.ListCallbacks;
import com.library.shared.storiessdk.models.Chapter;
import com.library.shared.storiessdk.models.Story;
import com.library.shared.storiessdk.utils.StoryListType;

import java.util.ArrayList;
import java.util.Arrays;

import talrivo.podcast.com.R;
import talrivo.podcast.com.localdb.FavoritesDb;
import talrivo.podcast.com.managers.ActivityIntentManager;
import talrivo.podcast.com.managers.PodcastTalriVoListManager;

/**
 * Lists a podcast's episodes from its RSS feed; an episode opens the trim screen. The podcast can
 * be added to or removed from the favourites shown on the home screen.
 */
public class PodcastEpisodesActivity extends AppCompatActivity {

    /**
     * Filled from the intent extras; any key that is absent leaves its field null.
     */
    String rssUrl, podcastTitle, podcastSubTitle, profilePhotoUrl, collectionId;

    BetterRecyclerView recyclerView;
    StoryListAdapter storyListAdapter;
    ArrayList<Story> stories = new ArrayList<>();
    AppCompatButton btFavorite;
    /**
     * Each use opens the database, queries or writes, and closes it again.
     */
    FavoritesDb fdb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_podcast_episodes);

        fdb = new FavoritesDb(this);
        getExtras();
        // started without a podcast: nothing to list
        if (isFinishing()) {
            return;
        }

        ((TextView) findViewById(R.id.tvTitle)).setText(podcastTitle);
        ((TextView) findViewById(R.id.tvSubTitle)).setText(podcastSubTitle);
        Glide.with(this)
                .load(profilePhotoUrl)
                .into((ImageView) findViewById(R.id.ivPodcastArt));

        setupFavoriteButton();
        setupRecyclerview();
        // Runs once per creation; the list is not reloaded on resume.
        new LoadEpisodes().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // pass "show story" on to the home screen
        ActivityIntentManager.getInstance().handleShowStoryActivityResult(this, resultCode, new ActivityResultCallbacks() {
            @Override
            public void onShowStoryActivityResult() {
                ActivityIntentManager.getInstance().finishActivityWithShowStoryResult(PodcastEpisodesActivity.this);
            }
        });
    }

    /**
     * finish only marks the activity as finishing, so onCreate checks isFinishing right after this
     * call and returns.
     */
    private void getExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }
        rssUrl = extras.getString(getString(R.string.EXTRA_VIDEO_RSS_FEED_URL_PATH));
        podcastTitle = extras.getString(getString(R.string.EXTRA_TITLE_TEXT));
        profilePhotoUrl = extras.getString(getString(R.string.EXTRA_PROFILE_PHOTO));
        collectionId = extras.getString(getString(R.string.EXTRA_ID));
        podcastSubTitle = extras.getString(getString(R.string.EXTRA_SUBTITLE_TEXT));
    }

    private void setupFavoriteButton() {
        btFavorite = findViewById(R.id.btFavorite);
        updateFavoriteButton();
        // Toggles membership keyed by collectionId, then reads the database again to label the
        // button, so the label reflects what was stored.
        btFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fdb.open();
                // A result above 0 counts as already stored.
                if (fdb.favoriteExists(collectionId) > 0) {
                    fdb.deleteFavorite(collectionId);
                } else {
                    // the title is the favourite's screen name and the artist its user name
                    fdb.addFavorite(collectionId, podcastTitle, podcastSubTitle, rssUrl, profilePhotoUrl);
                }
                fdb.close();
                updateFavoriteButton();
            }
        });
    }

    private void updateFavoriteButton() {
        fdb.open();
        boolean isFavorite = fdb.favoriteExists(collectionId) > 0;
        fdb.close();
        // The text offers the opposite action: remove when stored, add when not.
        btFavorite.setText(isFavorite ? R.string.favorite_remove : R.string.favorite_add);
    }

    private void setupRecyclerview() {
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        storyListAdapter = new StoryListAdapter(this, stories, new ListCallbacks() {
            @Override
            public void onListItemClick(int position, Story item, View view) {
                // Opens the trim screen for the tapped episode, together with this podcast's feed
                // URL and title.
                ActivityIntentManager.getInstance().trimPodcastActivityIntent(item, PodcastEpisodesActivity.this, rssUrl, podcastTitle);
            }

            @Override
            public void onDeleteButtonClick(int position, Story item, View view) {
            }

            @Override
            public void onEmbeddedListItemClick(int position, Chapter item, View view) {
            }
        });
        recyclerView.setAdapter(storyListAdapter);
    }

    private class LoadEpisodes extends AsyncTask<Void, Void, ArrayList<Story>> {

        @Override
        protected ArrayList<Story> doInBackground(Void... params) {
            // USER_TIMELINE gets a two-item argument list with the feed URL first and the artwork
            // URL second; Arrays.asList is fixed-size, so it is copied into an ArrayList.
            return PodcastTalriVoListManager.getInstance().loadHomeTimeline(StoryListType.USER_TIMELINE, null, new ArrayList<>(Arrays.asList(rssUrl, profilePhotoUrl)));
        }

        @Override
        protected void onPostExecute(ArrayList<Story> result) {
            stories.clear();
            stories.addAll(result);
            storyListAdapter.notifyDataSetChanged();
        }
    }
}
