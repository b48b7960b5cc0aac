/*
 * Works out a location from the argument, the last known fix or a one-off location request, and
 * records it in AppManager. It builds the server URL from that location, then downloads and parses
 * the JSON reply on a new thread. Results and failures are posted through a main-looper Handler to
 * every registered WeatherCallBack. A request that has to wait for a location restarts
 * updateWeather when the fix arrives.
 */
package com.evtania.traveltoolbox.weather;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.brivano.weather.lib.client.okhttp.R;
import com.evtania.traveltoolbox.NVApplication;
import com.evtania.traveltoolbox.utils.AppManager;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

/**
 * Asks the weather server (its address is the string resource weather_server_url) for the weather
 * at a location, off the main thread, and tells the listeners on the main thread.
 */
public class YahooWeatherHelper {
    /**
     * A single shared instance, so listeners added anywhere receive every update.
     */
    private static YahooWeatherHelper instance;

    /**
     * Changed and iterated on the main thread; callbacks iterate over a copy, so a listener may
     * remove itself while being called.
     */
    private final List<WeatherCallBack> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized YahooWeatherHelper getInstance() {
        if (instance == null)
            instance = new YahooWeatherHelper();
        return instance;
    }

    public void addWeatherListener(WeatherCallBack listener) {
        listeners.add(listener);
    }

    public void removeWeatherListener(WeatherCallBack listener) {
        listeners.remove(listener);
    }

    /**
     * A null location means the platform's last known location (GPS, else network), or with none,
     * the next one it finds. The location used is kept in AppManager.currentLocation.
     */
    public void updateWeather(Location location) {
        final Context context = NVApplication.getContext();
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (location == null) {
            location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null)
                location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        // The location is stored even when it is null, so AppManager never keeps an older fix
        // after a failed lookup.
        AppManager.getInstance().currentLocation = location;
        if (location == null) {
            // The lookup returns without a result here; the listener in requestLocation calls
            // updateWeather again with a non-null location.
            requestLocation(lm);
            return;
        }
        // Locale.US keeps a decimal point in the coordinates, where some locales would write a
        // comma.
        final String url = String.format(Locale.US, "%s?lat=%f&lon=%f",
                context.getString(com.evtania.traveltoolbox.R.string.weather_server_url), location.getLatitude(), location.getLongitude());
        // Network and parsing run off the main thread; the results come back only through
        // mainHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A body missing any expected key throws JSONException, which ends in
                    // updateFailed with isNetworkError false.
                    final WeatherInfo info = parse(context, download(url));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (WeatherCallBack listener : new ArrayList<>(listeners))
                                listener.weatherUpdated(info);
                        }
                    });
                } catch (Exception ex) {
                    // Only IOException counts as a network error; parse errors and other
                    // exceptions report false.
                    notifyFailed(ex instanceof IOException);
                }
            }
        }).start();
    }

    /**
     * With no location known yet, asks the platform for one (GPS, else network) and goes on with
     * it when it arrives.
     */
    private void requestLocation(LocationManager lm) {
        // Falls back to the network provider whenever GPS is turned off, whether or not that
        // provider is on.
        String provider = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        // The answer arrives once, on the main looper, so the restarted updateWeather runs on the
        // main thread.
        lm.requestSingleUpdate(provider, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                updateWeather(location);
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
        }, Looper.getMainLooper());
    }

    private void notifyFailed(final boolean isNetworkError) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (WeatherCallBack listener : new ArrayList<>(listeners))
                    listener.updateFailed(null, isNetworkError);
            }
        });
    }

    private static String download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            // The \A delimiter makes the whole stream a single token; an empty body makes next()
            // throw NoSuchElementException, which is reported as a non-network failure.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            // Runs whether the read succeeds or throws, so the connection is always released.
            connection.disconnect();
        }
    }

    private static WeatherInfo parse(Context context, String body) throws Exception {
        JSONObject json = new JSONObject(body);
        WeatherInfo info = new WeatherInfo();
        info.locationCity = json.getString("city");
        // The server sends seconds; Date takes milliseconds.
        info.updatedDate = new Date(json.getLong("updated") * 1000);
        info.conditionText = conditionText(context, json.getInt("code"));
        info.conditionTemp = json.getInt("temp");
        info.forecastLow = json.getInt("low");
        info.forecastHigh = json.getInt("high");
        info.windSpeed = json.getString("windSpeed");
        info.windDirection = json.getString("windDirection");
        info.atmosphereHumidity = json.getString("humidity");
        info.atmospherePressure = json.getString("pressure");
        info.atmosphereVisibility = json.getString("visibility");
        info.astronomySunrise = json.getInt("sunrise");
        info.astronomySunset = json.getInt("sunset");
        return info;
    }

    /**
     * The name of a condition code: string weather_text_NNN, or weather_text_1000 for a code that
     * has none.
     */
    static String conditionText(Context context, int code) {
        int id;
        try {
            // Looks up the field by name through reflection in the R class imported above, not the
            // app's R used for the server address. Code 5 gives weather_text_005, and a code with
            // no such field throws, which selects the fallback.
            id = R.string.class.getField(String.format(Locale.US, "weather_text_%03d", code)).getInt(null);
        } catch (Exception ex) {
            id = R.string.weather_text_1000;
        }
        return context.getString(id);
    }
}
