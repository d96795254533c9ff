/*
 * Settings for grabbing data from a serial port: port, delay, maximum size, flow control, a prefix
 * and a metadata flag. It is disabled by default, with delay 30000 and maxSize 2000.
 */
package com.velnedex.satscada.pojo;

public class GrabSerial {
    public boolean  enable;
    public int      port;
    public int      delay;
    public int      maxSize;
    public boolean  flowControl;
    public String   prefix;
    public boolean  metaData;

    public GrabSerial() {
        enable = false;
        port = 0;
        delay = 30000;
        maxSize = 2000;
        flowControl = true;
        prefix = "";
        metaData = true;
    }
}
