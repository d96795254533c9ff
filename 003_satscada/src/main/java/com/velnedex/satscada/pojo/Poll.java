/*
 * One poll from src to dst. Both ends start null, and Pojo's checks skip a null end; startTime and
 * pollInterval default to -1.
 */
package com.velnedex.satscada.pojo;

public class Poll {
    public int 		 pollId;
    public int       statusId;
    public boolean   enable;
    public PollObject   src;
    public PollObject   dst;
    public int       startTime;
    public int       pollInterval;

    public Poll() {
        pollId = 0;
        statusId = 0;
        enable = false;
        src = null;
        dst = null;
        startTime = -1;
        pollInterval = -1;
    }
}
