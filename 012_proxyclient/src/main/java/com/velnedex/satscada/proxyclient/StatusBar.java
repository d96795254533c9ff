/*
 * Reports a message by logging it and showing it in the main window's status bar with a green or
 * red background; clearing empties the bar. Before the bar exists, messages are only logged.
 */
package com.velnedex.satscada.proxyclient;

import java.awt.Color;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Write a message to and clear the status bar
 *
 */
public class StatusBar {

	private final static Logger logger = LogManager.getLogger();
	public static final int OK = 0;
	public static final int ERR = 1;

	public static void set (int msgType, final String msg) {

		// OK logs at info level; any other type logs as a warning and colours the bar red.
		if (msgType == OK) {
			logger.info(msg); 
		} else {
			logger.warn(msg); 
		}

		if (ProxyClient.statusBar == null) {
			return; 
		}
	
		ProxyClient.statusBar.setText(msg);

		if (msgType == OK) {
			ProxyClient.statusBar.setBackground(new Color (0xccffcc));
		} else {
			ProxyClient.statusBar.setBackground(new Color (0xffcccc));
		}
	}

	public static void clear () {

		// may be null if client not completely initialized
		if (ProxyClient.statusBar == null) {
			return; 
		}

		ProxyClient.statusBar.setText(null);	
		ProxyClient.statusBar.setBackground(null);
	}
}
