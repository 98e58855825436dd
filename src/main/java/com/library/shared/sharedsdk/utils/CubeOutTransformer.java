package com.library.shared.sharedsdk.utils;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * [class that enables fancy animation on ViewPager swipe]
 */
public class CubeOutTransformer implements ViewPager.PageTransformer {

    /**
     * Pages left of centre (negative position) pivot on their right edge and pages to the right
     * pivot on their left edge, giving the cube effect. At position 1 the rotation is 15 degrees
     * and at -1 it is -15.
     */
    public void transformPage(View view, float position) {

        view.setPivotX(position < 0 ? view.getWidth() : 0);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setRotationY(position * 15f);
    }
}
