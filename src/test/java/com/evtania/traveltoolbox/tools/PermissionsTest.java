/*
 * Exercises PermissionsActivity, which reads an "order" extra to choose the permissions it asks
 * for and the tool it opens once they are granted. It also exercises CameraPermissionActivity,
 * which asks for the camera and opens the magnifier. Each test reads the pending request from the
 * shadow activity and answers it by calling onRequestPermissionsResult directly. Permissions
 * granted on the shadow application decide what the activity sees when it checks again on resume.
 * Started intents are read back from the shadows to find which screen would open.
 */
package com.evtania.traveltoolbox.tools;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import com.evtania.traveltoolbox.*;
import com.evtania.traveltoolbox.airplane.AirplaneMainActivity;
import com.evtania.traveltoolbox.gps_stamp.GpsStampMainActivity;
import com.evtania.traveltoolbox.gps_test.GpsTestMainActivity;
import com.evtania.traveltoolbox.ler.LerMainActivity;
import com.evtania.traveltoolbox.li.LIMainActivity;
import com.evtania.traveltoolbox.magnifier.MGMainActivity;
import com.evtania.traveltoolbox.nightmode.NightModeMainActivity;
import com.evtania.traveltoolbox.speedometer.SMMainActivity;
import com.evtania.traveltoolbox.weather_app.WeatherMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a launch intent that carries the chosen order, 1 to 9 in these tests, as the "order"
     * extra.
     */
    private Intent order(int order) {
        return new Intent(app, PermissionsActivity.class).putExtra("order", order);
    }

    /**
     * Takes the next intent started from the activity and returns its target class name; each call
     * uses up one intent.
     */
    private static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void denialShowsPanelWhoseButtonOpensSettingsAndComingBackGrantedGoesOn() {
        ActivityController<PermissionsActivity> c = Robolectric.buildActivity(PermissionsActivity.class, order(1)).setup();
        PermissionsActivity a = c.get();
        // The request that the activity made during setup.
        PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        int d = PackageManager.PERMISSION_DENIED;
        // Denies both permissions; order 1 asks for two, coarse and fine location.
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[] {d, d});
        View info = a.findViewById(R.id.layInfo);
        assertEquals(View.VISIBLE, info.getVisibility());

        // The panel's button opens the app-details settings page for this package, where the user
        // can grant the permissions.
        a.findViewById(R.id.btnTurnOn).performClick();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        shadowOf(app).grantPermissions(r.requestedPermissions);
        // Granting on the shadow app, then pausing and resuming, stands for coming back from
        // settings; the resume check then opens MainActivity, the order-1 tool, and finishes.
        c.pause().resume();
        assertEquals(MainActivity.class.getName(), started(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void aGrantSeenByBothTheResultAndResumeOpensTheToolOnce() {
        // Every permission is granted up front, so both the result callback and the resume check
        // see a grant; the count below shows that the tool still opens only once.
        shadowOf(app).grantPermissions(CAMERA, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        for (Activity a : new Activity[] {Robolectric.buildActivity(CameraPermissionActivity.class).setup().get(),
                Robolectric.buildActivity(PermissionsActivity.class, order(1)).setup().get()}) {
            PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
            // A new int array is all zeros, and PERMISSION_GRANTED is 0, so every permission reads
            // as granted.
            a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[r.requestedPermissions.length]);
        }
        int tools = 0;
        // Drains every intent started in the app and counts only explicit ones aimed at this
        // package.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
            tools += i.getComponent() != null && i.getComponent().getPackageName().equals(app.getPackageName()) ? 1 : 0;
        assertEquals(2, tools); // the magnifier and the compass, once each
    }

    @Test
    public void eachOrderAsksItsPermissionsAndAGrantOpensItsTool() {
        // Indexed by order - 1: order 1 opens MainActivity, order 9 opens GpsStampMainActivity.
        Class<?>[] tools = {MainActivity.class, SMMainActivity.class, LerMainActivity.class,
                LIMainActivity.class, AirplaneMainActivity.class, NightModeMainActivity.class,
                WeatherMainActivity.class, GpsTestMainActivity.class, GpsStampMainActivity.class};
        for (int order = 1; order <= 9; order++) {
            PermissionsActivity a = Robolectric.buildActivity(PermissionsActivity.class, order(order)).setup().get();
            PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
            // Orders 6 and 9 ask for extra permissions, in the listed sequence; every other order
            // asks only for coarse and then fine location.
            String[] expected = order == 6 ? new String[] {WRITE_EXTERNAL_STORAGE, RECORD_AUDIO, CAMERA}
                    : order == 9 ? new String[] {ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, CAMERA}
                    : new String[] {ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION};
            assertEquals(Arrays.asList(expected), Arrays.asList(r.requestedPermissions));
            a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[expected.length]);
            assertEquals(tools[order - 1].getName(), started(a));
            assertTrue(a.isFinishing());
        }

        Activity cam = Robolectric.buildActivity(CameraPermissionActivity.class).setup().get();
        assertEquals(CAMERA, shadowOf(cam).getLastRequestedPermission().requestedPermissions[0]);
        // The test answers with request code 100, so the activity must check for that code; a
        // single grant then opens the magnifier.
        cam.onRequestPermissionsResult(100, new String[] {CAMERA}, new int[1]);
        assertEquals(MGMainActivity.class.getName(), started(cam));
    }
}
