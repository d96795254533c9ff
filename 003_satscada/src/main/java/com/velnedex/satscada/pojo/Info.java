/*
 * Device status record: ids and versions, supply and battery readings, temperatures, position and
 * fix time, cellular state, RSSI and ICCID, uptime and device time. Fix and device times appear
 * both as ints and as strings in the fields ending in S. With no constructor, every field starts
 * at its Java default.
 */
package com.velnedex.satscada.pojo;

public class Info {
    public String mobileId;
    public String appVersion;
    public String sysVersion;
    public double supplyVolts;
    public double deviceTemp;
    public double lat;
    public double lng;
    public double altitude;
    public int fixTime;
    public String fixTimeS;
    public boolean apnConnected;
    public boolean cellPower;
    public String variant;
    public String rawVariant;
    public int upTime;
    public int deviceTime;
    public String deviceTimeS;
    public String battConfig;
    public double battVolts;
    public double battTemp;
    public String battCharger;
    public double cellRssi;
    public String cellIccid;
}
