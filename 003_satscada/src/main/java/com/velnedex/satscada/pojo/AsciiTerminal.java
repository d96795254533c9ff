/*
 * Serial terminal settings; enable stays false, with delay 50, a device path, TCP port 601 and
 * auto-scroll on.
 */
package com.velnedex.satscada.pojo;

public class AsciiTerminal {
    public boolean enable;
    public int delay;
    public String portSpec;
    public int tcpPort;
    public boolean autoScroll;

    public AsciiTerminal() {
        delay = 50;
        portSpec = "/dev/ttyUSB4";
        tcpPort = 601;
        autoScroll = true;
    }
}
