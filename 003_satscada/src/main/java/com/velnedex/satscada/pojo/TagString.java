package com.velnedex.satscada.pojo;

/** Tag that holds a string value */
public class TagString extends Tag {
    /**
     * Registered as "string" in Tag's subtype list. nbytes starts at zero.
     */
    public int            nbytes;

}
