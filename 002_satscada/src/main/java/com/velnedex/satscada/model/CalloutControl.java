/*
 * Holds the callout switch, a count, a limit and an interval as bindable properties. A copy
 * constructor builds new properties from another instance's current values, so the two can be
 * edited apart.
 */
package com.velnedex.satscada.model;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class CalloutControl {
    public BooleanProperty  enable      = new SimpleBooleanProperty();
    /**
     * Unlike the other fields, the count is held as text, and reset sets it to "0".
     */
    public StringProperty   count       = new SimpleStringProperty();
    public IntegerProperty  limit       = new SimpleIntegerProperty();
    public IntegerProperty  interval    = new SimpleIntegerProperty();

    public CalloutControl() {
        reset();
    }

    public CalloutControl(CalloutControl other) {
        this.enable = new SimpleBooleanProperty(other.enable.get());
        this.count = new SimpleStringProperty(other.count.get());
        this.limit = new SimpleIntegerProperty(other.limit.get());
        this.interval = new SimpleIntegerProperty(other.interval.get());
    }

    /**
     * Defaults: enabled, count "0", limit 256 and interval 10.
     */
    public void reset() {
        enable.set(true);
        count.set("0");
        limit.set(256);
        interval.set(10);
    }
}
