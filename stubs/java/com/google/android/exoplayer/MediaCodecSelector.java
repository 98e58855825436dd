package com.google.android.exoplayer;

/**
 * Stand-in for ExoPlayer r1's codec selector (see ExoPlayer); no codec is chosen.
 */
public class MediaCodecSelector {
    public static final MediaCodecSelector DEFAULT = new MediaCodecSelector();
}
