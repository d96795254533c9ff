package com.velnedex.satscada.jaxb.device;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Fields are bound directly, so JAXB reads and writes them without going through the getters and
 * setters below, and any logic added to an accessor is skipped during marshalling and
 * unmarshalling. The propOrder list fixes the element order of the marshalled XML and must name
 * every bound field exactly once; adding, renaming or removing a field without updating it makes
 * building the JAXB context fail.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "device", propOrder = {"deviceNum", "serialNum", "name", "type", "variant", "subVariant", "appVersion", "status", "alarm", "hasSat", "hasCell", "hasLeo", "hasWan", "sat", "cell", "wan", "leo", "rssi", "mobile", "hasTrack", "geoType", "lat", "lng", "gridType", "grid", "hasCamera", "trans", "updated"})
public class Device {

    // Primitive int and boolean fields can never be null, so their elements are always written,
    // with 0 or false when never set. An element missing on input leaves the Java default, so an
    // absent element cannot be told apart from an explicit 0 or false.
    protected int deviceNum;
    // The required flag records the schema rule only; the setter accepts null and nothing here
    // checks it before marshalling.
    @XmlElement(required = true)
    protected String serialNum;
    @XmlElement(required = true)
    protected String name;
    protected int type;
    protected int variant;
    protected int subVariant;
    @XmlElement(required = true)
    protected String appVersion;
    protected int status;
    protected int alarm;
    protected boolean hasSat;
    protected boolean hasCell;
    protected boolean hasLeo;
    protected boolean hasWan;
    protected int sat;
    protected int cell;
    protected int wan;
    // Unlike sat, cell and wan, leo is a wrapper type, so null stands for "no value" and its
    // element is left out of the output rather than written as 0. Callers unboxing it must check
    // for null first.
    protected Integer leo;
    // Nullable like leo; unboxing a missing rssi into an int throws NullPointerException.
    protected Integer rssi;
    protected boolean mobile;
    protected boolean hasTrack;
    protected int geoType;
    // lat and lng are nullable wrappers, so a device without a position leaves both elements out
    // instead of writing 0.0, which would be a real point. Read them as a pair, because the class
    // does not force both to be set together.
    protected Double lat;
    protected Double lng;
    protected int gridType;
    // A nullable string with no required flag, unlike serialNum, name and appVersion, so it may be
    // absent while gridType still holds its int default of 0.
    protected String grid;
    protected boolean hasCamera;
    protected boolean trans;
    // Written as an xsd:dateTime, so a timezone stored in the calendar is kept in the text form,
    // and a calendar with no timezone is written without one. The getter returns the stored
    // calendar object itself, so changing what it returns also changes this device.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar updated;

    /**
     * Gets the value of the deviceNum property.
     * 
     */
    public int getDeviceNum() {
        return deviceNum;
    }

    /**
     * Sets the value of the deviceNum property.
     * 
     */
    public void setDeviceNum(int value) {
        this.deviceNum = value;
    }

    /**
     * Gets the value of the serialNum property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSerialNum() {
        return serialNum;
    }

    /**
     * Sets the value of the serialNum property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSerialNum(String value) {
        this.serialNum = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the type property.
     * 
     */
    public int getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     */
    public void setType(int value) {
        this.type = value;
    }

    /**
     * Gets the value of the variant property.
     * 
     */
    public int getVariant() {
        return variant;
    }

    /**
     * Sets the value of the variant property.
     * 
     */
    public void setVariant(int value) {
        this.variant = value;
    }

    /**
     * Gets the value of the subVariant property.
     * 
     */
    public int getSubVariant() {
        return subVariant;
    }

    /**
     * Sets the value of the subVariant property.
     * 
     */
    public void setSubVariant(int value) {
        this.subVariant = value;
    }

    /**
     * Gets the value of the appVersion property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAppVersion() {
        return appVersion;
    }

    /**
     * Sets the value of the appVersion property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAppVersion(String value) {
        this.appVersion = value;
    }

    /**
     * Gets the value of the status property.
     * 
     */
    public int getStatus() {
        return status;
    }

    /**
     * Sets the value of the status property.
     * 
     */
    public void setStatus(int value) {
        this.status = value;
    }

    /**
     * Gets the value of the alarm property.
     * 
     */
    public int getAlarm() {
        return alarm;
    }

    /**
     * Sets the value of the alarm property.
     * 
     */
    public void setAlarm(int value) {
        this.alarm = value;
    }

    /**
     * Gets the value of the hasSat property.
     * 
     */
    public boolean isHasSat() {
        return hasSat;
    }

    /**
     * Sets the value of the hasSat property.
     * 
     */
    public void setHasSat(boolean value) {
        this.hasSat = value;
    }

    /**
     * Gets the value of the hasCell property.
     * 
     */
    public boolean isHasCell() {
        return hasCell;
    }

    /**
     * Sets the value of the hasCell property.
     * 
     */
    public void setHasCell(boolean value) {
        this.hasCell = value;
    }

    /**
     * Gets the value of the hasLeo property.
     * 
     */
    public boolean isHasLeo() {
        return hasLeo;
    }

    /**
     * Sets the value of the hasLeo property.
     * 
     */
    public void setHasLeo(boolean value) {
        this.hasLeo = value;
    }

    /**
     * Gets the value of the hasWan property.
     * 
     */
    public boolean isHasWan() {
        return hasWan;
    }

    /**
     * Sets the value of the hasWan property.
     * 
     */
    public void setHasWan(boolean value) {
        this.hasWan = value;
    }

    /**
     * Gets the value of the sat property.
     * 
     */
    public int getSat() {
        return sat;
    }

    /**
     * Sets the value of the sat property.
     * 
     */
    public void setSat(int value) {
        this.sat = value;
    }

    /**
     * Gets the value of the cell property.
     * 
     */
    public int getCell() {
        return cell;
    }

    /**
     * Sets the value of the cell property.
     * 
     */
    public void setCell(int value) {
        this.cell = value;
    }

    /**
     * Gets the value of the wan property.
     * 
     */
    public int getWan() {
        return wan;
    }

    /**
     * Sets the value of the wan property.
     * 
     */
    public void setWan(int value) {
        this.wan = value;
    }

    /**
     * Gets the value of the leo property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getLeo() {
        return leo;
    }

    /**
     * Sets the value of the leo property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setLeo(Integer value) {
        this.leo = value;
    }

    /**
     * Gets the value of the rssi property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getRssi() {
        return rssi;
    }

    /**
     * Sets the value of the rssi property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setRssi(Integer value) {
        this.rssi = value;
    }

    /**
     * Gets the value of the mobile property.
     * 
     */
    public boolean isMobile() {
        return mobile;
    }

    /**
     * Sets the value of the mobile property.
     * 
     */
    public void setMobile(boolean value) {
        this.mobile = value;
    }

    /**
     * Gets the value of the hasTrack property.
     * 
     */
    public boolean isHasTrack() {
        return hasTrack;
    }

    /**
     * Sets the value of the hasTrack property.
     * 
     */
    public void setHasTrack(boolean value) {
        this.hasTrack = value;
    }

    /**
     * Gets the value of the geoType property.
     * 
     */
    public int getGeoType() {
        return geoType;
    }

    /**
     * Sets the value of the geoType property.
     * 
     */
    public void setGeoType(int value) {
        this.geoType = value;
    }

    /**
     * Gets the value of the lat property.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getLat() {
        return lat;
    }

    /**
     * Sets the value of the lat property.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setLat(Double value) {
        this.lat = value;
    }

    /**
     * Gets the value of the lng property.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getLng() {
        return lng;
    }

    /**
     * Sets the value of the lng property.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setLng(Double value) {
        this.lng = value;
    }

    /**
     * Gets the value of the gridType property.
     * 
     */
    public int getGridType() {
        return gridType;
    }

    /**
     * Sets the value of the gridType property.
     * 
     */
    public void setGridType(int value) {
        this.gridType = value;
    }

    /**
     * Gets the value of the grid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGrid() {
        return grid;
    }

    /**
     * Sets the value of the grid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGrid(String value) {
        this.grid = value;
    }

    /**
     * Gets the value of the hasCamera property.
     * 
     */
    public boolean isHasCamera() {
        return hasCamera;
    }

    /**
     * Sets the value of the hasCamera property.
     * 
     */
    public void setHasCamera(boolean value) {
        this.hasCamera = value;
    }

    /**
     * Gets the value of the trans property.
     * 
     */
    public boolean isTrans() {
        return trans;
    }

    /**
     * Sets the value of the trans property.
     * 
     */
    public void setTrans(boolean value) {
        this.trans = value;
    }

    /**
     * Gets the value of the updated property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getUpdated() {
        return updated;
    }

    /**
     * Sets the value of the updated property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setUpdated(XMLGregorianCalendar value) {
        this.updated = value;
    }

}
