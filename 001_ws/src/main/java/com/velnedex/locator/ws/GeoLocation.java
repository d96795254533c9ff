package com.velnedex.locator.ws;

import java.util.Locale;

/**
 * A point as latitude and longitude in degrees. The longitude is held as a positive number
 * towards the west (121.57 for 121.57 degrees west), as the grids count it; getLatLng gives it
 * back signed ("56.690504,-121.570014").
 */
public class GeoLocation {

    private double latitude;
    private double longitude;
    private LocatorDB db;

    public void setConn(LocatorDB db) {
        this.db = db;
    }

    // Takes "56.690504,-121.570014" (degrees) or "56-41.431-121-34.209" (degrees-minutes).
    public void setLatLng(String latlng) throws Exception {
        String s = latlng.replaceAll(" ", "").trim();
        double lat;
        double lng;
        try {
            if (s.contains(",")) {
                String[] fields = s.split(",");
                if (fields.length != 2) {
                    throw (new Exception());
                }
                lat = Double.valueOf(fields[0]);
                lng = Double.valueOf(fields[1]);
            } else {
                String[] fields = s.replaceAll("-+", "-").replaceAll("^-", "").split("-");
                if (fields.length != 4) {
                    throw (new Exception());
                }
                double latMin = Double.valueOf(fields[1]);
                double lngMin = Double.valueOf(fields[3]);
                if (latMin < 0 || latMin >= 60 || lngMin < 0 || lngMin >= 60) {
                    throw (new Exception());
                }
                lat = Integer.valueOf(fields[0]) + latMin / 60;
                lng = Integer.valueOf(fields[2]) + lngMin / 60;
            }
        } catch (Exception e) {
            throw (new Exception("Lat/Lng must be dd.dddddd,-ddd.dddddd or dd-mm.mmm-ddd-mm.mmm."));
        }
        if (lat < -90 || lat > 90) {
            throw (new Exception("Latitude must be in the range -90 to 90."));
        }
        if (lng < -180 || lng > 180) {
            throw (new Exception("Longitude must be in the range -180 to 180."));
        }
        latitude = lat;
        longitude = Math.abs(lng);
    }

    public String getLatLng() {
        return (String.format(Locale.ROOT, "%.6f,%.6f", latitude, -longitude));
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    // The Dominion Land Survey legal subdivision that holds this point.
    public DlsLocation getDlsLocation() throws Exception {
        DlsLocation first = new DlsLocation(1, 1, 1, 1, 1);
        double dTwp = new DlsLocation(1, 1, 2, 1, 1).getTwpLat() - first.getTwpLat();
        int twp = (int) Math.floor((latitude - first.getTwpLat()) / dTwp) + 1;
        if (twp < 1 || twp > 126) {
            throw (new Exception("Location is outside the DLS grid."));
        }

        // The nearest meridian to the east.
        int mrd = 8;
        while (mrd > 0 && new DlsLocation(mrd, 1, twp, 1, 1).getMrdLng() > longitude) {
            mrd--;
        }
        if (mrd == 0) {
            throw (new Exception("Location is outside the DLS grid."));
        }
        double dxLng = Math.abs(LocatorDB.getDxLng(twp));
        DlsLocation dls = new DlsLocation(mrd, 1, twp, 1, 1);
        int rng = (int) Math.floor((longitude - dls.getMrdLng()) / (6 * dxLng)) + 1;
        if (rng > (mrd == 1 ? 34 : 30)) {
            throw (new Exception("Location is outside the DLS grid."));
        }
        dls.setRng(rng);

        // Quarter-mile steps across the township, from its south-east corner.
        int x = Math.min(23, (int) Math.floor((longitude - dls.getRngLng()) / dxLng * 4));
        int y = Math.min(23, (int) Math.floor((latitude - dls.getTwpLat()) / dTwp * 24));
        dls.setSec(TwpGrid.getSec(x / 4, y / 4));
        dls.setLsd(cell(x % 4, y % 4, 4) + 1);
        dls.setConn(db != null ? db : new LocatorDB());
        return (dls);
    }

    // The BC NTS quarter unit that holds this point.
    public BcntsLocation getBcntsLocation() throws Exception {
        BcntsLocation bcnts = new BcntsLocation();
        bcnts.setGeoLocation(this);
        return (bcnts);
    }

    // Cells of an n-wide grid numbered from 0 at the south-east corner, back and forth across
    // the rows: x counts westward, y northward.
    static int cell(int x, int y, int n) {
        return ((y % 2 == 0) ? x + y * n : n - 1 - x + y * n);
    }

    static int cellX(int cell, int n) {
        return (((cell / n) % 2 == 0) ? cell % n : n - 1 - cell % n);
    }

    static int cellY(int cell, int n) {
        return (cell / n);
    }
}
