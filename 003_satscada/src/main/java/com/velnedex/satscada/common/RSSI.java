/*
 * Converts an RSSI index string into dBm, as a number or as display text, with 99 meaning not
 * known.
 */
package com.velnedex.satscada.common;

public class RSSI {
    public static Integer toLinearInt(String rssi0) throws Exception {
        int rssi = Integer.valueOf(rssi0);
    	if (rssi==0) {
    		return -113;
    	}
    	if (rssi==1) {
    		return -111;
    	}
    	if ((rssi>1) && (rssi<31)) {
    		// Steps of 2 dBm from index 2: 10 gives -109 + 2 × 8 = -93 and 30 gives -53; 99 and
    		// other out-of-range values give null.
    		return (int) Math.round(-109+((56*(rssi-2))/28));
    	}
    	if (rssi==31) {
    		return -51;
    	}
    	if (rssi==99) {
    		return null;
    	}
    	return null;
    }    
    public static String toLinear(String rssi0) throws Exception {
        int rssi = Integer.valueOf(rssi0);
    	if (rssi==0) {
    		return "-113 dBm or less";
    	}
    	if (rssi==1) {
    		return "-111 dBm";
    	}
    	if ((rssi>1) && (rssi<31)) {
    		rssi = (int) Math.round(-109+((56*(rssi-2))/28));
    		return String.valueOf(rssi) + " dBm";
    	}
    	if (rssi==31) {
    		return "-51 dBm or greater";
    	}
    	if (rssi==99) {
    		return "not known";
    	}
    	return "";
    }
}
