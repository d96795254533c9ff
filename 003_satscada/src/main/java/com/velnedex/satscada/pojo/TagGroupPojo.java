/*
 * Named group of tag ids, starting with an empty name and no ids.
 */
package com.velnedex.satscada.pojo;

import java.util.ArrayList;

public class TagGroupPojo {
    public String name;
    public java.util.List<Integer> tags;

    public TagGroupPojo() {
        name = "";
        tags = new ArrayList<>();
        tags.clear();
    }
}
