/*
 * Holds the IP slave settings for Ethernet as bindable properties: protocol, IP port, RTU id and
 * delay.
 */
package com.velnedex.satscada.model;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class IpSlaveEth {

    public BooleanProperty enable = new SimpleBooleanProperty();
    public StringProperty protocol = new SimpleStringProperty();
    public IntegerProperty ipPort = new SimpleIntegerProperty();
    public IntegerProperty rtuId = new SimpleIntegerProperty();
    public IntegerProperty delay = new SimpleIntegerProperty();

    public IpSlaveEth() {
        reset();
    }

    /**
     * Same defaults as IpMuxEth apart from the COM port, which this class lacks: disabled, TCP,
     * port 501, RTU id 1 and delay 20.
     */
    public void reset() {
        enable.set(false);
        protocol.set("TCP");
        ipPort.set(501);
        rtuId.set(1);
        delay.set(20);
    }
}
