/*
 * Settings for one serial COM port; defaults are 9600 baud, parity None, 8 data bits, 1 stop bit,
 * timeout 500 and delay 4.
 */
package com.velnedex.satscada.pojo;

public class ComSerial {
    public int baudRate;
    public String parity;
    public int data;
    public int stop;
    public int timeout;
    public int delay;

    public ComSerial() {
        baudRate = 9600;
        parity = "None";
        data = 8;
        stop = 1;
        timeout = 500;
        delay = 4;
    }
}
