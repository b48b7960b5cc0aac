/*
 * Sets the weather tool's content to weather_activity_main and adds no logic of its own; whatever
 * shows the weather comes from that layout.
 */
package com.evtania.traveltoolbox.weather_app;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evtania.traveltoolbox.R;

/**
 * The weather tool: its layout holds WeatherFragment.
 */
public class WeatherMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weather_activity_main);
    }
}
