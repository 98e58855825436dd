/*
 * The library finishes the activity when the view is released past its threshold or flung; this
 * stub always animates the child back, never reads enableFlingBack, handles only vertical drags
 * and passes one screen fraction as both arguments.
 */
package com.liuguangqiang.swipeback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for the SwipeBack library: a layout with one child that follows a vertical drag and
 * reports how far it was dragged, as fractions of the layout's height, to the listener. On release
 * the child moves back, and with fling back enabled also after a fast fling.
 */
public class SwipeBackLayout extends FrameLayout {

    public interface SwipeBackListener {
        void onViewPositionChanged(float fractionAnchor, float fractionScreen);
    }

    private final int touchSlop;
    private SwipeBackListener listener;
    private boolean enableFlingBack = true;
    private float downY;
    private boolean dragging;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setEnableFlingBack(boolean enableFlingBack) {
        this.enableFlingBack = enableFlingBack;
    }

    public void setOnSwipeBackListener(SwipeBackListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getY() - downY) > touchSlop) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (child == null || getHeight() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float offset = event.getY() - downY;
                child.setTranslationY(offset);
                if (listener != null) {
                    float fraction = Math.min(1f, Math.abs(offset) / getHeight());
                    listener.onViewPositionChanged(fraction, fraction);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                child.animate().translationY(0).start();
                return true;
            default:
                return true;
        }
    }
}
