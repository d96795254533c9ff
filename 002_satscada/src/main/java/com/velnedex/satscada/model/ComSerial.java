/*
 * Holds the serial line settings as bindable properties. The constructor resets them to 9600 baud,
 * no parity, 8 data bits, 1 stop bit, timeout 500 and delay 4.
 */
package com.velnedex.satscada.model;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class ComSerial {

    /**
     * Declared as the concrete SimpleIntegerProperty, while the other numeric fields use the
     * IntegerProperty type.
     */
    public SimpleIntegerProperty baudRate = new SimpleIntegerProperty();
    public StringProperty parity = new SimpleStringProperty();
    public IntegerProperty data = new SimpleIntegerProperty();
    public IntegerProperty stop = new SimpleIntegerProperty();
    public IntegerProperty timeout = new SimpleIntegerProperty();
    public IntegerProperty delay = new SimpleIntegerProperty();

    public ComSerial() {
        reset();
    }

    public void reset() {
        baudRate.set(9600);
        parity.set("None");
        data.set(8);
        stop.set(1);
        timeout.set(500);
        delay.set(4);
    }
}
