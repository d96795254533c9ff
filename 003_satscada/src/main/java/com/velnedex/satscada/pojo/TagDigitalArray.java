package com.velnedex.satscada.pojo;

import java.util.List;

/** Tag that holds an array of digital values */
public class TagDigitalArray extends Tag {
    /**
     * Has no constructor, so the labels and the transform list start null and nregs starts at
     * zero.
     */
    public String         state0;
    public String         state1;
    public int               nregs;
    public List<TransformDigital> transform;
}
