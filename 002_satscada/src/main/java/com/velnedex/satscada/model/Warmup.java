/*
 * Holds warm-up settings as JavaFX properties: an enable flag, a doPort number, an always-on flag
 * and two integer timings. The constructor loads their defaults through reset.
 */
package com.velnedex.satscada.model;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;

public class Warmup {

    public BooleanProperty enable = new SimpleBooleanProperty();
    public IntegerProperty doPort = new SimpleIntegerProperty();
    public BooleanProperty alwaysOn = new SimpleBooleanProperty();
    public IntegerProperty warmupTime = new SimpleIntegerProperty();
    public IntegerProperty postPollDelay = new SimpleIntegerProperty();

    public Warmup() {
        reset();
    }

    public void reset() {
        // Starts switched off and not always on, with doPort 1 and both timings at 10.
        enable.set(false);
        doPort.set(1);
        alwaysOn.set(false);
        warmupTime.set(10);
        postPollDelay.set(10);
    }

}
