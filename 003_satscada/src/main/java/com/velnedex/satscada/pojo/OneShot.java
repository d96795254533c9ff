/*
 * One-shot output settings: port, invert flag, delay and interval; disabled by default with port
 * 1, delay 10 and interval 1.
 */
package com.velnedex.satscada.pojo;

public class OneShot {
    public boolean   enable;
    public int       port;
    public boolean   invert;
    public int       delay;
    public int       interval;

    public OneShot() {
        enable = false;
        port = 1;
        invert = false;
        delay = 10;
        interval = 1;
    }
}
