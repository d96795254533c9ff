package com.velnedex.satscada.jaxb.errors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

/**
 * The body of a 400 reply from the server: {@code <error>text</error>}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "error")
public class Error {

    @XmlValue
    protected String value;

    public String getValue() {
        return value;
    }
}
