/*
 * Holds alarm I/O settings as pairs of an on flag and a port number for beacon, horn, acknowledge
 * and bypass input, plus a bypass output pair. Every flag starts false and every port starts at 1.
 */
package com.velnedex.satscada.pojo;

public class AlarmIO {
    public boolean beacon;
    public int     beaconPort;
    public boolean horn;
    public int     hornPort;
    public boolean ack;
    public int     ackPort;
    public boolean bypass;
    public int     bypassInput;
    public boolean     hasOutput;
    public int     bypassOutput;

    public AlarmIO () {
        beacon = false;
        beaconPort = 1;
        horn = false;
        hornPort = 1;
        ack = false;
        ackPort = 1;
        bypass = false;
        bypassInput = 1;
        hasOutput = false;
        bypassOutput = 1;
    }

    /**
     * Copy constructor that copies all ten fields from the given object. All fields are
     * primitives, so the copy shares no state with the source. A null argument throws
     * NullPointerException.
     */
    public AlarmIO (AlarmIO alarmIO) {
        this.beacon = alarmIO.beacon;
        this.beaconPort = alarmIO.beaconPort;
        this.horn = alarmIO.horn;
        this.hornPort = alarmIO.hornPort;
        this.ack = alarmIO.ack;
        this.ackPort = alarmIO.ackPort;
        this.bypass = alarmIO.bypass;
        this.bypassInput = alarmIO.bypassInput;
        this.hasOutput = alarmIO.hasOutput;
        this.bypassOutput = alarmIO.bypassOutput;
    }
}
