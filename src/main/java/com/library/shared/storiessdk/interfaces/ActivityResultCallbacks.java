/*
 * Declares one no-argument hook, onShowStoryActivityResult, that implementers supply and callers
 * invoke.
 */
package com.library.shared.storiessdk.interfaces;

public interface ActivityResultCallbacks {
    void onShowStoryActivityResult();
}
