/*
 * The library sizes itself to the child's rotated bounds at any angle; here any angle not a
 * multiple of 180 just swaps width and height, so 45 degrees is measured like 90.
 */
package com.github.rongi.rotate_layout.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the RotateLayout library: rotates its first child by the angle around the centre;
 * for 90 and 270 degrees the child is measured with width and height swapped.
 */
public class RotateLayout extends ViewGroup {
    private int angle = 0;

    public RotateLayout(Context context) {
        super(context);
    }

    public RotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAngle(int angle) {
        int normalized = ((angle % 360) + 360) % 360;
        if (this.angle != normalized) {
            this.angle = normalized;
            requestLayout();
        }
    }

    private boolean isSideways() {
        return angle % 180 != 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (child == null) {
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
            return;
        }
        if (isSideways()) {
            measureChild(child, heightMeasureSpec, widthMeasureSpec);
            setMeasuredDimension(resolveSize(child.getMeasuredHeight(), widthMeasureSpec), resolveSize(child.getMeasuredWidth(), heightMeasureSpec));
        } else {
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(resolveSize(child.getMeasuredWidth(), widthMeasureSpec), resolveSize(child.getMeasuredHeight(), heightMeasureSpec));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            return;
        }
        View child = getChildAt(0);
        int childWidth = child.getMeasuredWidth();
        int childHeight = child.getMeasuredHeight();
        int left = ((r - l) - childWidth) / 2;
        int top = ((b - t) - childHeight) / 2;
        child.layout(left, top, left + childWidth, top + childHeight);
        child.setPivotX(childWidth / 2f);
        child.setPivotY(childHeight / 2f);
        child.setRotation(angle);
    }
}
