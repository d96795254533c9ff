/*
 * Serial slave entry; when enabled, isInput treats its port as an input.
 */
package com.velnedex.satscada.pojo;

public class SerialSlave {
    public boolean   enable;
    public int 		 port;
    public int       rtuId;

    public SerialSlave() {
        enable = false;
        port = 0;
        rtuId = 1;
    }
}
