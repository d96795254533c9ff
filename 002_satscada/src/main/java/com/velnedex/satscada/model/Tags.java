/*
 * Keeps a list of tags with lookups by id or by name, checks for whether any analog or digital tag
 * is present, and a bulk reset of their value and state.
 */
package com.velnedex.satscada.model;

import java.util.ArrayList;

public class Tags extends ArrayList<Tag> {

    /**
     * A linear scan that returns the first tag whose id matches, or null when none does; the name
     * overload works the same way.
     */
    public Tag find(int tagId) {
        for (Tag t : this)
            if (t.tagId.get() == tagId)
                return t;
        return null;
    }

    public Tag find(String name) {
        for (Tag t : this)
            if (t.name.get().equals(name))
                return t;
        return null;
    }

    public boolean hasAnalog() {
        for (Tag t : this)
            if (t.type.get().equals("analog"))
                return true;
        return false;
    }

    public boolean hasDigital() {
        for (Tag t : this)
            if (t.type.get().equals("digital"))
                return true;
        return false;
    }

    /**
     * Sets each tag's value and state to null and keeps the rest of its settings.
     */
    public void clearValues() {
        for (Tag t : this) {
            t.value = null; // clear old values
            t.state = null;
        }
    }
}
