/*
 * Holds the settings for capturing data from a serial port as bindable properties: port, delay,
 * maximum size, flow control, a prefix string and a metadata flag.
 */
package com.velnedex.satscada.model;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class GrabSerial {

    public BooleanProperty  enable   = new SimpleBooleanProperty();
    public IntegerProperty  port     = new SimpleIntegerProperty();
    public IntegerProperty  delay    = new SimpleIntegerProperty();
    public IntegerProperty  maxSize  = new SimpleIntegerProperty();
    public BooleanProperty  flowControl = new SimpleBooleanProperty();
    public StringProperty   prefix   = new SimpleStringProperty();
    public BooleanProperty  metaData = new SimpleBooleanProperty();

    /**
     * Logs a trace message through the static Model logger, so that logger must be set up before
     * an instance is built; then applies the defaults.
     */
    public GrabSerial() {
        Model.logger.trace("Construct grab serial model");
        reset();
    }

    /**
     * Defaults: disabled, port 0, delay 30000, maximum size 2000, flow control and metadata on,
     * and an empty prefix.
     */
    public void reset() {
        enable.set(false);
        port.set(0);
        delay.set(30000);
        maxSize.set(2000);
        flowControl.set(true);
        prefix.set("");
        metaData.set(true);
    }
}
