package com.library.shared.storiessdk.interfaces;

import android.widget.ImageView;

import com.library.shared.sharedsdk.views.scalabletextureview.ScalableType;
import com.library.shared.storiessdk.models.Story;
import com.library.shared.storiessdk.utils.StoryListType;

import java.util.ArrayList;

/**
 * Host-supplied policy for loading stories and choosing how media and icons are laid out. Boxed
 * parameters and results may be null.
 */
public interface ListManagerDelegate {

    /**
     * args carries what the list type needs, such as a search term or a feed URL.
     */
    ArrayList<Story> loadHomeTimeline(StoryListType listType, Integer page, ArrayList<String> args);

    ImageView.ScaleType getImageScaleType(Float height, Float width, Integer listType);

    ScalableType getVideoScaleType(Float height, Float width, Integer listType);

    /**
     * Returns the rotation to apply for a layout type within a list type.
     */
    Integer rotateLayoutAngle(Integer listType, Integer layoutType);

    /**
     * The value is passed on unchanged as a view visibility, so it should be a View visibility
     * constant.
     */
    Integer getImageIconVisibility();

    Integer getQuotedImageIconVisibility();

}
