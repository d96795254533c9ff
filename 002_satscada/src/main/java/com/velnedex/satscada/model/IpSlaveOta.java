/*
 * Holds the over-the-air IP slave settings: enable, protocol, OTA port and RTU id.
 */
package com.velnedex.satscada.model;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * With no constructor of its own, a new instance keeps the JavaFX property defaults (false, 0 and
 * a null string) until reset is called.
 */
public class IpSlaveOta {

    public BooleanProperty enable = new SimpleBooleanProperty();
    public StringProperty protocol = new SimpleStringProperty();
    public IntegerProperty otaPort = new SimpleIntegerProperty();
    public IntegerProperty rtuId = new SimpleIntegerProperty();

    /**
     * Sets the settings to disabled, TCP, OTA port 1 and RTU id 1.
     */
    public void reset() {
        enable.set(false);
        protocol.set("TCP");
        otaPort.set(1);
        rtuId.set(1);
    }
}
