/*
 * Holds the IP multiplexer settings for Ethernet as bindable properties: protocol, IP port, COM
 * port, an optional RTU id and a delay.
 */
package com.velnedex.satscada.model;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class IpMuxEth {

    /**
     * Built with an explicit false, which reset then sets again.
     */
    public BooleanProperty enable = new SimpleBooleanProperty(false);
    public StringProperty protocol = new SimpleStringProperty();
    public IntegerProperty ipPort = new SimpleIntegerProperty();
    public IntegerProperty comPort = new SimpleIntegerProperty();
    public BooleanProperty rtuEnable = new SimpleBooleanProperty();
    public IntegerProperty rtuId = new SimpleIntegerProperty();
    public IntegerProperty delay = new SimpleIntegerProperty();

    public IpMuxEth() {
        reset();
    }

    /**
     * Defaults: disabled, TCP, IP port 501, COM port 0, RTU off with id 1, and delay 20.
     */
    public void reset() {
        enable.set(false);
        protocol.set("TCP");
        ipPort.set(501);
        comPort.set(0);
        rtuEnable.set(false);
        rtuId.set(1);
        delay.set(20);
    }
}
