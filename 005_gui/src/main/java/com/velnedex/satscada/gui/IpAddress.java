/*
 * Holds an IPv4 address as four octets in reverse order, with element 0 being the last dotted
 * field. It can be built empty, from an int array already in that order, or from dotted text, and
 * toString and getInetAddress reverse the order back.
 */
package com.velnedex.satscada.gui;

import java.net.InetAddress;
import java.util.Arrays;

public class IpAddress {

	// The Ip Address. Element 3 is the first field, and element 0 is the last
	private int[] ipAddress;
	
	public IpAddress() {
		ipAddress = new int[4];
		Arrays.fill(ipAddress, 0);
	}
	
	public IpAddress(int[] ipAddress) {
		this.ipAddress = ipAddress.clone();
	}
	
	public IpAddress(String ipAddress) throws Exception {
		this.ipAddress = new int[4];
		String [] fields = ipAddress.split("[.]");
		if (fields.length != 4)
			throw new Exception("IP address must have four fields");
		try {
			for (int i = 0; i < 4; i++) {
				this.ipAddress[i] = Integer.parseInt(fields[3 - i]);
				if (this.ipAddress[i] < 0 || this.ipAddress[i] > 255)
					throw new Exception();
			}
		}
		catch (Exception e) {
			throw new Exception("IP address fields must be in the range 0..255");
		}
	}
	
	
	/**
	 * Returns the stored array itself, so writing to it changes this address.
	 */
	public int[] getBytes() { return ipAddress; }
	
	@Override
	public String toString() {
		return String.format("%d.%d.%d.%d", ipAddress[3], ipAddress[2], ipAddress[1], ipAddress[0]);
	}
	
	public InetAddress getInetAddress() throws Exception {
		byte[] addr = { (byte)ipAddress[3], (byte)ipAddress[2], (byte)ipAddress[1], (byte)ipAddress[0] };
		return InetAddress.getByAddress(addr);
	}
}
