/*
 * Draws over the camera preview: white lines at one and two thirds of the width and height unless
 * only the target is wanted, then a centre circle crossed by two lines; setShowOnlyTarget redraws
 * at once.
 */
package com.evtania.traveltoolbox.gps_stamp.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay of the camera preview: a rule-of-thirds grid with a centre target, or only the target.
 */
public class CameraGridView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showOnlyTarget;

    public CameraGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x99FFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        // Two density-independent pixels, e.g. 6 px on a density-3 screen; the 0x99 alpha leaves
        // the lines about 60 percent opaque.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setShowOnlyTarget(boolean showOnlyTarget) {
        this.showOnlyTarget = showOnlyTarget;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        if (!showOnlyTarget) {
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(w * i / 3, 0, w * i / 3, h, paint);
                canvas.drawLine(0, h * i / 3, w, h * i / 3, paint);
            }
        }
        // The radius is a twelfth of the shorter side and each cross arm reaches 1.5 radii; a 1080
        // x 1920 view gives r 90 and a 270 px cross.
        float r = Math.min(w, h) / 12;
        canvas.drawCircle(w / 2, h / 2, r, paint);
        canvas.drawLine(w / 2 - r * 1.5f, h / 2, w / 2 + r * 1.5f, h / 2, paint);
        canvas.drawLine(w / 2, h / 2 - r * 1.5f, w / 2, h / 2 + r * 1.5f, paint);
    }
}
