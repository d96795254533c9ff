/*
 * Maps device kinds to integer codes and back; SAT100 and DATATAKER are 0 and 1, their positions
 * in the toString array.
 */
package com.velnedex.satscada.common;

/**
 * \brief device types
 */
public class DeviceType {

	public static final int UNKNOWN = -1;
	public static final int SAT100 = 0;
	public static final int DATATAKER = 1;
	
	public static String toString(int type) {
		String []s = {"SAT100","DATATAKER"};
		// Throws for UNKNOWN or any code but 0 or 1.
		return s[type];
	}
	public static int fromString(String type) {
		if (type.toUpperCase().equals("SAT100")) {
			return SAT100;
		} else if (type.toUpperCase().equals("DATATAKER")) {
			return DATATAKER;
		} else {
			return UNKNOWN;
		} 		
	}
}
