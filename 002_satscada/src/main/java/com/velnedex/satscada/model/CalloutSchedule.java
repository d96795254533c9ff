/*
 * Holds a callout schedule as bindable properties: a start hour, a start minute, an increment and
 * an enable flag. Reset turns it off and sets each number to zero.
 */
package com.velnedex.satscada.model;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;

public class CalloutSchedule {
    public BooleanProperty  enable      = new SimpleBooleanProperty();
    public IntegerProperty  hrStart     = new SimpleIntegerProperty();
    public IntegerProperty  minStart    = new SimpleIntegerProperty();
    public IntegerProperty  increment   = new SimpleIntegerProperty();

    public CalloutSchedule() {
        reset();
    }

    /**
     * Builds new properties from the other instance's values, so the copy can be changed without
     * touching the original.
     */
    public CalloutSchedule(CalloutSchedule other) {
        this.enable = new SimpleBooleanProperty(other.enable.get());
        this.hrStart = new SimpleIntegerProperty(other.hrStart.get());
        this.minStart = new SimpleIntegerProperty(other.minStart.get());
        this.increment = new SimpleIntegerProperty(other.increment.get());        
    }

    public void reset() {
        enable.set(false);
        hrStart.set(0);
        minStart.set(0);
        increment.set(0);
    }
}
