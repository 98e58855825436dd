/*
 * Holds the state shared between a video trimming service and the screen that watches it, as a
 * process-wide singleton. init supplies the notification title and messages, and
 * setTrimVideoCallback registers the listener. The service then calls trimOperationStarted and
 * later trimOperationFinished, which pass those stored strings to the listener and set or clear
 * the in-progress flag.
 */
package com.library.shared.sharedsdk.managers;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.util.Log;

import com.library.shared.sharedsdk.callbacks.TrimVideoCallback;

public class TrimVideoManager {

    private static TrimVideoManager instance = null;
    private Context context;
    private Activity activity;
    private TrimVideoCallback trimVideoCallback;

    private Class intentActivity;
    private int notificationIcon;
    private int trimOperationPercentage;

    private String title;
    private String successMessage;
    private String failureMessage;
    private String processingMessage;

    /**
     * True between trimOperationStarted and trimOperationFinished; isTrimOperationInProgress
     * reports it.
     */
    private boolean trimOperationInProgress = false;

    public static synchronized TrimVideoManager getInstance() {
        if (instance == null) {
            instance = new TrimVideoManager();
        }
        return instance;
    }

    public void init(Context context, Class intentActivity, String title, String processingMessage, String successMessage, String failureMessage) {
        this.context = context;
        this.intentActivity = intentActivity;
        this.title = title;
        this.successMessage = successMessage;
        this.failureMessage = failureMessage;
        this.processingMessage = processingMessage;
    }

    public void setTrimVideoCallback(Activity activity, TrimVideoCallback callback) {
        this.activity = activity;
        trimVideoCallback = callback;
    }

    /**
     * Expects setTrimVideoCallback to have run, since the callback is invoked here
     * unconditionally; the flag is set only after it returns.
     */
    public void trimOperationStarted(Service callingService) {
        trimVideoCallback.onTrimStarted(callingService, title, processingMessage);
        trimOperationInProgress = true;
    }

    public void trimOperationFinished(Boolean success) {
        Log.d("TrimVideoManager", "trimOperationFinished: ");
        if (success) {
            if (trimVideoCallback != null) {
                trimVideoCallback.onSuccess(title, successMessage);
            }
        } else {
            if (trimVideoCallback != null) {
                trimVideoCallback.onFailure(title, failureMessage);
            }
        }
        // Cleared on both success and failure, even when no listener is registered.
        trimOperationInProgress = false;
    }

    public boolean isTrimOperationInProgress() {
        return trimOperationInProgress;
    }
}
