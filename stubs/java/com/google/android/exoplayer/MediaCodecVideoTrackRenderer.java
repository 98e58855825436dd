package com.google.android.exoplayer;

import android.content.Context;

/**
 * Stand-in for ExoPlayer r1's video renderer (see ExoPlayer); draws nothing.
 */
public class MediaCodecVideoTrackRenderer extends TrackRenderer {
    public static final int MSG_SET_SURFACE = 1;

    public MediaCodecVideoTrackRenderer(Context context, SampleSource source, MediaCodecSelector mediaCodecSelector, int videoScalingMode) {
        super(source);
    }
}
