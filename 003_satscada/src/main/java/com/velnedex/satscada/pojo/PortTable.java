/*
 * One getPortTable row: a tag id, a 1-based onboard pin, and mode 0, 1 or 2 for On/Off, Pulse or
 * Failsafe.
 */
package com.velnedex.satscada.pojo;

public class PortTable {
    public int tagId;
    public int port;
    public int mode;

    public PortTable() {
        this.tagId = 0;
        this.port = 0;
        this.mode = 0;
    }

    public PortTable(int tagId, int port, int mode) {
        this.tagId = tagId;
        this.port = port;
        this.mode = mode;
    }
}
