package com.velnedex.satscada.gui;

import com.velnedex.satscada.jaxb.device.Devices;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 * Direct server login using the stored user, password and terminal.
 */
public class AutoLogin {

	private final static Logger logger = LogManager.getLogger();

	public static String username;

	public static String password;

	public static int terminal;

	/*
	 * If on is true then this is an auto login otherwise it is not.
	 */
	public static boolean on;

	/**
	 * Resets the stored login to empty credentials, terminal 1 and auto login off.
	 */
	public static void setToDefault() {
		AutoLogin.username = "";
		AutoLogin.password = "";
		AutoLogin.terminal = 1;
		AutoLogin.on = false;
	}

	/*
	 * Connect to the server and attach to the selected terminal.
	 */
	public static void connect() {

		// Get server settings

		String address = SatScadaUI.props.getString("server.host");
		int port = SatScadaUI.props.getInt("server.port", 443);
		int timeout = SatScadaUI.props.getInteger("server.timeout", 120);

		// Get terminal list

		StatusBar.set(StatusBar.OK, "Connecting ...");

		// Any failure gives null here, whether bad credentials, no network or an unreadable reply,
		// so this one message covers them all.
		Devices terminals = DeviceList.getTerminals(address, port, timeout,
				AutoLogin.username, AutoLogin.password);

		if (terminals == null) {
			StatusBar.set(StatusBar.ERR,
					"Couldn't connect to server, check user/password or Internet connection"); //$NON-NLS-1$
			return;
		}

		int n = terminals.getDevice().size();

		logger.trace("number of terminals " + n);

		if (n == 0) {
			StatusBar.set(StatusBar.ERR,
					"There are no terminals registered to this user id"); //$NON-NLS-1$
			return;
		}

		// Find selected terminal

		String siteName = "";
		String serialNum = "";

		// The first device whose number equals the stored terminal is used. If none matches,
		// nothing connects and the status bar is only cleared.
		for (int i = 0; i < n; i++) {
			siteName = terminals.getDevice().get(i).getName();
			serialNum = terminals.getDevice().get(i).getSerialNum();
			if (AutoLogin.terminal != terminals.getDevice().get(i)
					.getDeviceNum())
				continue;

			SatScadaUI.device = new EthInterface(AutoLogin.username,
					AutoLogin.password, AutoLogin.terminal);

			// The user name and terminal go into the properties, but the password is kept only in
			// memory as a char array.
			SatScadaUI.props.setProperty("userName", AutoLogin.username);
			SatScadaUI.props.setProperty("terminalNum", AutoLogin.terminal);
			SatScadaUI.otaPassword = AutoLogin.password.toCharArray();
			General.terminalNum = AutoLogin.terminal;
			General.siteName = siteName;

			SatScadaUI.connect("OTA", serialNum);

			break;
		}

		StatusBar.clear();
	}

}
