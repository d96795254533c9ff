package com.velnedex.satscada.jaxb.device;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java element interface generated in the com.velnedex.satscada.jaxb.device package.
 * <p>An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content. The Java representation of XML content can consist of schema derived interfaces and classes representing the binding of schema type definitions, element declarations and model groups.  Factory methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.velnedex.satscada.jaxb.device
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Devices }
     * 
     */
    public Devices createDevices() {
        return new Devices();
    }

    /**
     * Create an instance of {@link Device }
     * 
     */
    public Device createDevice() {
        // Because of the registry annotation, JAXB finds this factory when a context is built from
        // the package name and uses its create methods to discover the bound classes. Any new
        // bound class in this package needs a matching create method here.
        return new Device();
    }

}
