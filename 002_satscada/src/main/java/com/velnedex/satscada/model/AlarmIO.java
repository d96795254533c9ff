/*
 * Holds alarm input and output settings as bindable JavaFX properties. Each feature (beacon, horn,
 * acknowledge, bypass) is paired with a number that selects its port. Construction and reset give
 * the same starting state.
 */
package com.velnedex.satscada.model;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;

public class AlarmIO {

    public BooleanProperty beacon = new SimpleBooleanProperty();
    public IntegerProperty beaconPort = new SimpleIntegerProperty();

    public BooleanProperty horn = new SimpleBooleanProperty();
    public IntegerProperty hornPort = new SimpleIntegerProperty();

    public BooleanProperty ack = new SimpleBooleanProperty();
    public IntegerProperty ackPort = new SimpleIntegerProperty();

    /**
     * The bypass feature carries two port numbers, one for its input and one for its output, with
     * a hasOutput flag beside them.
     */
    public BooleanProperty bypass = new SimpleBooleanProperty();
    public IntegerProperty bypassInput = new SimpleIntegerProperty();
    public BooleanProperty hasOutput = new SimpleBooleanProperty();
    public IntegerProperty bypassOutput = new SimpleIntegerProperty();

    public AlarmIO() {
        reset();
    }

    /**
     * Turns every feature off and sets every port number back to 1, so no port field is left at
     * the property default of 0 after a reset.
     */
    public void reset() {
        this.beacon.set(false);
        this.beaconPort.set(1);
        this.horn.set(false);
        this.hornPort.set(1);
        this.ack.set(false);
        this.ackPort.set(1);
        this.bypass.set(false);
        this.bypassInput.set(1);
        this.hasOutput.set(false);
        this.bypassOutput.set(1);
    }
}
