package com.velnedex.locator.ws;

public class GeoLocation {

    private double latitude;
    private double longitude;
    private LocatorDB db;

    public void setConn(LocatorDB db) {
        this.db = db;
    }

    public void setLatLng(String latlng) throws Exception {
        throw new Exception("not yet");
    }

    public String getLatLng() {
        return null;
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

    public DlsLocation getDlsLocation() throws Exception {
        return null;
    }

    public BcntsLocation getBcntsLocation() throws Exception {
        return null;
    }
}
