/*
 * Uses the same per-source layout as IpMux, but without the COM port and RTU-enable fields:
 * parallel static arrays of three, one index per source, shared by all code.
 */
package com.velnedex.satscada.gui;

import java.util.Arrays;

public class IpSlave {
	// Settings per source: modem fields, then ethernet fields, then the transmit delay
	public static boolean[] enable = new boolean[3];
	public static int[] protocol = new int[3];
	public static int[] otaPort = new int[3];
	public static int[] rtuId = new int[3];
	
	public static boolean[] ethEnable = new boolean[3];
	public static int[] ethProtocol = new int[3];
	public static int[] ethPort = new int[3];
	public static int[] ethRtuId = new int[3];
	
	public static int[] delay = new int[3];
	
	/**
	 * Until this runs, the ports, RTU ids and delay are 0 rather than 1, 501, 1 and 20.
	 */
	public static void setToDefault() {
		Arrays.fill(enable, false);
		Arrays.fill(protocol, 0);
		Arrays.fill(otaPort, 1);
		Arrays.fill(rtuId, 1);
		
		Arrays.fill(ethEnable, false);
		Arrays.fill(ethProtocol, 0);
		Arrays.fill(ethPort, 501);
		Arrays.fill(ethRtuId, 1);
		
		Arrays.fill(delay, 20);
	}
}
