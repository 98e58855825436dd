package com.library.shared.sharedsdk.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * [ decoration class for the recycler view with the grid layout, setting up the spacing ]
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int mGridSize;
    private int mSizeGridSpacingPx;
    private boolean mNeedLeftSpacing = false;

    public GridSpacingItemDecoration(int gridSpacingPx, int gridSize) {
        mSizeGridSpacingPx = gridSpacingPx;
        mGridSize = gridSize;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Worked example: width 1000, spacing 10, grid 3 gives horizontalSpace 20, gridContainer
        // 980, totalSpacingHorizontal 326, and realItemWidth 333 - 326 = 7.
        float container = parent.getWidth();
        float horizontalSpace = (float) mSizeGridSpacingPx * (mGridSize - 1);
        float gridContainer = container - horizontalSpace;
        int totalSpacingHorizontal = (int) (gridContainer / mGridSize);
        //we will calculate how much we shrunk the view
        int realItemWidth = (parent.getWidth() / mGridSize) - totalSpacingHorizontal;

        // The first mGridSize positions form the top row, which gets no top gap.
        int itemPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
        if (itemPosition < mGridSize) {
            outRect.top = 0;
        } else {
            outRect.top = mSizeGridSpacingPx;
        }

        // mNeedLeftSpacing carries state between calls, so the result depends on the order in
        // which items are measured.
        if(itemPosition % mGridSize == 0) {
            //first element in the row
            outRect.left = 0;
            outRect.right = realItemWidth;
            mNeedLeftSpacing = true;
        } else if ((itemPosition+1) % mGridSize == 0) {
            //last element in the row
            mNeedLeftSpacing = false;
            outRect.right = 0;
            outRect.left = realItemWidth;
        } else if (mNeedLeftSpacing) {
            //element right after the first one in the row
            mNeedLeftSpacing = false;
            // Shifts the item left by realItemWidth to balance the right offset of the first item
            // in the row.
            outRect.left = mSizeGridSpacingPx - realItemWidth;
            if ((itemPosition+2) % mGridSize == 0) {
                outRect.right = mSizeGridSpacingPx - realItemWidth;
            } else {
                outRect.right = mSizeGridSpacingPx / 2;
            }
        } else {
            //general case
            if ((itemPosition+2) % mGridSize == 0) {
                mNeedLeftSpacing = false;
                outRect.left = mSizeGridSpacingPx / 2;
                outRect.right = mSizeGridSpacingPx - realItemWidth;
            } else {
                mNeedLeftSpacing = false;
                outRect.left = mSizeGridSpacingPx / 2;
                outRect.right = mSizeGridSpacingPx / 2;
            }
        }
        outRect.bottom = 0;
    }
}
