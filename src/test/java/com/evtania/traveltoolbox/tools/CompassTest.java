/*
 * Checks that MainActivity turns accelerometer and magnetometer events into a compass arrow
 * rotation and a heading label. It also checks that switching AppManager to true north shifts the
 * rotation by the declination of the GeomagneticField stored there. Both sensors are registered on
 * the shadow SensorManager before the activity is built, so they already exist when the activity
 * starts.
 */
package com.evtania.traveltoolbox.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtania.traveltoolbox.MainActivity;
import com.evtania.traveltoolbox.R;
import com.evtania.traveltoolbox.gps_stamp.utils.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class CompassTest {
    private final SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);

    /**
     * Builds one event for the default sensor of the given type and delivers it to every listener
     * registered with the shadow manager.
     */
    private void send(int type, float... values) {
        ShadowSensorManager s = shadowOf(sensors);
        s.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(type)).setValues(values).setTimestamp(1).build());
    }

    @Test
    public void sensorEventsTurnTheArrowAndTrueNorthAddsTheDeclination() {
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        AppManager.getInstance().isTrueNorth = false;
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView arrow = a.findViewById(R.id.imgCompass);

        // Lying flat, magnetic north to the device's left: heading east.
        send(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
        send(Sensor.TYPE_MAGNETIC_FIELD, -20, 0, -40);
        // The rotation is the negative of the heading: a 90° heading turns the image by -90°, and
        // the label reads "90° E".
        assertEquals(-90, arrow.getRotation(), 0.1);
        assertEquals("90° E", ((TextView) a.findViewById(R.id.txtCourse)).getText().toString());

        // A fixed place and a fixed timestamp give the same declination on every run.
        GeomagneticField seattle = new GeomagneticField(47.6f, -122.3f, 0, 1_600_000_000_000L);
        AppManager.getInstance().geomagneticField = seattle;
        AppManager.getInstance().isTrueNorth = true;
        // The same magnetic reading is sent again so the activity recomputes the heading with the
        // new settings.
        send(Sensor.TYPE_MAGNETIC_FIELD, -20, 0, -40);
        // The true heading is the magnetic heading plus the declination, so the rotation grows by
        // the declination with the same negative sign.
        assertEquals(-(90 + seattle.getDeclination()), arrow.getRotation(), 0.1);
        // Clears the field so later code that reads AppManager does not pick up this test's field.
        AppManager.getInstance().geomagneticField = null;
    }
}
