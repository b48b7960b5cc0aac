/*
 * Clips the rotated image to a circle centred in the view, with a radius of half the shorter side;
 * RotateImageViewN then turns and draws the image inside that clip.
 */
package com.evtania.traveltoolbox.gps_stamp.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * RotateImageViewN clipped to a circle, for the gallery thumbnail.
 */
public class RoundedRotateImageView extends RotateImageViewN {
    private final Path clip = new Path();

    public RoundedRotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on each draw so the circle follows the current size; a 200x100 view
        // gets radius 50.
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
