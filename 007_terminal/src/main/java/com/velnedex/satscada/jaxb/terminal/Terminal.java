/*
 * Holds the state of one terminal as an XML element of type terminal, mapped by JAXB straight from
 * its fields. Unmarshalling fills the fields from child elements named after them, and marshalling
 * writes them back in the fixed order given by propOrder. The values fall into month and day
 * counter groups, a parallel set suffixed Cell, dateTime stamps, optional wrapper-typed readings,
 * boolean flags, and address and version strings. Each getter and setter only reads or assigns its
 * field, so the class carries no checks or derived values.
 */
package com.velnedex.satscada.jaxb.terminal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Field access means JAXB reads and writes the protected fields directly and bypasses the setters,
 * so a check added to a setter would not run during unmarshalling. The propOrder list fixes the
 * child element order on output and must name every mapped field: adding a field without listing
 * it, or listing a name with no matching field, makes JAXB reject the class when the context is
 * built.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "terminal", propOrder = {
    "deviceNum",
    "flowThru",
    "monthMax",
    "monthAcc",
    "monthAccFrom",
    "monthPrev",
    "dayMax",
    "dayAcc",
    "dayAccFrom",
    "dayPrev",
    "satTime",
    "satTimeFrom",
    "monthMaxCell",
    "monthAccCell",
    "monthAccCellFrom",
    "monthPrevCell",
    "dayMaxCell",
    "dayAccCell",
    "dayAccCellFrom",
    "dayPrevCell",
    "cellTime",
    "cellTimeFrom",
    "healthTime",
    "wasSatCell",
    "health",
    "start",
    "duration",
    "subAccount",
    "voltage",
    "temperature",
    "rssi",
    "uptime",
    "bypass",
    "alarm",
    "comm",
    "scan",
    "bandwidth",
    "cell",
    "sat",
    "leo",
    "wan",
    "ipaddress",
    "ipport",
    "web",
    "appVersion",
    "sysVersion",
    "lastCallout",
    "tagsUpdated"
})
public class Terminal {

    // Primitive int and boolean fields are always written on marshal and take 0 or false when
    // their element is absent on input, so a missing value cannot be told apart from an explicit
    // zero or false.
    protected int deviceNum;
    protected boolean flowThru;
    // The month block and the day block below share one layout, max, acc, accFrom and prev, in
    // that order both here and in propOrder.
    protected int monthMax;
    protected int monthAcc;
    protected int monthAccFrom;
    protected int monthPrev;
    protected int dayMax;
    protected int dayAcc;
    protected int dayAccFrom;
    protected int dayPrev;
    // Stamps typed dateTime are written in the xs:dateTime lexical form, and a null calendar
    // leaves its element out on marshal.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar satTime;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar satTimeFrom;
    // This block repeats the month and day counters with a Cell suffix and ends with its own
    // cellTime and cellTimeFrom stamps, parallel to the satTime pair above.
    protected int monthMaxCell;
    protected int monthAccCell;
    protected int monthAccCellFrom;
    protected int monthPrevCell;
    protected int dayMaxCell;
    protected int dayAccCell;
    protected int dayAccCellFrom;
    protected int dayPrevCell;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar cellTime;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar cellTimeFrom;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar healthTime;
    // Unlike the flags below, wasSatCell is an int rather than a boolean, so any integer value
    // passes through unchanged.
    protected int wasSatCell;
    protected boolean health;
    // Wrapper types can hold null: a missing element leaves the field null, and a null field is
    // omitted on output, so callers must check before unboxing.
    protected Integer start;
    protected Integer duration;
    protected String subAccount;
    protected Double voltage;
    protected Double temperature;
    protected Integer rssi;
    // Uptime is kept as raw text, and nothing here parses or checks its format.
    protected String uptime;
    // This run of boolean flags, from bypass through wan, is written as true or false text and
    // defaults to false.
    protected boolean bypass;
    protected boolean alarm;
    protected boolean comm;
    protected boolean scan;
    protected boolean bandwidth;
    protected boolean cell;
    protected boolean sat;
    protected boolean leo;
    protected boolean wan;
    // Marked required, so a schema generated from this class demands the element, yet the field
    // can still be null because the setter accepts null.
    @XmlElement(required = true)
    protected String ipaddress;
    // Stored as a plain int with no range check, so it is 0 when the element is missing.
    protected int ipport;
    protected boolean web;
    // Version strings are stored as given, with no parsing or comparison.
    protected String appVersion;
    protected String sysVersion;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar lastCallout;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar tagsUpdated;

    // Accessors only read or assign fields, boolean ones use the is prefix, and JAXB calls none of
    // them under field access.
    public int getDeviceNum() {
        return deviceNum;
    }

    public void setDeviceNum(int value) {
        this.deviceNum = value;
    }

    public boolean isFlowThru() {
        return flowThru;
    }

    public void setFlowThru(boolean value) {
        this.flowThru = value;
    }

    public int getMonthMax() {
        return monthMax;
    }

    public void setMonthMax(int value) {
        this.monthMax = value;
    }

    public int getMonthAcc() {
        return monthAcc;
    }

    public void setMonthAcc(int value) {
        this.monthAcc = value;
    }

    public int getMonthAccFrom() {
        return monthAccFrom;
    }

    public void setMonthAccFrom(int value) {
        this.monthAccFrom = value;
    }

    public int getMonthPrev() {
        return monthPrev;
    }

    public void setMonthPrev(int value) {
        this.monthPrev = value;
    }

    public int getDayMax() {
        return dayMax;
    }

    public void setDayMax(int value) {
        this.dayMax = value;
    }

    public int getDayAcc() {
        return dayAcc;
    }

    public void setDayAcc(int value) {
        this.dayAcc = value;
    }

    public int getDayAccFrom() {
        return dayAccFrom;
    }

    public void setDayAccFrom(int value) {
        this.dayAccFrom = value;
    }

    public int getDayPrev() {
        return dayPrev;
    }

    public void setDayPrev(int value) {
        this.dayPrev = value;
    }

    public XMLGregorianCalendar getSatTime() {
        return satTime;
    }

    // Stores the caller's calendar reference itself, so later changes to that object show through
    // this Terminal; every calendar setter here does the same.
    public void setSatTime(XMLGregorianCalendar value) {
        this.satTime = value;
    }

    public XMLGregorianCalendar getSatTimeFrom() {
        return satTimeFrom;
    }

    public void setSatTimeFrom(XMLGregorianCalendar value) {
        this.satTimeFrom = value;
    }

    public int getMonthMaxCell() {
        return monthMaxCell;
    }

    public void setMonthMaxCell(int value) {
        this.monthMaxCell = value;
    }

    public int getMonthAccCell() {
        return monthAccCell;
    }

    public void setMonthAccCell(int value) {
        this.monthAccCell = value;
    }

    public int getMonthAccCellFrom() {
        return monthAccCellFrom;
    }

    public void setMonthAccCellFrom(int value) {
        this.monthAccCellFrom = value;
    }

    public int getMonthPrevCell() {
        return monthPrevCell;
    }

    public void setMonthPrevCell(int value) {
        this.monthPrevCell = value;
    }

    public int getDayMaxCell() {
        return dayMaxCell;
    }

    public void setDayMaxCell(int value) {
        this.dayMaxCell = value;
    }

    public int getDayAccCell() {
        return dayAccCell;
    }

    public void setDayAccCell(int value) {
        this.dayAccCell = value;
    }

    public int getDayAccCellFrom() {
        return dayAccCellFrom;
    }

    public void setDayAccCellFrom(int value) {
        this.dayAccCellFrom = value;
    }

    public int getDayPrevCell() {
        return dayPrevCell;
    }

    public void setDayPrevCell(int value) {
        this.dayPrevCell = value;
    }

    public XMLGregorianCalendar getCellTime() {
        return cellTime;
    }

    public void setCellTime(XMLGregorianCalendar value) {
        this.cellTime = value;
    }

    public XMLGregorianCalendar getCellTimeFrom() {
        return cellTimeFrom;
    }

    public void setCellTimeFrom(XMLGregorianCalendar value) {
        this.cellTimeFrom = value;
    }

    public XMLGregorianCalendar getHealthTime() {
        return healthTime;
    }

    public void setHealthTime(XMLGregorianCalendar value) {
        this.healthTime = value;
    }

    public int getWasSatCell() {
        return wasSatCell;
    }

    public void setWasSatCell(int value) {
        this.wasSatCell = value;
    }

    public boolean isHealth() {
        return health;
    }

    public void setHealth(boolean value) {
        this.health = value;
    }

    // May return null when the element was absent, and assigning the result to an int then throws
    // NullPointerException.
    public Integer getStart() {
        return start;
    }

    public void setStart(Integer value) {
        this.start = value;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer value) {
        this.duration = value;
    }

    public String getSubAccount() {
        return subAccount;
    }

    public void setSubAccount(String value) {
        this.subAccount = value;
    }

    // Follows the same null rule as getStart, so check before unboxing to double.
    public Double getVoltage() {
        return voltage;
    }

    public void setVoltage(Double value) {
        this.voltage = value;
    }

    public Double getTemperature() {
        return temperature;
    }

    public void setTemperature(Double value) {
        this.temperature = value;
    }

    public Integer getRssi() {
        return rssi;
    }

    public void setRssi(Integer value) {
        this.rssi = value;
    }

    public String getUptime() {
        return uptime;
    }

    public void setUptime(String value) {
        this.uptime = value;
    }

    public boolean isBypass() {
        return bypass;
    }

    public void setBypass(boolean value) {
        this.bypass = value;
    }

    public boolean isAlarm() {
        return alarm;
    }

    public void setAlarm(boolean value) {
        this.alarm = value;
    }

    public boolean isComm() {
        return comm;
    }

    public void setComm(boolean value) {
        this.comm = value;
    }

    public boolean isScan() {
        return scan;
    }

    public void setScan(boolean value) {
        this.scan = value;
    }

    public boolean isBandwidth() {
        return bandwidth;
    }

    public void setBandwidth(boolean value) {
        this.bandwidth = value;
    }

    public boolean isCell() {
        return cell;
    }

    public void setCell(boolean value) {
        this.cell = value;
    }

    public boolean isSat() {
        return sat;
    }

    public void setSat(boolean value) {
        this.sat = value;
    }

    public boolean isLeo() {
        return leo;
    }

    public void setLeo(boolean value) {
        this.leo = value;
    }

    public boolean isWan() {
        return wan;
    }

    public void setWan(boolean value) {
        this.wan = value;
    }

    public String getIpaddress() {
        return ipaddress;
    }

    // Accepts null and any text, and no address format is checked.
    public void setIpaddress(String value) {
        this.ipaddress = value;
    }

    public int getIpport() {
        return ipport;
    }

    public void setIpport(int value) {
        this.ipport = value;
    }

    public boolean isWeb() {
        return web;
    }

    public void setWeb(boolean value) {
        this.web = value;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String value) {
        this.appVersion = value;
    }

    public String getSysVersion() {
        return sysVersion;
    }

    public void setSysVersion(String value) {
        this.sysVersion = value;
    }

    public XMLGregorianCalendar getLastCallout() {
        return lastCallout;
    }

    public void setLastCallout(XMLGregorianCalendar value) {
        this.lastCallout = value;
    }

    // Returns null until set or read from input, since no default is assigned.
    public XMLGregorianCalendar getTagsUpdated() {
        return tagsUpdated;
    }

    public void setTagsUpdated(XMLGregorianCalendar value) {
        this.tagsUpdated = value;
    }
}
