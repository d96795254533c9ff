/*
 * Poll endpoint listing tag ids, analog by default; getPortTable emits one row per id.
 */
package com.velnedex.satscada.pojo;

import java.util.ArrayList;

public class PollTag extends PollObject {
    public boolean 			analog;
    public ArrayList<Integer> 	tagId;

    public PollTag() {
        analog = true;
        tagId = new ArrayList<>();
    }
}
