/*
 * Converts between interval labels and numeric wakeup codes, pairing the two arrays by position,
 * so 2_minutes maps to code 7.
 */
package com.velnedex.satscada.common;

import org.apache.commons.lang3.ArrayUtils;

public class WakeupInterval {
	
	final private static String list[]={
		"5_seconds",
		"30_seconds",
		"1_minute",
		"2_minutes",
		"3_minutes",
		"5_minutes",
		"10_minutes",
		"15_minutes",
		"20_minutes",
		"30_minutes",
		"60_minutes"
	};
	
	private static int wakeupCode[]={
		0,
		1,
		2,
		7,
		3,
		8,
		4,
		9,
		10,
		5,
		6
	};
	
	public static String[] list() {
		return list;
	}
	
	/**
	 * An unknown label gives index -1, so the array access throws; string behaves the same for
	 * unknown codes.
	 */
	public static int code(String s) {
		int index=ArrayUtils.indexOf(list, s.toLowerCase().trim());
		return wakeupCode[index];
	}
	
	public static String string(int code) {
		int index=ArrayUtils.indexOf(wakeupCode, code);
		return list[index];
	}

}
