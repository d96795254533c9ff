/*
 * Holds static settings for two serial ports (0 and 1) and three Ethernet ports (2 to 4) and
 * answers which functions use a given port number. The checks read the static state of Poll,
 * IpMux, SerialMux, SerSlave, VsServer and General, so their answers follow whatever those classes
 * hold at call time; isUsed combines five of them. hasEthernet and usesEthernet decide from
 * hardware variant, firmware version and enabled functions whether Ethernet applies.
 */
package com.velnedex.satscada.gui;

import com.velnedex.satscada.common.ApplicationVersion;

import java.util.Arrays;

public class Serial {

	/* Port parameters */
	public static int[] baudRate = new int[2];
	public static int[] parity = new int[2];
	public static int[] dataBits = new int[2];
	public static int[] stopBits = new int[2];
	public static int[] timeout = new int[2];

	/* Ethernet parameters */
	public static String[] ipAddress = new String[3];
	public static int[] ipPort = new int[3];
	public static int ethTimeout[] = new int[3];
	public static int[] protocol = new int[3];
	
	public static GrabData grabData;
	
	public static void setToDefault() {
		Arrays.fill(baudRate, 2);
		Arrays.fill(parity, 0);
		Arrays.fill(dataBits, 1);
		Arrays.fill(stopBits, 0);
		Arrays.fill(timeout, 500);
		Arrays.fill(ipAddress, "0.0.0.0");
		Arrays.fill(ipPort, 0);
		Arrays.fill(ethTimeout, 500);
		Arrays.fill(protocol, 0);
		grabData = new GrabData();
	}
	
	/**
	 * Ports 0 and 1 use the serial timeout; any other number is taken as Ethernet and indexed from
	 * 2, so port 3 reads ethTimeout[1], and a number outside 0 to 4 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int getTimeout(int comPort) {
		if ((comPort == 0) || (comPort == 1))
			return timeout[comPort];
		else
			return ethTimeout[comPort-2];
	}
	
	public static boolean isUsed(int port) {
	
		return isPoll(port) || isMux(port) || isDedicated(port) || isInput(port) || isOverride(port);
	}
	
	public static boolean isMux(int port) {
	
		for (int i = 0; i < 3; i++) {
			if (IpMux.enable[i]) {
				if (IpMux.comPort[i] == port) {
					return true;
				}
			}
		}
		for (int i = 0; i < 3; i++) {
			if (IpMux.ethEnable[i]) {
				if (IpMux.ethComPort[i] == port) {
					return true;
				}
			}
		} 
		if (SerialMux.enable) {
			if (SerialMux.dstPort == port) {
				return true;
			}
		}
		// A poll port counts as a mux port only when the firmware is newer than 1.3.4; isDedicated
		// claims poll ports before 1.3.5.
		if (isPoll(port)) {
			if (General.appVersion.compareTo(new ApplicationVersion(1, 3, 4)) > 0) {
				return true;
			}
		}
		
		return false;
	}
	
	/* Is the port used by the override function of the cellular option */
	public static boolean isOverride(int port) {
	
		for (int i = 0; i < 2; i++) {
			// A port is in override use only on a variant with the cellular option, and only for
			// an enabled server entry on that port with override set.
			if (General.variant.hasCell()) {
				if (VsServer.enable[i]) {
					if (VsServer.comPort[i] == port) {
						if (VsServer.override[i] == true) {
							return true;
						}
					}
				}
			}
		}
		
		return false;
	}
	
	/* Is the port dedicated to a single function */
	public static boolean isDedicated(int port) {
	
		if (isPoll(port)) {
			if (General.appVersion.compareTo(new ApplicationVersion(1, 3, 5)) < 0) {
				return true;
			}
		}
		// Any enabled VsServer entry makes its port dedicated, regardless of firmware.
		for (int i = 0; i < 2; i++) {
			if (VsServer.enable[i]) {
				if (VsServer.comPort[i] == port) {
					return true;
				}
			}
		}
		
		return false;
	}

	/* Is the port used as a poll port */
	public static boolean isPoll(int port) {
		
		// With polling off overall, no port counts as a poll port even if individual polls are
		// enabled.
		if (Poll.isEnabled() == false) return false;
		
		for (int i = 0; i < 16; i++) {
			if (Poll.enable[i]) {
				if (Poll.pollPort[i] == port) {
					return true;
				}
			}
		}
		return false;
	}
	
	/* Is the serial port used as an input port (mux input, serial slave) */
	public static boolean isInput(int port) {

		// Ethernet port numbers are never inputs.
		if (isSerial(port) == false) return false;
		
		if (SerialMux.enable) {
			if (SerialMux.srcPort == port) {
				return true;
			}
		}
		for (int i = 0; i < 2; i++) {
			if (SerSlave.enable[i]) {
				if (SerSlave.port[i] == port) {
					return true;
				}
			}
		}
		return false;
	}
	
	/* Serial port.  Ethernet ports numbered 2 to 4 */
	public static boolean isSerial(int port) {
		if ((port == 0) || (port == 1)) {
			return true;
		}
		return false;
	}

	/* protocol identifiers for Ethernet ports */
	public static int getProtocol(int port) {
		// Valid only for Ethernet ports 2 to 4, which map to indexes 0 to 2.
		return protocol[port-2];
	}
	
	/*
	 * Determine if the Ethernet interface is available based on hardware variant
	 * and firmware version
	 */
	public static boolean hasEthernet() {
	
		if (General.variant.getVariant() == 4) {
			if (General.appVersion.compareTo(new ApplicationVersion(1, 4, 3)) >= 0) {
				return true;
			}
		}
		return false;
	}

	/* Determine if Ethernet is used on this config */
	public static boolean usesEthernet() {
	
		// Without an Ethernet interface nothing counts as using it; otherwise polls, either IP mux
		// table or the serial mux destination on a non-serial port make it true.
		if (!hasEthernet()) {
			return false;
		}
		if (Poll.usesEthernet()) {
			return true;
		}
		for (int i = 0; i < 3; i++) {
			if (IpMux.enable[i]) {
				if (!Serial.isSerial(IpMux.comPort[i])) {
					return true;
				}
			}
		}
		for (int i = 0; i < 3; i++) {
			if (IpMux.ethEnable[i]) {
				if (!Serial.isSerial(IpMux.ethComPort[i])) {
					return true;
				}
			}
		}
		if (SerialMux.enable) {
			if (!Serial.isSerial(SerialMux.dstPort)) {
				return true;
			}
		}
		return false;
	}
}
