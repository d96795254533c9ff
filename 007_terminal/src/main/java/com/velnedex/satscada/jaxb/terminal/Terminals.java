/*
 * Root element terminals wrapping a list of Terminal children, bound by field access.
 */
package com.velnedex.satscada.jaxb.terminal;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "terminal"
})
@XmlRootElement(name = "terminals")
public class Terminals {

    protected List<Terminal> terminal;

    public List<Terminal> getTerminal() {
        // Creates the list on first call so callers never get null; with no setter, entries are
        // added by changing the returned live list.
        if (terminal == null) {
            terminal = new ArrayList<>();
        }
        return this.terminal;
    }
}
