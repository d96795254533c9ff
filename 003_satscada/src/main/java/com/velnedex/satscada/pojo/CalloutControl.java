/*
 * Callout control settings: enabled by default, with limit 32 and interval 10.
 */
package com.velnedex.satscada.pojo;

public class CalloutControl {
    public boolean enable;
    public int limit;
    public int interval;

    public CalloutControl() {
        enable = true;
        limit = 32;
        interval = 10;
    }
}
