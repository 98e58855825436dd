/*
 * Runs a podcast search each time the search button is tapped. It passes the text field's contents
 * to the shared list manager on a background task and shows the results in a StoryListAdapter. A
 * tapped result opens the episodes screen for that podcast, and a show-story result coming back up
 * that chain finishes this screen with the same result.
 */
package talrivo.podcast.com.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.library.shared.sharedsdk.views.BetterRecyclerView;
import com.library.shared.storiessdk.adapters.StoryListAdapter;
import com.library.shared.storiessdk.interfaces.ActivityResultCallbacks;
import com.library.shared.storiessdk.interfaces.ListCallbacks;
import com.library.shared.storiessdk.models.Chapter;
import com.library.shared.storiessdk.models.Story;
import com.library.shared.storiessdk.utils.StoryListType;

import java.util.ArrayList;
import java.util.Collections;

import talrivo.podcast.com.R;
import talrivo.podcast.com.managers.ActivityIntentManager;
import talrivo.podcast.com.managers.PodcastTalriVoListManager;

/**
 * Searches podcasts by a typed term; a result opens that podcast's episodes.
 */
public class SearchPodcastsActivity extends AppCompatActivity {

    EditText etSearch;
    BetterRecyclerView recyclerView;
    StoryListAdapter storyListAdapter;
    ArrayList<Story> stories = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_podcasts);

        etSearch = findViewById(R.id.etSearch);
        findViewById(R.id.btSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap starts a new task, so when searches overlap, whichever finishes last
                // sets the list; empty text is sent as an empty term.
                new SearchPodcasts().execute(etSearch.getText().toString());
            }
        });

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        storyListAdapter = new StoryListAdapter(this, stories, new ListCallbacks() {
            @Override
            public void onListItemClick(int position, Story item, View view) {
                // The Story is passed and the chapter argument is null, the reverse of the home
                // screen's embedded rows.
                ActivityIntentManager.getInstance().podcastEpisodesActivityIntent(item, null, SearchPodcastsActivity.this);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // pass "show story" on to the home screen
        ActivityIntentManager.getInstance().handleShowStoryActivityResult(this, resultCode, new ActivityResultCallbacks() {
            @Override
            public void onShowStoryActivityResult() {
                ActivityIntentManager.getInstance().finishActivityWithShowStoryResult(SearchPodcastsActivity.this);
            }
        });
    }

    private class SearchPodcasts extends AsyncTask<String, Void, ArrayList<Story>> {

        @Override
        protected ArrayList<Story> doInBackground(String... terms) {
            // The term is the only element of the argument list for SEARCH_TIMELINE.
            return PodcastTalriVoListManager.getInstance().loadHomeTimeline(StoryListType.SEARCH_TIMELINE, null, new ArrayList<>(Collections.singletonList(terms[0])));
        }

        @Override
        protected void onPostExecute(ArrayList<Story> result) {
            // Each finished search replaces all earlier results.
            stories.clear();
            stories.addAll(result);
            storyListAdapter.notifyDataSetChanged();
        }
    }
}
