/*
 * Holds the one-shot output settings as bindable properties: enable, port, invert, delay and
 * interval.
 */
package com.velnedex.satscada.model;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;

public class OneShot {

    public BooleanProperty enable;
    public IntegerProperty port;
    public BooleanProperty invert;
    public IntegerProperty delay;
    public IntegerProperty interval;

    public OneShot() {
        Model.logger.trace("Construct one shot model");
        // The properties are created here, before reset runs, because reset calls set on each of
        // them.
        enable = new SimpleBooleanProperty();
        port = new SimpleIntegerProperty();
        invert = new SimpleBooleanProperty();
        delay = new SimpleIntegerProperty();
        interval = new SimpleIntegerProperty();
        reset();
    }

    /**
     * Defaults: disabled, port 1, not inverted, delay 10 and interval 1.
     */
    public void reset() {
        enable.set(false);
        port.set(1);
        invert.set(false);
        delay.set(10);
        interval.set(1);
    }
}
