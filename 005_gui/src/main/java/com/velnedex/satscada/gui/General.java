/*
 * Static fields hold the general-tab settings as one shared set, read and written directly by
 * other classes. setToDefault rebuilds the defaults for a given hardware variant, so cell and
 * routing defaults follow what that variant supports. It leaves terminalNum, siteName and mobileId
 * unchanged. setAppVersion stores the terminal version and also switches the global Tag index
 * mode, so the version must be set through it and not by assigning appVersion directly.
 */
package com.velnedex.satscada.gui;

import com.velnedex.satscada.common.ApplicationVersion;
import com.velnedex.satscada.common.HardwareVariant;
import com.velnedex.satscada.common.PowerMode;
import com.velnedex.satscada.common.Tag;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Stores the general tab properties.
 */
 
public class General {

	@SuppressWarnings("unused")
	private static final Logger logger = LogManager.getLogger();

	public static int terminalNum;
	public static String siteName;
	public static String mobileId;
	public static int timeZoneHr;		// Offset from UTC
	public static int timeZoneMin;		// Offset from UTC
	public static HardwareVariant variant;
	public static ApplicationVersion appVersion;
	public static boolean enableAccel;
	public static int threshold;
	public static int checkInterval;
	public static int debounceCount;
	public static boolean ledOn;
	public static int wakeup;
	public static int powerMode;
	public static boolean powerSave;
	public static int gpsUpdate;
	public static boolean enableCell;
	public static String apn;
	public static String address;
	public static int port;
	public static int bufferTimeout;
	public static int delay;
	public static boolean restart;
	public static int interval;
	public static boolean enableFtp;
	public static String ftpHost;
	public static String ftpUsername;
	public static String ftpPassword;
	public static int ftpDelay;
	public static boolean enableTerminal;
	public static int terminalDelay;
	public static int ftpRouting;
	public static boolean autoScroll;
	public static boolean enableSat;
	
/**
 * Set all the properties to their default values.  We need
 * a new default set each time the hardware variant changes.
 */	
	public static void setToDefault(int v) {
	
		timeZoneHr = -7;
		timeZoneMin = 0;
		variant = new HardwareVariant(v);
		// Goes through setAppVersion so Tag indexing is updated too; 1.4.5 is above 1.3.9, so the
		// default enables the index.
		setAppVersion(new ApplicationVersion(1, 4, 5));
		enableAccel = false;
		threshold = 25;
		checkInterval = 5;
		debounceCount = 3;
		ledOn = false;
		wakeup = 0;
		powerMode = PowerMode.code("MobilePowered");
		powerSave = false;
		gpsUpdate = 0;
		// Cell defaults on only when the variant reports cell hardware.
		if (variant.hasCell()) {
			enableCell = true;
		}
		else {
			enableCell = false;
		}
		enableSat = true;
		apn = "";
		address = "server.example";
		port = 10000;
		bufferTimeout = 10;
		delay = 100;
		restart = false;
		interval = 3000;
		enableFtp = false;
		ftpHost = "";
		ftpUsername = "";
		ftpPassword = "";
		ftpDelay = 50;
		// Depends on enableCell, so it must stay after the cell step: routing 1 when cell is
		// enabled, 2 otherwise.
		if (enableCell) {
			ftpRouting = 1;
		}
		else {
			ftpRouting = 2;
		}
		enableTerminal = false;
		terminalDelay = 50;
		autoScroll = true;
	}
	
/**
 * Set the terminal version and based on that, turn on/off
 * the tag index 	
 */
	public static void setAppVersion(ApplicationVersion version) {
		
		appVersion = version;
		
		// Strictly greater than 1.3.9, so version 1.3.9 itself turns the index off and 1.3.10 or
		// 1.4.0 turns it on.
		if (appVersion.compareTo(new ApplicationVersion(1, 3, 9)) > 0) {
			Tag.setIndex(true);
		}
		else {
			Tag.setIndex(false);
		}
	}
}
