package com.velnedex.satscada.pojo;

/**
 * Network configuration by tag
 */
public class Wan {
    /**
     * Enable this network card
     */
    public boolean enable = false;

    /**
     * Ethernet address name: IP address or DNS
     */
    public String address = "telemetry.example";

    /**
     * IP port number
     */
    public int port = 10000;

}
