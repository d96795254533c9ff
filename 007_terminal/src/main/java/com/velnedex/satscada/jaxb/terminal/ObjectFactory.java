/*
 * Registers no-argument factory methods JAXB can use, when bound by package, to create empty
 * Terminals and Terminal instances.
 */
package com.velnedex.satscada.jaxb.terminal;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public ObjectFactory() {
    }

    public Terminals createTerminals() {
        return new Terminals();
    }

    public Terminal createTerminal() {
        return new Terminal();
    }

}
