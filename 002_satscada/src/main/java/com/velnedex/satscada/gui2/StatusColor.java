/*
 * Integer codes for red, yellow and green status, plus NONE, with light RGB hex strings for each
 * colour.
 */
package com.velnedex.satscada.gui2;

public class StatusColor {
	public static final int NONE = 99;
	public static final int RED = 0;
	public static final int YELLOW = 1;
	public static final int GREEN = 2;
	public static final String RED_HEX = "ffaaaa";
	public static final String YELLOW_HEX = "ffffaa";
	public static final String GREEN_HEX = "aaffaa";
}
