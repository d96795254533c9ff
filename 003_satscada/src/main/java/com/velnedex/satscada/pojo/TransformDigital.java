package com.velnedex.satscada.pojo;

/**
 * Digital tag transform class
 */
public class TransformDigital {

    /**
     * Invert the sense of the digital source
     */
    public boolean invert = false;

    /**
     * Source bit index of digital
     */
    public int ibit = 0;

}
