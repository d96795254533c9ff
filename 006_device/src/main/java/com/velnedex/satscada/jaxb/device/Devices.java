package com.velnedex.satscada.jaxb.device;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "device"
})
@XmlRootElement(name = "devices")
public class Devices {

    protected List<Device> device;

    // Never returns null. The list is created on first use and returned live, so adds go straight
    // into it.
    public List<Device> getDevice() {
        if (device == null) {
            device = new ArrayList<>();
        }
        return this.device;
    }
}
