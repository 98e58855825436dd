/*
 * Unlike ExoPlayer r1, which moves through PREPARING and BUFFERING on its own playback thread and
 * posts listener events to a looper, this stub jumps from IDLE straight to READY inside prepare
 * and calls listeners on the calling thread, so a listener can run before prepare or
 * setPlayWhenReady returns.
 */
package com.google.android.exoplayer;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ExoPlayer r1 (a media renderer, not rebuilt here): a plain player that keeps the
 * prepared source's duration (read with MediaMetadataRetriever), plays by the clock, and tells its
 * listeners READY after prepare and ENDED when the clock passes the duration while playing. Nothing
 * is decoded or drawn.
 */
public class ExoPlayer {

    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;
    public static final long UNKNOWN_TIME = -1;

    public interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    public static final class Factory {
        private Factory() {
        }

        public static ExoPlayer newInstance(int rendererCount) {
            return new ExoPlayer();
        }
    }

    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable endOfMedia = new Runnable() {
        @Override
        public void run() {
            positionMs = durationMs;
            playStartedAt = -1;
            setState(STATE_ENDED);
        }
    };
    private int state = STATE_IDLE;
    private boolean playWhenReady = false;
    private long durationMs = UNKNOWN_TIME;
    private long positionMs = 0;
    /**
     * Clock time at which playback last started, -1 while not playing.
     */
    private long playStartedAt = -1;

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void prepare(TrackRenderer... renderers) {
        handler.removeCallbacks(endOfMedia);
        durationMs = UNKNOWN_TIME;
        for (TrackRenderer renderer : renderers) {
            if (durationMs == UNKNOWN_TIME && renderer.getSampleSource() != null) {
                durationMs = readDuration(renderer.getSampleSource());
            }
        }
        positionMs = 0;
        playStartedAt = -1;
        // A source whose duration cannot be read is reported as an error and left IDLE here, while
        // the library can play media of unknown duration.
        if (durationMs == UNKNOWN_TIME) {
            notifyError(new ExoPlaybackException("cannot read the media's duration"));
            setState(STATE_IDLE);
            return;
        }
        setState(STATE_READY);
        updatePlayback();
    }

    /**
     * Nothing is drawn, so messages such as the output surface are not used.
     */
    public void sendMessage(TrackRenderer renderer, int messageType, Object message) {
    }

    public void seekTo(long position) {
        positionMs = durationMs == UNKNOWN_TIME ? Math.max(0, position) : Math.max(0, Math.min(position, durationMs));
        if (playStartedAt >= 0) {
            playStartedAt = SystemClock.uptimeMillis();
        }
        if (state == STATE_ENDED) {
            setState(STATE_READY);
        }
        updatePlayback();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        positionMs = getCurrentPosition();
        this.playWhenReady = playWhenReady;
        playStartedAt = -1;
        updatePlayback();
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
            // onPlayWhenReadyCommitted fires at once here; in the library it follows once the
            // playback thread has taken up the change.
            listener.onPlayWhenReadyCommitted();
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    public long getDuration() {
        return durationMs;
    }

    public long getCurrentPosition() {
        if (playStartedAt < 0) {
            return positionMs;
        }
        long position = positionMs + SystemClock.uptimeMillis() - playStartedAt;
        return durationMs == UNKNOWN_TIME ? position : Math.min(position, durationMs);
    }

    public void stop() {
        handler.removeCallbacks(endOfMedia);
        positionMs = getCurrentPosition();
        playStartedAt = -1;
        setState(STATE_IDLE);
    }

    public void release() {
        stop();
        listeners.clear();
    }

    /**
     * Starts or pauses the clock, and schedules the end of the media while playing.
     */
    private void updatePlayback() {
        handler.removeCallbacks(endOfMedia);
        if (playWhenReady && state == STATE_READY) {
            if (playStartedAt < 0) {
                playStartedAt = SystemClock.uptimeMillis();
            }
            handler.postDelayed(endOfMedia, Math.max(0, durationMs - getCurrentPosition()));
        } else if (playStartedAt >= 0) {
            positionMs = getCurrentPosition();
            playStartedAt = -1;
        }
    }

    private void setState(int newState) {
        state = newState;
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void notifyError(ExoPlaybackException error) {
        for (Listener listener : listeners) {
            listener.onPlayerError(error);
        }
    }

    private static long readDuration(SampleSource source) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            String path = source.getUri().getPath();
            retriever.setDataSource("file".equals(source.getUri().getScheme()) && path != null ? path : source.getUri().toString());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? UNKNOWN_TIME : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return UNKNOWN_TIME;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
