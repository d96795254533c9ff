/*
 * Pulse counter tag that adds only an invert flag to the base fields.
 */
package com.velnedex.satscada.pojo;

public class TagPulseCounter extends Tag {
    public boolean  invert;
}
