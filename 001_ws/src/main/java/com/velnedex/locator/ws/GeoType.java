/*
 * Plain integer constants NONE, MANUAL and GPS, valued 0, 1 and 2.
 */
package com.velnedex.locator.ws;

public class GeoType {
    public static final int NONE = 0;
    public static final int MANUAL = 1;
    public static final int GPS = 2;
}
