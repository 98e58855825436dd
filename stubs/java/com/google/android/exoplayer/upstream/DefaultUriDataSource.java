package com.google.android.exoplayer.upstream;

import android.content.Context;

/**
 * Stand-in for ExoPlayer r1's data source (see ExoPlayer); reads nothing.
 */
public class DefaultUriDataSource {
    public DefaultUriDataSource(Context context, Object transferListener, String userAgent) {
    }
}
