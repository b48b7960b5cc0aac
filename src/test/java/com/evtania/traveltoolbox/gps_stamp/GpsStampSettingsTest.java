/*
 * Checks that the GPS stamp settings screen keeps its choices across an app restart, and that the
 * camera screen and the coordinate-format list read them back. Each test drives real activities
 * under Robolectric, then clears AppManager's static "instance" field so the next getInstance()
 * builds a new object. Because the assertions run against that new object, the values must come
 * back from storage rather than from the old object in memory.
 */
package com.evtania.traveltoolbox.gps_stamp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtania.traveltoolbox.R;
import com.evtania.traveltoolbox.gps_stamp.utils.AppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GpsStampSettingsTest {

    @Before
    public void setUp() {
        // Clearing the singleton before each test keeps settings loaded by one test from carrying
        // into the next.
        ReflectionHelpers.setStaticField(AppManager.class, "instance", null);
    }

    /**
     * Does the same reset as setUp, but mid-test: dropping the singleton makes the following
     * getInstance() load the settings again, as a new process would.
     */
    private static void restart() {
        ReflectionHelpers.setStaticField(AppManager.class, "instance", null);
    }

    @Test
    public void switchesAndFormatsAreSavedAndTheCameraOverlayFollows() {
        ActivityController<GpsStampSettingsActivity> c = Robolectric.buildActivity(GpsStampSettingsActivity.class).setup();
        GpsStampSettingsActivity s = c.get();
        // One click flips each switch; the assertions below expect the address and GMT lines to be
        // hidden afterwards, so both switches start enabled.
        s.findViewById(R.id.displayingAddressSwitch).performClick();
        s.findViewById(R.id.displayingGmtTimeSwitch).performClick();
        ((ViewGroup) s.findViewById(R.id.date_toggle)).getChildAt(1).performClick();
        ((ViewGroup) s.findViewById(R.id.time_toggle)).getChildAt(1).performClick();
        ((ViewGroup) s.findViewById(R.id.north_toggle)).getChildAt(1).performClick();
        // The full pause, stop, destroy sequence gives the screen its usual lifecycle callbacks
        // before the restart reads the settings back.
        c.pause().stop().destroy();
        restart();
        // Child index 1 of the north toggle is the choice that leaves isTrueNorth false.
        assertFalse(AppManager.getInstance().isTrueNorth);

        GpsStampMainActivity a = Robolectric.buildActivity(GpsStampMainActivity.class).setup().get();
        // Runs work posted during setup so the screen is complete before a location arrives.
        shadowOf(Looper.getMainLooper()).idle();
        Location l = new Location("fused");
        l.setLatitude(38.959390);
        l.setLongitude(-95.265483);
        // The location goes straight into the callback; no location service is involved.
        a.onLocationChanged(l);
        assertEquals(View.GONE, a.findViewById(R.id.txtAddress).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.txtGMTTime).getVisibility());
        // Latitude stays visible: only the two switched lines are hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.txtLat).getVisibility());
        String time = ((TextView) a.findViewById(R.id.txtTime)).getText().toString();
        // The second time option gives a 12-hour clock with AM/PM after the "LOCAL" prefix.
        assertTrue(time, time.matches("LOCAL \\d\\d:\\d\\d [AP]M"));
        String date = ((TextView) a.findViewById(R.id.txtDate)).getText().toString();
        // Today's date in dd.MM.yyyy form, built with the US locale; the date label only has to
        // end with it after a space, so its leading text is not checked.
        String day = new java.text.SimpleDateFormat("dd.MM.yyyy", java.util.Locale.US).format(new java.util.Date());
        assertTrue(date, date.endsWith(" " + day));
    }

    @Test
    public void tappingAFormatRowSavesItAndTheSettingsTitleShowsIt() {
        ActivityController<GpsStampSettingsActivity> c = Robolectric.buildActivity(GpsStampSettingsActivity.class).setup();
        GpsStampSettingsActivity s = c.get();
        TextView title = s.findViewById(R.id.btnSelectedCoordinates);
        // The label shows the default format before any choice is made.
        assertEquals("Dec Degs", title.getText().toString());
        title.performClick();
        // Pausing puts the settings screen in the background while the format list is on top.
        c.pause();
        // The intent the settings screen tried to start is replayed to build the list, so any
        // extras it carries reach the list activity.
        DisplayingCoordinatesActivity d = Robolectric.buildActivity(DisplayingCoordinatesActivity.class,
                shadowOf(s).getNextStartedActivity()).setup().get();
        RecyclerView rows = d.findViewById(R.id.recView);
        // A RecyclerView attaches rows only after measure and layout; the 2000 px height lets
        // enough rows attach that child 5, the sixth row, exists.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        View utm = rows.getChildAt(5);
        // Each row shows the sample position in its own format; the double space between easting
        // and northing is part of the expected text.
        assertEquals("15S 303704E  4314710N", ((TextView) utm.findViewById(R.id.txtCoord)).getText().toString());
        utm.performClick();
        d.findViewById(R.id.btnBack).performClick();
        assertTrue(d.isFinishing());
        // On resume the settings screen refreshes its title from the saved choice.
        c.resume();
        assertEquals("UTM", title.getText().toString());
        restart();
        // The stored type equals 5, the list position that was clicked.
        assertEquals(5, AppManager.getInstance().cordType);
    }
}
