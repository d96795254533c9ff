package com.velnedex.satscada.common;

import org.apache.commons.lang3.ArrayUtils;

/**
 * \brief network routing options
 */
public class Routing {
	
	 /**
     * Routing options
     */
    public static final String routingList[] = {
			"Cell",
			"Sat/Cell",
			"Sat"
	};
	/**
	 * Get routing option list
	 * @return routing option List
	 */	
	public static String[] list() {
		return routingList;
	}
	
	/**
	 * Convert code to description
	 * @param c - code 
	 * @return routing string for code
	 */	
	public static String string(int c) {
		// c must be 0..2: 0 Cell, 1 Sat/Cell, 2 Sat.
		return routingList[c];
	}
	/**
	 * Convert description to code
	 * @param s - String for code
	 * @return  code for string
	 */	
	public static int code(String s) {
		// Returns -1 for a label not in the list.
		return ArrayUtils.indexOf(routingList, s);
	}	
}
