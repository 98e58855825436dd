/*
 * Commands to start, seek, stop or pause playback; times in milliseconds.
 */
package com.library.shared.sharedsdk.callbacks;

public interface AudioPlayerServiceControls {

    void startPlayer(int startTimeMilli);

    void seekPlayer(int timeMilli);

    void stopPlayer();

    void pausePlayer();
}
