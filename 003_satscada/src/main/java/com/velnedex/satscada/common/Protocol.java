package com.velnedex.satscada.common;

import org.apache.commons.lang3.ArrayUtils;

/**
 * \brief protocols 
 */
public class Protocol {

    /**
	 * Protocols
	 */    
	private static final String protocolList[] = {
			"TCP",
			"MTCP",
	};
	/**
	 * Get list of protocols
	 * @return list of protocols
	 */	
	public static String[] list() {
		return protocolList;
	}	
	/**
	 * Get string corresponding to protocol code
	 * @param c - protocol code
	 * @return string corresponding to protocol code
	 */	
	public static String string(int c) {
		// c must be 0 (TCP) or 1 (MTCP), since it indexes the list directly.
		return protocolList[c];
	}
	/**
	 * Get code corresponding to protocol string
	 * @param s - protocol string
	 * @return code corresponding to protocol string
	 */	
	public static int code(String s) {
		// Returns -1 for an unlisted name. The match is case-sensitive.
		return ArrayUtils.indexOf(protocolList, s);
	}
	

}
