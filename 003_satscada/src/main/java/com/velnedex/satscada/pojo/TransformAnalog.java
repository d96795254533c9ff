package com.velnedex.satscada.pojo;

/**
 * Analog tag transform class
 */
public class TransformAnalog {

    /**
     * Transform based on auto inferred range
     */
    public boolean infer;

    /**
     * Public and unchecked, so any int, including a negative one, can be stored here. Code that
     * reads this field must apply its own range rules, because nothing in this class limits it.
     */
    public int deci = 0;

    /**
     * Transform based on raw and engineering range
     */
    public boolean linear;

    /**
     * Low scale range in raw INTEGER units: external only
     */
    public double loRaw = 0;

    /**
     * High scale range in raw INTEGER units: external only
     */
    public double hiRaw = 0;

    /**
     * Low scale range in FLOAT engineering units: external only
     */
    public double loEng = 0;

    /**
     * High scale range in FLOAT engineering units: external only
     */
    public double hiEng = 0;

    /**
     * Clip analog input value: background only
     */
    public boolean clip = false;

    /**
     * Minimum analog input value before clip
     */
    public double clipMin = 0;

    /**
     * Maximum analog input value before clip
     */
    public double clipMax = 0;

    /**
     * Standard float: (%04.2f % val)
     */
    public int format = 0;

    /**
     * Custom string format for float: (%07.3f, % 02X, etc.
     */
    public String formatter = "";

    /**
     * have result, rounded to nearest precision
     */
    public int digits = 0;

}
