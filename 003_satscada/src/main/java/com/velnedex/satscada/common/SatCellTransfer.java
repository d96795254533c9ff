package com.velnedex.satscada.common;

/**
 * Transfer types passed to Tag.toReg; UNKNOWN maps to register 0 there.
 */
public class SatCellTransfer {
		public static final int UNKNOWN=0;
		public static final int SAT=1;
		public static final int CELL=2;
		public static final int WAN=3;
}
