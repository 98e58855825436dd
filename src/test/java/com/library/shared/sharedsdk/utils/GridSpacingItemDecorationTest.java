/*
 * Checks the offsets that two grid decorations give items of a three-column grid. grid builds a
 * laid-out RecyclerView of six items, each 50 px high, in a 1000 px square. offsets reads the
 * decoration space the layout manager recorded for one item as left,top,right,bottom.
 */
package com.library.shared.sharedsdk.utils;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Spacing of grid items, first, middle and last in a row.
 */
@RunWith(RobolectricTestRunner.class)
public class GridSpacingItemDecorationTest {

    private static RecyclerView grid(RecyclerView.ItemDecoration decoration) {
        // A real activity context from Robolectric, needed to inflate and lay out the RecyclerView
        // and its items.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new GridLayoutManager(activity, 3));
        list.addItemDecoration(decoration);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = new View(parent.getContext());
                item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 6;
            }
        });
        // Exact 1000 px specs followed by layout make every item a laid-out child, so
        // findViewByPosition finds it and its decoration offsets are recorded.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    private static String offsets(RecyclerView list, int position) {
        RecyclerView.LayoutManager manager = list.getLayoutManager();
        View item = manager.findViewByPosition(position);
        return manager.getLeftDecorationWidth(item) + "," + manager.getTopDecorationHeight(item) + ","
                + manager.getRightDecorationWidth(item) + "," + manager.getBottomDecorationHeight(item);
    }

    @Test
    public void rowItemsShareTheSpacingAndOnlyLaterRowsGetATopGap() {
        // 1000 px, 10 px spacing, 3 columns: each item gives up 7 px
        RecyclerView list = grid(new GridSpacingItemDecoration(10, 3));
        // Adjacent offsets add up to the spacing and outer edges get 0: item 0's right 7 plus item
        // 1's left 3 is 10, and item 1's right 3 plus item 2's left 7 is 10.
        assertEquals("0,0,7,0", offsets(list, 0));
        assertEquals("3,0,3,0", offsets(list, 1));
        assertEquals("7,0,0,0", offsets(list, 2));
        // Position 3 starts the second row, so it alone of these gets a 10 px top.
        assertEquals("0,10,7,0", offsets(list, 3));

        // GridSpacingItemDecorationOld puts the same 6 px on all four sides of every item,
        // whatever its row or column.
        RecyclerView uniform = grid(new GridSpacingItemDecorationOld(6));
        assertEquals("6,6,6,6", offsets(uniform, 0));
        assertEquals("6,6,6,6", offsets(uniform, 4));
    }
}
