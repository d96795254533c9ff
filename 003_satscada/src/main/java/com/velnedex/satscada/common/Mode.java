package com.velnedex.satscada.common;

import org.apache.commons.lang3.ArrayUtils;

/**
 * \brief tag modes 
 */
public class Mode {

    /**
	 * Modes
	 */    
	public static final String modeList[] = {
			"On/Off",
			"Pulse",
			"Failsafe"
	};
	/**
	 * Get list of modes
	 * @return list of modes
	 */	
	public static String[] list() {
		return modeList;
	}	
	/**
	 * Get string corresponding to mode code
	 * @param c - mode code
	 * @return string corresponding to mode code
	 */	
	public static String string(int c) {
		// c must be 0..2, since it indexes modeList directly.
		return modeList[c];
	}
	/**
	 * Get code corresponding to mode string
	 * @param s - mode string
	 * @return code corresponding to mode string
	 */	
	public static int code(String s) {
		// Returns -1 when s is not an exact, case-sensitive match.
		return ArrayUtils.indexOf(modeList, s);
	}
	

}
