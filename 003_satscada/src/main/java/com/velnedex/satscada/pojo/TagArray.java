/*
 * Bundles a config id with a tag list whose elements Jackson builds from each one's type property.
 */
package com.velnedex.satscada.pojo;

import java.util.ArrayList;
import java.util.List;

/** Tag array plain-old data (POJO) */
public class TagArray {
    public int          configId;
    public List<Tag>    tag;

    public TagArray() {
        configId = 0;
        tag = new ArrayList<>();
    }
}
