package com.library.shared.storiessdk.interfaces;

import android.graphics.drawable.BitmapDrawable;

/**
 * Called when a preview bitmap is ready; id and position tell the caller which item to update.
 */
public interface PreviewImageCacheCallback {
    void onImageReady( int id , int position , BitmapDrawable bitmapDrawable);
}
