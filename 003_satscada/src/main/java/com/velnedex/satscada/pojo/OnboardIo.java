/*
 * Settings for one onboard I/O pin. Pojo.getPortTable compares type and mode as exact strings; the
 * defaults are Disabled and On/Off.
 */
package com.velnedex.satscada.pojo;

public class OnboardIo {
    public String  type;
    public String  mode;
    public boolean invert;
    public int     base;
    public int     duration;

    public OnboardIo() {
        type = "Disabled";
        mode = "On/Off";
        invert = false;
        base = 0;
        duration = 1;
    }
}
