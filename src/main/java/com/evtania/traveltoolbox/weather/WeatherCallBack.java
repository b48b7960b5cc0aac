package com.evtania.traveltoolbox.weather;

/**
 * Receives the results of YahooWeatherHelper.updateWeather on the main thread.
 */
public interface WeatherCallBack {
    /**
     * weatherInfo is null when nothing came back; isNetworkError is true when the server could not
     * be reached.
     */
    void updateFailed(WeatherInfo weatherInfo, boolean isNetworkError);

    void weatherUpdated(WeatherInfo weatherInfo);
}
