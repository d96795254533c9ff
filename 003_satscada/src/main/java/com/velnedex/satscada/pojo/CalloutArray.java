/*
 * Bundles a config id with alarm I/O settings and a callout list, starting at id 0 with no
 * callouts.
 */
package com.velnedex.satscada.pojo;

import java.util.ArrayList;

public class CalloutArray {
    public int   configId;
    public AlarmIO alarmIO;
    public java.util.List<Callout> callout;

    public CalloutArray() {
        configId = 0;
        alarmIO = new AlarmIO();
        callout = new ArrayList<>();
    }
}
