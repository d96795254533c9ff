/*
 * Keeps the settings of three sources in parallel static arrays shared by all code, where one
 * index picks the same source in every array. Until setToDefault runs, the arrays hold Java's zero
 * and false values, such as a delay of 0 rather than 20.
 */
package com.velnedex.satscada.gui;

import java.util.Arrays;

public class IpMux {
	// Settings per source: modem fields, then ethernet fields, then the transmit delay
	
	public static boolean[] enable = new boolean[3];
	public static int [] protocol = new int[3];
	public static int[] otaPort = new int[3];
	public static int[] comPort = new int[3];
	public static boolean[] enableRtu = new boolean[3];
	public static int[] rtuId = new int[3];
	
	public static boolean[] ethEnable = new boolean[3];
	public static int[] ethProtocol = new int[3];
	public static int[] ethPort = new int[3];
	public static int[] ethComPort = new int[3];
	public static boolean[] ethEnableRtu = new boolean[3];
	public static int[] ethRtuId = new int[3];
	
	public static int[] delay = new int[3];
	
	/**
	 * Gives each of the three sources OTA port 1, ethernet port 501, RTU ids 1, COM ports 0,
	 * protocol 0, a delay of 20, and all enables off.
	 */
	public static void setToDefault() {
		Arrays.fill(enable, false);
		Arrays.fill(protocol, 0);
		
		Arrays.fill(otaPort, 1);
		Arrays.fill(comPort, 0);
		Arrays.fill(enableRtu, false);
		Arrays.fill(rtuId, 1);
		
		Arrays.fill(ethEnable, false);
		Arrays.fill(ethProtocol, 0);
		Arrays.fill(ethPort, 501);
		
		Arrays.fill(ethComPort, 0);
		Arrays.fill(ethEnableRtu, false);
		Arrays.fill(ethRtuId, 1);
		
		Arrays.fill(delay, 20);
	}
}
