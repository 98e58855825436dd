package com.library.shared.sharedsdk.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that scales its image to fill the width and shows the bottom part of it.
 */
public class BottomCropImage extends AppCompatImageView {

    public BottomCropImage(Context context) {
        super(context);
        // The image matrix set in setFrame only takes effect with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
    }

    public BottomCropImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        Drawable drawable = getDrawable();
        // Drawables with no intrinsic size report 0 or -1. They are skipped, so the division below
        // never sees them.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            // The larger ratio makes the image cover the whole view. E.g. a 200x100 view and a
            // 100x100 image give scale 2, so the image becomes 200x200 and is shifted up by 100.
            float scale = Math.max((float) (r - l) / drawable.getIntrinsicWidth(), (float) (b - t) / drawable.getIntrinsicHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            // align the bottom edges of the scaled image and the view
            matrix.postTranslate(0, (b - t) - drawable.getIntrinsicHeight() * scale);
            setImageMatrix(matrix);
        }
        return super.setFrame(l, t, r, b);
    }
}
