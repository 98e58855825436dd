package com.google.android.exoplayer.upstream;

/**
 * Stand-in for ExoPlayer r1's buffer allocator (see ExoPlayer); allocates nothing.
 */
public class DefaultAllocator {
    public DefaultAllocator(int individualAllocationSize) {
    }
}
