/*
 * Static multiplexing settings shared across the GUI, with queries telling whether a port is the
 * forwarded source or the receiving destination.
 */
package com.velnedex.satscada.gui;

/**
 * for serial port multiplexing
 *
 */
public class SerialMux
{
	public static boolean enable;
	public static int srcPort;
	public static int dstPort;
	public static boolean enableRtu;
	public static int rtuId;
	
	public static void setToDefault()
	{
		enable = false;
		srcPort = 0;
		dstPort = 1;
		enableRtu = false;
		rtuId = 1;
	}
	
	/**
	 * @param port
	 * @return -1 if serial port is not multiplexed
	 */
	public static int getMuxTo(int port)
	{
		// With enable true, srcPort 0 and dstPort 1, getMuxTo(0) returns 1 and getMuxTo(1) returns
		// -1.
		if (enable && (srcPort == port))
		{
			return dstPort;
		}
		else
		{
			return -1;
		}
	}
	
	public static boolean isMux(int port)
	{
		return (enable && (srcPort == port));
	}
	
	public static boolean isMuxSlave(int port)
	{
		return (enable && (dstPort == port));
	}
}
