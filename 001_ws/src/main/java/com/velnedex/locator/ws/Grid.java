/*
 * Integer constants 0 to 5 naming grid kinds NONE, DLS, BCNTS, UWI, UTM and STREET.
 */
package com.velnedex.locator.ws;

public class Grid{
    public static final int NONE = 0;
    public static final int DLS = 1;
    public static final int BCNTS = 2;
    public static final int UWI = 3;
    public static final int UTM = 4;
    public static final int STREET = 5;
}
