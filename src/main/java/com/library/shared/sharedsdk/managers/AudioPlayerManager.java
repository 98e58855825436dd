/*
 * Links the audio player service and the UI through one process-wide instance. The service
 * registers its MediaPlayer and control object, after which the UI's start, seek, stop and pause
 * calls are forwarded to it. In the other direction, the service reports events through the on*
 * methods, which go to the single registered listener. The query methods read the registered
 * MediaPlayer directly and fall back to false, 0 or null when it is absent.
 */
package com.library.shared.sharedsdk.managers;

import android.app.Service;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.library.shared.sharedsdk.callbacks.AudioPlayerCallbacks;
import com.library.shared.sharedsdk.callbacks.AudioPlayerServiceControls;

public class AudioPlayerManager {

    private static AudioPlayerManager instance = null;

    private Context context;
    private AudioPlayerServiceControls audioPlayerServiceControls;
    private AudioPlayerCallbacks audioPlayerCallback;
    MediaPlayer mPlayer;

    public static synchronized AudioPlayerManager getInstance() {
        if (instance == null) {
            instance = new AudioPlayerManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * Must run before any of the four control methods, which call the control object without a
     * null check.
     */
    public void setAudioPlayerServiceControls(MediaPlayer mPlayer, AudioPlayerServiceControls audioPlayerServiceControls) {
        this.mPlayer = mPlayer;
        this.audioPlayerServiceControls = audioPlayerServiceControls;
    }

    /**
     * Replaces any previous listener; passing null makes the event methods log and drop events.
     */
    public void setAudioPlayerCallback(AudioPlayerCallbacks callback) {
        audioPlayerCallback = callback;
    }

    public void startPlayer(int startTimeMilli) {
        audioPlayerServiceControls.startPlayer(startTimeMilli);
    }

    public void seekPlayer(int timeMilli) {
        audioPlayerServiceControls.seekPlayer(timeMilli);
    }

    public void stopPlayer() {
        audioPlayerServiceControls.stopPlayer();
    }

    public void pausePlayer() {
        audioPlayerServiceControls.pausePlayer();
    }

    public void onServiceStarted(Service callingService) {
        // Events that arrive before a listener is set are lost, not queued; the other three event
        // methods follow the same rule.
        if (audioPlayerCallback == null) {
            Log.d("AudioPlayerManager", "onServiceStarted() audioPlayerCallback was null");
            return;
        }

        audioPlayerCallback.onServiceStarted(callingService);
    }

    public void onPrepared(int duration) {
        if (audioPlayerCallback == null) {
            Log.d("AudioPlayerManager", "onPrepared() audioPlayerCallback was null");
            return;
        }

        audioPlayerCallback.onPrepared(duration);
    }

    public void onCompletion() {
        if (audioPlayerCallback == null) {
            Log.d("AudioPlayerManager", "onCompletion() audioPlayerCallback was null");
            return;
        }

        audioPlayerCallback.onCompletion();
    }

    public void onSeekComplete() {
        if (audioPlayerCallback == null) {
            Log.d("AudioPlayerManager", "onSeekComplete() audioPlayerCallback was null");
            return;
        }

        audioPlayerCallback.onSeekComplete();
    }

    public boolean isPlaying() {
        if (mPlayer == null) {
            Log.d("AudioPlayerManager", "getMediaPlayer() media player was null");
            return false;
        }

        // MediaPlayer throws IllegalStateException when queried in some states, such as after
        // release; that case reports false instead of propagating.
        try {
            return mPlayer.isPlaying();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public MediaPlayer getMediaPlayer() {

        // Only logs; a null player is still returned, so callers must check.
        if (mPlayer == null) {
            Log.d("AudioPlayerManager", "getMediaPlayer() media player was null");
        }

        return mPlayer;
    }

    public int getCurrentPosition() {
        if (mPlayer == null) {
            Log.d("AudioPlayerManager", "getCurrentPosition() media player was null");
            return 0;
        }

        // Same guard as isPlaying: any exception while reading the position yields 0, as does a
        // missing player.
        try {
            return mPlayer.getCurrentPosition();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
