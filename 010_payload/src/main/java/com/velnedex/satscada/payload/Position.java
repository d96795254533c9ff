/*
 * Holds one decoded position: fix validity, fix type text, latitude, longitude and altitude, with
 * a getter and a setter for each field.
 */
package com.velnedex.satscada.payload;

/**
 * Filled by Payload.position.
 */
public class Position {

    /**
     * Until they are set, the fields read as no valid fix, an empty type and zero coordinates.
     */
    boolean fixValid = false;
    String fixType = "";
    double lat = 0;
    double lng = 0;
    double alt = 0;

    public boolean isFixValid() {
        return fixValid;
    }

    public void setFixValid(boolean fixValid) {
        this.fixValid = fixValid;
    }

    public String getFixType() {
        return fixType;
    }

    public void setFixType(String fixType) {
        this.fixType = fixType;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getAlt() {
        return alt;
    }

    public void setAlt(double alt) {
        this.alt = alt;
    }
}
