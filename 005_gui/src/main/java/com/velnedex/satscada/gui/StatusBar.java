/*
 * Logs a message, as info for OK and as a warning otherwise, and once SatScadaUI.statusBar exists,
 * shows it there with a green or a red background.
 */
package com.velnedex.satscada.gui;

import java.awt.Color;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StatusBar {
	private static final Logger logger = LogManager.getLogger();
	
	public static final int OK = 0;
	public static final int ERR = 1;
	
	public static void set(int msgType, String msg)
	{
		if (msgType == OK)
			logger.info(msg);
		else
			logger.warn(msg);
		
		if (SatScadaUI.statusBar == null)
			return;
		
		SatScadaUI.statusBar.setText(msg);
		if (msgType == OK)
			SatScadaUI.statusBar.setBackground(new Color(0xCCFFCC));
		else
			SatScadaUI.statusBar.setBackground(new Color(0xFFCCCC));
	}
	
	public static void clear()
	{
		if (SatScadaUI.statusBar == null)
			return;
		
		// A null background lets the bar take its parent's colour again.
		SatScadaUI.statusBar.setText(null);
		SatScadaUI.statusBar.setBackground(null);
	}
}
