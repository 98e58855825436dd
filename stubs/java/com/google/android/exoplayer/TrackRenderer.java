package com.google.android.exoplayer;

/**
 * Stand-in for ExoPlayer r1's renderer base (see ExoPlayer): keeps its sample source and the last
 * message sent to it, e.g. the output surface.
 */
public abstract class TrackRenderer {
    private final SampleSource sampleSource;
    private Object lastMessage;

    protected TrackRenderer(SampleSource sampleSource) {
        this.sampleSource = sampleSource;
    }

    public SampleSource getSampleSource() {
        return sampleSource;
    }

    public Object getLastMessage() {
        return lastMessage;
    }

    void handleMessage(int messageType, Object message) {
        lastMessage = message;
    }
}
