/*
 * Checks the grid conversions in memory, with no server or database. Lat/Lng strings are parsed,
 * DLS and BCNTS references are converted to points and back, and each rejected input must give its
 * exact message. geo builds a point with a fresh LocatorDB before parsing, dlsPoint gives a
 * DlsLocation a LocatorDB before asking for its centre, and assertMessage runs a step that must
 * throw.
 */
package com.velnedex.locator.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class LocatorTest {

    private static GeoLocation geo(String latlng) throws Exception {
        GeoLocation geo = new GeoLocation();
        geo.setConn(new LocatorDB());
        geo.setLatLng(latlng);
        return geo;
    }

    private static GeoLocation dlsPoint(DlsLocation dls) throws Exception {
        dls.setConn(new LocatorDB());
        return dls.getGeoLocation();
    }

    /**
     * fail throws an AssertionError, which is not an Exception, so the catch below does not
     * swallow it and a step that does not throw fails the test.
     */
    private static void assertMessage(String message, Runnable0 r) {
        try {
            r.run();
            fail("no exception");
        } catch (Exception e) {
            assertEquals(message, e.getMessage());
        }
    }

    /**
     * java.lang.Runnable cannot throw checked exceptions, and the steps under test throw
     * Exception.
     */
    interface Runnable0 {
        void run() throws Exception;
    }

    @Test
    public void latLngForms() throws Exception {
        // 56 + 41.431/60 = 56.6905167, with no sign handling needed.
        GeoLocation g = geo("56-41.431-121-34.209");
        assertEquals(56 + 41.431 / 60, g.getLatitude(), 1e-9);
        assertEquals(121 + 34.209 / 60, g.getLongitude(), 1e-9);
        // the GUI's "%11.6f,%11.6f": padded, west negative; held as a positive west longitude
        g = geo("  53.546100, -113.493800");
        assertEquals(113.4938, g.getLongitude(), 1e-9);
        assertEquals("53.546100,-113.493800", g.getLatLng());
        assertMessage("Lat/Lng must be dd.dddddd,-ddd.dddddd or dd-mm.mmm-ddd-mm.mmm.", () -> geo("56.6;-121.5"));
        // 96.6 parses, then fails the range check in setLatLng.
        assertMessage("Latitude must be in the range -90 to 90.", () -> geo("96.6,-121.5"));
    }

    @Test
    public void dlsRoundTripLandsInTheCell() throws Exception {
        String[] points = {"49.0001,-97.46", "53.5461,-113.4938", "56.690504,-121.570014", "59.999,-110.2", "51.05,-114.07"};
        for (String p : points) {
            GeoLocation g = geo(p);
            DlsLocation dls = g.getDlsLocation();
            GeoLocation centre = dls.getGeoLocation();
            // the centre of a legal subdivision lies within a quarter mile of every point in it
            assertEquals(p, g.getLatitude(), centre.getLatitude(), 0.087321 / 48);
            // getGeoLocation spaces legal subdivision columns dxLng/4 apart, so half a column,
            // dxLng/8, is the widest a point can be from its centre.
            assertEquals(p, g.getLongitude(), centre.getLongitude(), LocatorDB.getDxLng(dls.getTwp()) / 8);
            // Converting the centre again must give the same legal subdivision, so the centre
            // cannot fall on a cell edge.
            assertEquals(p, dls.getDLS(), centre.getDlsLocation().getDLS());
        }
        assertEquals("05-04-053-24W4", geo("53.5461,-113.4938").getDlsLocation().getDLS());
        // A point the grid does not cover must be rejected, not given a reference.
        assertMessage("Location is outside the DLS grid.", () -> geo("45.0,-100.0").getDlsLocation());
    }

    @Test
    public void dlsNumberingFollowsTheNeighbourTables() throws Exception {
        // Every LSD of a township: its point converts back to it, and the neighbours that
        // goNorth/goWest name lie north and west of it.
        for (int sec = 1; sec <= 36; sec++) {
            // All 36 sections times 16 subdivisions: 576 cells of one township are checked.
            for (int lsd = 1; lsd <= 16; lsd++) {
                DlsLocation dls = new DlsLocation(5, 10, 60, sec, lsd);
                GeoLocation g = dlsPoint(dls);
                assertEquals(dls.getDLS(), g.getDlsLocation().getDLS());
                GeoLocation n = dlsPoint(dls.goNorth());
                GeoLocation w = dlsPoint(dls.goWest());
                // The west neighbour has the larger longitude because longitude is held as a
                // positive number towards the west. The north neighbour must keep the same
                // longitude to within 1e-6.
                assertTrue(dls.getDLS(), n.getLatitude() > g.getLatitude() && Math.abs(n.getLongitude() - g.getLongitude()) < 1e-6);
                assertTrue(dls.getDLS(), w.getLongitude() > g.getLongitude() && Math.abs(w.getLatitude() - g.getLatitude()) < 1e-6);
            }
        }
    }

    @Test
    public void bcntsRoundTrip() throws Exception {
        // 1:50,000 sheets as the NTS names them: Edmonton 83 H/11, Ottawa 31 G/5
        assertTrue(geo("53.5461,-113.4938").getBcntsLocation().getBCNTS().endsWith("/83-H-11"));
        assertTrue(geo("45.4215,-75.6972").getBcntsLocation().getBCNTS().endsWith("/31-G-5"));

        // every quarter unit of every unit of every block of a sheet converts back to itself
        for (String b : "ABCDEFGHIJKL".split("")) {
            for (int u = 1; u <= 100; u++) {
                for (String q : "ABCD".split("")) {
                    BcntsLocation bcnts = new BcntsLocation();
                    bcnts.setBCNTS(q + "-" + u + "-" + b + "/93-P-8");
                    assertEquals(bcnts.getBCNTS(), bcnts.getGeoLocation().getBcntsLocation().getBCNTS());
                }
            }
        }
        // A is the south-east quarter unit, C the north-west one: 15" x 22.5"
        BcntsLocation a = new BcntsLocation();
        // Spaces are stripped and the letters upper-cased, and Integer.valueOf with %d drops the
        // leading zeros, so "093" and "08" print as 93 and 8.
        a.setBCNTS(" a-2-f / 093-p-08 ");
        assertEquals("A-2-F/93-P-8", a.getBCNTS());
        BcntsLocation c = new BcntsLocation();
        c.setBCNTS("C-2-F/93-P-8");
        // getGeoLocation gives C one more row (y) and one more column (x) than A. That adds 1/240
        // degree of latitude and 1/160 of the positive-west longitude.
        assertEquals(1.0 / 240, c.getGeoLocation().getLatitude() - a.getGeoLocation().getLatitude(), 1e-9);
        assertEquals(1.0 / 160, c.getGeoLocation().getLongitude() - a.getGeoLocation().getLongitude(), 1e-9);

        assertMessage("Block must be A to L.", () -> new BcntsLocation().setBCNTS("A-2-M/93-P-8"));
        // Without a '/' the split yields one part, which fails the first check.
        assertMessage("BCNTS must have two parts separated by the '/' character.", () -> new BcntsLocation().setBCNTS("A-2-F-93-P-8"));
    }
}
