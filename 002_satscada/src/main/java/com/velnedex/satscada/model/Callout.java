/*
 * Describes one named callout: an id, an optional time of day, an optional repeat interval and a
 * list of tag ids, all held in JavaFX properties. Ids and tag lookups go through the shared Model
 * instance, so Model.getInstance must work before a Callout is built or reset. Callouts sort by
 * name through compareTo.
 */
package com.velnedex.satscada.model;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class Callout implements Comparable<Callout> {
    public StringProperty           name            = new SimpleStringProperty();
    public IntegerProperty          calloutId       = new SimpleIntegerProperty();
    public BooleanProperty          timeEnable      = new SimpleBooleanProperty();
    public IntegerProperty          timeHr          = new SimpleIntegerProperty();
    public IntegerProperty          timeMin         = new SimpleIntegerProperty();
    public IntegerProperty          timeSec         = new SimpleIntegerProperty();
    public BooleanProperty          intervalEnable  = new SimpleBooleanProperty();
    public IntegerProperty          intervalHr      = new SimpleIntegerProperty();
    public IntegerProperty          intervalMin     = new SimpleIntegerProperty();
    public IntegerProperty          intervalSec     = new SimpleIntegerProperty();
    /**
     * Each entry is a tag id that is looked up in model.tag when needed; the list does not hold
     * the tag itself.
     */
    public List<IntegerProperty>    tags            = new ArrayList<IntegerProperty>();

    public Callout() {
        reset();
    }

    // Deep copy
    public Callout(Callout src) {
        this.name = new SimpleStringProperty(src.name.get());
        // The id is copied, not drawn again, so the copy keeps the same callout id as its source.
        this.calloutId = new SimpleIntegerProperty(src.calloutId.get());
        this.timeEnable = new SimpleBooleanProperty(src.timeEnable.get());
        this.timeHr = new SimpleIntegerProperty(src.timeHr.get());
        this.timeMin = new SimpleIntegerProperty(src.timeMin.get());
        this.timeSec = new SimpleIntegerProperty(src.timeSec.get());
        this.intervalEnable = new SimpleBooleanProperty(src.intervalEnable.get());
        this.intervalHr = new SimpleIntegerProperty(src.intervalHr.get());
        this.intervalMin = new SimpleIntegerProperty(src.intervalMin.get());
        this.intervalSec = new SimpleIntegerProperty(src.intervalSec.get());
        // A fresh list of fresh properties means edits on the copy do not reach the source, and
        // listeners on the source are not carried over.
        this.tags = new ArrayList<IntegerProperty>();
        for(IntegerProperty tagId : src.tags) {
            this.tags.add(new SimpleIntegerProperty(tagId.get()));
        }
    }

    /**
     * Also draws a new random callout id, so resetting an existing callout changes its id.
     */
    public void reset() {
        name.set("");
        setCalloutId();
        timeEnable.set(false);
        timeHr.set(0);
        timeMin.set(0);
        timeSec.set(0);
        intervalEnable.set(false);
        intervalHr.set(0);
        intervalMin.set(0);
        intervalSec.set(0);
        tags.clear();
    }
    
    /**
     * Draws from the model's shared Random until the result is non-zero, so 0 is never stored as
     * an id; negative values can occur.
     */
    public void setCalloutId() {
        Model model = Model.getInstance();
        int id = 0;
        do {
            id = model.random.nextInt();
        } while(id == 0);
        calloutId.set(id);
    }

    /**
     * Accepts 1 to 16 characters, each a letter, digit, space, dot, underscore or hyphen: "Pump 1"
     * passes, while "" and "Tank#2" fail.
     */
    public boolean  isNameValid() {
        return (name.get().length() <= 16 && name.get().length() > 0 && name.get().matches("[a-zA-Z0-9 ._-]*"));
    }

    /**
     * Returns false as soon as one id resolves to a TagAnalog whose outbound is null. Non-analog
     * tags are skipped, and so are ids for which find returns null, because instanceof is false
     * for null. An empty tag list returns true.
     */
    public boolean hasOutboundTransform() {
        Model model = Model.getInstance();
        for(IntegerProperty tagId : tags) {
            Tag tag = model.tag.find(tagId.get());
            if(tag instanceof TagAnalog) {
                TagAnalog analog = (TagAnalog) tag;
                if(analog.outbound == null) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public int compareTo(Callout other) {
        // Uses plain case-sensitive String ordering, so "Zeta" sorts before "alpha".
        return name.get().compareTo(other.name.get());
    }
}
