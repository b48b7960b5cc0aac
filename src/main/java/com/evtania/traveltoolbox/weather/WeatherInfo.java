package com.evtania.traveltoolbox.weather;

import java.util.Date;

/**
 * The weather at one place, in the server's units: temperatures in Fahrenheit, wind speed in mph,
 * wind direction in degrees, pressure in millibars, visibility in metres, sunrise and sunset in
 * seconds since the epoch.
 */
public class WeatherInfo {
    public String locationCity;
    public Date updatedDate;
    public String conditionText;
    public int conditionTemp;
    public int forecastLow;
    public int forecastHigh;
    public String windSpeed;
    public String windDirection;
    public String atmosphereHumidity;
    public String atmospherePressure;
    public String atmosphereVisibility;
    public int astronomySunrise;
    public int astronomySunset;
}
