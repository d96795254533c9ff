/*
 * Holds the accelerometer settings as JavaFX properties so UI controls can bind to them;
 * construction applies the same defaults as reset.
 */
package com.velnedex.satscada.model;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;

public class Accelerometer {
    public BooleanProperty enable = new SimpleBooleanProperty();
    public IntegerProperty threshold = new SimpleIntegerProperty();
    public IntegerProperty checkInterval = new SimpleIntegerProperty();
    public IntegerProperty debounceCount = new SimpleIntegerProperty();
    
    public Accelerometer() {
        reset();
    }
    
    /**
     * Restores the defaults: disabled, threshold 25, check interval 5 and debounce count 3;
     * listeners on these properties see each change.
     */
    public void reset(){
        enable.set(false);
        threshold.set(25);
        checkInterval.set(5);
        debounceCount.set(3);
    }
}
