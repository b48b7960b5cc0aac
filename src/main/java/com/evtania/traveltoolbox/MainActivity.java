/*
 * Builds the compass screen by handing its arrow image and heading text to one CompassMagnetic,
 * which the lifecycle then switches on and off.
 */
package com.evtania.traveltoolbox;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evtania.traveltoolbox.gps_stamp.utils.CompassMagnetic;

/**
 * Compass screen: the arrow and the heading follow the device, from the shared compass class.
 */
public class MainActivity extends AppCompatActivity {

    private CompassMagnetic compass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tool_activity_compass);
        compass = new CompassMagnetic(this);
        compass.setArrowImageView(findViewById(R.id.imgCompass));
        compass.setAzimuthTextView(findViewById(R.id.txtCourse), true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The sensors are registered only while the screen is in the foreground, and onPause
        // unregisters them, so updates stop while the screen is hidden.
        compass.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        compass.stop();
    }
}
