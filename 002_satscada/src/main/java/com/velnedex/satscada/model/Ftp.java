/*
 * Holds the FTP settings as bindable properties: host, username, password, delay and a routing
 * choice. The constructor applies the reset defaults.
 */
package com.velnedex.satscada.model;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class Ftp {

    public BooleanProperty enable = new SimpleBooleanProperty();
    public StringProperty host = new SimpleStringProperty();
    public StringProperty username = new SimpleStringProperty();
    public StringProperty password = new SimpleStringProperty();
    public IntegerProperty delay = new SimpleIntegerProperty();
    /**
     * Routing is free text, and reset sets it to "Sat/Cell".
     */
    public StringProperty routing = new SimpleStringProperty();

    public Ftp() {
        reset();
    }

    /**
     * Disables the feature and clears the host and credentials to empty strings, keeping a delay
     * of 100.
     */
    public void reset() {
        enable.set(false);
        host.set("");
        username.set("");
        password.set("");
        delay.set(100);
        routing.set("Sat/Cell");
    }
}
