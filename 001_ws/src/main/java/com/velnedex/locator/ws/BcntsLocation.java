package com.velnedex.locator.ws;

public class BcntsLocation {

    public void setBCNTS(String bcnts) throws Exception {
    }

    public String getBCNTS() {
        return null;
    }

    public GeoLocation getGeoLocation() throws Exception {
        return null;
    }
}
