/*
 * Checks pure UnitConverter conversions, and YahooWeatherHelper.conditionText, which turns a
 * numeric condition id into a string resource. The ids 3200 and 43 in these tests give "Not
 * available". Robolectric supplies the Context used for the resource lookup.
 */
package com.evtania.traveltoolbox.weather;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.evtania.traveltoolbox.utils.UnitConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherRulesTest {

    @Test
    public void unitConversions() {
        // On a 16-point compass each sector is 22.5° wide: 355° lies within the N sector around
        // 0/360, and 68° lies in ENE, which is centred on 67.5°.
        assertEquals("N", UnitConverter.headingSymbol(355));
        assertEquals("ENE", UnitConverter.headingSymbol(68));
        assertEquals("W", UnitConverter.headingSymbol(270));
        assertEquals(0, UnitConverter.fahrenheitToCelcius(32));
        assertEquals(-40, UnitConverter.fahrenheitToCelcius(-40));
        // 99°F is 37.2°C; the result is the whole number 37.
        assertEquals(37, UnitConverter.fahrenheitToCelcius(99));
        // 10 mph × 1.609 gives 16.09 km/h.
        assertEquals(16.09, UnitConverter.mphToKmh(10), 0.01);
        assertEquals(16.093f, UnitConverter.meterToKm(16093), 0.0001f);
        // 1013.25 mb divided by about 33.86 mb per inch gives 29.92 in.
        assertEquals(29.92, UnitConverter.millibarsToInchesOfMercury(1013.25), 0.01);
    }

    @Test
    public void conditionNamesComeFromTheFixedIds() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Sunny", YahooWeatherHelper.conditionText(context, 32));
        assertEquals("Heavy snow", YahooWeatherHelper.conditionText(context, 41));
        // Both 3200 and 43 fall back to the same text.
        assertEquals("Not available", YahooWeatherHelper.conditionText(context, 3200));
        assertEquals("Not available", YahooWeatherHelper.conditionText(context, 43));
    }
}
