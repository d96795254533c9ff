/*
 * Holds virtual serial settings as JavaFX properties: an enable flag, three port numbers, a
 * routing choice and an override value with its own enable flag. The constructor only calls reset
 * to load the defaults.
 */
package com.velnedex.satscada.model;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class VirtualSerial {

    public BooleanProperty enable = new SimpleBooleanProperty();
    public IntegerProperty otaPort = new SimpleIntegerProperty();
    public IntegerProperty ipPort = new SimpleIntegerProperty();
    public IntegerProperty comPort = new SimpleIntegerProperty();
    public StringProperty routing = new SimpleStringProperty();
    public BooleanProperty overrideEnable = new SimpleBooleanProperty();
    public IntegerProperty override = new SimpleIntegerProperty();

    public VirtualSerial() {
        reset();
    }

    public void reset() {
        // Starts disabled, with routing "Sat/Cell" and IP port 20000; the override value is preset
        // to 300 but stays off until overrideEnable is set.
        enable.set(false);
        otaPort.set(1);
        ipPort.set(20000);
        comPort.set(0);
        routing.set("Sat/Cell");
        overrideEnable.set(false);
        override.set(300);
    }

}
