package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

/**
 * Stand-in for ExoPlayer r1's extractor source (see ExoPlayer): keeps the media Uri.
 */
public class ExtractorSampleSource implements SampleSource {
    private final Uri uri;

    /**
     * The data source, allocator and buffer size are ignored, so nothing is read or buffered.
     */
    public ExtractorSampleSource(Uri uri, DefaultUriDataSource dataSource, DefaultAllocator allocator, int requestedBufferSize) {
        this.uri = uri;
    }

    @Override
    public Uri getUri() {
        return uri;
    }
}
