/*
 * Bundles config and status ids with warmup settings and a poll list, starting with zero ids and
 * no polls.
 */
package com.velnedex.satscada.pojo;

import java.util.ArrayList;
import java.util.List;

public class PollArray {
    public int            configId;
    public int            statusId;
    public Warmup         warmup;
    public List<Poll>     poll;

    public PollArray() {
        this.configId = 0;
        this.statusId = 0;
        this.warmup = new Warmup();
        this.poll = new ArrayList<>();
    }

}
