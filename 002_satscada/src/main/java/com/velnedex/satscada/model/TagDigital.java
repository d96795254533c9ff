/*
 * Holds a digital tag's settings as JavaFX properties: labels for its 0 and 1 states, optional
 * inbound and outbound digital transforms, and several boolean and integer options. The default
 * constructor marks the type as "digital" and loads defaults through reset. The copy constructor
 * builds independent properties from another tag, and isStateValid checks both state labels.
 */
package com.velnedex.satscada.model;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class TagDigital extends Tag {

    public StringProperty state0 = new SimpleStringProperty(); // 0
    public StringProperty state1 = new SimpleStringProperty(); // 1
    /**
     * Both stay null after the default constructor. reset and the copy constructor skip them while
     * they are null, so callers must assign them before use.
     */
    public TransformDigital inbound;
    public TransformDigital outbound;

    public BooleanProperty enable = new SimpleBooleanProperty();
    public BooleanProperty alarm = new SimpleBooleanProperty();
    public BooleanProperty sup = new SimpleBooleanProperty();
    public IntegerProperty aval = new SimpleIntegerProperty();
    public IntegerProperty delay = new SimpleIntegerProperty();
    public BooleanProperty range = new SimpleBooleanProperty();
    public BooleanProperty change = new SimpleBooleanProperty();

    public TagDigital() {
        type.set("digital");
        reset();
    }

    // copy constructor
    public TagDigital(TagDigital t) {
        // Each property is recreated from the source's current value, so edits to the copy leave
        // the source unchanged and listeners or bindings on the source are not carried over.
        super(t);
        this.state0 = new SimpleStringProperty(t.state0.get());
        this.state1 = new SimpleStringProperty(t.state1.get());
        if (t.inbound != null)
            this.inbound = new TransformDigital(t.inbound);
        if (t.outbound != null)
            this.outbound = new TransformDigital(t.outbound);
        this.enable = new SimpleBooleanProperty(t.enable.get());
        this.alarm = new SimpleBooleanProperty(t.alarm.get());
        this.sup = new SimpleBooleanProperty(t.sup.get());
        this.aval = new SimpleIntegerProperty(t.aval.get());
        this.delay = new SimpleIntegerProperty(t.delay.get());
        this.range = new SimpleBooleanProperty(t.range.get());
        this.change = new SimpleBooleanProperty(t.change.get());
        // Set again after super(t) so the copy always ends up marked digital.
        type.set("digital");
    }

    @Override
    public void reset() {
        name.set("");
        regEnable.set(false);
        register.set(1);
        state0.set("OFF");
        state1.set("ON");
        if (inbound != null)
            inbound.reset();
        if (outbound != null)
            outbound.reset();
        enable.set(false);
        alarm.set(false);
        sup.set(false);
        aval.set(0);
        delay.set(30);
        range.set(false);
        change.set(false);
    }

    /**
     * Each label passes when it is empty, or when it has at most four characters and all of them
     * are letters, digits, space, dot, underscore or hyphen. For example, "OPEN" passes, "CLOSED"
     * fails on length, and "ON!" fails on its character set.
     */
    public boolean isStateValid() {
        boolean sn0 = state0.get().isEmpty()
                || (state0.get().length() <= 4 && state0.get().matches("[a-zA-Z0-9 ._-]*"));
        boolean sn1 = state1.get().isEmpty()
                || (state1.get().length() <= 4 && state1.get().matches("[a-zA-Z0-9 ._-]*"));
        return (sn0 && sn1);
    }

}
