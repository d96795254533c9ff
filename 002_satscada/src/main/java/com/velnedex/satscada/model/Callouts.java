/*
 * A list of callouts with lookup by name.
 */
package com.velnedex.satscada.model;

import java.util.ArrayList;

public class Callouts extends ArrayList<Callout> {

    private static final long serialVersionUID = 6464082957310012030L;

    /**
     * Scans the list in order and returns the first callout whose name equals the argument
     * exactly, case included; returns null if none matches.
     */
    public Callout find(String name) {
        for(Callout c : this) {
            if(c.name.get().equals(name)) {
                return c;
            }
        }
        return null;
    }
}
