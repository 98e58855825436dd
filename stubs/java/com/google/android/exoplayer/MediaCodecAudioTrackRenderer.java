package com.google.android.exoplayer;

/**
 * Stand-in for ExoPlayer r1's audio renderer (see ExoPlayer); plays nothing.
 */
public class MediaCodecAudioTrackRenderer extends TrackRenderer {
    public MediaCodecAudioTrackRenderer(SampleSource source, MediaCodecSelector mediaCodecSelector) {
        super(source);
    }
}
