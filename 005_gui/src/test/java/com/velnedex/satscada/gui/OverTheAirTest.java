/*
 * Drives the GUI against the TelemetryServer from stubs.server on port 8443. It covers a start
 * with -u/-p/-t that logs in at once; the Web Connect login with the terminal list and the Config
 * Get/Write/Verify/Read/Info items; a rejected password and an unknown terminal; and a property
 * read that times out on a socket that never answers. The class setup saves the bytes of
 * satscada.properties and the class teardown writes them back, because the auto-login start stores
 * the user and terminal in that file. All tests share one window through Ui.start and the static
 * SatScadaUI fields, so @After disconnects any device a test left connected.
 */
package com.velnedex.satscada.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;

import com.velnedex.satscada.common.Properties;
import com.velnedex.satscada.common.ServerConnect;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.server.TelemetryServer;

/**
 * Over the air: the -u/-p/-t start, the server login with the terminal pick, and the Config menu
 * through the stand-in telemetry server.
 */
public class OverTheAirTest {

	/** The port of satscada.properties (server.port). */
	private static final int PORT = 8443;
	/**
	 * Resolved against the working directory, the same file the program loads at start.
	 */
	private static final Path SETTINGS = Path.of("satscada.properties");
	private static byte[] shipped;

	@BeforeClass
	public static void start() throws Exception {
		// Taken before any test runs, so the file can be restored exactly after the last one.
		shipped = Files.readAllBytes(SETTINGS);
		TelemetryServer.start(PORT);
	}

	@AfterClass
	public static void stop() throws Exception {
		// Closes the program's connection first, then stops the server that connection uses.
		SatScadaUI.disconnect();
		TelemetryServer.stop();
		// the auto-login start saves the user and terminal into satscada.properties
		Files.write(SETTINGS, shipped);
	}

	@After
	public void disconnect() throws Exception {
		if (SatScadaUI.device != null)
			Ui.menu("Device", "Disconnect");
	}

	@Test
	public void startWithUserPasswordAndTerminalLogsIn() throws Exception {
		// Ui.start calls main only while SatScadaUI.frame is null. Disposing and clearing the
		// frame forces a new start with the login options.
		if (SatScadaUI.frame != null)
			Ui.edt(SatScadaUI.frame::dispose);
		SatScadaUI.frame = null;
		Ui.start("-u", "operator", "-p", "operator", "-t", "3");
		assertEquals("Connected", SatScadaUI.connectStatus.getText());
		assertTrue(SatScadaUI.device instanceof EthInterface);
		assertEquals(3, General.terminalNum);
		// The Get item is enabled once the auto-login has completed.
		assertTrue(SatScadaUI.mntmGet.isEnabled());
	}

	@Test
	public void loginPicksATerminalThenGetWriteVerifyAndRead() throws Exception {
		Ui.start();
		// Presets the user and password so the login dialog needs only OK. Its third text field
		// already shows the server.host value.
		SatScadaUI.props.setProperty("userName", "operator");
		SatScadaUI.otaPassword = "operator".toCharArray();
		Ui.edt(StatusBar::clear);
		// menuLater runs the click on another thread, because the modal dialog would otherwise
		// block the test thread.
		Ui.menuLater("Device", "Connect", "Over the Air");
		JDialog login = Ui.dialog("Web Connect");
		assertEquals("localhost", Ui.all(login.getContentPane(), JTextField.class).get(2).getText());
		Ui.clickLater(login.getContentPane(), "OK");
		JDialog pick = Ui.dialog("SatSCADA Terminals");
		List<JToggleButton> rows = Ui.all(pick.getContentPane(), JToggleButton.class);
		// The first row is terminal 1, which the server reports with the site name checked below.
		Ui.edt(() -> rows.get(0).doClick());
		Ui.click(pick.getContentPane(), "OK");
		assertTrue(Ui.until(() -> Ui.status().startsWith("Completed reading version"), 20000));
		assertEquals(1, General.terminalNum);
		assertEquals("North Pump Station", General.siteName);

		Ui.edt(StatusBar::clear);
		Ui.menu("Device", "Config", "Get");
		assertEquals("Config has been read from server", Ui.status());

		// The edit is made on the event thread and pushed into the cards, so both the model and
		// the cards hold 6 before Write.
		Ui.edt(() -> {
			General.timeZoneHr = 6;
			SatScadaUI.configPanel.set();
		});
		Ui.edt(StatusBar::clear);
		Ui.menuLater("Device", "Config", "Write");
		Ui.click(Ui.dialog("Config Write").getContentPane(), "OK");
		assertTrue(Ui.status(), Ui.until(() -> Ui.status().equals("Config has been written to terminal"), 20000));
		Ui.menu("Device", "Config", "Verify");
		assertTrue(Ui.status(), Ui.until(() -> Ui.status().startsWith("Config is in synch"), 10000));

		Ui.edt(() -> {
			// Zeroing the value before Read shows that the 6 asserted afterwards came back from
			// the terminal.
			General.timeZoneHr = 0;
			SatScadaUI.configPanel.set();
		});
		Ui.menu("Device", "Config", "Read");
		assertTrue(Ui.status(), Ui.until(() -> Ui.status().equals("Config has been read from the terminal"), 20000));
		assertEquals(6, General.timeZoneHr);

		Ui.edt(StatusBar::clear);
		Ui.click(SatScadaUI.configPanel.info, "Get");
		assertTrue(Ui.status(), Ui.until(() -> Ui.status().equals("Completed reading info from terminal"), 20000));
		// the position and the mobile id (serialNum) devices.xml gives the terminal
		assertTrue(Ui.all(SatScadaUI.configPanel.info, JTextField.class).stream().anyMatch(f -> "51.044733,-114.071883".equals(f.getText())));
		assertTrue(Ui.all(SatScadaUI.configPanel.info, JTextField.class).stream().anyMatch(f -> "01000001SKY1A01".equals(f.getText())));
	}

	@Test
	public void wrongPasswordGivesNoTerminalList() throws Exception {
		Ui.start();
		// A wrong password gives no list, and the server connection records HTTP status 401.
		assertNull(DeviceList.getTerminals("localhost", PORT, 10, "operator", "wrong"));
		assertEquals(401, SatScadaUI.server.getStatus());
		// a terminal the user doesn't have gives an error from the server, not a config
		DeviceList.getTerminals("localhost", PORT, 10, "operator", "operator");
		EthInterface eth = new EthInterface("operator", "operator", 99);
		Properties p = new Properties();
		// Asks for one property, SIN 210 pin 18. For a terminal the user doesn't have, the
		// server's error must surface as an exception with this message.
		p.add(210, 18);
		try {
			eth.getProperties(p);
			fail("no terminal 99");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Couldn't get properties"));
		}
	}

	/**
	 * The JUnit timeout fails the test if the wait time is not honoured and the read hangs.
	 */
	@Test(timeout = 20000)
	public void aGetThatHasNoReplyEndsAfterTheWaitTime() throws Exception {
		Ui.start();
		// ethinterface.waittime is in milliseconds
		SatScadaUI.props.setProperty("ethinterface.waittime", 2000);
		// Port 0 picks a free port. The socket is bound but never answers, so the read can end
		// only by timing out.
		try (ServerSocket silent = new ServerSocket(0)) {
			// Replaces the shared server connection, so the EthInterface below talks to the silent
			// socket.
			SatScadaUI.server = new ServerConnect("localhost", silent.getLocalPort(), "operator", "operator");
			Properties p = new Properties();
			p.add(210, 18);
			try {
				new EthInterface("operator", "operator", 1).getProperties(p);
				fail("no reply");
			} catch (Exception e) {
				// the read timed out
			}
		} finally {
			// Removes the short wait time so that later tests use the configured value.
			SatScadaUI.props.clearProperty("ethinterface.waittime");
		}
	}
}
