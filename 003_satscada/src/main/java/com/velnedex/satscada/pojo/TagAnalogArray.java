package com.velnedex.satscada.pojo;

import java.util.List;

/** Tag that holds an array of analog values */
public class TagAnalogArray extends Tag {
    /**
     * Has no constructor, so units and transform start null and nregs starts at zero.
     */
    public String            units;
    public int               nregs;
    public List<TransformAnalog> transform;
}
