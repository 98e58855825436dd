/*
 * Receives the bitmap once an image caching step finishes.
 */
package com.library.shared.sharedsdk.callbacks;

import android.graphics.Bitmap;

public interface ImageCacheCallback {

    void onCacheCompleted(Bitmap cachedBitmap);
}
