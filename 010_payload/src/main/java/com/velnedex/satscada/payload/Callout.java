/*
 * Holds one decoded callout: a timestamp, a cause with its index, a CRC and the register tags that
 * Payload.callout fills in.
 */
package com.velnedex.satscada.payload;

import java.util.ArrayList;

public class Callout {

    /**
     * Milliseconds, because Payload.callout multiplies the received seconds by 1000.
     */
    long time = 0;
    int cause = 0;
    int causeIndex = 0;
    int crc = 0;
    /**
     * getTags returns this live list, and Payload.callout appends to it directly.
     */
    ArrayList<CalloutTag> tags = new ArrayList<CalloutTag>();

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getCause() {
        return cause;
    }

    public void setCause(int cause) {
        this.cause = cause;
    }

    public int getCauseIndex() {
        return causeIndex;
    }

    public void setCauseIndex(int causeIndex) {
        this.causeIndex = causeIndex;
    }

    public int getCrc() {
        return crc;
    }

    public void setCrc(int crc) {
        this.crc = crc;
    }

    public ArrayList<CalloutTag> getTags() {
        return tags;
    }

    public void setTags(ArrayList<CalloutTag> tags) {
        this.tags = tags;
    }
}
