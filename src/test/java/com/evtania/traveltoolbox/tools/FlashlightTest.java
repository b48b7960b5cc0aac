/*
 * Drives the flashlight screen with synthetic drags and reads the torch state of camera "0" from
 * the shadow CameraManager. Dragging the knob turns the torch on and off; dragging the roller sets
 * a blink time at which the torch keeps toggling. The test polls with real sleeps instead of only
 * running the main looper, because the changes can come from the activity's own threads. After
 * destroy it waits until no thread whose class is nested in FLMainActivity is still alive.
 */
package com.evtania.traveltoolbox.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.evtania.traveltoolbox.R;
import com.evtania.traveltoolbox.fl.FLMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
public class FlashlightTest {
    private final CameraManager cameras = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);

    /**
     * Sends down, move and up events 10 ms apart in event time, then runs the work they posted on
     * the main looper.
     */
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x1, y1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The shadow throws NullPointerException for a camera whose torch mode was never set; that
     * case counts as off.
     */
    private boolean torch() {
        try {
            return shadowOf(cameras).getTorchMode("0");
        } catch (NullPointerException neverSet) {
            return false;
        }
    }

    /**
     * Polls up to 300 times at 10 ms, about 3 s, then asserts so that a timeout fails and reports
     * the actual state.
     */
    private void awaitTorch(boolean on) throws InterruptedException {
        for (int i = 0; i < 300 && torch() != on; i++)
            Thread.sleep(10);
        assertEquals(on, torch());
    }

    @Test
    public void knobSwitchesTheTorchAndRollerMakesItBlink() throws Exception {
        // Camera "0" is registered before the activity is built so the camera is there when the
        // activity starts.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        ActivityController<FLMainActivity> c = Robolectric.buildActivity(FLMainActivity.class).setup();
        View knobSwitch = c.get().findViewById(R.id.laySwitch);

        // Dragging the knob up by 150 px turns the torch on; the reverse drag turns it off.
        drag(knobSwitch, 100, 150, 100, 0);
        awaitTorch(true);
        drag(knobSwitch, 100, 0, 100, 150);
        awaitTorch(false);

        drag(knobSwitch, 100, 150, 100, 0);
        awaitTorch(true);
        // 300 px to the right: blink time 3, the torch toggles every 700 ms.
        drag(c.get().findViewById(R.id.roll), 0, 20, 300, 20);
        // Seeing off and then on again shows that the torch is blinking, not just switched.
        awaitTorch(false);
        awaitTorch(true);
        // Back to 0.3, caught while the blink has the torch off: the steady light returns.
        awaitTorch(false);
        // Dragging 270 px back to the left sets the short blink time that the comment above
        // describes.
        drag(c.get().findViewById(R.id.roll), 300, 20, 30, 20);
        awaitTorch(true);
        // Waiting longer than one 700 ms blink step and still finding the torch on shows that
        // blinking has stopped.
        Thread.sleep(1000);
        assertEquals(true, torch());

        c.pause().stop().destroy();
        // Threads can outlive destroy briefly, so the count is polled for up to about 3 s.
        for (int i = 0; i < 300 && flashlightThreads() > 0; i++)
            Thread.sleep(10);
        assertEquals(0, flashlightThreads());
    }

    /**
     * Counts live threads whose class name starts with FLMainActivity's name plus "$", which
     * covers anonymous and inner Thread subclasses declared there.
     */
    private static long flashlightThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getName().startsWith(FLMainActivity.class.getName() + "$")).count();
    }
}
