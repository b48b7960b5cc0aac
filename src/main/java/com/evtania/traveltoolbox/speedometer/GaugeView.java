/*
 * A speedometer-style compound view inflated from gauge_layout. It holds a frame, a main needle
 * driven by a value, low and high needles driven directly by angles, and text for speed, accuracy
 * and a row of GPS dots. setCurrentValue clamps the value to the value range and maps it linearly
 * onto the angle range. setCurrentAngle then starts a rotation from previousAngle. While a
 * rotation runs, new angles are only stored, and onAnimationEnd chains a further rotation to the
 * latest one. initView leaves times, pivots and sizes at zero, so callers must set them.
 */
package com.evtania.traveltoolbox.speedometer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtania.traveltoolbox.R;

public class GaugeView extends LinearLayout {


    // View Objects
    private LinearLayout layGPSDots;
    private TextView txtAccuracy;
    private TextView lblGPS;
    private ImageView gaugeNeedle;
    private ImageView lowNeedle;
    private ImageView highNeedle;
    private TextView txtSpeed;
    /**
     * Frame whose background and size the setters change. createNeedle measures needle positions
     * from its left and top.
     */
    private RelativeLayout guageBack;

    // Gauge Components
    private int gaugeBackground;
    /**
     * Starts at 0, which makes setBackgroundResource clear the needle's background.
     */
    private int needleBackground;
    private int gaugeDiameter;
    private int needleWidth;
    private int needleHeight;
    /**
     * needleX and needleY are computed in createNeedle and only returned by the position getters.
     */
    private int needleX;
    private int needleY;
    private int needleDeltaX;
    private int needleDeltaY;

    /**
     * Default value range is 0 to 100, and default angle range is 0 to 360, both set in initView.
     */
    private float currentValue;
    private float minValue;
    private float maxValue;
    private float currentAngle;
    private float minAngle;
    private float maxAngle;

    /**
     * deflectTime applies when the main needle moves to a larger angle. releaseTime applies when
     * it moves back, and to every low or high needle move.
     */
    private int deflectTime;
    private int releaseTime;
    private int pivotX;
    private int pivotY;
    /**
     * Pivots for the low and high needles. Only setPivotsToCenter sets them, so they stay 0 until
     * it is called.
     */
    private int pivotXLimit;
    private int pivotYLimit;

    /**
     * Angle at which the main needle last finished rotating. It changes only in onAnimationEnd.
     */
    private float previousAngle;
    /**
     * True while no main-needle rotation is running. New rotations start only when it is true.
     */
    private boolean isAnimationEnd = true;

    private int deltaXAxis;
    private int deltaYAxis;
    private float currentDegrees;
    /**
     * When false, every main-needle rotation gets zero duration and jumps at once.
     */
    private boolean animateDeflect;

    /**
     * Starting angles for the next low and high needle rotations.
     */
    float lowPreviousAngle=0 ;
    float highPreviousAngle =0 ;


    public GaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor nothing is inflated, so the child fields stay null.
        if (!isInEditMode()) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with this as the root attaches the layout's children directly to the
            // gauge.
            inflater.inflate(R.layout.gauge_layout, this);

            initView();
        }
    }

    private void initView() {

        gaugeBackground = 0;
        needleBackground = 0;
        gaugeDiameter = 0;
        needleWidth = 0;
        needleHeight = 0;
        needleX = 0;
        needleY = 0;
        needleDeltaX = 0;
        needleDeltaY = 0;

        currentValue = 0;
        minValue = 0;
        maxValue = 100;
        currentAngle = 0;
        minAngle = 0;
        maxAngle = 360;

        deflectTime = 0;
        releaseTime = 0;
        pivotX = 0;
        pivotY = 0;

        previousAngle = 0;
        deltaXAxis = 0;
        deltaYAxis = 0;
        currentDegrees = 0;
        animateDeflect = true;

        txtAccuracy = findViewById(R.id.txtAccuracy);
        lblGPS = findViewById(R.id.lblGPS);
        layGPSDots = findViewById(R.id.layGPSDots);
        txtSpeed = findViewById(R.id.txtSpeedGauge);
        gaugeNeedle = findViewById(R.id.gaugeNeedleLay);
        lowNeedle = findViewById(R.id.lowNeedle);
        highNeedle = findViewById(R.id.highNeedle);
        guageBack = findViewById(R.id.gaugeFrame);

        gaugeNeedle.setBackgroundResource(needleBackground);
        // Drawn above the frame and the other needles.
        gaugeNeedle.bringToFront();
    }

    // View Setters
    public void setGaugeBackgroundResource(int resid) {
        gaugeBackground = resid;
        // Setting 0 first makes the next call take effect even when resid equals the current id,
        // which the view would otherwise skip.
        guageBack.setBackgroundResource(0);
        guageBack.setBackgroundResource(gaugeBackground);
        guageBack.refreshDrawableState();
    }
    public void setDiameter(int diameter) {
        gaugeDiameter = diameter;
        // The frame becomes a square with the given diameter on each side.
        guageBack.setLayoutParams(new LayoutParams(gaugeDiameter, gaugeDiameter));
    }
    public void setNeedleBackgroundResource(int resid) {
        needleBackground = resid;
        gaugeNeedle.setBackgroundResource(needleBackground);
    }

    public void resizeNeedleWithScale(float scale)
    {
        RelativeLayout.LayoutParams gaugeParams = (RelativeLayout.LayoutParams) gaugeNeedle.getLayoutParams();
        // Scales the current size, so the effect compounds. Calling twice with scale 2 makes the
        // needle four times its size, with any fraction cut off each time.
        gaugeParams.width = (int) (gaugeParams.width *scale);
        gaugeParams.height = (int) (gaugeParams.height*scale);
        gaugeNeedle.setLayoutParams(gaugeParams);

        RelativeLayout.LayoutParams lowParams = (RelativeLayout.LayoutParams) lowNeedle.getLayoutParams();
        lowParams.width = (int) (lowParams.width*scale);
        lowParams.height = (int) (lowParams.height*scale);
        lowNeedle.setLayoutParams(lowParams);

        RelativeLayout.LayoutParams highParams = (RelativeLayout.LayoutParams) highNeedle.getLayoutParams();
        highParams.width = (int) (highParams.width*scale);
        highParams.height = (int) (highParams.height*scale);
        highNeedle.setLayoutParams(highParams);

        // The main needle's pivot comes from the high needle's scaled size, so 40 by 200 gives 20,
        // 100.
        pivotX =  highParams.width / 2;
        pivotY =  highParams.height / 2;

        // Text and dots are scaled by drawing transform, not by layout size.
        txtAccuracy.setScaleX(scale);
        txtAccuracy.setScaleY(scale);
        txtSpeed.setScaleX(scale);
        txtSpeed.setScaleY(scale);
        lblGPS.setScaleX(scale);
        lblGPS.setScaleY(scale);
        layGPSDots.setScaleX(scale);
        layGPSDots.setScaleY(scale);
    }

    public void setAccuracyLevel(int level) {

        for (int i=0;i<layGPSDots.getChildCount();i++) {
            View barView= layGPSDots.getChildAt(i);
            // Level 3 with five dots selects the first three dots (i = 0, 1, 2) and deselects the
            // rest. Level 0 or less deselects them all.
            barView.setSelected(level>i);
        }
    }
    public void setSpeed(CharSequence txt) {
        txtSpeed.setText(txt);
    }
    public void setAccuracy(CharSequence txt) {
        txtAccuracy.setText(txt);
    }

    public void createNeedle(int needleWidth, int needleHeight, int needleX, int needleY) {
        this.needleWidth = needleWidth;
        this.needleHeight = needleHeight;
        this.needleDeltaX = needleX;
        this.needleDeltaY = needleY;

        // With frame left 10, diameter 200, offset 5 and width 20, this gives 10 + 100 + 5 - 10 =
        // 105. Before layout, getLeft and getTop return 0.
        this.needleX = guageBack.getLeft() + (gaugeDiameter / 2) + needleDeltaX - (this.needleWidth / 2);
        this.needleY = guageBack.getTop() + (gaugeDiameter / 2) + needleDeltaY;

        // Rotation turns about the middle of the resized needle.
        pivotX = this.needleWidth/2;
        pivotY = this.needleHeight/2;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gaugeNeedle.getLayoutParams();
        layoutParams.width = this.needleWidth;
        layoutParams.height = this.needleHeight;

        gaugeNeedle.setLayoutParams(layoutParams);
    }

    public void removeReferenceBackground() {
        guageBack.setBackgroundResource(gaugeBackground);
    }
    public void setReferenceBackground() {
    }

    public void setCurrentValue(float value) {
        // Values outside the range are clamped first, so with a maximum of 100 an input of 150
        // becomes 100.
        if (value > maxValue) {
            currentValue = maxValue;
        } else if (value < minValue) {
            currentValue = minValue;
        } else {
            currentValue = value;
        }

        // With value 25, range 0 to 100 and angles 30 to 330, this gives 25 * 300 / 100 + 30 =
        // 105.
        currentAngle = (currentValue - minValue) * (maxAngle - minAngle) / (maxValue - minValue) + minAngle;

        setCurrentAngle(currentAngle);
    }

    public void setValueRange(float start, float end) {
        minValue = start;
        // currentValue is not clamped again here. The new range applies from the next
        // setCurrentValue.
        maxValue = end;
    }

    public void setAngleRange(float start, float end) {
        // Only end is capped at 360 and only start is raised to 0.
        if (end > 360) {
            end = 360;
        }
        if (start < 0) {
            start = 0;
        }

        minAngle = start;
        maxAngle = end;
    }

    public void enableAnimation() {
        // Opens the gate, so the next setCurrentAngle starts a rotation even if isAnimationEnd was
        // false.
        isAnimationEnd = true;
    }

    public void setCurrentAngle(float angle) {

        if (angle > maxAngle) {
            currentAngle = maxAngle;
        } else if (angle < minAngle) {
            currentAngle = minAngle;
        } else {
            currentAngle = angle;
        }

        // Nothing starts while a rotation runs or when the needle already rests at this angle. The
        // stored currentAngle is picked up when the running rotation ends.
        if ((isAnimationEnd) && (previousAngle != currentAngle)) {
            animateNeedle(currentAngle);
        }
    }

    private void animateNeedle(float angle) {
        isAnimationEnd = false;
        // A final copy of this rotation's target, captured by the listener. It shadows the field
        // of the same name.
        final float currentDegrees = angle;

        // Pivot coordinates are pixels measured from the needle view's own top-left corner.
        RotateAnimation rotation = new RotateAnimation(previousAngle, angle, pivotX, pivotY);
        rotation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
              }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                previousAngle = currentDegrees;
                isAnimationEnd = true;

                // Chains to the newest angle. Rotating 0 to 90 while a call stores 120 ends with
                // previousAngle 90, then starts 90 to 120.
                if (currentDegrees != currentAngle) {
                    animateNeedle(currentAngle);
                }
            }
        });

        // An equal angle also uses releaseTime.
        if (angle > previousAngle) {
            rotation.setDuration(deflectTime);
        } else {
            rotation.setDuration(releaseTime);
        }

        if (!animateDeflect) {
            rotation.setDuration(0);
        }

        // Keeps the needle drawn at the end angle after the animation finishes. A view animation
        // does not change the view's real rotation.
        rotation.setFillAfter(true);
        gaugeNeedle.startAnimation(rotation);
        gaugeNeedle.refreshDrawableState();
    }

    // Low and high needles
    public void setLowNeedleVisibility(boolean show) {
        // Alpha hides the needle but keeps its layout and any running rotation.
        lowNeedle.setAlpha(show? 1.0f : 0.0f);
    }

    public void setHighNeedleVisibility(boolean show) {
        highNeedle.setAlpha(show? 1.0f : 0.0f);
    }

    public void setLowCurrentAngle(float angle) {
        // The lower bound is a fixed 50, not minAngle. An input of 20 becomes 50, and 400 becomes
        // maxAngle.
        if (angle > maxAngle) {
            angle =  maxAngle;
        } else if (angle < 50) {
            angle = 50;
        }
        final float newAngle = angle;
        // Starts from lowPreviousAngle, which changes only when an animation ends.
        RotateAnimation rotation = new RotateAnimation(lowPreviousAngle, angle, pivotXLimit, pivotYLimit);
        rotation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only a finished rotation moves the starting point for the next one.
                lowPreviousAngle=newAngle;

            }
        });

        // Both directions use releaseTime, and unlike the main needle there is no gate against
        // overlapping calls.
        rotation.setDuration(releaseTime);
        rotation.setFillAfter(true);
        lowNeedle.startAnimation(rotation);
        lowNeedle.refreshDrawableState();
    }
    public void setHighCurrentAngle(float angle) {
        if (angle > maxAngle) {
            angle =  maxAngle;
        } else if (angle < 50) {
            angle = 50;
        }
        final float newAngle = angle;
        // Works like the low needle but keeps its own starting angle. It shares pivotXLimit and
        // pivotYLimit, which come from the low needle's size.
        RotateAnimation rotation = new RotateAnimation(highPreviousAngle, angle, pivotXLimit, pivotYLimit);
        rotation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                highPreviousAngle=newAngle;

            }
        });
        rotation.setDuration(releaseTime);
        rotation.setFillAfter(true);
        highNeedle.startAnimation(rotation);
        highNeedle.refreshDrawableState();
    }


    public void setAnimationTime(int deflectTime, int releaseTime) {
        // Argument order is deflect first, then release.
        this.releaseTime = releaseTime;
        this.deflectTime = deflectTime;
    }

    public void setPivotsToCenter() {
        // getWidth and getHeight return 0 before layout, so this must be called after the needles
        // are laid out to give real centers.
        pivotX = gaugeNeedle.getWidth() / 2;
        pivotY = gaugeNeedle.getHeight() / 2;
        pivotXLimit = lowNeedle.getWidth() / 2;
        pivotYLimit = lowNeedle.getHeight() / 2;

    }
    // View Getters
    public float getCurrentAngle() {
        return currentAngle;
    }

    public int getGaugeBackgroundResource() {
        return gaugeBackground;
    }

    public int getDiameter() {
        return gaugeDiameter;
    }

    public int getNeedleBackgroundResource() {
        return needleBackground;
    }

    public float getCurrentValue() {
        return currentValue;
    }

    public int getNeedleWidth() {
        return needleWidth;
    }

    public int getNeedleHeight() {
        return needleHeight;
    }

    public int getNeedlePositionX() {
        return needleX;
    }

    public int getNeedlePositionY() {
        return needleY;
    }

    public int getNeedleAxisX() {
        return pivotX;
    }

    public int getNeedleAxisY() {
        return pivotY;
    }

    public float getMinValue() {
        return minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public float getMinAngle() {
        return minAngle;
    }

    public float getMaxAngle() {
        return maxAngle;
    }

    public int getDeflectTime() {
        return deflectTime;
    }

    public int getReleaseTime() {
        return releaseTime;
    }

    public void setNeedleAnimation(boolean isAnimate) {
        animateDeflect = isAnimate;
    }

    public boolean getNeedletAnimation() {
        return animateDeflect;
    }
}
