package com.velnedex.satscada.pojo;

/** Tag that holds a formatted time */
public class TagTime extends Tag {
    /**
     * Registered as "time" in Tag's subtype list. format starts at zero and formatter starts null.
     */
    public int   format;
    public String formatter;
}
