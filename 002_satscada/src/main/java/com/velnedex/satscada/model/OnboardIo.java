/*
 * Holds the setup of one onboard I/O channel as bindable properties: type, mode, invert flag,
 * base, duration and a value string.
 */
package com.velnedex.satscada.model;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class OnboardIo {

    /**
     * OnboardioUtil compares this text with "Disabled" and "Digital Output" to decide which ports
     * count as inputs and which as outputs.
     */
    public StringProperty type = new SimpleStringProperty();
    public StringProperty mode = new SimpleStringProperty();
    public BooleanProperty invert = new SimpleBooleanProperty();
    public IntegerProperty base = new SimpleIntegerProperty();
    public IntegerProperty duration = new SimpleIntegerProperty();
    public StringProperty value = new SimpleStringProperty();

    public OnboardIo() {
        reset();
    }

    /**
     * Defaults: type "Disabled", mode "On/Off", not inverted, base 0, duration 1 and an empty
     * value.
     */
    public void reset() {
        type.set("Disabled");
        mode.set("On/Off");
        invert.set(false);
        base.set(0);
        duration.set(1);
        value.set("");
    }
}
