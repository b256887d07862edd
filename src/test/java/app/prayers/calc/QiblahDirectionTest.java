package app.prayers.calc;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Qiblah bearings from true north (the great-circle initial bearing to the Kaaba) and the Julian day. */
@RunWith(RobolectricTestRunner.class)
public class QiblahDirectionTest {
    @Test
    public void bearingFromTrueNorth() {
        assertEquals(118.99, new QiblahDirection(1, 51.5074, -0.1278).getQiblahAngle(), 0.01);   // London
        assertEquals(58.48, new QiblahDirection(2, 40.7128, -74.0060).getQiblahAngle(), 0.01);   // New York
        assertEquals(277.50, new QiblahDirection(3, -33.8688, 151.2093).getQiblahAngle(), 0.01); // Sydney
    }

    @Test
    public void julianDayAtMidnight() {
        assertEquals(2451544.5, AstroMath.julianDay(2000, 1, 1), 0);  // January counts as month 13 of 1999
        assertEquals(2446965.5, AstroMath.julianDay(1987, 6, 19), 0);
    }
}
