package com.velnedex.locator.ws;

import java.sql.Connection;

/**
 * The Dominion Land Survey side of the conversions: section widths and the point of a legal
 * subdivision, computed from the survey's definition (third system: townships of six rows of
 * sections, a road allowance of one chain beside every section, range widths true on the base
 * lines at townships 1, 5, 9...).
 */
public class LocatorDB {

    // Section width with its road allowance: 1 mile + 1 chain, in metres.
    static final double SECTION_WIDTH = 1609.344 * 1.0125;
    // WGS84 ellipsoid.
    static final double A = 6378137.0;
    static final double E2 = 0.00669437999014;

    private Connection conn;

    public void connect(Connection conn) {
        this.conn = conn;
    }

    // Longitude width in degrees of one section of the township, measured on its base line.
    static double getDxLng(int twp) {
        int baseTwp = 4 * ((twp + 1) / 4) + 1;
        double lat = Math.toRadians(new DlsLocation(1, 1, baseTwp, 1, 1).getTwpLat());
        double metresPerDegree = Math.PI / 180 * A * Math.cos(lat) / Math.sqrt(1 - E2 * Math.sin(lat) * Math.sin(lat));
        return (SECTION_WIDTH / metresPerDegree);
    }

    // The centre of the legal subdivision.
    GeoLocation getGeoLocation(DlsLocation dls) throws Exception {
        double dxLng = Math.abs(getDxLng(dls.getTwp()));
        double dTwp = new DlsLocation(1, 1, dls.getTwp() + 1, 1, 1).getTwpLat() - dls.getTwpLat();
        int x = TwpGrid.getX(dls.getSec()) * 4 + GeoLocation.cellX(dls.getLsd() - 1, 4);
        int y = TwpGrid.getY(dls.getSec()) * 4 + GeoLocation.cellY(dls.getLsd() - 1, 4);
        GeoLocation geo = new GeoLocation();
        geo.setConn(this);
        geo.setLatitude(dls.getTwpLat() + (y + 0.5) * dTwp / 24);
        geo.setLongitude(dls.getRngLng() + (x + 0.5) * dxLng / 4);
        return (geo);
    }
}
