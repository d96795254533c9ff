/*
 * Holds the Ethernet communication settings as bindable properties: protocol, IP address, port and
 * timeout. The constructor applies the reset defaults.
 */
package com.velnedex.satscada.model;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class ComEthernet {

    public StringProperty protocol = new SimpleStringProperty();
    public StringProperty ipAddress = new SimpleStringProperty();
    public IntegerProperty port = new SimpleIntegerProperty();
    public IntegerProperty timeout = new SimpleIntegerProperty();

    public ComEthernet() {
        reset();
    }

    public void reset() {
        protocol.set("TCP");
        ipAddress.set("0.0.0.0");
        port.set(0);
        timeout.set(500);
    }
}
