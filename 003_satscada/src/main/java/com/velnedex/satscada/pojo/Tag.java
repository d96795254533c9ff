/*
 * Base type for tags, holding name, id, register, persistStr and parent tag id. Jackson picks the
 * subclass from a type property: digital, analog, digital-array, analog-array, pulse-counter,
 * time-counter, string or time.
 */
package com.velnedex.satscada.pojo;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include=JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = TagDigital.class, name = "digital"),
        @JsonSubTypes.Type(value = TagAnalog.class, name = "analog"),
        @JsonSubTypes.Type(value = TagDigitalArray.class, name = "digital-array"),
        @JsonSubTypes.Type(value = TagAnalogArray.class, name = "analog-array"),
        @JsonSubTypes.Type(value = TagPulseCounter.class, name = "pulse-counter"),
        @JsonSubTypes.Type(value = TagTimeCounter.class, name = "time-counter"),
        @JsonSubTypes.Type(value = TagString.class, name = "string"),
        @JsonSubTypes.Type(value = TagTime.class, name = "time")
})
public abstract class Tag {
    public String 		name;
    public int 			tagId;
    public int 			register;
    public String       persistStr;
    public int          parentTagId;

}
