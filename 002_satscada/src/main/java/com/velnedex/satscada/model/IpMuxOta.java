/*
 * Holds the over-the-air form of the IP multiplexer settings. It has an OTA port number in place
 * of the IP port and no delay field. The constructor applies the reset defaults.
 */
package com.velnedex.satscada.model;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class IpMuxOta {

    public BooleanProperty enable = new SimpleBooleanProperty();
    public StringProperty protocol = new SimpleStringProperty();
    public IntegerProperty otaPort = new SimpleIntegerProperty();
    public IntegerProperty comPort = new SimpleIntegerProperty();
    public BooleanProperty rtuEnable = new SimpleBooleanProperty();
    public IntegerProperty rtuId = new SimpleIntegerProperty();

    public IpMuxOta() {
        reset();
    }

    /**
     * Defaults: disabled, TCP, OTA port 1, COM port 0, and RTU off with id 1.
     */
    public void reset() {
        enable.set(false);
        protocol.set("TCP");
        otaPort.set(1);
        comPort.set(0);
        rtuEnable.set(false);
        rtuId.set(1);
    }
}
