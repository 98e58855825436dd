/*
 * Draws a horizontal track with two round thumbs and lets the user drag them to pick a sub-range
 * of an absolute range set through setRangeValues. The selection is stored as two fractions of
 * 0..1. Getters and setters convert through valueToNormalized and normalizedToValue, while drawing
 * and touch go through normalizedToScreen and screenToNormalized, which inset the track by the
 * thumb radius. A down event picks a thumb and later move and up events drag it. The listener
 * hears of the new values on release, or on every move when notifyWhileDragging is set. Each
 * setter and drag clamps the moved fraction against the other one.
 */
package com.library.shared.sharedsdk.views.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Seek bar with two thumbs that select a range between an absolute minimum and maximum. A touch
 * moves the nearer thumb; thumbs cannot pass each other.
 *
 * @param <T> the number type of the values, e.g. Integer
 */
public class RangeSeekBar<T extends Number> extends View {

    /**
     * Receives the selected values already converted back to T; notifyListener calls it.
     */
    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    /**
     * Values of pressedThumb, where 0 means no thumb is being dragged.
     */
    private static final int MIN_THUMB = 1;
    private static final int MAX_THUMB = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Kept only for its runtime type, which decides the boxed type normalizedToValue returns;
     * while it is null, values come back as Double.
     */
    private T absoluteMinValue;
    /**
     * Ends of the range as doubles, used by all arithmetic; they are 0 and 100 until
     * setRangeValues replaces them.
     */
    private double absoluteMin = 0, absoluteMax = 100;
    /**
     * Selected values, normalized to 0..1 of the range.
     */
    private double normalizedMinValue = 0d, normalizedMaxValue = 1d;
    /**
     * Set on ACTION_DOWN and cleared on up or cancel, so move and up events without a preceding
     * down change nothing.
     */
    private int pressedThumb = 0;
    /**
     * When false, the listener is told only on ACTION_UP.
     */
    private boolean notifyWhileDragging = false;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(Context context) {
        super(context);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the absolute ends change; the selected fractions stay, so the selected values scale
     * with the new range. Example: fractions 0.2..0.8 over 0..100 read 20..80, and after
     * setRangeValues(0, 50) they read 10..40.
     */
    public void setRangeValues(T minValue, T maxValue) {
        absoluteMinValue = minValue;
        absoluteMin = minValue.doubleValue();
        absoluteMax = maxValue.doubleValue();
        invalidate();
    }

    public void setNotifyWhileDragging(boolean flag) {
        notifyWhileDragging = flag;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public T getSelectedMinValue() {
        return normalizedToValue(normalizedMinValue);
    }

    public T getSelectedMaxValue() {
        return normalizedToValue(normalizedMaxValue);
    }

    /**
     * Converts the value to a fraction and clamps it to 0..current max fraction, without notifying
     * the listener. Example: over range 10..20, value 15 gives 0.5, but if the max fraction is 0.4
     * the min becomes 0.4.
     */
    public void setSelectedMinValue(T value) {
        normalizedMinValue = Math.max(0d, Math.min(valueToNormalized(value), normalizedMaxValue));
        invalidate();
    }

    /**
     * Mirrors setSelectedMinValue, clamped to current min fraction..1.
     */
    public void setSelectedMaxValue(T value) {
        normalizedMaxValue = Math.min(1d, Math.max(valueToNormalized(value), normalizedMinValue));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false so the touch is left unconsumed.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                double touched = screenToNormalized(event.getX());
                // The nearer thumb is chosen, and on equal distance the min thumb wins. Example:
                // with min 0.2 and max 0.6, a touch at 0.4 picks MIN_THUMB and a touch at 0.5
                // picks MAX_THUMB.
                pressedThumb = Math.abs(touched - normalizedMinValue) <= Math.abs(touched - normalizedMaxValue) ? MIN_THUMB : MAX_THUMB;
                // both thumbs at the right end: only the min thumb can move away from there
                if (normalizedMinValue == normalizedMaxValue && touched < normalizedMinValue) {
                    pressedThumb = MIN_THUMB;
                }
                // Stops parents from intercepting the rest of this gesture, so a scrolling
                // container does not take over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // The down event itself already moves the chosen thumb to the touch point.
                trackTouchEvent(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != 0) {
                    trackTouchEvent(event);
                    if (notifyWhileDragging) {
                        notifyListener();
                    }
                }
                return true;
            // A release applies the last position, ends the drag and notifies even when
            // notifyWhileDragging has already reported the same values.
            case MotionEvent.ACTION_UP:
                if (pressedThumb != 0) {
                    trackTouchEvent(event);
                    pressedThumb = 0;
                    notifyListener();
                }
                return true;
            // A cancelled gesture ends the drag without notifying; the thumb stays where the last
            // move left it.
            case MotionEvent.ACTION_CANCEL:
                pressedThumb = 0;
                return true;
            default:
                return true;
        }
    }

    /**
     * Moves the pressed thumb to the touch's fraction, capped at the other thumb so the two cannot
     * cross; with no thumb pressed, it only redraws.
     */
    private void trackTouchEvent(MotionEvent event) {
        double value = screenToNormalized(event.getX());
        if (pressedThumb == MIN_THUMB) {
            normalizedMinValue = Math.min(value, normalizedMaxValue);
        } else if (pressedThumb == MAX_THUMB) {
            normalizedMaxValue = Math.max(value, normalizedMinValue);
        }
        invalidate();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The track runs from radius to width minus radius so whole thumbs fit at both ends, with
        // a stroke a third of the radius; the full gray track is drawn first, then the white
        // selected segment and thumbs over it.
        float radius = getThumbRadius();
        float centerY = getHeight() / 2f;
        float left = normalizedToScreen(normalizedMinValue);
        float right = normalizedToScreen(normalizedMaxValue);

        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(radius / 3);
        canvas.drawLine(radius, centerY, getWidth() - radius, centerY, paint);
        paint.setColor(Color.WHITE);
        canvas.drawLine(left, centerY, right, centerY, paint);
        canvas.drawCircle(left, centerY, radius, paint);
        canvas.drawCircle(right, centerY, radius, paint);
    }

    /**
     * A quarter of the height, capped at 12 dp and never below 1 px. Example: a 40 px high view at
     * density 2 gives min(10, 24) = 10.
     */
    private float getThumbRadius() {
        return Math.max(1f, Math.min(getHeight() / 4f, 12 * getResources().getDisplayMetrics().density));
    }

    /**
     * Maps 0..1 onto the inset track. Example: with width 300 and radius 10, 10 + 0.5 * 280 = 150.
     */
    private float normalizedToScreen(double normalized) {
        float padding = getThumbRadius();
        return (float) (padding + normalized * (getWidth() - 2 * padding));
    }

    /**
     * Inverse of normalizedToScreen, clamped to 0..1; a view too narrow for any track returns 0.
     * Example: with width 300 and radius 10, x = 150 gives 140 / 280 = 0.5, and x = 5 gives 0.
     */
    private double screenToNormalized(float screenX) {
        float padding = getThumbRadius();
        float width = getWidth() - 2 * padding;
        if (width <= 0) {
            return 0d;
        }
        return Math.max(0d, Math.min(1d, (screenX - padding) / width));
    }

    private double valueToNormalized(T value) {
        // An empty range maps every value to 0 instead of dividing by zero.
        if (absoluteMax == absoluteMin) {
            return 0d;
        }
        return (value.doubleValue() - absoluteMin) / (absoluteMax - absoluteMin);
    }

    /**
     * Converts back to the type of the range values; whole-number types are rounded.
     */
    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        // Example: over range 0..10, fraction 0.25 gives 2.5, which becomes 3 for Integer or Long
        // (Math.round rounds halves up) and stays 2.5 for Float or Double.
        double value = absoluteMin + normalized * (absoluteMax - absoluteMin);
        if (absoluteMinValue instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(value));
        } else if (absoluteMinValue instanceof Long) {
            return (T) Long.valueOf(Math.round(value));
        } else if (absoluteMinValue instanceof Float) {
            return (T) Float.valueOf((float) value);
        }
        return (T) Double.valueOf(value);
    }
}
