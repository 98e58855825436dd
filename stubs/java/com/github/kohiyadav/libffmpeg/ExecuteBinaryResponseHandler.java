package com.github.kohiyadav.libffmpeg;

/**
 * Stand-in (see FFmpeg): callbacks of execute, called on the main looper.
 */
public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onFailure(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFinish() {
    }
}
