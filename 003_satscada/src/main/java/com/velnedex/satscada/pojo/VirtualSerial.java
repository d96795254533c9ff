package com.velnedex.satscada.pojo;

/**
 * Plain settings holder with public mutable fields and no validation. otaPort and ipPort default
 * to 1, while comPort defaults to 0.
 */
public class VirtualSerial {

    /**
     * Enable this endpoint
     */
    public boolean enable = false;

    /**
     * First OTA port associated with this gateway
     */
    public int otaPort = 1;

    /**
     * IP port associated with this gateway
     */
    public int ipPort = 1;

    /**
     * Serial port associated with this gateway
     */
    public int comPort = 0;

    /**
     * Routing priority when both OTA and IP ports are enabled
     */
    public String routing = "Sat/Cell";

    /**
     * Enable override of PPP Vsats OpenPort with start / stop time
     */
    public boolean overrideEnable = false;

    /**
     * Start offset
     */
    public int override = 300;

}
