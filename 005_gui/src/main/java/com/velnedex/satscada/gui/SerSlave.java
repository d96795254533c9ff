/*
 * Static settings for two serial slave entries; setToDefault disables both, selects port 0 and
 * sets address 1.
 */
package com.velnedex.satscada.gui;

import java.util.Arrays;

public class SerSlave {

	public static boolean enable[] = new boolean[2];
	public static int port[] = new int[2];
	public static int rtuId[] = new int[2];				/* Modbus address */
	
	public static void setToDefault() {
		Arrays.fill(enable, false);
		Arrays.fill(port, 0);
		Arrays.fill(rtuId, 1);
	}
}
