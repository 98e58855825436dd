package com.library.shared.sharedsdk.callbacks;

/**
 * Callback for click events coming from fragments.
 */
public interface FragmentClickListener {

    /**
     * Fragments callback for forward clicks.
     */
    void onForwardClick();

    /**
     * Fragments callback for back clicks.
     */
    void onBackClick();
}
