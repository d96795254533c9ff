package com.velnedex.locator.ws;

/**
 * A British Columbia NTS grid reference, "A-2-F/93-P-8": quarter unit (A-D), unit (1-100),
 * block (A-L) / series, map area (A-P), 1:50,000 sheet (1-16).
 *
 * A series is 4 degrees of latitude by 8 of longitude (its number: the 8-degree column west of
 * 48 W, then the 4-degree row north of 40 N); a map area 1 x 2 degrees, 4 x 4 in a series; a
 * sheet 15' x 30', 4 x 4 in a map area; a block 5' x 7.5', 3 rows of 4 in a sheet; a unit
 * 30" x 45", 10 x 10 in a block; a quarter unit 15" x 22.5". Map areas, sheets, blocks and
 * units are numbered from the south-east corner, back and forth across the rows; quarter units
 * run A south-east, B south-west, C north-west, D north-east.
 */
public class BcntsLocation {

    private static final String QUARTERS = "ABCD";

    private String quarter = "A";
    private int unit = 1;
    private String block = "A";
    private int series;
    private String mapArea = "A";
    private int sheet = 1;

    public void setBCNTS(String bcnts) throws Exception {

        String[] parts = bcnts.replaceAll(" ", "").toUpperCase().split("/");
        if (parts.length != 2) {
            throw (new Exception("BCNTS must have two parts separated by the '/' character."));
        }
        String[] unitFields = parts[0].split("-");
        String[] mapFields = parts[1].split("-");
        if (unitFields.length != 3 || mapFields.length != 3) {
            throw (new Exception("BCNTS parts must have three fields separated by the '-' character."));
        }

        if (!unitFields[0].matches("[A-D]")) {
            throw (new Exception("Quarter unit must be A to D."));
        }
        int newUnit;
        try {
            newUnit = Integer.valueOf(unitFields[1]);
            if (newUnit < 1 || newUnit > 100) {
                throw (new Exception());
            }
        } catch (Exception e) {
            throw (new Exception("Unit must be in the range 1 to 100."));
        }
        if (!unitFields[2].matches("[A-L]")) {
            throw (new Exception("Block must be A to L."));
        }
        int newSeries;
        try {
            newSeries = Integer.valueOf(mapFields[0]);
            if (newSeries < 0 || newSeries % 10 > 6 || newSeries / 10 > 11) {
                throw (new Exception());
            }
        } catch (Exception e) {
            throw (new Exception("Series must be a NTS series number south of 68 N, e.g. 93."));
        }
        if (!mapFields[1].matches("[A-P]")) {
            throw (new Exception("Map area must be A to P."));
        }
        int newSheet;
        try {
            newSheet = Integer.valueOf(mapFields[2]);
            if (newSheet < 1 || newSheet > 16) {
                throw (new Exception());
            }
        } catch (Exception e) {
            throw (new Exception("Sheet must be in the range 1 to 16."));
        }
        quarter = unitFields[0];
        unit = newUnit;
        block = unitFields[2];
        series = newSeries;
        mapArea = mapFields[1];
        sheet = newSheet;
    }

    public String getBCNTS() {
        return (String.format("%s-%d-%s/%d-%s-%d", quarter, unit, block, series, mapArea, sheet));
    }

    // The centre of the quarter unit.
    public GeoLocation getGeoLocation() throws Exception {
        int m = mapArea.charAt(0) - 'A';
        int s = sheet - 1;
        int b = block.charAt(0) - 'A';
        int u = unit - 1;
        int q = QUARTERS.indexOf(quarter);
        // Quarter units west and north of the series' south-east corner.
        int x = GeoLocation.cellX(m, 4) * 320 + GeoLocation.cellX(s, 4) * 80
                + GeoLocation.cellX(b, 4) * 20 + GeoLocation.cellX(u, 10) * 2 + ((q == 1 || q == 2) ? 1 : 0);
        int y = GeoLocation.cellY(m, 4) * 240 + GeoLocation.cellY(s, 4) * 60
                + GeoLocation.cellY(b, 4) * 20 + GeoLocation.cellY(u, 10) * 2 + (q >= 2 ? 1 : 0);
        GeoLocation geo = new GeoLocation();
        geo.setLatitude(40 + 4 * (series % 10) + (y + 0.5) / 240);
        geo.setLongitude(48 + 8 * (series / 10) + (x + 0.5) / 160);
        return (geo);
    }

    // Sets this reference to the quarter unit that holds the point.
    void setGeoLocation(GeoLocation geo) throws Exception {
        double lat = geo.getLatitude();
        double lng = geo.getLongitude();
        if (lat < 40 || lat >= 68 || lng < 48 || lng >= 144) {
            throw (new Exception("Location is outside the BCNTS grid."));
        }
        int row = (int) Math.floor((lat - 40) / 4);
        int col = (int) Math.floor((lng - 48) / 8);
        int x = Math.min(1279, (int) Math.floor((lng - 48 - 8 * col) * 160));
        int y = Math.min(959, (int) Math.floor((lat - 40 - 4 * row) * 240));
        series = col * 10 + row;
        mapArea = String.valueOf((char) ('A' + GeoLocation.cell(x / 320, y / 240, 4)));
        sheet = GeoLocation.cell(x % 320 / 80, y % 240 / 60, 4) + 1;
        block = String.valueOf((char) ('A' + GeoLocation.cell(x % 80 / 20, y % 60 / 20, 4)));
        unit = GeoLocation.cell(x % 20 / 2, y % 20 / 2, 10) + 1;
        quarter = String.valueOf(QUARTERS.charAt((y % 2 == 0) ? x % 2 : 3 - x % 2));
    }
}
