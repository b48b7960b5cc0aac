package com.evtania.traveltoolbox.gps_stamp.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that draws its image turned against the screen degree given (0, 90 or 270), so the
 * image stays upright while the screen itself does not rotate.
 */
public class RotateImageViewN extends AppCompatImageView {
    private int targetDegree;

    public RotateImageViewN(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDegree(int degree) {
        targetDegree = (degree % 360 + 360) % 360;
        invalidate();
    }

    public int getTargetDegree() {
        return targetDegree;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.rotate(-targetDegree, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
