/*
 * Serial mux settings. When enabled, isInput checks srcPort, while isMux and usesEthernet check
 * dstPort.
 */
package com.velnedex.satscada.pojo;

public class SerialMux {
    public boolean  enable;
    public int 		srcPort;
    public int 		dstPort;
    public boolean  rtuEnable;
    public int 		rtuId;

    public SerialMux() {
        enable = false;
        srcPort = 0;
        dstPort = 0;
        rtuEnable = false;
        rtuId = 1;
    }
}
