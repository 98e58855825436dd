/*
 * Declares three click hooks: two pass a Story and one passes a Chapter, each along with the
 * item's position and a View for the implementer to act on.
 */
package com.library.shared.storiessdk.interfaces;

import android.view.View;

import com.library.shared.storiessdk.models.Chapter;
import com.library.shared.storiessdk.models.Story;

public interface ListCallbacks {
    void onListItemClick(int position, Story item, View view);

    void onDeleteButtonClick(int position, Story item, View view);

    void onEmbeddedListItemClick(int position, Chapter item, View view);
}
