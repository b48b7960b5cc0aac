package com.evtania.traveltoolbox.gps_stamp.utils;

import android.content.Context;
import android.hardware.GeomagneticField;

import com.evtania.traveltoolbox.NVApplication;

/**
 * Settings of the GPS stamp camera. The defaults show every overlay, the first coordinate format
 * and true north; save() keeps them in shared preferences and the next start reads them back.
 */
public class AppManager {

    private static AppManager instance;

    /**
     * Index into the coordinate formats, 0..6, in the order of DisplayingCoordinatesActivity.
     */
    public int cordType;
    public boolean isTrueNorth;
    public int dateFormatType;
    public int timeFormatType;
    public boolean isTimeVisible;
    public boolean isGmtTimeVisible;
    public boolean isCoordinatesVisible;
    public boolean isAddressVisible;
    public boolean isDateVisible;
    /**
     * Field at the last known position; its declination turns magnetic headings into true ones.
     * Null until the camera screen has a location.
     */
    public GeomagneticField geomagneticField;

    private AppManager() {
        Context context = NVApplication.getContext();
        cordType = UserDefaults.getInt(context, "cordType", 0);
        isTrueNorth = UserDefaults.getBoolean(context, "isTrueNorth", true);
        dateFormatType = UserDefaults.getInt(context, "dateFormatType", 0);
        timeFormatType = UserDefaults.getInt(context, "timeFormatType", 0);
        isTimeVisible = UserDefaults.getBoolean(context, "isTimeVisible", true);
        isGmtTimeVisible = UserDefaults.getBoolean(context, "isGmtTimeVisible", true);
        isCoordinatesVisible = UserDefaults.getBoolean(context, "isCoordinatesVisible", true);
        isAddressVisible = UserDefaults.getBoolean(context, "isAddressVisible", true);
        isDateVisible = UserDefaults.getBoolean(context, "isDateVisible", true);
    }

    public static synchronized AppManager getInstance() {
        if (instance == null)
            instance = new AppManager();
        return instance;
    }

    public void save() {
        Context context = NVApplication.getContext();
        UserDefaults.putInt(context, "cordType", cordType);
        UserDefaults.putBoolean(context, "isTrueNorth", isTrueNorth);
        UserDefaults.putInt(context, "dateFormatType", dateFormatType);
        UserDefaults.putInt(context, "timeFormatType", timeFormatType);
        UserDefaults.putBoolean(context, "isTimeVisible", isTimeVisible);
        UserDefaults.putBoolean(context, "isGmtTimeVisible", isGmtTimeVisible);
        UserDefaults.putBoolean(context, "isCoordinatesVisible", isCoordinatesVisible);
        UserDefaults.putBoolean(context, "isAddressVisible", isAddressVisible);
        UserDefaults.putBoolean(context, "isDateVisible", isDateVisible);
    }
}
