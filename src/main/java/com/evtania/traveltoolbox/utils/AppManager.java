package com.evtania.traveltoolbox.utils;

import android.content.res.Resources;
import android.location.Location;

import java.util.Locale;

/**
 * App-wide state shared by the tools: the last known location and the unit system.
 */
public class AppManager {

    private static AppManager instance;

    public Location currentLocation;

    /**
     * Metric units, except in the countries that use imperial ones (US, Liberia, Myanmar).
     */
    public boolean isMetric;

    private AppManager() {
        String country = Locale.getDefault().getCountry();
        isMetric = !("US".equals(country) || "LR".equals(country) || "MM".equals(country));
    }

    public static synchronized AppManager getInstance() {
        if (instance == null)
            instance = new AppManager();
        return instance;
    }

    public float pxFromDp(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
