/*
 * Holds WAN settings as JavaFX properties, an enable flag plus a server address and port, set up
 * through reset.
 */
package com.velnedex.satscada.model;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class Wan {

    public BooleanProperty enable = new SimpleBooleanProperty();
    public StringProperty address = new SimpleStringProperty();
    public IntegerProperty port = new SimpleIntegerProperty();

    public Wan() {
        reset();
    }

    public void reset() {
        // Starts disabled while still presetting a default server address and port 40000.
        enable.set(false);
        address.set("wan-server.example");
        port.set(40000);
    }

}
