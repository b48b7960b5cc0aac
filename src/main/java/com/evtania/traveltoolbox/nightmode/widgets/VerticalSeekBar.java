/*
 * A SeekBar laid out, drawn and touched vertically. Measuring and size callbacks swap width and
 * height, so the base class lays out a horizontal bar as long as this view's height. onDraw then
 * rotates the canvas a quarter turn to stand that bar upright, and touches turn the Y coordinate
 * into progress, with the top as the maximum.
 */
package com.evtania.traveltoolbox.nightmode.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        super.setSecondaryProgress(progress);
        // Repeats the swapped size update after the progress changes, so the base class lays out
        // its drawables again for the new value.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The base class gets height as its width, which matches the rotated drawing.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
                                          int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The base class measured with swapped specs, so swapping its result back reports the tall
        // shape to the parent.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas c) {
        // Rotating -90 degrees about the origin moves the content out of view. Translating by
        // -height along the rotated axis brings it back, with the bar's start at the bottom.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int i=0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

            // DOWN and MOVE fall through to UP, so all three set progress from the touch position.
            case MotionEvent.ACTION_MOVE:

            case MotionEvent.ACTION_UP:
                // With max 100 and height 400, a touch at y 100 gives 100 - 25 = 75. A touch at y
                // 0 gives max, and one at the bottom gives 0.
                i=getMax() - (int) (getMax() * event.getY() / getHeight());
                setProgress(i);
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;

            case MotionEvent.ACTION_CANCEL:
                break;
        }
        // Every action is consumed while the view is enabled.
        return true;
    }

}
