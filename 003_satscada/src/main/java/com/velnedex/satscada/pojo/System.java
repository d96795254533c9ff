/*
 * General device settings. Pojo parses variant with HardwareVariant and version with
 * ApplicationVersion, and treats COM index 0 as Leo while enableLeo is set. Defaults include
 * version 2.0.1 and time zone -7:00.
 */
package com.velnedex.satscada.pojo;

/**
 * Within this package, a plain System refers to this class rather than java.lang.System.
 */
public class System {
    public String  variant;
    public String  subVariant;
    public String  version;
    public int     timeZoneHr;
    public int     timeZoneMin;
    public boolean ledOn;
    public String  powerMode;
    public boolean enableSat;
    public boolean enableLeo;
    public boolean alarmio;
    public boolean powerSave;
    public String  wakeup;
    public int     bufferTimeout;
    public int     gpsUpdate;

    public System() {
        variant = "SAT140";
        subVariant = "0";
        version = "2.0.1";
        timeZoneHr = -7;
        timeZoneMin = 0;
        ledOn = false;
        powerMode = "MobilePowered";
        enableSat = true;
        enableLeo = false;
        alarmio = false;
        powerSave = true;
        wakeup = "5_seconds";
        bufferTimeout = 10;
        gpsUpdate = 0;
    }
}
