/*
 * Turns a list of Story objects into RecyclerView rows of six kinds. getItemViewType maps each
 * story's list type to a view type, onCreateViewHolder inflates that type's layout, and
 * onBindViewHolder fills it in. Row clicks and delete-button clicks go to ListCallbacks with the
 * row position and its story. Embedded horizontal rows get a nested list whose scroll position is
 * kept in adapter fields and reapplied on every bind, so all embedded rows share one saved
 * position.
 */
package com.library.shared.storiessdk.adapters;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.library.shared.sharedsdk.utils.Utils;
import com.library.shared.sharedsdk.views.BetterRecyclerView;
import com.library.shared.storiessdk.R;
import com.library.shared.storiessdk.interfaces.ListCallbacks;
import com.library.shared.storiessdk.models.Chapter;
import com.library.shared.storiessdk.models.Story;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The constructor stores the caller's list reference as given, so the caller's later changes to it
 * show here once RecyclerView is notified of them.
 */
public class StoryListAdapter extends RecyclerView.Adapter<StoryListAdapter.StoryListViewHolder> {

    /**
     * class variables
     */
    private ArrayList<Story> stories;
    /**
     * Only the adapter of the most recently bound embedded row is kept; each embedded bind
     * replaces it.
     */
    private HorizontalListAdapter horizontalListAdapter;
    private ListCallbacks listCallbacks;
    private Activity activity;
    private Utils utils;

    /**
     * Index of the first visible item in the last scrolled embedded list; it starts at 0, so the
     * first embedded bind shows the list from its start.
     */
    private int horizontalListPosition = 0;
    /**
     * Horizontal pixel offset of the first visible child from the list's left padding. For
     * example, a child whose left edge is at -30 with padding 0 gives -30, and restoring then
     * places that item 30 px past the start edge.
     */
    private int horizontalListPositionTop = 0;
    /**
     * Null until the first embedded row is bound, which is why restoreHorizontalListPosition
     * checks it.
     */
    private LinearLayoutManager horizontalLayoutManager;

    /**
     * constructor
     * @param activity will define what is displayed and where it is displayed for the view
     * @param stories list of stories
     */
    public StoryListAdapter(AppCompatActivity activity, ArrayList<Story> stories, ListCallbacks listCallbacks) {
        this.activity = activity;
        this.stories = stories;
        this.listCallbacks = listCallbacks;

        // Used only by story rows, to turn the story title into the text shown as the row title.
        utils = new Utils(activity);
    }

    /**
     * onCreateViewHolder
     * used to inflate view from item layout file
     * @param viewGroup any view item that is currently in view
     * @param viewType list item type
     * @return the view holder that will be added for this view
     */
    @Override
    public StoryListViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // The six branches cover every value getItemViewType can return, including its fallback,
        // so itemView is always set for types coming from this adapter.
        View itemView = null;

        // Story, user and search rows share the list_item_story layout; that is why the user and
        // search bind branches hide the delete button and the story branch hides the play icon.
        if (viewType == activity.getResources().getInteger(R.integer.LIST_TYPE_STORY)) {
            itemView = LayoutInflater.from(activity)
                    .inflate(R.layout.list_item_story, viewGroup, false);

        } else if (viewType == activity.getResources().getInteger(R.integer.LIST_TYPE_AD)) {
            itemView = LayoutInflater.from(activity)
                    .inflate(R.layout.list_item_gallery, viewGroup, false);

        } else if (viewType == activity.getResources().getInteger(R.integer.LIST_TYPE_HORIZONTAL_EMBEDDED)) {
            itemView = LayoutInflater.from(activity)
                    .inflate(R.layout.list_item_horizontal_embedded_list, viewGroup, false);

        } else if (viewType == activity.getResources().getInteger(R.integer.LIST_TYPE_USER)) {
            itemView = LayoutInflater.from(activity)
                    .inflate(R.layout.list_item_story, viewGroup, false);

        } else if (viewType == activity.getResources().getInteger(R.integer.LIST_TYPE_SEARCH)) {
            itemView = LayoutInflater.from(activity)
                    .inflate(R.layout.list_item_story, viewGroup, false);

        } else if (viewType == activity.getResources().getInteger(R.integer.LIST_TYPE_CAST_LIGHT_THEME)) {
            itemView = LayoutInflater.from(activity)
                    .inflate(R.layout.list_item_cast, viewGroup, false);
        }

        return new StoryListViewHolder(itemView);
    }

    /**
     * onBindViewHolder
     * sets all the view from the holder and feeds data to each of the view
     * @param holder will hold all the view for a single item in the list
     * @param position the position of the current view in the view list
     */
    @Override
    public void onBindViewHolder(final StoryListViewHolder holder, final int position) {

        // Story rows: the uppercased title goes through utils.getFolderCreatedSince and the result
        // is uppercased again before display. The subtitle is the chapter count, so a story with 3
        // chapters reads "3 videos".
        if (getItemViewType(position) == activity.getResources().getInteger(R.integer.LIST_TYPE_STORY)) {
            String date = utils.getFolderCreatedSince(stories.get(position).getTitle().toUpperCase());

            holder.tvTitle.setText(date.toUpperCase());
            holder.tvSubTitle.setText(stories.get(position).getChapterList().size() + " videos");


            // A thumbnail is loaded only when the story has at least one chapter. Otherwise the
            // image view is cleared of whatever an earlier binding of this recycled holder loaded.
            if(stories.get(position).getChapterList().size() > 0) {
                // The first chapter's video URL, with the BASE_FILE_PATH resource removed, is used
                // as a local file path. String.replaceAll reads that resource as a regular
                // expression, not as plain text.
                String file = stories.get(position).getChapterList().get(0).getVideoUrl()
                        .replaceAll(activity.getResources().getString(R.string.BASE_FILE_PATH), "");

                Glide.with(activity)
                        .load(Uri.fromFile(new File(file)))
                        .into(holder.ivIconImage);
            } else {
                Glide.with(activity).clear(holder.ivIconImage);
            }

            // A new listener is set on each bind, replacing the one from the holder's previous
            // binding.
            holder.rlDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, so a list that has changed since bind
                    // reports the story as it is now; a row being removed reports nothing.
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && position < stories.size()) {
                        listCallbacks.onDeleteButtonClick(position, stories.get(position), view);
                    }
                }
            });

            holder.ivPlayIcon.setVisibility(View.GONE);

        } else if (getItemViewType(position) == activity.getResources().getInteger(R.integer.LIST_TYPE_AD)) {
            // ad items have nothing to bind

        } else if (getItemViewType(position) == activity.getResources().getInteger(R.integer.LIST_TYPE_HORIZONTAL_EMBEDDED)) {
            // A new adapter and layout manager are built on every bind, and the fields always hold
            // the most recently bound ones. The scroll listener reads the scrolled list's own
            // layout manager, and replaces the listener of an earlier bind.
            horizontalListAdapter = new HorizontalListAdapter((AppCompatActivity) activity, stories.get(position).getChapterList(), 0, false, listCallbacks);

            // A horizontal, non-reversed layout manager is created for each bind, and the field
            // keeps it so restoreHorizontalListPosition can scroll it.
            horizontalLayoutManager
                    = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            // Fixed size tells RecyclerView that adapter changes will not resize the list, and
            // turning off nested scrolling keeps this list's scrolling from being passed on to the
            // outer list.
            holder.mRecyclerView.setHasFixedSize(true);
            holder.mRecyclerView.setNestedScrollingEnabled(false);
            holder.mRecyclerView.setLayoutManager(horizontalLayoutManager);
            holder.mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            holder.mRecyclerView.setAdapter(horizontalListAdapter);

            holder.mRecyclerView.clearOnScrollListeners();
            holder.mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Saves the index and offset into the adapter fields on every scroll event.
                    horizontalListPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    // getChildAt(0) is null when the nested list shows no children, and the offset
                    // then falls back to 0.
                    View firstVisibleView = recyclerView.getChildAt(0);
                    horizontalListPositionTop = (firstVisibleView == null)
                            ? 0 : (firstVisibleView.getLeft() - recyclerView.getPaddingLeft());
                }
            });

            // Runs after the layout manager and adapter are attached, so the saved index and
            // offset apply to this row's list. Because the fields are shared, a row can open at
            // the position last scrolled in another embedded row.
            restoreHorizontalListPosition();

        } else if (getItemViewType(position) == activity.getResources().getInteger(R.integer.LIST_TYPE_USER)) {

            holder.rlDeleteButton.setVisibility(View.GONE);
            holder.tvTitle.setText(stories.get(position).getTitle());

            Date currentDate = new Date();
            String diffInDays = "";
            // The pattern expects a full weekday name, day, short month name, year, 24-hour time
            // and a numeric zone. The English locale lets those names parse whatever the device
            // language is.
            SimpleDateFormat dateFormat = new SimpleDateFormat ("EEEE, dd MMM yyyy HH:mm:ss ZZZ", Locale.ENGLISH);
            try {
                // If parsing fails, date stays null and date.getTime() below throws. The outer
                // catch handles that, leaving diffInDays empty, so the subtitle is blank for a
                // missing or unreadable timestamp.
                Date date = null;
                try {
                    date = dateFormat.parse(stories.get(position).getTimeStamp());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // A minimum resolution of 0 lets the result use the smallest unit that fits.
                // FORMAT_SHOW_DATE gives a date instead of a relative phrase once the span is too
                // long for one.
                diffInDays = DateUtils.getRelativeTimeSpanString(date.getTime(), currentDate.getTime(), 0L, DateUtils.FORMAT_SHOW_DATE).toString();

            } catch (Exception e) {
                e.printStackTrace();
            }

            holder.tvSubTitle.setText(diffInDays);
            Glide.with(activity)
                    .load(stories.get(position).getImageUrl())
                    .into(holder.ivIconImage);

        } else if (getItemViewType(position) == activity.getResources().getInteger(R.integer.LIST_TYPE_SEARCH)) {

            // Search rows show the story's own title and subtitle with the remote image, and no
            // delete button or play icon.
            holder.rlDeleteButton.setVisibility(View.GONE);
            holder.tvTitle.setText(stories.get(position).getTitle());
            holder.tvSubTitle.setText(stories.get(position).getSubTitle());
            Glide.with(activity)
                    .load(stories.get(position).getImageUrl())
                    .into(holder.ivIconImage);
            holder.ivPlayIcon.setVisibility(View.GONE);

        } else if (getItemViewType(position) == activity.getResources().getInteger(R.integer.LIST_TYPE_CAST_LIGHT_THEME)) {

            // Cast rows read chapter 0 several times, so the story needs at least one chapter. The
            // white card and black title colours are set on every bind, so a recycled holder
            // always gets them.
            holder.cardView.setCardBackgroundColor(activity.getResources().getColor(R.color.white));
            holder.cardView.setElevation(10.0f);
            holder.rlDeleteButton.setVisibility(View.GONE);
            holder.tvTitle.setText(stories.get(position).getChapterList().get(0).getQuotedText());
            holder.tvTitle.setTextColor(activity.getResources().getColor(R.color.black));
            holder.tvSubTitle.setText(stories.get(position).getTitle());
            holder.tvUserName.setText(stories.get(position).getChapterList().get(0).getText());
            Glide.with(activity)
                    .load(stories.get(position).getImageUrl())
                    .into(holder.ivIconImageLarge);
            Glide.with(activity).load(stories.get(position).getChapterList().get(0).getIconImageUrl()).into(holder.ivProfileIconImage);
            ((GradientDrawable)holder.rlRoundedImageContainer.getBackground()).setColor(activity.getResources().getColor(R.color.black_transparent_40));
        }
    }

    /**
     * Applies the saved index and offset to the most recent horizontal layout manager. It does
     * nothing before any embedded row has been bound.
     */
    private void restoreHorizontalListPosition() {
        if (horizontalLayoutManager != null) {
            horizontalLayoutManager.scrollToPositionWithOffset(horizontalListPosition, horizontalListPositionTop);
        }
    }

    /**
     * getItemCount
     * @return size of stories
     */
    @Override
    public int getItemCount() {
        // One row per story, so ad and embedded entries each take a position in the same list.
        return stories.size();
    }

    /**
     * getItemViewType
     * returns the type of view
     * @param position position at which the view type needs to be returned
     * @return it will return the viewType integer
     */
    @Override
    public int getItemViewType(int position) {
        // Each of the six known list types is returned as it is. Any other value falls through to
        // the story type, so such an item is inflated and bound as a story row.
        if (stories.get(position).getListType() == activity.getResources().getInteger(R.integer.LIST_TYPE_STORY)) {
            return activity.getResources().getInteger(R.integer.LIST_TYPE_STORY);

        } else if (stories.get(position).getListType() == activity.getResources().getInteger(R.integer.LIST_TYPE_AD)) {
            return activity.getResources().getInteger(R.integer.LIST_TYPE_AD);

        } else if (stories.get(position).getListType() == activity.getResources().getInteger(R.integer.LIST_TYPE_HORIZONTAL_EMBEDDED)) {
            return activity.getResources().getInteger(R.integer.LIST_TYPE_HORIZONTAL_EMBEDDED);

        } else if (stories.get(position).getListType() == activity.getResources().getInteger(R.integer.LIST_TYPE_USER)) {
            return activity.getResources().getInteger(R.integer.LIST_TYPE_USER);

        } else if (stories.get(position).getListType() == activity.getResources().getInteger(R.integer.LIST_TYPE_SEARCH)) {
            return activity.getResources().getInteger(R.integer.LIST_TYPE_SEARCH);

        } else if (stories.get(position).getListType() == activity.getResources().getInteger(R.integer.LIST_TYPE_CAST_LIGHT_THEME)) {
            return activity.getResources().getInteger(R.integer.LIST_TYPE_CAST_LIGHT_THEME);
        }

        return activity.getResources().getInteger(R.integer.LIST_TYPE_STORY);
    }

    /**
     * StoryListViewHolder
     * will hold all the view in the list item layout
     */
    public class StoryListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * class variables
         */
        private TextView tvTitle;
        private TextView tvSubTitle;
        private TextView tvUserName;
        private CircleImageView ivIconImage;
        private CircleImageView ivProfileIconImage;
        private ImageView ivIconImageLarge;
        private ImageView ivBackgroundImage;
        private RelativeLayout rlDeleteButton;
        private RelativeLayout rlRoundedImageContainer;
        private ImageView ivPlayIcon;
        private BetterRecyclerView mRecyclerView;
        private CardView cardView;

        /**
         * Views are looked up once per holder. IDs missing from the inflated layout leave their
         * fields null, so each bind branch uses only the views its own layout has.
         */
        public StoryListViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvSubTitle = view.findViewById(R.id.tvSubTitle);
            tvUserName = view.findViewById(R.id.tvUserName);
            ivIconImage = view.findViewById(R.id.ivIconImage);
            ivProfileIconImage = view.findViewById(R.id.ivProfileIconImage);
            ivIconImageLarge = view.findViewById(R.id.ivIconImageLarge);
            ivBackgroundImage = view.findViewById(R.id.ivBackgroundImage);
            rlDeleteButton = view.findViewById(R.id.rlDeleteButton);
            rlRoundedImageContainer = view.findViewById(R.id.rlRoundedImageContainer);
            ivPlayIcon = view.findViewById(R.id.ivPlayIcon);
            mRecyclerView = view.findViewById(R.id.recyclerview);
            cardView = view.findViewById(R.id.card_view);
            // The row click listener is set once here, unlike the delete listener, which is set
            // again on each bind.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns NO_POSITION while the row is being removed or the list is
            // waiting for a layout update; such clicks are ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            listCallbacks.onListItemClick(position, stories.get(position), view);
        }
    }
}
