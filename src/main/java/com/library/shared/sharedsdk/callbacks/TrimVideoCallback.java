package com.library.shared.sharedsdk.callbacks;

import android.app.Service;

/**
 * Callbacks reporting the progress of a video trim operation.
 */
public interface TrimVideoCallback {

    /**
     * Called when the service performing the trim has started.
     */
    void onTrimStarted(Service service, String title, String processingMessage);

    /**
     * Called when the trim operation finished successfully.
     */
    void onSuccess(String title, String successMessage);

    /**
     * Called when the trim operation failed.
     */
    void onFailure(String title, String failureMessage);
}
