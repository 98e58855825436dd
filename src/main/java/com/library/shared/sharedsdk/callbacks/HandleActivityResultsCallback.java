/*
 * Receives capture results, each tagged with the file's origin type, plus an image path, video
 * path or result type string.
 */
package com.library.shared.sharedsdk.callbacks;

import com.library.shared.sharedsdk.utils.FileOriginType;

public interface HandleActivityResultsCallback {

    void onHandleImageCaptureActivityResult(FileOriginType fileOriginType, String imagePath);

    void onHandleVideoRecordActivityResult(FileOriginType fileOriginType, String videoPath);

    void onHandleCameraActivityResult(FileOriginType fileOriginType, String resultType);
}
