package com.library.shared.storiessdk.interfaces;

/**
 * Button hooks for the story dialog. Share passes the share destination, layout selection the
 * layout type and time selection the clip length in seconds.
 */
public interface StoryDialogCallbacks {
    void onShareButtonClick( int shareLocation);
    void onViewStoryButtonClick();
    void onSelectLayoutButtonClick(int layoutType);
    void onSelectTimeButtonClick(int videoLength);
    void onDeleteButtonClick();
    void onUpgradeButtonClick();
    void onViewTutorialButtonClick();
    void onDialogExitButtonClick();
}
