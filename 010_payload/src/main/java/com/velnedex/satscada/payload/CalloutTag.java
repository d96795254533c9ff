/*
 * Holds one register reading from a callout: the register number, its value and whether it is
 * flagged as an alarm.
 */
package com.velnedex.satscada.payload;

public class CalloutTag {

    int reg;
    /**
     * When Payload.callout fills it, registers below 20000 hold only 0.0 or 1.0, and those above
     * 30000 hold a 4-byte float.
     */
    double val;
    boolean alarm;

    public CalloutTag()
    {
        reg=0;
        val=0.0;
        alarm=false;
    }

    public CalloutTag(int reg, double val, boolean alarm)
    {
        this.reg=reg;
        this.val=val;
        this.alarm=alarm;
    }
    public int getReg() {
        return reg;
    }

    public void setReg(int reg) {
        this.reg = reg;
    }

    public double getVal() {
        return val;
    }

    public void setVal(double val) {
        this.val = val;
    }

    public boolean isAlarm() {
        return alarm;
    }

    public void setAlarm(boolean alarm) {
        this.alarm = alarm;
    }
}
