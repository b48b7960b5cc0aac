/*
 * Checks the coordinate formatter on a northern-western point and on Sydney, covering hemisphere
 * letters, zero-padded degrees, UTM and MGRS output.
 */
package com.evtania.traveltoolbox.gps_stamp;

import static com.evtania.traveltoolbox.gps_stamp.utils.CoordinateConverter.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CoordinateConverterTest {
    /**
     * A sample point north of the equator and west of Greenwich, so the formats must show N and W.
     */
    private static final double LAT = 38.959390, LNG = -95.265483;

    @Test
    public void theSevenFormatsGiveTheCoordinateListSamples() {
        assertEquals("38.959390°  -95.265483°", decDegs(LAT) + "  " + decDegs(LNG));
        assertEquals("38.959390N  95.265483W", decDegsMicro(LAT, true) + "  " + decDegsMicro(LNG, false));
        // 0.959390 degrees * 60 = 57.5634 minutes, giving 3857.5634N; longitude degrees are padded
        // to three digits, giving 095.
        assertEquals("3857.5634N  09515.92890W", decMins(LAT, true) + "  " + decMins(LNG, false));
        // The seconds come from the minutes' fraction: 0.5634 * 60 = 33.804.
        assertEquals("38°57'33.804\"N  95°15'55.739\"W", degMinSecs(LAT, true) + "  " + degMinSecs(LNG, false));
        assertEquals("385733.804N  0951555.739W", decMinSecs(LAT, true) + "  " + decMinSecs(LNG, false));
        assertEquals("15S 303704E  4314710N", utmFromLatLon(LAT, LNG));
        assertEquals("15S UD 03704 14710", mgrsFromLatLon(LAT, LNG));
    }

    @Test
    public void southernAndEasternHemispheresAndAnEvenZone() {
        // Sydney: south of the equator the northing counts from 10,000 km; zone 56 shifts the row letters.
        assertEquals("33.868800S", decDegsMicro(-33.8688, true));
        assertEquals("33°52'07.680\"S", degMinSecs(-33.8688, true));
        assertEquals("15112.55800E", decMins(151.2093, false));
        assertEquals("56H 334368E  6250948N", utmFromLatLon(-33.8688, 151.2093));
        assertEquals("56H LH 34368 50948", mgrsFromLatLon(-33.8688, 151.2093));
    }
}
