package com.velnedex.satscada.jaxb.terminalProperties;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Only value appears in propOrder because attributes have no document order; sin, pin and type are
 * omitted from it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "terminalProperty", propOrder = {
        "value"
})
public class TerminalProperty {

    // Maps this field to the element's text content; a class with an XmlValue field can carry
    // attributes but no child elements.
    @XmlValue
    protected String value;
    // Integer rather than int, so a missing sin attribute stays null instead of becoming 0; check
    // for null before unboxing.
    @XmlAttribute(name = "sin")
    protected Integer sin;
    // Like sin, a missing pin attribute leaves this null.
    @XmlAttribute(name = "pin")
    protected Integer pin;
    @XmlAttribute(name = "type")
    protected String type;

    /**
     * Gets the value of the value property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Gets the value of the sin property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getSin() {
        return sin;
    }

    /**
     * Sets the value of the sin property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setSin(Integer value) {
        this.sin = value;
    }

    /**
     * Gets the value of the pin property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getPin() {
        return pin;
    }

    /**
     * Sets the value of the pin property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setPin(Integer value) {
        this.pin = value;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setType(String value) {
        this.type = value;
    }

}
