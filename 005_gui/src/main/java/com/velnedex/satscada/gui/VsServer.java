/*
 * Holds settings for two servers as static parallel arrays, one slot per server at indexes 0 and
 * 1, reachable from any class.
 */
package com.velnedex.satscada.gui;

import java.util.Arrays;

public class VsServer {

	public static boolean[] enable = new boolean[2];
	public static int[] otaPort = new int[2];
	public static int[] ethPort = new int[2];
	public static int[] comPort = new int[2];
	public static int[] routing = new int[2];
	public static boolean[] override = new boolean[2];
	public static int[] duration = new int[2];
	
	/**
	 * Before this runs, every int slot is 0 and every boolean is false.
	 */
	public static void setToDefault() {
		Arrays.fill(enable, false);
		otaPort[0] = 1;
		otaPort[1] = 2; 
		ethPort[0] = 20000;
		ethPort[1] = 30000;
		Arrays.fill(comPort, 0);
		Arrays.fill(routing, 1);
		Arrays.fill(override, false);
		Arrays.fill(duration, 300);
	}
}
