/*
 * Draws a roller bitmap that scrolls sideways by step pixels on each draw, so the roller looks as
 * if it turns. The owner sets step and calls invalidate. onDraw adds step to moveX and draws the
 * bitmap twice, so that the gap one copy leaves is filled by the other. The SurfaceHolder
 * callbacks do nothing.
 */
package com.evtania.traveltoolbox.fl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.widget.ImageView;

import com.evtania.traveltoolbox.R;

public class RollerView extends ImageView implements SurfaceHolder.Callback {
    private float moveX = 0;
    private Bitmap background;
    private float step = 0f;

    public RollerView(Context context) {
        super(context);
        init();
    }

    public RollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RollerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        background = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.fl_roller);
        // Ensures onDraw runs, which the offset drawing depends on.
        this.setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        doDrawRunning(canvas);
    }

    public void doDrawRunning(Canvas canvas) {
        // Each draw advances by step, so any redraw moves the image again even without a new step.
        moveX += step;
        float z;
        if (moveX >= 0) {
            // When shifted right, a second copy at moveX minus the width covers the left gap, and
            // moveX wraps to 0 once it reaches the width. Example: width 200 and moveX 50 draw
            // copies at 50 and -150.
            z = moveX - background.getWidth();

            if (z >= 0) {
                moveX = 0;
                canvas.drawBitmap(background, 0, 0, null);
            } else {
                canvas.drawBitmap(background, moveX, 0, null);
                canvas.drawBitmap(background, z, 0, null);
            }
        }
        else {
            // When shifted left, a second copy at the width plus moveX covers the right gap, and
            // moveX wraps to 0 once it passes minus the width. Example: width 200 and moveX -50
            // draw copies at -50 and 150.
            z = background.getWidth() - (-moveX);

            if (z <= 0) {
                moveX = 0;
                canvas.drawBitmap(background, 0, 0, null);
            } else {
                canvas.drawBitmap(background, moveX, 0, null);
                canvas.drawBitmap(background, z, 0, null);
            }
        }

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    public float getStep() {
        return step;
    }

    public void setStep(float step) {
        this.step = step;
    }

    /**
     * Reports the click as handled without calling the superclass.
     */
    public boolean performClick() {
        return true;
    }
}
