/*
 * Analog tag with units, alarm flags, four limits (hiHigh, hi, lo, loLow) each gated by its own
 * enable flag, and inbound and outbound transforms.
 */
package com.velnedex.satscada.pojo;

/** Tag that holds an analog value */
public class TagAnalog extends Tag {
    public String         units;

    public boolean enable;
    public boolean        alarm;
    public boolean        sup;
    public boolean        range;
    public boolean        enableHiHigh;
    public double 		  hiHigh;
    public boolean        enableHi;
    public double 		  hi;
    public boolean        enableLo;
    public double 		  lo;
    public boolean        enableLoLow;
    public double 		  loLow;
    public boolean        change;
    public int            delay;

    public TransformAnalog   inbound;
    public TransformAnalog outbound;

    /**
     * Defaults turn every limit off at 0, leave both transforms null, set delay 30 and an empty
     * persistStr. tagId is not set here and stays 0.
     */
    public TagAnalog() {
        this.name = "";
        this.register = 0;
        this.units = "";
        this.inbound = null;
        this.outbound = null;
        this.enable = false;
        this.alarm = false;
        this.sup = false;
        this.range = false;
        this.enableHiHigh = false;
        this.enableHi = false;
        this.enableLo = false;
        this.enableLoLow = false;
        this.hiHigh = 0;
        this.hi = 0;
        this.lo = 0;
        this.loLow = 0;
        this.change = false;
        this.delay = 30;
        this.persistStr = "";
        this.parentTagId = 0;
    }
}
