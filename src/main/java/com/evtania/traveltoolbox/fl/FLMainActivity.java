/*
 * Runs a flashlight screen. A vertical switch turns the light on or off, a horizontal roller sets
 * a blink rate, and a magnetic compass turns an arrow image. The touch handlers only set the
 * isFlashLightOn and currentBlinkTime fields. A background thread started in onCreate keeps
 * applying the steady state while the activity is resumed and not blinking, and a java.util.Timer
 * toggles the light during blinking. turnOnFlash and turnOffFlash use the CameraManager torch API
 * from Android M onward and the old Camera flash-mode parameters below it. getCamera, called from
 * onStart, sets up what they need, and onStop releases the old camera and ends blinking.
 */
package com.evtania.traveltoolbox.fl;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evtania.traveltoolbox.R;
import com.evtania.traveltoolbox.gps_stamp.utils.CompassMagnetic;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FLMainActivity extends AppCompatActivity {

    /**
     * Upper bound of currentBlinkTime; the toggle period is MAX_BLINK minus the rounded blink
     * level, times 100 ms.
     */
    private static final float MAX_BLINK = 10f;
    private float startX;
    private float startY;
    private ImageView icKnob;
    private RelativeLayout laySwitch;
    private ImageView imgLight;
    private volatile boolean isResumed = false;
    /**
     * The state the switch asks for, set from the knob position; the flashlight thread and the
     * timer thread read it.
     */
    private volatile boolean isFlashLightOn;
    private CompassMagnetic compass;
    private Timer timer;
    private TimerTask tTask;
    /**
     * While true, the flashlight thread leaves the light to the blink timer.
     */
    private volatile boolean isBlinked = false;
    /**
     * Blink level from 0 to MAX_BLINK, built up from roller drags; 0 means a steady light.
     */
    private float currentBlinkTime = 0;
    /**
     * The rounded blink level the current timer was built for, or -1 so that the next startTimer
     * rebuilds it.
     */
    private int prevPeriod = -1;
    boolean doubleBackToExitPressedOnce = false;

    private boolean hasFlash;

    /**
     * Whether the light is lit as this code tracks it, so each turn method only sends a command on
     * a change.
     */
    private volatile boolean isFlashOn;
    private Camera camera;
    private Camera.Parameters params;
    String cameraId;
    CameraManager cameraManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fl_activity_main);
        compass = new CompassMagnetic(this);
        ImageView arrowView = findViewById(R.id.imgCompass);
        compass.setArrowImageView(arrowView);
        compass.start();

        imgLight = findViewById(R.id.imgLight);
        laySwitch = findViewById(R.id.laySwitch);
        icKnob = findViewById(R.id.icKnob);
        hasFlash = getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        laySwitch.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener removes itself on the first call, so the positioning runs once,
                // after the views have sizes.
                if (Build.VERSION.SDK_INT >= 16)
                    laySwitch.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else
                    laySwitch.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                View root = findViewById(R.id.root);
                int SWITCH_HEIGHT = laySwitch.getHeight();
                // Places the switch 12 dp below the light image. If that leaves less than 8 dp
                // under it, BOTTOM_SPACE is negative: it raises the switch and becomes imgTop's
                // top margin. Example: root 1000 px, TOP_Y 700, switch 320 px, 8 dp = 16 px gives
                // -36, so TOP_Y becomes 664.
                int TOP_Y = (int) (imgLight.getY() + imgLight.getHeight() + dpTopx(12));
                int BOTTOM_SPACE = (int)(root.getHeight() - (TOP_Y + SWITCH_HEIGHT + dpTopx(8)));
                if (BOTTOM_SPACE < 0) {
                    TOP_Y += BOTTOM_SPACE;
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.imgTop).getLayoutParams();
                    params.topMargin = BOTTOM_SPACE;
                    findViewById(R.id.imgTop).setLayoutParams(params);
                }
                laySwitch.setY(TOP_Y);
                // The knob starts at the bottom of the switch, which is the off position.
                icKnob.setY(laySwitch.getHeight() - icKnob.getHeight());
            }
        });

        laySwitch.setOnTouchListener((v, event) -> {
            try {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startY = event.getY();
                }
                else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    float dy = event.getY() - startY;
                    // startY is moved on each event, so dy is the change since the last move and
                    // not since the press.
                    startY = event.getY();
                    float newY = icKnob.getY() + dy;
                    if (newY < 0)
                        newY = 0;
                    else if (newY > laySwitch.getHeight() - icKnob.getHeight())
                        newY = laySwitch.getHeight() - icKnob.getHeight();
                    icKnob.setY(newY);
                    // A knob centre below the switch's midpoint means off, and off also ends any
                    // blinking; the halves use integer division.
                    if (icKnob.getHeight()/2 + newY > laySwitch.getHeight()/2) {
                        isFlashLightOn = false;
                        stopTimer();
                        isBlinked = false;
                    } else
                        isFlashLightOn = true;
                    imgLight.setVisibility(isFlashLightOn ? View.VISIBLE : View.INVISIBLE);
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // On release the knob snaps to the nearer end. The off end stops the timer.
                    // The on end resets prevPeriod so startTimer rebuilds the timer for the
                    // current blink level.
                    if (icKnob.getHeight()/2 + icKnob.getY() > laySwitch.getHeight()/2) {
                        icKnob.animate().y(laySwitch.getHeight() - icKnob.getHeight()).start();
                        stopTimer();
                        prevPeriod = -1;
                    }
                    else {
                        icKnob.animate().y(0).start();
                        prevPeriod = -1;
                        startTimer();
                    }
                    imgLight.setVisibility(isFlashLightOn ? View.VISIBLE : View.INVISIBLE);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            return true;
        });

        RollerView roller = findViewById(R.id.roll);
        roller.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        startX = event.getX();
                    }
                    else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        float dx = event.getX() - startX;
                        startX = event.getX();
                        // Moves under 1 px are ignored, but startX has already moved, so such tiny
                        // steps never add up.
                        if (Math.abs(dx) < 1f)
                            return false;
                        blink(dx);
                        // The roller image only scrolls while the level is strictly between 1 and
                        // MAX_BLINK, so it stands still near zero and at the top.
                        if (currentBlinkTime > 1 && currentBlinkTime < MAX_BLINK) {
                            roller.setStep(dx);
                            roller.invalidate();
                        }
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;
            }
        });
        startFlashlightThread();
    }

    public void blink(float eventStep) {
        // Each 100 px of drag changes the level by 1, and the level is clamped to 0..MAX_BLINK.
        // Example: level 2.3 with dx 40 becomes 2.7, which rounds to 3 and rebuilds the timer.
        currentBlinkTime += eventStep / 100;
        if (currentBlinkTime > MAX_BLINK)
            currentBlinkTime = MAX_BLINK;
        else if (currentBlinkTime < 0)
            currentBlinkTime = 0;
        // At level 0 blinking ends: the light returns to the switch state, and turnOnFlash does
        // nothing if the switch is off.
        if (currentBlinkTime > 0)
            startTimer();
        else {
            imgLight.setVisibility(isFlashLightOn ? View.VISIBLE : View.INVISIBLE);
            turnOnFlash();
            isBlinked = false;
            prevPeriod = -1;
            stopTimer();
        }
    }

    private void startTimer() {
        // The timer is only rebuilt when the rounded level changes, so drags within one step keep
        // the running timer.
        int currentRoundedBlinkTime = Math.round(currentBlinkTime);
        if (prevPeriod == currentRoundedBlinkTime)
            return;
        prevPeriod = currentRoundedBlinkTime;
        stopTimer();
        if (timer == null) {
            // Nothing is scheduled when the switch is off or the rounded value is 0; timer then
            // stays null and the flashlight thread keeps the steady state.
            if (currentRoundedBlinkTime > 0 && isFlashLightOn) {
                isBlinked = true;
                // Example: level 7 gives (10 - 7) * 100 = 300 ms per toggle and level 1 gives 900
                // ms. Level 10 gives 0, which is replaced by 50 ms.
                long speed = (long) (MAX_BLINK - currentRoundedBlinkTime) * 100L;
                if (speed == 0)
                    speed = 50;
                timer = new Timer();
                tTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer thread, switching the light at once and then once per
                        // period.
                        if (isFlashOn)
                            turnOffFlash();
                        else
                            turnOnFlash();
                    }
                };
                timer.schedule(tTask, 0, speed);
            }
        }
    }

    /**
     * Leaves both fields null and ends blinking, so the flashlight thread keeps the steady state
     * again. With nothing running it only clears isBlinked.
     */
    private void stopTimer() {
        isBlinked = false;
        if (tTask != null) {
            tTask.cancel();
            tTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Makes the flashlight thread skip the camera calls while the activity is not in the
        // foreground.
        isResumed = false;
        if (compass != null)
            compass.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        if (compass != null)
            compass.start();
        if (isFlashLightOn) {
            // Clearing the tracked state makes turnOnFlash send the on command again and not trust
            // the state from before the pause.
            isFlashOn = false;
            imgLight.setVisibility(View.VISIBLE);
            turnOnFlash();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sets up the camera on each start, before onResume turns the light on.
        getCamera();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the old Camera API fills camera, so from M onward nothing is released here.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        prevPeriod = -1;
        isBlinked = false;
        stopTimer();
    }

    private void startFlashlightThread() {
        Thread t = new Thread() {
            @Override
            public void run() {
                // Loops until the activity is destroyed. It skips the camera calls while paused or
                // blinking, and otherwise calls turnOnFlash or turnOffFlash, each of which does
                // nothing when isFlashOn already matches.
                while (!isDestroyed()) {
                    if (!isResumed)
                        continue;
                    if (isBlinked)
                        continue;
                    if (isFlashLightOn)
                        turnOnFlash();
                    else
                        turnOffFlash();
                }
            }
        };
        t.start();
    }

    private void turnOnFlash() {
        try {
            // Acts only when the light is tracked as off and the switch is on, so repeated calls
            // from the loop send no further commands.
            if (isFlashOn == false && isFlashLightOn) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        if (cameraManager != null)
                            cameraManager.setTorchMode(cameraId, true);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    try {
                        List<String> flashModes = params.getSupportedFlashModes();
                        // Pick a supported flash mode; torch stays lit, on only fires with a capture
                        if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH))
                            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        else if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON))
                            params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                        camera.setParameters(params);
                        camera.startPreview();
                    } catch (RuntimeException e) {
                        // The light did not come on, so the state stays off.
                        return;
                    }
                }
                isFlashOn = true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void turnOffFlash() {
        try {
            // Acts only when the light is tracked as on, and it marks the light off even when an
            // old-API call throws.
            if (isFlashOn) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        if (cameraManager != null)
                            cameraManager.setTorchMode(cameraId, false);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    try {
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(params);
                    } catch (RuntimeException e) {
                    }

                }
                isFlashOn = false;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                if (cameraManager != null) {
                    // The first camera id reported is the one the torch commands target.
                    cameraId = cameraManager.getCameraIdList()[0];
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
        else if (camera == null) {
            try {
                // Opens the first back-facing camera and keeps its parameters for later flash-mode
                // changes.
                camera = Camera.open();
                if (camera != null) {
                    params = camera.getParameters();
                    camera.startPreview();
                }
            } catch (RuntimeException e) {
                Log.e("TorchApp", "Camera Error. Failed to Open. Error: "
                        + e.getMessage());
            }
        }
    }


    public float dpTopx(float dp) {
        float dpi = getResources().getDisplayMetrics().densityDpi;
        // Converts dp to pixels by the density in dpi over 160; for example, 12 dp at 480 dpi is
        // 36 px.
        return dp * (dpi / 160f);
    }

    @Override
    public void onBackPressed() {
        // A second back press within 2000 ms exits. The first press shows a toast and sets the
        // flag, and a delayed post clears it.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
    }
}
