/*
 * Callout schedule settings: a start hour and minute plus an increment, all zero, disabled by
 * default.
 */
package com.velnedex.satscada.pojo;

public class CalloutSchedule {
    public boolean enable;
    public int hrStart;
    public int minStart;
    public int increment;

    public CalloutSchedule() {
        enable = false;
        hrStart = 0;
        minStart = 0;
        increment = 0;
    }
}
