/*
 * Holds a single pingMax setting, which the constructor sets to 1.
 */
package com.velnedex.satscada.pojo;

public class PingControl {
    public int pingMax;

    public PingControl() {
        pingMax = 1;
    }
}
