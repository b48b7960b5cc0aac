package com.evtania.traveltoolbox.utils;

/**
 * Unit conversions for the weather screen.
 */
public class UnitConverter {
    private static final String[] HEADINGS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
            "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};

    /**
     * The nearest of the 16 compass points to a heading in degrees.
     */
    public static String headingSymbol(int degrees) {
        return HEADINGS[Math.round(((degrees % 360 + 360) % 360) / 22.5f) % 16];
    }

    public static int fahrenheitToCelcius(int fahrenheit) {
        return Math.round((fahrenheit - 32) * 5 / 9f);
    }

    public static double mphToKmh(double mph) {
        return mph * 1.609344;
    }

    public static float meterToKm(float meters) {
        return meters / 1000f;
    }

    /**
     * Millibars to inches of mercury.
     */
    public static double millibarsToInchesOfMercury(double millibars) {
        return millibars * 0.0295300;
    }
}
