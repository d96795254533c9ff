/*
 * Holds accelerometer settings; defaults are disabled, threshold 25, check interval 5 and debounce
 * count 3.
 */
package com.velnedex.satscada.pojo;

public class Accelerometer {
    public boolean  enable;
    public int      threshold;
    public int      checkInterval;
    public int      debounceCount;

    public Accelerometer() {
        enable = false;
        threshold = 25;
        checkInterval = 5;
        debounceCount = 3;
    }
}
