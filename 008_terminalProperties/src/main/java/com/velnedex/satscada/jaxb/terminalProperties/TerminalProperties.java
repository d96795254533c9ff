package com.velnedex.satscada.jaxb.terminalProperties;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * With field access JAXB sets the list field directly, bypassing the getter, so read entries
 * through getProperty rather than the field.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "property"
})
@XmlRootElement(name = "terminalProperties")
public class TerminalProperties {

    protected List<TerminalProperty> property;

    /**
     * Gets the value of the property property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the property property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getProperty().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link TerminalProperty }
     * 
     * 
     */
    public List<TerminalProperty> getProperty() {
        // Created on first access, so this never returns null, even when the document had no
        // property elements or the list was never read.
        if (property == null) {
            property = new ArrayList<TerminalProperty>();
        }
        return this.property;
    }

}
