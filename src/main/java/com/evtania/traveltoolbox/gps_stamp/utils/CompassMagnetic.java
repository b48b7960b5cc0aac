/*
 * Turns accelerometer and magnetometer readings into a heading: start registers this listener for
 * both sensors, and each event stores its sensor's latest vector. Once both are known, the
 * rotation matrix gives an azimuth, which may be corrected to true north through the shared
 * AppManager before it is shown. stop unregisters both sensors.
 */
package com.evtania.traveltoolbox.gps_stamp.utils;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Compass from the accelerometer and the magnetometer. Turns the arrow image against the heading
 * and writes the heading into the text view, when one is given. With AppManager.isTrueNorth and a
 * known geomagneticField, the declination is added so the heading is from true north.
 */
public class CompassMagnetic implements SensorEventListener {

    private static final String[] DIRECTIONS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    private final SensorManager sensorManager;
    private final Sensor accelerometer;
    private final Sensor magnetometer;
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    /**
     * Both flags must be set before a heading is computed, because the first events from one
     * sensor can arrive before any from the other.
     */
    private boolean hasGravity, hasGeomagnetic;
    private ImageView arrowView;
    private TextView azimuthView;
    private boolean showDirection;

    public CompassMagnetic(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public void setArrowImageView(ImageView arrowView) {
        this.arrowView = arrowView;
    }

    /**
     * showDirection adds the compass point after the degrees, e.g. "90° E".
     */
    public void setAzimuthTextView(TextView azimuthView, boolean showDirection) {
        this.azimuthView = azimuthView;
        this.showDirection = showDirection;
    }

    public void start() {
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, gravity, 0, 3);
            hasGravity = true;
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, geomagnetic, 0, 3);
            hasGeomagnetic = true;
        }
        float[] r = new float[9];
        // getRotationMatrix returns false on failure, for instance in free fall, and that event is
        // then dropped.
        if (!hasGravity || !hasGeomagnetic || !SensorManager.getRotationMatrix(r, null, gravity, geomagnetic))
            return;
        float[] orientation = new float[3];
        SensorManager.getOrientation(r, orientation);
        // orientation[0] is the azimuth in radians, from -π to π, measured from magnetic north.
        float azimuth = (float) Math.toDegrees(orientation[0]);
        GeomagneticField field = AppManager.getInstance().geomagneticField;
        if (AppManager.getInstance().isTrueNorth && field != null)
            azimuth += field.getDeclination();
        // Brings the heading into 0..360, e.g. -30 plus a declination of 2 gives -28, then 332.
        azimuth = (azimuth + 360) % 360;

        // The arrow turns against the heading, so it keeps pointing north while the device
        // rotates.
        if (arrowView != null)
            arrowView.setRotation(-azimuth);
        if (azimuthView != null) {
            // The extra % 360 shows 359.6, which rounds to 360, as 0.
            int degrees = Math.round(azimuth) % 360;
            // Each point covers 45° centred on its direction: adding 22 and dividing by 45 gives 8
            // for 338..359, which % 8 folds to N, and 100 gives 122 / 45 = 2, "E".
            azimuthView.setText(degrees + "°" + (showDirection ? " " + DIRECTIONS[((degrees + 22) / 45) % 8] : ""));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
