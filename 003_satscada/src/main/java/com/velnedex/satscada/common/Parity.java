package com.velnedex.satscada.common;

import org.apache.commons.lang3.ArrayUtils;

/**
 * \brief parity options
 */
public class Parity {
	
	 /**
     * Parity options
     */
    public static final String parityList[] = {
			"None",
			"Even",
			"Odd"
	};
	

	/**
	 * Get parity list
	 * @return parity List
	 */	
	public static String[] list() {
		return parityList;
	}
	
	/**
	 * Convert code to description
	 * @param c - code
	 * @return String for code
	 */	
	public static String code2parity(int c) {
		// c must be 0..2: 0 None, 1 Even, 2 Odd.
		return parityList[c];
	}
	/**
	 * Convert description to code
	 * @param s - String for code
	 * @return  code
	 */	
	public static int parity2code(String s) {
		// Returns -1 for an unlisted label. The match is exact and case-sensitive.
		return ArrayUtils.indexOf(parityList, s);
	}
}
