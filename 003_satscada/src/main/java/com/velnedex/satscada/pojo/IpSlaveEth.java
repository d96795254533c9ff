/*
 * One IP slave entry with protocol, IP port, RTU id and delay; it is disabled by default with TCP,
 * 501, 1 and 20.
 */
package com.velnedex.satscada.pojo;

public class IpSlaveEth {
    public boolean  enable;
    public String   protocol;
    public int      ipPort;
    public int      rtuId;
    public int      delay;

    public IpSlaveEth() {
        enable = false;
        protocol = "TCP";
        ipPort = 501;
        rtuId = 1;
        delay = 20;
    }
}
