/*
 * Holds the cellular connection settings as bindable properties: an enable flag, APN, server
 * address and port, a delay, a restart flag and an interval. The constructor applies the reset
 * defaults.
 */
package com.velnedex.satscada.model;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class Cell {

    public BooleanProperty enable = new SimpleBooleanProperty();
    public StringProperty apn = new SimpleStringProperty();
    public StringProperty address = new SimpleStringProperty();
    public IntegerProperty port = new SimpleIntegerProperty();
    public IntegerProperty delay = new SimpleIntegerProperty();
    public BooleanProperty restart = new SimpleBooleanProperty();
    public IntegerProperty interval = new SimpleIntegerProperty();

    public Cell() {
        reset();
    }

    /**
     * Leaves the link disabled with an empty APN and a preset address on port 40000, with delay
     * 100 and interval 3000.
     */
    public void reset() {
        enable.set(false);
        apn.set("");
        address.set("telemetry.example");
        port.set(40000);
        delay.set(100);
        restart.set(false);
        interval.set(3000);
    }
}
