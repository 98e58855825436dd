package com.google.android.exoplayer;

import android.net.Uri;

/**
 * Stand-in for ExoPlayer r1's sample source (see ExoPlayer): the media a renderer plays.
 */
public interface SampleSource {
    Uri getUri();
}
