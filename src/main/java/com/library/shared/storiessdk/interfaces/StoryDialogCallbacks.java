package com.library.shared.storiessdk.interfaces;

/**
 * Button hooks for the story dialog. Share passes the list type; layout and time selection pass
 * the story id.
 */
public interface StoryDialogCallbacks {
    void onShareButtonClick( int listType);
    void onViewStoryButtonClick();
    void onSelectLayoutButtonClick(int storyId);
    void onSelectTimeButtonClick(int storyId);
    void onDeleteButtonClick();
    void onUpgradeButtonClick();
    void onViewTutorialButtonClick();
    void onDialogExitButtonClick();
}
