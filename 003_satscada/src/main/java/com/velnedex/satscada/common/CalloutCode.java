/*
 * Int code constants 0 to 5 for callout kinds, from ALARM through POWER_CYCLE.
 */
package com.velnedex.satscada.common;

public class CalloutCode {
    public final static int ALARM = 0;
    public final static int DEMAND_SCAN = 1;
    public final static int SCHEDULED = 2;
    public final static int PING = 3;
    public final static int EVENT = 4;
    public final static int POWER_CYCLE = 5;
}
