/*
 * One IpSlaveOta entry with protocol, otaPort and RTU id; it is disabled by default with TCP, 1
 * and 1.
 */
package com.velnedex.satscada.pojo;

public class IpSlaveOta {
    public boolean  enable;
    public String   protocol;
    public int      otaPort;
    public int      rtuId;

    public IpSlaveOta() {
        enable = false;
        protocol = "TCP";
        otaPort = 1;
        rtuId = 1;
    }
}
