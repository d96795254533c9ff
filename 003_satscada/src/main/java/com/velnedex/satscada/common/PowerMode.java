/*
 * Lists the six power mode names for cell devices and converts between a name and its position.
 */
package com.velnedex.satscada.common;

import org.apache.commons.lang3.ArrayUtils;

public class PowerMode {
	
	/**
	 * \brief power modes for cell devices
	 */
	private static final String[] powerModeList = {
			"MobilePowered",
			"FixedPowered",
			"MobileBattery",
			"FixedBattery",
			"MobileMinBattery",
			"MobileParked",
	};
		
	public static String[] list() {
		return powerModeList;
	}
	
	/**
	 * Unknown names give -1; string throws for codes outside 0 to 5.
	 */
	public static int code(String s) {
		return ArrayUtils.indexOf(powerModeList, s);
	}
	
	public static String string(int code) {
		return powerModeList[code];
	}
	
}
