package com.library.shared.sharedsdk.callbacks;

import android.app.Service;

/**
 * Callbacks forwarded from the audio player service to whoever listens for them.
 */
public interface AudioPlayerCallbacks {

    /**
     * Called when the audio player service has started.
     */
    void onServiceStarted(Service service);

    /**
     * Called when the player has been prepared.
     */
    void onPrepared(int duration);

    /**
     * Called when playback has completed.
     */
    void onCompletion();

    /**
     * Called when a seek operation has completed.
     */
    void onSeekComplete();

}
