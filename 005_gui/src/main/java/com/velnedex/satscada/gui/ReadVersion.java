/*
 * Reads the firmware version and hardware variant from the connected terminal in a background
 * thread and feeds them into Config. The first phase flushes the device and requests four
 * properties; the second reads the reply, builds an ApplicationVersion from the first three with
 * "0" defaults, and stops with a reset hint when that version is not available. Otherwise the
 * variant property, defaulting to 1, goes through HardwareVariant.fromRaw, and when Config.set
 * returns true the config panel is refreshed and the config validated.
 */
package com.velnedex.satscada.gui;

import com.velnedex.satscada.common.ApplicationVersion;
import com.velnedex.satscada.common.HardwareVariant;
import com.velnedex.satscada.common.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ReadVersion extends Thread {

	private static final Logger logger = LogManager.getLogger();
	
	public void run() {
		try {
			StatusBar.set(StatusBar.OK, "Reading version from terminal ...");
			Properties p = new Properties();
			p.add(210, 22);
			p.add(210, 23);
			p.add(210, 24);
			p.add(210, 25);
			SatScadaUI.device.flush();
			SatScadaUI.device.getProperties(p);
		} catch (Exception e) {
			StatusBar.set(StatusBar.ERR, "Couldn't read version, " + (e.getMessage() == null ? "" : e.getMessage().toLowerCase()));
			logger.fatal("Couldn't read version", e);
			return;
		}
		
		try {
			Properties p;
			p = SatScadaUI.device.propertyValues();
			if (p == null) throw new Exception();
			int appMajor = Integer.valueOf(p.get(210, 22, "0"));
			int appMinor = Integer.valueOf(p.get(210, 23, "0"));
			int appPatch = Integer.valueOf(p.get(210, 24, "0"));
			ApplicationVersion version = new ApplicationVersion(appMajor, appMinor, appPatch);
			if (!version.isAvailable()) {
				// Puts the general panel's version and variant selectors at indexes 0 and 1 before
				// reporting.
				GeneralPanel.appVersion.setSelectedIndex(0);
				GeneralPanel.deviceVariant.setSelectedIndex(1);
				StatusBar.set(StatusBar.ERR, "Application firmware not started - do a reset");
				return;
			}
			int variant = HardwareVariant.fromRaw(Integer.valueOf(p.get(210, 25, String.valueOf(1))));
			if (Config.set(variant, version.getFullVersion())) {
				SatScadaUI.configPanel.set();
				SatScadaUI.configPanel.info.clear();
				Config.validate();
			}
		} catch (Exception e) {
			String msg = e.getMessage() == null ? "" : e.getMessage().toLowerCase();
			StatusBar.set(StatusBar.ERR, "Couldn't read version from terminal, " + msg);
			logger.fatal("Couldn't read version from terminal", e);
			return;
		}
		
		StatusBar.set(StatusBar.OK, "Completed reading version from terminal");
	}
	
}
