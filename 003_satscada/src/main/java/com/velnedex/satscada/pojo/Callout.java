/*
 * One callout: a name, an id, time and interval (both -1 by default), and a list of tag ids that
 * starts empty.
 */
package com.velnedex.satscada.pojo;

import java.util.ArrayList;

public class Callout {
    public String name;
    public int calloutId;
    public int time;
    public int interval;
    public java.util.List<Integer> tags;

    public Callout() {
        name = "";
        calloutId = 0;
        time = -1;
        interval = -1;
        tags = new ArrayList<>();
        tags.clear();
    }
}
