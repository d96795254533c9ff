/*
 * Integer codes naming request kinds: user data messages 1 to 4, property set and get, device
 * operations such as reset, save and restart, file write and read, metrics, a call-related group
 * from 100 upward and bandwidth at 200.
 */
package com.velnedex.satscada.common;

public class RequestType {

	public static final int UDM1 = 1;
	public static final int UDM2 = 2;
	public static final int UDM3 = 3;
	public static final int UDM4 = 4;
	public static final int SET_PROPERTIES = 5;

	public static final int GET_PROPERTIES  = 6;

	public static final int OP_RESET = 7; // reset
	public static final int OP_SAVE = 8;
	public static final int OP_GPSFIX = 9;
	public static final int OP_RESTART = 10;
    public static final int OP_RESTART_LUA = 11;

	public static final int WRITE_FILE = 12; // write
	public static final int READ_FILE  = 13; // read

	public static final int GET_METRICS = 14;

	public static final int OP_NONE = 100;

	public static final int OP_SCAN		=	100;
	public static final int OP_CALLINFO =	101;
	public static final int OP_CALL		=	102;
	public static final int OP_INFO		=	103;

	public static final int BANDWIDTH = 200;

	
}
