package com.velnedex.satscada.jaxb.terminalProperties;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Marks this class as the factory registry, so a JAXB context built from this package can find the
 * create methods for its schema types.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.velnedex.satscada.jaxb.terminalProperties
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link TerminalProperties }
     * 
     */
    public TerminalProperties createTerminalProperties() {
        return new TerminalProperties();
    }

    /**
     * Create an instance of {@link TerminalProperty }
     * 
     */
    public TerminalProperty createTerminalProperty() {
        return new TerminalProperty();
    }

}
