package com.github.kohiyadav.libffmpeg;

/**
 * Stand-in (see FFmpeg): callbacks of loadBinary, called on the main looper.
 */
public class LoadBinaryResponseHandler {
    public void onStart() {
    }

    public void onFailure() {
    }

    public void onSuccess() {
    }

    public void onFinish() {
    }
}
