/*
 * Digital tag with labels for states 0 and 1, inbound and outbound transforms, alarm settings
 * including aval, and a delay.
 */
package com.velnedex.satscada.pojo;

/** Tag that holds a digital value */
public class TagDigital extends Tag {
    public String           state0;
    public String           state1;

    public TransformDigital   inbound;
    public TransformDigital  outbound;

    public boolean enable;
    public boolean        alarm;
    public boolean        sup;
    public int            aval;
    public boolean        range;
    public boolean        change;
    public int            delay;

    /**
     * Defaults label the states OFF and ON, leave both transforms null and alarms off, and set
     * delay 30; tagId stays 0.
     */
    public TagDigital() {
        this.name = "";
        this.register = 0;
        this.state0 = "OFF";
        this.state1 = "ON";
        this.inbound = null;
        this.outbound = null;
        this.enable = false;
        this.alarm = false;
        this.sup = false;
        this.aval = 0;
        this.delay = 30;
        this.range = false;
        this.change = false;
        this.persistStr = "";
        this.parentTagId = 0;
    }
}
