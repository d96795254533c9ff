/*
 * Holds six fault flags for a device, reduces them to one status code by a fixed priority, and
 * decides from that code whether the device counts as available.
 */
package com.velnedex.satscada.common;

public class DeviceStatus {
    public static final int OK = 0;
    public static final int BYPASS = 1;
    public static final int BANDWIDTH = 2;
    public static final int SCAN = 3;
    public static final int COMM = 4;
    public static final int ALARM = 5;
    public static final int STALE = 6;

    private boolean bypass = false;
    private boolean bandwidth = false;
    private boolean scan = false;
    private boolean comm = false;
    private boolean alarm = false;
    private boolean trans = false;

    public boolean isBypass() {
        return bypass;
    }

    public void setBypass(boolean bypass) {
        this.bypass = bypass;
    }

    public boolean isBandwidth() {
        return bandwidth;
    }

    public void setBandwidth(boolean bandwidth) {
        this.bandwidth = bandwidth;
    }

    public boolean isScan() {
        return scan;
    }

    public void setScan(boolean scan) {
        this.scan = scan;
    }

    public boolean isComm() {
        return comm;
    }

    public void setComm(boolean comm) {
        this.comm = comm;
    }

    public boolean isAlarm() {
        return alarm;
    }

    public void setAlarm(boolean alarm) {
        this.alarm = alarm;
    }

    public boolean isTrans() {
        return trans;
    }

    public void setTrans(boolean trans) {
        this.trans = trans;
    }

    /**
     * The first set flag wins in this order, so with comm and alarm both set the result is COMM
     * (4); trans maps to STALE, and OK (0) is returned only when no flag is set.
     */
    public int status() {
        if (bypass) return BYPASS;
        if (bandwidth) return BANDWIDTH;
        if (scan) return SCAN;
        if (comm) return COMM;
        if (alarm) return ALARM;
        if (trans) return STALE;
        return OK;
    }

    public boolean available() {
        return available(status());
    }

    /**
     * Bypass, bandwidth, scan and comm make a device unavailable; ALARM, STALE, OK and any
     * unlisted number count as available.
     */
    public static boolean available(int status) {
        switch (status) {
            case BYPASS:
            case BANDWIDTH:
            case SCAN:
            case COMM:
                return false;
            default:
                return true;
        }
    }
}
