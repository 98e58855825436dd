package com.library.shared.sharedsdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.library.shared.sharedsdk.callbacks.ImageCacheCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * [ class that performs caching of images ]
 */
public class FileCache {

    DisplayImageOptions options, optionsRounded, optionsSmallest;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private static FileCache instance;

    Context context;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private FileCache() {}

    /**
     * Lazily created singleton; init must be called before any display or load method.
     */
    public static synchronized FileCache getInstance() {
        if(instance == null)
            instance = new FileCache();
        return instance;
    }

    public void init(Context context, int drawableIdToCache) {
        this.context = context;
        // Uses the library's default loader configuration.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        // Used by the plain and fade display methods; the same drawable is shown while loading,
        // when loading fails, and when the uri is empty.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(drawableIdToCache)
                .showImageOnFail(drawableIdToCache)
                .showImageForEmptyUri(drawableIdToCache)
                .build();
        // Thumbnails are cached in memory only, never on disk, and the view is cleared before each
        // load so an old image does not stay visible on reused views.
        optionsSmallest = new DisplayImageOptions.Builder().cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .resetViewBeforeLoading(true).build();
        optionsRounded = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(100))
                .imageScaleType(ImageScaleType.EXACTLY).build();
    }

    public void displayImageWithFadeAnimation(String imageAddress, ImageView iv) {
        imageLoader.displayImage(imageAddress, iv,options,animateFirstListener);
    }

    public void displayImage(String imageAddress, ImageView iv) {
        imageLoader.displayImage(imageAddress, iv,options,null);
    }

    public void displayThumbnailImage(String imageAddress, ImageView iv) {
        imageLoader.displayImage(imageAddress, iv,optionsSmallest,animateFirstListener);
    }

    public void clearCache() {
        imageLoader.clearDiskCache();
        imageLoader.clearMemoryCache();
    }

    public void preLoadImage(String imageAddress, final ImageCacheCallback imageCacheCallback) {
        imageLoader.loadImage(imageAddress,new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                imageCacheCallback.onCacheCompleted(loadedImage);
            }
        });
    }

    /**
     * Blocks until the image is loaded, so this must not be called on the main thread.
     */
    public Bitmap getBitmap(String imagePath) {
        return imageLoader.loadImageSync(imagePath);
    }

    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static, so each uri fades in only the first time it is shown in the process; the list is
         * never cleared and grows with every new uri.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                // Assumes the view passed to the loader is an ImageView.
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 1000);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    public static class ImageDownloadListener extends SimpleImageLoadingListener {

        ImageCacheCallback imageCacheCallback;

        public ImageDownloadListener(ImageCacheCallback imageCacheCallback) {
            this.imageCacheCallback = imageCacheCallback;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            imageCacheCallback.onCacheCompleted(loadedImage);
        }
    }
}
