package weatherserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A plain stand-in for the weather service the app asks, which cannot be had here. It answers
 * GET /weather?lat=..&lon=.. on the loopback address with the weather of the nearest place in
 * places.csv (beside this file) as JSON, adding "sunrise" and "sunset" (seconds since the epoch,
 * computed for today at the asked position) and "updated" (now).
 *
 * Start it from the project folder: java stubs/weather-server/WeatherServer.java 8089 [places.csv]
 */
public class WeatherServer {
    public static HttpServer server;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        List<String> lines = Files.readAllLines(Paths.get(args.length > 1 ? args[1] : "stubs/weather-server/places.csv"));
        lines.removeIf(line -> line.startsWith("#"));
        final String[] header = lines.remove(0).split(",");
        final List<String[]> places = new ArrayList<>();
        for (String line : lines)
            places.add(line.split(","));

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/weather", exchange -> {
            double lat = Double.NaN, lon = Double.NaN;
            String query = exchange.getRequestURI().getQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].equals("lat")) lat = Double.parseDouble(kv[1]);
                if (kv[0].equals("lon")) lon = Double.parseDouble(kv[1]);
            }
            int status = 400;
            String body = "lat and lon needed";
            if (!Double.isNaN(lat) && !Double.isNaN(lon)) {
                String[] nearest = null;
                double best = Double.MAX_VALUE;
                for (String[] place : places) {
                    double d = distance(lat, lon, Double.parseDouble(place[1]), Double.parseDouble(place[2]));
                    if (d < best) {
                        best = d;
                        nearest = place;
                    }
                }
                long now = System.currentTimeMillis() / 1000;
                long[] sun = sunriseSunset(lat, lon, now);
                StringBuilder json = new StringBuilder("{\"" + header[0] + "\":\"" + nearest[0] + "\"");
                for (int i = 1; i < header.length; i++)
                    json.append(",\"").append(header[i]).append("\":").append(nearest[i]);
                json.append(String.format(Locale.US, ",\"sunrise\":%d,\"sunset\":%d,\"updated\":%d}", sun[0], sun[1], now));
                status = 200;
                body = json.toString();
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.out.println("Weather server on http://127.0.0.1:" + port + "/weather");
    }

    /** Central angle between two positions in radians (spherical law of cosines). */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double c = Math.sin(p1) * Math.sin(p2) + Math.cos(p1) * Math.cos(p2) * Math.cos(Math.toRadians(lon2 - lon1));
        return Math.acos(Math.max(-1, Math.min(1, c)));
    }

    /**
     * Sunrise and sunset (seconds since the epoch) of the local day containing the given time, by
     * the sunrise equation. Where the sun does not rise or set that day, both fall at solar noon
     * (polar night) or half a day either side of it (midnight sun).
     */
    static long[] sunriseSunset(double lat, double lon, long epochSeconds) {
        double julianDay = epochSeconds / 86400.0 + 2440587.5;
        double day = Math.round(julianDay - 2451545.0 + lon / 360);
        double meanNoon = day - lon / 360;
        double m = Math.toRadians((357.5291 + 0.98560028 * meanNoon) % 360);
        double center = 1.9148 * Math.sin(m) + 0.02 * Math.sin(2 * m) + 0.0003 * Math.sin(3 * m);
        double eclipticLon = Math.toRadians((Math.toDegrees(m) + center + 180 + 102.9372) % 360);
        double transit = 2451545.0 + meanNoon + 0.0053 * Math.sin(m) - 0.0069 * Math.sin(2 * eclipticLon);
        double declination = Math.asin(Math.sin(eclipticLon) * Math.sin(Math.toRadians(23.44)));
        double phi = Math.toRadians(lat);
        double cosHourAngle = (Math.sin(Math.toRadians(-0.83)) - Math.sin(phi) * Math.sin(declination))
                / (Math.cos(phi) * Math.cos(declination));
        double halfDay = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosHourAngle)))) / 360;
        return new long[]{Math.round((transit - halfDay - 2440587.5) * 86400),
                Math.round((transit + halfDay - 2440587.5) * 86400)};
    }
}
