package com.velnedex.satscada.gui;

import java.util.Arrays;

/*
 * Static settings of the digital ports.
 */
public class Digital {
	/**
	 * The four arrays are indexed by port minus one, so index 0 is port 1.
	 */
	public static int[] type = new int[4];
	public static int[] mode = new int[4];
	public static int[] base = new int[4];
	public static int[] duration = new int[4];

	/*
	 * Set all the variables to default values.
	 */
	public static void setToDefault() {
		Arrays.fill(type, 0);
		Arrays.fill(mode, 0);
		Arrays.fill(base, 0);
		// After defaults every type is 0, so isEnabled() returns false until a port type is set.
		Arrays.fill(duration, 1);
	}

	/* 
	 * Returns true if any of the ports has a non-zero type.
	 */
	public static boolean isEnabled() {
		// Only the first numPorts() entries are checked, so on variant 2 the fourth port's type is
		// not considered here.
		for (int i=0;i<numPorts();++i) {
			if (type[i] != 0)
				return true;
		}
		
		return false;
	}

	/*
	 * Returns the number of digital ports (4 or 3 depending on the variant).
	 */
	public static int numPorts() {
		int v = General.variant.getVariant();
		return (v == 2) ? 3 : 4;
	}

	/*
	 * Return true if the digital configuration is valid.
	 */
	public static boolean isValid() {
		int v = General.variant.getVariant();
		if (v == 2) {
			if (type[3] != 0)
				return false;
		}

		return true;
	}

	/*
	 * Return Modbus register for port.  Returns zero for any other port type.
	 */
	public static int getReg(int port) {
		// The port number is 1-based and must be 1 to 4, or the array access throws. Example: port
		// 2 gives 10002 for type 1, 2 for type 2 and 30002 for type 3.
		if (type[port - 1]==1)
			return 10000 + port;
		else if (type[port - 1]==2)
			return port;
		else if (type[port - 1]==3)
			return 30000 + port;
		else
			return 0;
	}

}
