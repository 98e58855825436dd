package com.library.shared.storiessdk.interfaces;

import android.graphics.drawable.BitmapDrawable;

/**
 * Called when a preview bitmap is ready, with the height and width of the video it shows.
 */
public interface PreviewImageCacheCallback {
    void onImageReady( int sourceVideoHeight , int sourceVideoWidth , BitmapDrawable bitmapDrawable);
}
