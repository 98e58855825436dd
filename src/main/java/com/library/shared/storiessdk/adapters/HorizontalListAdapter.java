/*
 * Binds a list of Chapter objects to a horizontal RecyclerView, using one of seven list types read
 * from each chapter to pick the row layout. getItemViewType turns a chapter's list type into a
 * view type, onCreateViewHolder inflates the layout for that type, and onBindViewHolder fills in
 * text, Glide-loaded images, cell widths and highlights for it. The selectedId and
 * showSelectedItem values fixed in the constructor decide which row is highlighted or shows its
 * extra color swatches. Taps on a row, or on one color swatch of a color-selector row, go to the
 * ListCallbacks from the constructor along with the position and its chapter.
 */
package com.library.shared.storiessdk.adapters;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.library.shared.sharedsdk.utils.Utils;
import com.library.shared.storiessdk.R;
import com.library.shared.storiessdk.interfaces.ListCallbacks;
import com.library.shared.storiessdk.models.Chapter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * The chapter list is kept by reference, and getItemCount and each bind read it directly, so the
 * caller's later changes to it show only after the adapter is notified.
 */
public class HorizontalListAdapter extends RecyclerView.Adapter<HorizontalListAdapter.ViewHolder> {
    private Utils utils;
    private Activity activity;
    private ListCallbacks listCallbacks;
    private ArrayList<Chapter> chapters;
    /**
     * Compared against adapter positions to pick the highlighted row; in range-tick rows a value
     * of 0 instead chooses the preview image over the quoted icon.
     */
    private Integer selectedId;
    /**
     * Only used by color-selector rows: when true, the row at selectedId shows all four swatches
     * instead of just the first.
     */
    private boolean showSelectedItem;

    public HorizontalListAdapter(AppCompatActivity activity,
                                 ArrayList<Chapter> chapters,
                                 Integer selectedId,
                                 Boolean showSelectedItem,
                                 ListCallbacks listCallbacks) {
        this.activity = activity;
        this.chapters = chapters;
        this.listCallbacks = listCallbacks;
        // Built from the activity and used only to size range-tick cells during binding.
        this.utils = new Utils(activity);
        this.selectedId = selectedId;
        // The Boolean argument is unboxed into the primitive field here, so passing null throws at
        // construction.
        this.showSelectedItem = showSelectedItem;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public HorizontalListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //inflate your layout and pass it to view holder
        View v = null;
        // View types are the integer resource values themselves, the same ones getItemViewType
        // returns; because that method falls back to the favorite type, each view type it produces
        // matches one branch here.
        if (viewType == activity.getResources().getInteger(R.integer.LIST_TYPE_FAVORITE)) {
            v = LayoutInflater.from(activity).inflate(R.layout.list_item_favorite, parent, false);
        } else if (viewType == activity.getResources().getInteger(R.integer.LIST_TYPE_RANGE_TICK)) {
            v = LayoutInflater.from(activity).inflate(R.layout.list_item_range_tick, parent, false);
        } else if (viewType == activity.getResources().getInteger(R.integer.LIST_TYPE_RANGE_TICK_HEADER)) {
            v = LayoutInflater.from(activity).inflate(R.layout.list_item_range_tick_header, parent, false);
        } else if (viewType == activity.getResources().getInteger(R.integer.LIST_TYPE_VIDEO_BUTTON)) {
            v = LayoutInflater.from(activity).inflate(R.layout.list_item_video_button, parent, false);
        } else if (viewType == activity.getResources().getInteger(R.integer.LIST_TYPE_RANGE_TICK_FOOTER)) {
            // The footer reuses the range-tick layout; it differs only in binding, where its
            // last-tick container is made visible and labelled.
            v = LayoutInflater.from(activity).inflate(R.layout.list_item_range_tick, parent, false);
        } else if (viewType == activity.getResources().getInteger(R.integer.LIST_TYPE_HORIZONTAL_COLOR_SELECTOR)) {
            v = LayoutInflater.from(activity).inflate(R.layout.list_item_horizontal_color_selector, parent, false);
        } else if (viewType == activity.getResources().getInteger(R.integer.LIST_TYPE_APP_AD_ICON)) {
            v = LayoutInflater.from(activity).inflate(R.layout.list_item_app_ad_icon, parent, false);
        }

        // The holder looks up every known view id, so views missing from this layout stay null and
        // binding must touch only the fields that belong to the row's type.
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // - get data from your itemsData at this position
        // - replace the contents of the view with that itemsData

        if (getItemViewType(position) == activity.getResources().getInteger(R.integer.LIST_TYPE_FAVORITE)) {
            // Favorite rows show the chapter's screen name and load its preview image.
            holder.tvTitle.setText(chapters.get(position).getScreenName());
            Glide.with(activity)
                    .load(chapters.get(position).getPreviewImageUrl())
                    .into(holder.ivImage);
        } else if (getItemViewType(position) == activity.getResources().getInteger(R.integer.LIST_TYPE_RANGE_TICK) ||
                getItemViewType(position) == activity.getResources().getInteger(R.integer.LIST_TYPE_RANGE_TICK_FOOTER)) {

            // Example: with selectedId 0 every range-tick row shows its preview image; with
            // selectedId 3 every such row shows its quoted icon image instead, whatever its
            // position.
            if (selectedId == 0) {
                Glide.with(activity)
                        .load(chapters.get(position).getPreviewImageUrl())
                        .into(holder.ivThumbnail);
            } else {
                Glide.with(activity)
                        .load(chapters.get(position).getQuotedIconImageUrl())
                        .into(holder.ivThumbnail);
            }

            // trim item according to video range
            holder.llRangeTickContainer.getLayoutParams().width
                    = utils.getTrimmerCellWidth(activity);

            // Both labels come from the chapter at this position, unlike the footer label below,
            // which reads the last chapter.
            holder.tvMilliSeconds.setText(chapters.get(position).getText());
            holder.tvHoursMinutesSeconds.setText(chapters.get(position).getQuotedText());// for quotes

            if (getItemViewType(position) == activity.getResources().getInteger(R.integer.LIST_TYPE_RANGE_TICK_FOOTER)) {
                // The footer label comes from the last chapter in the list, not this row: if its
                // quoted text ends in "30", the last two characters parse to 30 and the label
                // becomes ":40"; if they parse to 50 the label is left unchanged. The quoted text
                // must be at least two characters and end in digits, or substring or
                // Integer.valueOf throws.
                holder.llLastItemTickContainer.setVisibility(View.VISIBLE);
                // last two characters of the last item's quoted text
                int lastItemSeconds = Integer.valueOf(chapters.get(chapters.size() - 1)
                        .getQuotedText().substring(chapters.get(chapters.size() - 1)
                                .getQuotedText().length() - 2));
                if (lastItemSeconds != 50)
                    holder.tvLastItemMilliSeconds.setText(":" + String.valueOf(lastItemSeconds + 10));
            }
        } else if (getItemViewType(position) == activity.getResources().getInteger(R.integer.LIST_TYPE_VIDEO_BUTTON)) {
            // Video-button rows show the preview image and a selected background only at position
            // selectedId.
            Glide.with(activity)
                    .load(chapters.get(position).getPreviewImageUrl())
                    .into(holder.ivVideoButton);

            // The else branch clears the background because a recycled holder would otherwise keep
            // the highlight of the row it last showed.
            if (selectedId == position) {
                holder.llSelectedImageContainer.setBackground(
                        activity.getResources().getDrawable(R.drawable.button_bg_selected));
            } else {
                holder.llSelectedImageContainer.setBackground(null);
            }
        } else if (getItemViewType(position) == activity.getResources().getInteger(R.integer.LIST_TYPE_HORIZONTAL_COLOR_SELECTOR)) {
            // first color view
            ColorDrawable color = new ColorDrawable(chapters.get(position).getColorList().get(0));
            // Color-selector rows read indexes 0 to 3 of the chapter's color list, so that list
            // needs at least four entries or binding throws.
            holder.ivImage.setImageDrawable(color);
            holder.ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener reads the holder's position at click time. The color is written
                    // into the chapter before the callback, so the callback sees the new choice.
                    int position = holder.getAdapterPosition();
                    // NO_POSITION means the holder's row is no longer in the adapter, so returning
                    // avoids indexing the chapter list with -1.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    chapters.get(position).setColor(0);
                    listCallbacks.onEmbeddedListItemClick(position, chapters.get(position), holder.itemView);
                }
            });

            // 2nd color view
            ColorDrawable color2 = new ColorDrawable(chapters.get(position).getColorList().get(1));
            holder.ivImage2.setImageDrawable(color2);
            // The second to fourth swatches are hidden on each bind so a recycled holder that last
            // showed a selected row does not keep them visible; the check after the fourth swatch
            // shows them again when needed.
            holder.ivImage2.setVisibility(View.GONE);
            holder.ivImage2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same flow as the first swatch, but stores index 1 as the chapter's color.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    chapters.get(position).setColor(1);
                    listCallbacks.onEmbeddedListItemClick(position, chapters.get(position), holder.itemView);
                }
            });

            // 3rd color view
            ColorDrawable color3 = new ColorDrawable(chapters.get(position).getColorList().get(2));
            holder.ivImage3.setImageDrawable(color3);
            holder.ivImage3.setVisibility(View.GONE);
            holder.ivImage3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same flow, storing index 2.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    chapters.get(position).setColor(2);
                    listCallbacks.onEmbeddedListItemClick(position, chapters.get(position), holder.itemView);
                }
            });

            // 4th color view
            ColorDrawable color4 = new ColorDrawable(chapters.get(position).getColorList().get(3));
            holder.ivImage4.setImageDrawable(color4);
            holder.ivImage4.setVisibility(View.GONE);
            holder.ivImage4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same flow, storing index 3.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    chapters.get(position).setColor(3);
                    listCallbacks.onEmbeddedListItemClick(position, chapters.get(position), holder.itemView);
                }
            });

            // show all color selectors for a selected item
            if (showSelectedItem && position == selectedId) {
                // Example: with showSelectedItem true and selectedId 2, row 2 shows all four
                // swatches while every other color-selector row shows only its first.
                holder.ivImage2.setVisibility(View.VISIBLE);
                holder.ivImage3.setVisibility(View.VISIBLE);
                holder.ivImage4.setVisibility(View.VISIBLE);
            }
        } else if (getItemViewType(position) == activity.getResources().getInteger(R.integer.LIST_TYPE_APP_AD_ICON)) {
            // App ad icon rows bind like favorite rows, but in their own layout.
            holder.tvTitle.setText(chapters.get(position).getScreenName());
            Glide.with(activity)
                    .load(chapters.get(position).getPreviewImageUrl())
                    .into(holder.ivImage);
        }
    }

    // Return the size of data set (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Header and footer ticks are ordinary chapters with their own list type, so the count is
        // just the list size with no extra rows added.
        return chapters.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The Integer list type is unboxed for each comparison below, so a chapter whose list type
        // is null throws here.
        Integer listType = chapters.get(position).getListType();

        // Known list types map to themselves, so the view type equals the chapter's list type
        // whenever it is one of the seven resources.
        if (listType == activity.getResources().getInteger(R.integer.LIST_TYPE_FAVORITE)) {
            return activity.getResources().getInteger(R.integer.LIST_TYPE_FAVORITE);
        } else if (listType == activity.getResources().getInteger(R.integer.LIST_TYPE_RANGE_TICK)) {
            return activity.getResources().getInteger(R.integer.LIST_TYPE_RANGE_TICK);
        } else if (listType == activity.getResources().getInteger(R.integer.LIST_TYPE_RANGE_TICK_HEADER)) {
            return activity.getResources().getInteger(R.integer.LIST_TYPE_RANGE_TICK_HEADER);
        } else if (listType == activity.getResources().getInteger(R.integer.LIST_TYPE_VIDEO_BUTTON)) {
            return activity.getResources().getInteger(R.integer.LIST_TYPE_VIDEO_BUTTON);
        } else if (listType == activity.getResources().getInteger(R.integer.LIST_TYPE_RANGE_TICK_FOOTER)) {
            return activity.getResources().getInteger(R.integer.LIST_TYPE_RANGE_TICK_FOOTER);
        } else if (listType == activity.getResources().getInteger(R.integer.LIST_TYPE_HORIZONTAL_COLOR_SELECTOR)) {
            return activity.getResources().getInteger(R.integer.LIST_TYPE_HORIZONTAL_COLOR_SELECTOR);
        } else if (listType == activity.getResources().getInteger(R.integer.LIST_TYPE_APP_AD_ICON)) {
            return activity.getResources().getInteger(R.integer.LIST_TYPE_APP_AD_ICON);
        } else {// default
            // Example: a list type not among the seven resources is drawn and bound as a favorite
            // row.
            return activity.getResources().getInteger(R.integer.LIST_TYPE_FAVORITE);
        }
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Declared as an inner class so each holder can read the adapter's chapters and
         * listCallbacks when clicked.
         */
        private TextView tvTitle;
        private CircleImageView ivImage, ivImage2, ivImage3, ivImage4;
        private TextView tvMilliSeconds, tvHoursMinutesSeconds, tvLastItemMilliSeconds;
        private ImageView ivThumbnail, ivVideoButton;
        private LinearLayout llRangeTickContainer, llSelectedImageContainer, llLastItemTickContainer;

        public ViewHolder(View v) {
            super(v);
            // find each view component by id
            tvTitle = v.findViewById(R.id.tvTitle);
            // ivImage serves favorite, app ad icon and the first swatch of color-selector rows;
            // ivImage2 to ivImage4 exist only in the color-selector layout.
            ivImage = v.findViewById(R.id.ivImage);
            ivImage2 = v.findViewById(R.id.ivImage2);
            ivImage3 = v.findViewById(R.id.ivImage3);
            ivImage4 = v.findViewById(R.id.ivImage4);
            tvMilliSeconds = v.findViewById(R.id.tvMilliSeconds);
            tvHoursMinutesSeconds = v.findViewById(R.id.tvHoursMinutesSeconds);
            tvLastItemMilliSeconds = v.findViewById(R.id.tvLastItemMilliSeconds);
            ivThumbnail = v.findViewById(R.id.ivThumbnail);
            ivVideoButton = v.findViewById(R.id.ivVideoButton);
            llRangeTickContainer = v.findViewById(R.id.llRangeTickContainer);
            llSelectedImageContainer = v.findViewById(R.id.llSelectedImageContainer);
            llLastItemTickContainer = v.findViewById(R.id.llLastItemTickContainer);

            // register click event
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // onClick data item with an item position
            int position = getAdapterPosition();
            getLayoutPosition();
            // Position is read at click time rather than bind time, so the callback gets the row's
            // current place in the list; a removed row is ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // onClick data item
            listCallbacks.onEmbeddedListItemClick(position, chapters.get(position), view);
        }
    }
}
