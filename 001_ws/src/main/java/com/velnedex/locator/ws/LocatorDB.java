package com.velnedex.locator.ws;

import java.sql.Connection;

public class LocatorDB {

    private Connection conn;

    public void connect(Connection conn) {
        this.conn = conn;
    }

    static double getDxLng(int twp) {
        return 0;
    }

    GeoLocation getGeoLocation(DlsLocation dls) throws Exception {
        return null;
    }
}
