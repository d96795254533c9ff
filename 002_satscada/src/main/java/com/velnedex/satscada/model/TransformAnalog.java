/*
 * Holds, as JavaFX properties, the settings that turn an analog tag's raw reading into engineering
 * units. These are a scaling mode, the ends of the raw and engineering ranges, optional clipping
 * bounds, a data format from formatList, and display settings. Both constructors produce a fully
 * set object, one through reset and one by copying another transform's values.
 */
package com.velnedex.satscada.model;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class TransformAnalog {

    public StringProperty scaling = new SimpleStringProperty();
    public IntegerProperty deci = new SimpleIntegerProperty();
    public DoubleProperty loRaw = new SimpleDoubleProperty();
    public DoubleProperty hiRaw = new SimpleDoubleProperty();
    public DoubleProperty loEng = new SimpleDoubleProperty();
    public DoubleProperty hiEng = new SimpleDoubleProperty();
    public BooleanProperty clip = new SimpleBooleanProperty();
    public DoubleProperty clipMin = new SimpleDoubleProperty();
    public DoubleProperty clipMax = new SimpleDoubleProperty();
    public StringProperty format = new SimpleStringProperty();
    public StringProperty formatter = new SimpleStringProperty();
    public IntegerProperty digits = new SimpleIntegerProperty();

    /**
     * The accepted format names; reset picks the first entry, "16U", as the default.
     */
    public static final String[] formatList = { "16U", "16S", "32U_B", "32U_L", "32S_B", "32S_L", "16X2FP_B",
            "16X2FP_L", "32FP_B", "32FP_L" };

    public TransformAnalog() {
        reset();
    }

    /**
     * Builds new properties from the source's current values, so the two transforms can be edited
     * separately and listeners on the source do not follow the copy.
     */
    public TransformAnalog(TransformAnalog t) {
        this.scaling = new SimpleStringProperty(t.scaling.get());
        this.deci = new SimpleIntegerProperty(t.deci.get());
        this.loRaw = new SimpleDoubleProperty(t.loRaw.get());
        this.hiRaw = new SimpleDoubleProperty(t.hiRaw.get());
        this.loEng = new SimpleDoubleProperty(t.loEng.get());
        this.hiEng = new SimpleDoubleProperty(t.hiEng.get());
        this.clip = new SimpleBooleanProperty(t.clip.get());
        this.clipMin = new SimpleDoubleProperty(t.clipMin.get());
        this.clipMax = new SimpleDoubleProperty(t.clipMax.get());
        this.format = new SimpleStringProperty(t.format.get());
        this.formatter = new SimpleStringProperty(t.formatter.get());
        this.digits = new SimpleIntegerProperty(t.digits.get());
    }

    /**
     * Collapses both the raw and the engineering range to 0 to 0 and turns clipping off with zero
     * bounds, alongside "None" scaling.
     */
    public void reset() {
        scaling.set("None");
        deci.set(0);
        loRaw.set(0);
        hiRaw.set(0);
        loEng.set(0.0);
        hiEng.set(0.0);
        clip.set(false);
        clipMin.set(0);
        clipMax.set(0);
        format.set("16U");
        formatter.set("");
        digits.set(0);
    }

}
