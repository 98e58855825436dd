package com.library.shared.sharedsdk.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.recyclerview.widget.RecyclerView;

/**
 *[ class that imposes uniform spacing between recycler view items for the grid layout manager ]
 */
public class GridSpacingItemDecorationOld extends RecyclerView.ItemDecoration {

    private int mItemOffset;

    public GridSpacingItemDecorationOld(int itemOffset) {
        mItemOffset = itemOffset;
    }

    public GridSpacingItemDecorationOld(Context context, @DimenRes int itemOffsetId) {
        this(context.getResources().getDimensionPixelSize(itemOffsetId));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Puts the same offset on all four sides, so the gap between neighbouring items is twice
        // the offset.
        outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
    }

}
