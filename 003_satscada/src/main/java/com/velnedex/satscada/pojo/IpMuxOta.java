/*
 * One IpMuxOta entry that ties otaPort to comPort. Pojo.isMux and usesEthernet read its enable and
 * comPort fields.
 */
package com.velnedex.satscada.pojo;

public class IpMuxOta {
    public boolean  enable;
    public String   protocol;
    public int      otaPort;
    public int      comPort;
    public boolean  rtuEnable;
    public int      rtuId;

    public IpMuxOta() {
        enable = false;
        protocol = "TCP";
        otaPort = 1;
        comPort = 0;
        rtuEnable = false;
        rtuId = 1;
    }
}
