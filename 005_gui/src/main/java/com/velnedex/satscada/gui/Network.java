/*
 * Holds network settings as static fields shared across the GUI. setToDefault fills in fixed IPv4
 * address, gateway and netmask values and sets the timeout to 3.
 */
package com.velnedex.satscada.gui;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class Network {
	
	public static InetAddress ipAddress;
	public static InetAddress gatewayAddress;
	public static InetAddress netmask;
	public static int netTimeout;
	
	public static void setToDefault() {
		try {
			ipAddress = InetAddress.getByName( "192.168.0.110" );
			gatewayAddress = InetAddress.getByName( "192.168.0.1" );
			netmask = InetAddress.getByName( "255.255.255.0" );
		} catch (UnknownHostException e) {
			
		}
		
		netTimeout = 3;
	}
}
