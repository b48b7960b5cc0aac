/*
 * Feeds GPS fixes through the shadow LocationManager into SMMainActivity and checks the gauge
 * needle, the speed text, the accuracy text and the GPS quality dots. It does this first in metric
 * units and then in imperial units, both set on the utils AppManager. Location permissions are
 * granted before setup so that the activity can receive updates.
 */
package com.evtania.traveltoolbox.tools;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtania.traveltoolbox.R;
import com.evtania.traveltoolbox.speedometer.GaugeView;
import com.evtania.traveltoolbox.speedometer.SMMainActivity;
import com.evtania.traveltoolbox.utils.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpeedometerTest {

    private static String text(SMMainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void gpsSpeedMovesNeedleAndText() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        SMMainActivity a = Robolectric.buildActivity(SMMainActivity.class).setup().get();
        GaugeView gauge = a.findViewById(R.id.gaugeView);

        // Set after setup and before the first fix; the units are checked when that fix is
        // displayed.
        AppManager.getInstance().isMetric = true;
        Location l = new Location(LocationManager.GPS_PROVIDER);
        // 15 m/s × 3.6 = 54 km/h, the value the gauge must show.
        l.setSpeed(15);
        l.setAccuracy(8);
        shadowOf(lm).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(54, gauge.getCurrentValue(), 0.01);
        // 54 × 1.3 = 70.2 degrees past the 50° start, so the needle sits at 120.2°.
        assertEquals(50 + 54 * 260 / 200f, gauge.getCurrentAngle(), 0.01); // angles 50..310 for 0..200
        assertEquals("54 km/h", text(a, R.id.txtSpeedGauge));
        // Accuracy is shown in metres with a ± sign.
        assertEquals("±8 m", text(a, R.id.txtAccuracy));
        ViewGroup dots = a.findViewById(R.id.layGPSDots);
        // With 8 m accuracy, dot 2 is lit and dot 3 is not.
        assertTrue(dots.getChildAt(2).isSelected() && !dots.getChildAt(3).isSelected());

        AppManager.getInstance().isMetric = false;
        // The same Location is sent again with a timestamp 2 s later, so it arrives as a later fix
        // rather than a repeat of the first.
        l.setElapsedRealtimeNanos(l.getElapsedRealtimeNanos() + 2_000_000_000L);
        shadowOf(lm).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
        // 15 m/s is about 33.55 mph, shown as 34, so the display rounds to the nearest whole
        // number.
        assertEquals("34 mph", text(a, R.id.txtSpeedGauge));
    }
}
