/*
 * Reports which dialog button was pressed: one of three share choices, or exit.
 */
package com.library.shared.sharedsdk.callbacks;

public interface GenericDialogActionCallbacks {

    void onShareInstagramFeedButtonClick();

    void onShareInstagramStoryButtonClick();

    void onShareOtherButtonClick();

    void onExitClick();
}
