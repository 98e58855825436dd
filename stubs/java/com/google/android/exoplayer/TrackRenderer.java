package com.google.android.exoplayer;

/**
 * Stand-in for ExoPlayer r1's renderer base (see ExoPlayer): keeps its sample source.
 */
public abstract class TrackRenderer {
    private final SampleSource sampleSource;

    protected TrackRenderer(SampleSource sampleSource) {
        this.sampleSource = sampleSource;
    }

    public SampleSource getSampleSource() {
        return sampleSource;
    }
}
