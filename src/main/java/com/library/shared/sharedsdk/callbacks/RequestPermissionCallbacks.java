/*
 * Notifies the listener after camera or gallery permission is granted.
 */
package com.library.shared.sharedsdk.callbacks;

public interface RequestPermissionCallbacks {

    void onCameraPermissionGranted();

    void onGalleryPermissionGranted();

}
