/*
 * Error with a text value and a numeric code; the fields start as null and 0.
 */
package com.velnedex.satscada.pojo;

public class Error {
    public String value;
    public int code;
}
