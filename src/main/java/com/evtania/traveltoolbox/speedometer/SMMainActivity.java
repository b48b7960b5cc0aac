package com.evtania.traveltoolbox.speedometer;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evtania.traveltoolbox.R;
import com.evtania.traveltoolbox.utils.AppManager;

/**
 * Speedometer: GPS speed on the gauge's needle and as text (km/h, or mph when not metric), with
 * the fix accuracy as text and dots. Location updates run only while the screen is shown.
 */
public class SMMainActivity extends AppCompatActivity implements LocationListener {

    private GaugeView gauge;
    private LocationManager locationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tool_activity_speedometer);
        gauge = findViewById(R.id.gaugeView);
        // 0..200 on the dial, from the lower left (50 degrees) round to the lower right.
        gauge.setValueRange(0, 200);
        gauge.setAngleRange(50, 310);
        gauge.setAnimationTime(300, 300);
        gauge.post(gauge::setPivotsToCenter);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location permissions are granted before this screen is opened (BundleActivity).
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        boolean metric = AppManager.getInstance().isMetric;
        // m/s to km/h or mph; accuracy in m or ft.
        float speed = location.getSpeed() * (metric ? 3.6f : 2.2369363f);
        gauge.setCurrentValue(speed);
        gauge.setSpeed(getString(metric ? R.string.tool_kmh : R.string.tool_mph, Math.round(speed)));
        float accuracy = location.getAccuracy();
        gauge.setAccuracy(getString(metric ? R.string.tool_accuracy_m : R.string.tool_accuracy_ft,
                Math.round(metric ? accuracy : accuracy * 3.28084f)));
        // Four dots: within 5 m, 10 m, 25 m, 50 m.
        gauge.setAccuracyLevel(accuracy <= 5 ? 4 : accuracy <= 10 ? 3 : accuracy <= 25 ? 2 : accuracy <= 50 ? 1 : 0);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
