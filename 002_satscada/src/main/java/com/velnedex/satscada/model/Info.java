/*
 * Holds device status and identity values, such as terminal number, versions, supply and battery
 * readings, location, cellular details and uptime. Every value is a string property, so each can
 * be bound to a text control. Construction logs a trace message through Model.logger and then
 * resets every field.
 */
package com.velnedex.satscada.model;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class Info {

    public StringProperty terminalNum = new SimpleStringProperty();
    public StringProperty mobileId = new SimpleStringProperty();
    public StringProperty appVersion = new SimpleStringProperty();
    public StringProperty sysVersion = new SimpleStringProperty();
    public StringProperty supplyVolts = new SimpleStringProperty();
    public StringProperty deviceTemp = new SimpleStringProperty();
    public StringProperty location = new SimpleStringProperty();
    public StringProperty altitude = new SimpleStringProperty();
    public StringProperty apn = new SimpleStringProperty();
    public StringProperty cellPower = new SimpleStringProperty();
    public StringProperty siteName = new SimpleStringProperty();
    public StringProperty variant = new SimpleStringProperty();
    public StringProperty rawVariant = new SimpleStringProperty();
    public StringProperty upTime = new SimpleStringProperty();
    public StringProperty deviceTime = new SimpleStringProperty();
    public StringProperty battConfig = new SimpleStringProperty();
    public StringProperty battVolts = new SimpleStringProperty();
    public StringProperty battTemp = new SimpleStringProperty();
    public StringProperty battCharger = new SimpleStringProperty();
    public StringProperty cellRssi = new SimpleStringProperty();
    public StringProperty cellIccid = new SimpleStringProperty();
    /**
     * The only field with a non-empty default: reset sets it to "LAT/LNG".
     */
    public StringProperty grid = new SimpleStringProperty();
    
    public Info() {
        Model.logger.trace("Construct info model");
        reset();
    }

    /**
     * Sets every value to an empty string rather than null, so after a reset, code that reads a
     * field with get() and calls String methods on it does not get a null.
     */
    public void reset() {
        terminalNum.set("");
        mobileId.set("");
        appVersion.set("");
        sysVersion.set("");
        supplyVolts.set("");
        deviceTemp.set("");
        location.set("");
        altitude.set("");
        apn.set("");
        cellPower.set("");
        siteName.set("");
        variant.set("");
        rawVariant.set("");
        upTime.set("");
        deviceTime.set("");
        battConfig.set("");
        battVolts.set("");
        battTemp.set("");
        battCharger.set("");
        cellRssi.set("");
        cellIccid.set("");
        grid.set("LAT/LNG");
    }
}
