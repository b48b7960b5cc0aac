/*
 * Opens seven tool activities one after another and checks that each one's txtToolName view shows
 * the expected name; the two arrays pair up by index, so their order and length must match.
 */
package com.evtania.traveltoolbox.tools;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.evtania.traveltoolbox.R;
import com.evtania.traveltoolbox.airplane.AirplaneMainActivity;
import com.evtania.traveltoolbox.gps_test.GpsTestMainActivity;
import com.evtania.traveltoolbox.ler.LerMainActivity;
import com.evtania.traveltoolbox.li.LIMainActivity;
import com.evtania.traveltoolbox.magneto.MMMainActivity;
import com.evtania.traveltoolbox.magnifier.MGMainActivity;
import com.evtania.traveltoolbox.nightmode.NightModeMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolScreensTest {

    @Test
    public void theSevenToolsOpenNamed() {
        Class<?>[] tools = {LerMainActivity.class, LIMainActivity.class, MMMainActivity.class,
                AirplaneMainActivity.class, GpsTestMainActivity.class, MGMainActivity.class,
                NightModeMainActivity.class};
        String[] names = {"LER", "Location Info", "Magnetometer", "Airplane", "GPS Test", "Magnifier", "Night Mode"};
        for (int i = 0; i < tools.length; i++) {
            // The cast is needed because buildActivity takes a Class of an Activity type, while
            // the array holds Class<?>.
            @SuppressWarnings("unchecked")
            Activity a = Robolectric.buildActivity((Class<Activity>) tools[i]).setup().get();
            assertEquals(names[i], ((TextView) a.findViewById(R.id.txtToolName)).getText().toString());
        }
    }
}
