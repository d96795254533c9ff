/*
 * Base type for poll endpoints. Jackson writes and reads a type property naming the subclass: tag,
 * builtin, onboard or external. Input with a missing or unlisted type value fails to map.
 */
package com.velnedex.satscada.pojo;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include=JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = PollTag.class, name = "tag"),
        @JsonSubTypes.Type(value = PollBuiltin.class, name = "builtin"),
        @JsonSubTypes.Type(value = PollOnboard.class, name = "onboard"),
        @JsonSubTypes.Type(value = PollExternal.class, name = "external")
        })
public abstract class PollObject {
}
