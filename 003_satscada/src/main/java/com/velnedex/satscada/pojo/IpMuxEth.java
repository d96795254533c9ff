/*
 * One IP mux entry that ties an IP port to a COM port, with an optional RTU id. Pojo.isMux and
 * usesEthernet read its enable and comPort fields.
 */
package com.velnedex.satscada.pojo;

public class IpMuxEth {
    public boolean  enable;
    public String   protocol;
    public int      ipPort;
    public int      comPort;
    public boolean  rtuEnable;
    public int      rtuId;
    public int      delay;

    public IpMuxEth() {
        enable = false;
        protocol = "TCP";
        ipPort = 501;
        comPort = 0;
        rtuEnable = false;
        rtuId = 1;
        delay = 20;
    }
}
