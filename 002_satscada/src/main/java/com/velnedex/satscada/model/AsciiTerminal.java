/*
 * Keeps the ASCII terminal settings as bindable properties. The constructor calls reset, so a new
 * instance starts disabled, with delay 50 and auto-scroll on.
 */
package com.velnedex.satscada.model;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;

public class AsciiTerminal {

    public BooleanProperty enable = new SimpleBooleanProperty();
    public IntegerProperty delay = new SimpleIntegerProperty();
    public BooleanProperty autoScroll = new SimpleBooleanProperty();

    public AsciiTerminal() {
        reset();
    }

    /**
     * Auto-scroll is the only setting here whose default is true.
     */
    public void reset() {
        enable.set(false);
        delay.set(50);
        autoScroll.set(true);
    }
}
