/*
 * Draws a grey track, an amber segment from the centre to the thumb, and a white thumb. Touches
 * map the finger's x to a value in -100..100, held in value, and onDraw maps that value back to
 * the thumb's position. Press and move send both listener calls; release or cancel resets the
 * value to 0 and sends only the value change.
 */
package com.evtania.traveltoolbox.gps_stamp.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal slider whose start point is its centre. While pressed, each touch reports the
 * thumb's signed offset, -100 at the left end to 100 at the right, to both listener calls; on
 * release the thumb springs back to the centre and the value change reports 0.
 */
public class StartPointSeekBar extends View {

    public interface OnSeekBarChangeListener {
        void onOnSeekBarValueChange(StartPointSeekBar bar, double value);

        void onSeekBarPressed(double value);
    }

    /**
     * The value's bound at either end; the centre is 0.
     */
    private static final double MAX = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Ten density-independent pixels, so the thumb keeps its size across screens; the track ends
     * this far in from each edge.
     */
    private final float thumbRadius;
    private double value;
    private OnSeekBarChangeListener listener;

    public StartPointSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 10 * getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(thumbRadius / 3);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The half-track length the thumb's centre can travel from the middle.
                float half = getWidth() / 2f - thumbRadius;
                // For a 200 px width at density 1 the radius is 10 and half is 90; a touch at x
                // 145 gives (145 - 100) / 90 * 100 = 50. Touches past the track ends are clamped
                // to -100 or 100.
                value = Math.max(-MAX, Math.min(MAX, (event.getX() - getWidth() / 2f) / half * MAX));
                if (listener != null) {
                    listener.onOnSeekBarValueChange(this, value);
                    listener.onSeekBarPressed(value);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The value returns to the centre, so the next draw puts the thumb back in the
                // middle.
                value = 0;
                if (listener != null) listener.onOnSeekBarValueChange(this, value);
                break;
        }
        invalidate();
        // Returning true claims the gesture, so the move and up events that follow reach this
        // view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The inverse of the touch mapping: value 50 with cx 100 and radius 10 puts the thumb at
        // 100 + 0.5 * 90 = 145.
        float thumbX = cx + (float) (value / MAX) * (cx - thumbRadius);
        paint.setColor(0xFF9E9E9E);
        canvas.drawLine(thumbRadius, cy, getWidth() - thumbRadius, cy, paint);
        paint.setColor(0xFFFFC107);
        canvas.drawLine(cx, cy, thumbX, cy, paint);
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(thumbX, cy, thumbRadius, paint);
    }
}
