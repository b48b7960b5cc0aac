/*
 * End-to-end tests of WeatherMainActivity against a local WeatherServer, started on the port taken
 * from the weather_server_url resource. Each test resets AppManager so that the units follow the
 * locale set by @Config qualifiers. Setup also grants location and gives the shadow
 * LocationManager a last known fix, and tearDown destroys the activity and stops the server.
 * Results arrive away from the main looper, so waitShown polls with real sleeps and runs the main
 * looper until a view becomes visible. The tests cover metric units, US units, a failed first load
 * recovered through Try again, and a fix that arrives only after start.
 */
package com.evtania.traveltoolbox.weather;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.location.LocationManager.GPS_PROVIDER;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.evtania.traveltoolbox.R;
import com.evtania.traveltoolbox.utils.AppManager;
import com.evtania.traveltoolbox.weather_app.WeatherMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import weatherserver.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<WeatherMainActivity> controller;
    private Activity activity;
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    /**
     * One fixed position serves as both the last known fix and the simulated live fix.
     */
    private final Location here = new Location(GPS_PROVIDER);

    @Before
    public void setUp() throws Exception {
        // AppManager reads the device locale once; each test starts as a fresh app does.
        Field instance = AppManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A static field is set with a null target object.
        instance.set(null, null);
        // Permissions must be in place before any activity is built.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        here.setLatitude(38.96);
        here.setLongitude(-95.27);
        shadowOf(locationManager).setLastKnownLocation(GPS_PROVIDER, here);
    }

    @After
    public void tearDown() {
        // Each test assigns controller before it ends, so it is set here.
        controller.pause().stop().destroy();
        // Only some tests start the server, so it is stopped only if present; stop(0) stops it
        // with no delay, and the field is reset for the next test.
        if (WeatherServer.server != null)
            WeatherServer.server.stop(0);
        WeatherServer.server = null;
    }

    private void startServer() throws Exception {
        // The port is read from the same URL resource the app uses, so both sides agree on it.
        int port = Uri.parse(app.getString(R.string.weather_server_url)).getPort();
        WeatherServer.main(new String[]{String.valueOf(port)});
    }

    private View waitShown(int id) throws InterruptedException {
        View view = activity.findViewById(id);
        // Checks up to 100 times at 50 ms, about 5 s; the sleep gives the loading work time to
        // finish, and the idle runs the UI updates it posted.
        for (int i = 0; i < 100 && view.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        // Asserting after the loop makes a timeout fail with the view still hidden.
        assertEquals(View.VISIBLE, view.getVisibility());
        return view;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void openWeather() throws Exception {
        controller = Robolectric.buildActivity(WeatherMainActivity.class).setup();
        activity = controller.get();
        waitShown(R.id.scrollView);
        // City and condition come from the local server's data, so they are the same in every
        // locale.
        assertEquals("Lawrence", text(R.id.txtCity));
        assertEquals("Partly cloudy", text(R.id.txtCondition));
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void showsWeatherInMetric() throws Exception {
        startServer();
        openWeather();
        // 20°C, 16.1 km/h and 16.1 km match the US test's 68°F, 10 mph and 10 mi; the low is
        // checked only in this test.
        assertEquals("20\u00B0", text(R.id.txtTemp));
        assertEquals("C", text(R.id.txtTempType));
        assertEquals("L 13\u00B0", text(R.id.txtLow));
        assertEquals("H 23\u00B0", text(R.id.txtHigh));
        assertEquals("Wind: 16.1 km/h", text(R.id.txtSpeed));
        assertEquals("Dir.: SSW 200\u00B0", text(R.id.txtDir));
        assertEquals("Pressure: 1015 mb", text(R.id.txtPressure));
        assertEquals("Visibility: 16.1 km", text(R.id.txtVisibility));
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void showsWeatherInImperialForUs() throws Exception {
        startServer();
        openWeather();
        assertEquals("68\u00B0", text(R.id.txtTemp));
        assertEquals("F", text(R.id.txtTempType));
        assertEquals("H 74\u00B0", text(R.id.txtHigh));
        assertEquals("Wind: 10 mph", text(R.id.txtSpeed));
        // Pressure has three decimals in inches, against a whole number of millibars in metric.
        assertEquals("Pressure: 29.973 in", text(R.id.txtPressure));
        assertEquals("Visibility: 10.0 mil", text(R.id.txtVisibility));
    }

    @Test
    public void noServerShowsPanelThenTryAgainLoads() throws Exception {
        controller = Robolectric.buildActivity(WeatherMainActivity.class).setup();
        activity = controller.get();
        // With no server running, the load fails, the no-internet panel appears and the content
        // stays hidden.
        waitShown(R.id.layNoInet);
        assertEquals(View.GONE, activity.findViewById(R.id.scrollView).getVisibility());
        startServer();
        // Try again reloads once the server is running and swaps the panel for the content.
        activity.findViewById(R.id.btnTryAgain).performClick();
        waitShown(R.id.scrollView);
        assertEquals(View.GONE, activity.findViewById(R.id.layNoInet).getVisibility());
        assertEquals("Lawrence", text(R.id.txtCity));
    }

    @Test
    public void noKnownLocationLoadsOnTheFirstFix() throws Exception {
        startServer();
        // Clearing the last known fix makes the activity wait for a live fix.
        shadowOf(locationManager).setLastKnownLocation(GPS_PROVIDER, null);
        controller = Robolectric.buildActivity(WeatherMainActivity.class).setup();
        activity = controller.get();
        shadowOf(getMainLooper()).idle();
        // After the looper runs, the content is still hidden because no position exists yet.
        assertEquals(View.GONE, activity.findViewById(R.id.scrollView).getVisibility());
        // The first simulated fix starts the load.
        shadowOf(locationManager).simulateLocation(here);
        waitShown(R.id.scrollView);
        assertEquals("Lawrence", text(R.id.txtCity));
    }
}
