/*
 * Cellular link settings: APN, host address and port, delay, a restart flag and an interval. It is
 * enabled by default with port 10000 and interval 15.
 */
package com.velnedex.satscada.pojo;

public class Cell {
    public boolean enable;
    public String apn;
    public String address;
    public int port;
    public int delay;
    public boolean restart;
    public int interval;

    public Cell() {
        enable = true;
        apn = "staticipwest.telus.com";
        address = "telemetry-host.example";
        port = 10000;
        delay = 100;
        restart = false;
        interval = 15;
    }
}
