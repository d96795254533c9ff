package com.velnedex.satscada.pojo;

public class ComEthernet {
    public String protocol;
    public String ipAddress;
    public int port;
    public int timeout;

    /**
     * Pojo pre-fills three of these in its comEthernet list.
     */
    public ComEthernet() {
        protocol = "TCP";
        ipAddress = "0.0.0.0";
        port = 0;
        timeout = 500;
    }
}
