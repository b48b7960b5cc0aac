/*
 * Robolectric tests of the GPS stamp camera screen with a shadow camera. They cover a full capture
 * through storage, MediaStore, the thumbnail and the gallery; zoom split between camera ratios and
 * GPU scale; the exposure slider's percentage against exposure compensation; and tap-to-focus with
 * autofocus off. Each test resets the shared singletons and registers a camera first, and helpers
 * reach private fields through reflection.
 */
package com.evtania.traveltoolbox.gps_stamp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.hardware.Camera;
import android.location.Location;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtania.traveltoolbox.R;
import com.evtania.traveltoolbox.gps_stamp.utils.AppManager;
import com.evtania.traveltoolbox.gps_stamp.utils.CameraLoader;
import com.evtania.traveltoolbox.gps_stamp.utils.FileManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GpsStampCameraTest {
    private ActivityController<GpsStampMainActivity> c;
    private GpsStampMainActivity a;

    @Before
    public void setUp() {
        // Clears the singletons so settings such as cordType from one test do not carry into the
        // next.
        ReflectionHelpers.setStaticField(AppManager.class, "instance", null);
        ReflectionHelpers.setStaticField(FileManager.class, "instance", null);
        // Registers camera 0 so the screen's camera loader finds a camera to open under the
        // shadow.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup runs create, start and resume; idling then runs the tasks those posted.
     */
    private void start() {
        c = Robolectric.buildActivity(GpsStampMainActivity.class).setup();
        a = c.get();
        idle();
    }

    /**
     * Passes a fix straight to the activity, with no location provider involved.
     */
    private void locate() {
        Location l = new Location("fused");
        l.setLatitude(38.959390);
        l.setLongitude(-95.265483);
        a.onLocationChanged(l);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads the private cameraLoader field to reach the open camera.
     */
    private Camera camera() {
        return ((CameraLoader) ReflectionHelpers.getField(a, "cameraLoader")).getCamera();
    }

    private Camera.Parameters params() {
        return camera().getParameters();
    }

    /**
     * One tap at the slider's right or left end: a down, then an up, at the same point.
     */
    private void press(int slider, boolean right) {
        View s = a.findViewById(slider);
        long t = SystemClock.uptimeMillis();
        s.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right ? s.getWidth() : 0, 1, 0));
        s.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, right ? s.getWidth() : 0, 1, 0));
    }

    @Test
    public void captureSavesStampedJpegToMediaStoreThumbnailAndGallery() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Set before start so the screen picks it up; this format gives the degree-minute-second
        // text asserted below.
        AppManager.getInstance().cordType = 3;
        start();
        locate();
        assertEquals("38°57'33.804\"N", text(R.id.txtLat));
        assertEquals("95°15'55.739\"W", text(R.id.txtLng));

        a.findViewById(R.id.btnCapture).performClick();
        // Capture waits for focus first, so the shot is taken only after this callback.
        shadowOf(camera()).invokeAutoFocusCallback(true, camera()); // auto focus mode: focus, then shoot
        idle();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "GPS Stamp");
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".jpg") && files[0].length() > 0);
        // Keeps only the inserts into external images, the row that points at the saved file.
        List<ContentValues> rows = shadowOf(a.getContentResolver()).getInsertStatements().stream()
                .filter(s -> s.getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI))
                .map(s -> s.getContentValues()).collect(java.util.stream.Collectors.toList());
        assertEquals(files[0].getAbsolutePath(), rows.get(0).getAsString("_data"));
        String uri = "file://" + files[0].getAbsolutePath();
        assertEquals(uri, FileManager.getInstance().getLastPhotoUri());
        ImageView thumb = a.findViewById(R.id.imgGallery);
        // Polls for up to 100 * 50 ms = 5 s, idling the main looper so the decoded image can be
        // set.
        for (int i = 0; i < 100 && thumb.getDrawable() == null; i++) {
            Thread.sleep(50); // the image loader decodes on its own threads
            idle();
        }
        assertNotNull(thumb.getDrawable());

        thumb.performClick();
        // Starts the gallery with the intent the thumbnail click queued.
        GalleryActivity g = Robolectric.buildActivity(GalleryActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        RecyclerView list = g.findViewById(R.id.galleryList);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(uri, list.getChildAt(0).getTag());
    }

    @Test
    public void zoomSplitsBetweenCameraRatiosAndGpuScale() {
        start();
        Camera.Parameters p = params();
        // The zoom parameters are set before the first press, so the press and the zoomIn calls
        // see three camera ratios.
        p.set("zoom-supported", "true");
        p.set("zoom-ratios", "100,200,400");
        press(R.id.zoomSlider, true); // +100 hundredths: 2x
        a.zoomIn(800); // 10x: the camera stays at its last ratio, 4x, and the GPU scales 2.5x
        assertEquals("10.0x", text(R.id.txtZoom));
        assertEquals("2", params().get("zoom"));
        assertEquals(2.5f, (float) ReflectionHelpers.getField(a, "currentScale"), 1e-4);
        a.zoomIn(-700); // 3x: the camera takes the lower step of the 2x..4x pair, the GPU none
        assertEquals("3.0x", text(R.id.txtZoom));
        assertEquals("1", params().get("zoom"));
        assertEquals(1f, (float) ReflectionHelpers.getField(a, "currentScale"), 1e-4);
        // A step far past the top stops at 35.0x.
        a.zoomIn(10000);
        assertEquals("35.0x", text(R.id.txtZoom));
    }

    @Test
    public void exposurePercentMapsToCompensationAndBack() {
        start();
        assertEquals("50%", text(R.id.txtExposure)); // compensation 0 in -6..6
        // Six left-end presses move the compensation from 0 to -6, one step per press, with 0%
        // shown at the bottom.
        for (int i = 0; i < 6; i++) press(R.id.lightSlider, false);
        assertEquals("0%", text(R.id.txtExposure));
        assertEquals(-6, params().getExposureCompensation());
        a.onResetClicked(null); // 50%: (int) (11 * 0.5 - 6) = 0, then 1
        assertEquals(1, params().getExposureCompensation());
        // Pausing and resuming must restore the compensation and its percentage rather than
        // resetting them.
        c.pause().resume();
        idle();
        assertEquals(1, params().getExposureCompensation());
        assertEquals("58%", text(R.id.txtExposure)); // (1 + 6) / 12
    }

    @Test
    public void tapWithAutoFocusOffRunsOneFocusPassThenHidesTheRing() {
        start();
        // Switches autofocus off, so focusing starts only from a tap on the preview.
        a.findViewById(R.id.focusBtn).performClick(); // AF OFF
        View preview = ReflectionHelpers.getField(a, "mGPUImageView");
        long t = SystemClock.uptimeMillis();
        // A touch on the preview shows the focus ring at once.
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        View ring = a.findViewById(R.id.imgFocus);
        assertEquals(View.VISIBLE, ring.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the timer's next tick
        assertTrue(shadowOf(camera()).hasRequestedAutoFocus());
        // Completes the focus pass; the next tick after it hides the ring.
        shadowOf(camera()).invokeAutoFocusCallback(true, camera());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(View.GONE, ring.getVisibility());
    }
}
