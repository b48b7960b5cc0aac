package com.evtania.traveltoolbox.gps_stamp.utils;

import java.util.Locale;

/**
 * Text for a coordinate in the formats of DisplayingCoordinatesActivity. Degree fractions are
 * worked in whole micro-degrees (six decimals), e.g. for 38.959390, -95.265483:
 * "38.959390°", "38.959390N", "3857.5634N", "38°57'33.804\"N", "385733.804N",
 * UTM "15S 303704E  4314710N" and MGRS "15S UD 03704 14710".
 */
public class CoordinateConverter {

    private static final String BANDS = "CDEFGHJKLMNPQRSTUVWX";
    private static final String[] COLUMN_SETS = {"ABCDEFGH", "JKLMNPQR", "STUVWXYZ"};
    private static final String ROWS = "ABCDEFGHJKLMNPQRSTUV";

    public static String decDegs(double value) {
        return String.format(Locale.US, "%.6f°", value);
    }

    public static String decDegsMicro(double value, boolean isLat) {
        return String.format(Locale.US, "%.6f%s", Math.abs(value), hemisphere(value, isLat));
    }

    /**
     * Degrees and decimal minutes, minutes cut to four decimals; longitude shows three degree
     * digits and a fifth minute decimal: "3857.5634N", "09515.92890W".
     */
    public static String decMins(double value, boolean isLat) {
        long micro = Math.round(Math.abs(value) * 1e6);
        long minutes = (micro % 1000000) * 60 / 100; // in 1/10000 minute
        String pattern = isLat ? "%02d%07.4f%s" : "%03d%08.5f%s";
        return String.format(Locale.US, pattern, micro / 1000000, minutes / 10000.0, hemisphere(value, isLat));
    }

    public static String degMinSecs(double value, boolean isLat) {
        long[] dms = dms(value);
        return String.format(Locale.US, "%d°%02d'%02d.%03d\"%s", dms[0], dms[1], dms[2] / 1000, dms[2] % 1000, hemisphere(value, isLat));
    }

    public static String decMinSecs(double value, boolean isLat) {
        long[] dms = dms(value);
        return String.format(Locale.US, isLat ? "%02d%02d%02d.%03d%s" : "%03d%02d%02d.%03d%s",
                dms[0], dms[1], dms[2] / 1000, dms[2] % 1000, hemisphere(value, isLat));
    }

    public static String utmFromLatLon(double lat, double lon) {
        double[] utm = utm(lat, lon);
        return String.format(Locale.US, "%d%c %dE  %dN", (int) utm[0], band(lat), (long) utm[1], (long) utm[2]);
    }

    /**
     * The UTM zone and band, the 100 km square letters, then easting and northing within the
     * square to the metre.
     */
    public static String mgrsFromLatLon(double lat, double lon) {
        double[] utm = utm(lat, lon);
        int zone = (int) utm[0];
        long easting = (long) utm[1];
        long northing = (long) utm[2];
        char column = COLUMN_SETS[(zone - 1) % 3].charAt((int) (easting / 100000) - 1);
        // Even zones start their row letters five rows further on.
        char row = ROWS.charAt((int) ((northing / 100000 + (zone % 2 == 0 ? 5 : 0)) % 20));
        return String.format(Locale.US, "%d%c %c%c %05d %05d", zone, band(lat), column, row,
                easting % 100000, northing % 100000);
    }

    private static String hemisphere(double value, boolean isLat) {
        if (isLat) return value < 0 ? "S" : "N";
        return value < 0 ? "W" : "E";
    }

    /**
     * Degrees, minutes and thousandths of a second, the seconds rounded.
     */
    private static long[] dms(double value) {
        long micro = Math.round(Math.abs(value) * 1e6);
        long millis = Math.round((micro % 1000000) * 3.6);
        return new long[]{micro / 1000000, millis / 60000, millis % 60000};
    }

    private static char band(double lat) {
        int index = (int) Math.floor((lat + 80) / 8);
        return BANDS.charAt(Math.max(0, Math.min(BANDS.length() - 1, index)));
    }

    /**
     * Zone, easting and northing on the WGS84 ellipsoid (transverse Mercator series, scale
     * 0.9996, 500 km false easting, 10000 km false northing south of the equator).
     */
    private static double[] utm(double lat, double lon) {
        int zone = (int) Math.floor((lon + 180) / 6) + 1;
        if (zone > 60) zone = 60;
        double a = 6378137.0;
        double f = 1 / 298.257223563;
        double k0 = 0.9996;
        double e2 = f * (2 - f);
        double ep2 = e2 / (1 - e2);
        double phi = Math.toRadians(lat);
        double lambda0 = Math.toRadians((zone - 1) * 6 - 180 + 3);
        double sin = Math.sin(phi);
        double cos = Math.cos(phi);
        double n = a / Math.sqrt(1 - e2 * sin * sin);
        double t = Math.tan(phi) * Math.tan(phi);
        double c = ep2 * cos * cos;
        double A = cos * (Math.toRadians(lon) - lambda0);
        double e4 = e2 * e2;
        double e6 = e4 * e2;
        double m = a * ((1 - e2 / 4 - 3 * e4 / 64 - 5 * e6 / 256) * phi
                - (3 * e2 / 8 + 3 * e4 / 32 + 45 * e6 / 1024) * Math.sin(2 * phi)
                + (15 * e4 / 256 + 45 * e6 / 1024) * Math.sin(4 * phi)
                - (35 * e6 / 3072) * Math.sin(6 * phi));
        double easting = k0 * n * (A + (1 - t + c) * Math.pow(A, 3) / 6
                + (5 - 18 * t + t * t + 72 * c - 58 * ep2) * Math.pow(A, 5) / 120) + 500000;
        double northing = k0 * (m + n * Math.tan(phi) * (A * A / 2
                + (5 - t + 9 * c + 4 * c * c) * Math.pow(A, 4) / 24
                + (61 - 58 * t + t * t + 600 * c - 330 * ep2) * Math.pow(A, 6) / 720));
        if (lat < 0) northing += 10000000;
        return new double[]{zone, easting, northing};
    }
}
