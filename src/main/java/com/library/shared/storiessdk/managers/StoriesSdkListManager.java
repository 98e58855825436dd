/*
 * Keeps one process-wide instance that forwards every ListManagerDelegate call to a delegate
 * supplied through init. List code can then reach host-provided timelines, scale types, rotation
 * and icon visibility through getInstance without holding the delegate itself. init must run
 * before any forwarding call; until then the delegate is null and each call throws
 * NullPointerException.
 */
package com.library.shared.storiessdk.managers;

import android.widget.ImageView;

import com.library.shared.sharedsdk.views.scalabletextureview.ScalableType;
import com.library.shared.storiessdk.interfaces.ListManagerDelegate;
import com.library.shared.storiessdk.models.Story;
import com.library.shared.storiessdk.utils.StoryListType;

import java.util.ArrayList;

public class StoriesSdkListManager implements ListManagerDelegate {

    private static StoriesSdkListManager instance;

    private StoriesSdkListManager() {}

    private ListManagerDelegate listManagerDelegate;

    /**
     * Creates the instance lazily on the first call; synchronized on the class so two threads
     * cannot each create one.
     */
    public static synchronized StoriesSdkListManager getInstance() {
        if (instance == null) {
            instance = new StoriesSdkListManager();
        }
        return instance;
    }

    /**
     * Replaces any earlier delegate, so later calls go to the new one.
     */
    public void init(ListManagerDelegate listManagerDelegate) {
        this.listManagerDelegate = listManagerDelegate;
    }

    public ArrayList<Story> loadHomeTimeline(StoryListType listType, Integer page, ArrayList<String> args) {
        return listManagerDelegate.loadHomeTimeline(listType, page, args);
    }

    public ImageView.ScaleType getImageScaleType(Float h, Float w, Integer listType) {
        return listManagerDelegate.getImageScaleType(h, w, listType);
    }

    public ScalableType getVideoScaleType(Float h, Float w, Integer listType) {
        return listManagerDelegate.getVideoScaleType(h, w, listType);
    }

    public Integer rotateLayoutAngle(Integer listType, Integer type) {
        return listManagerDelegate.rotateLayoutAngle(listType, type);
    }

    public Integer getImageIconVisibility() {
        return listManagerDelegate.getImageIconVisibility();
    }

    @Override
    public Integer getQuotedImageIconVisibility() {
        return listManagerDelegate.getQuotedImageIconVisibility();
    }


}
