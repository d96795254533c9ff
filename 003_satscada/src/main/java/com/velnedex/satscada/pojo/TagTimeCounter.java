package com.velnedex.satscada.pojo;

/**
 * Time accumulator tag class
 */
public class TagTimeCounter extends Tag {

    /**
     * Invert the sense of the input source
     */
    public boolean invert;

}
