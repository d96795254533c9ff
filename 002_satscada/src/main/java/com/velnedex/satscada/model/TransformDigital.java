/*
 * Holds a digital transform's two settings, an invert flag and the integer ibit, as JavaFX
 * properties. They get defaults from reset or values copied from another transform.
 */
package com.velnedex.satscada.model;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;

public class TransformDigital {

    public BooleanProperty invert = new SimpleBooleanProperty();
    public IntegerProperty ibit = new SimpleIntegerProperty();

    public TransformDigital() {
        reset();
    }

    public TransformDigital(TransformDigital t) {
        // Copies the values into new properties, so the copy stays independent of the source.
        this.invert = new SimpleBooleanProperty(t.invert.get());
        this.ibit = new SimpleIntegerProperty(t.ibit.get());
    }

    public void reset() {
        invert.set(false);
        ibit.set(0);
    }

}
