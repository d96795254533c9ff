/*
 * Runs the Device and Config menus and the Onboard I/O card against a TerminalStub, reached over
 * its serial link and its SSH console. The class setup starts the window and the stub once and
 * shortens the program's pacing settings. After each test, @After disconnects and resets the
 * configuration, because all state is static and shared. connectSerial and Ui.connectSsh open a
 * connection and wait for the version read. config runs a menu item and waits for its final
 * status, and confirm clicks OK in a confirmation dialog without waiting. The terminal object lets
 * tests set and read device properties directly, so each round trip is checked on both ends.
 */
package com.velnedex.satscada.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.device.Terminal;
import stubs.device.TerminalStub;

/**
 * The Device and Config menus and the Onboard I/O card against the stand-in terminal, over its
 * serial line and its SSH console.
 */
public class TerminalTest {

	/**
	 * The serial device path given to the stub, which the Serial Connect dialog must then offer.
	 */
	private static final String LINK = "/dev/ttyUSB57";

	private static TerminalStub stub;
	private static Terminal terminal;

	@BeforeClass
	public static void start() throws Exception {
		// Also starts the window if no earlier test class did.
		stub = Ui.startWithTerminal(LINK);
		terminal = stub.getTerminal();
		// the program's own pacing settings, shortened for a stand-in that answers at once
		SatScadaUI.props.setProperty("serialinterface.writetime", 20);
		SatScadaUI.props.setProperty("ssh.readtime", 300);
	}

	@AfterClass
	public static void stop() {
		// Disconnects before stopping the stub, so no read is left waiting on a closed link.
		SatScadaUI.disconnect();
		stub.stop();
	}

	@After
	public void disconnect() throws Exception {
		if (SatScadaUI.device != null)
			Ui.menu("Device", "Disconnect");
		// Each test starts from the default config with the cards showing it.
		Ui.edt(() -> {
			Config.setToDefault();
			SatScadaUI.configPanel.set();
		});
	}

	private static void connectSerial() throws Exception {
		// The dialog preselects the port saved in "serialport", which the assertion below checks.
		SatScadaUI.props.setProperty("serialport", LINK);
		Ui.edt(StatusBar::clear);
		Ui.menuLater("Device", "Connect", "Serial");
		JDialog d = Ui.dialog("Serial Connect");
		assertEquals(LINK, Ui.find(d.getContentPane(), JComboBox.class, null).getSelectedItem());
		Ui.click(d.getContentPane(), "OK");
		assertTrue(Ui.until(() -> Ui.status().startsWith("Completed reading version"), 20000));
		assertEquals("Connected", SatScadaUI.connectStatus.getText());
	}

	/** Runs a Config menu item and waits for its last status line. */
	private static void config(String item, String done, long ms) throws Exception {
		Ui.edt(StatusBar::clear);
		Ui.menu("Device", "Config", item);
		// Uses the current status text as the failure message, so a timeout shows where the job
		// stopped.
		assertTrue(Ui.status(), Ui.until(() -> Ui.status().startsWith(done), ms));
	}

	/**
	 * For items that first ask for confirmation; it returns as soon as OK is clicked, and callers
	 * wait for the result themselves.
	 */
	private static void confirm(String item, String title) throws Exception {
		Ui.edt(StatusBar::clear);
		Ui.menuLater("Device", "Config", item);
		Ui.click(Ui.dialog(title).getContentPane(), "OK");
	}

	@Test
	public void serialReadShowsTheTerminalConfig() throws Exception {
		// Puts non-default values on the terminal before connecting, so Read must actually fetch
		// them.
		terminal.set(27, 11, "2_minutes");
		terminal.set(25, 1, "InputPullUp");
		terminal.set(25, 12, "OpenDrainOutputHigh");
		connectSerial();
		config("Read", "Config has been read from the terminal", 60000);
		assertEquals(WakeUpInterval.string2index("2_minutes"), General.wakeup);
		// On the terminal InputPullUp is type 1 and OpenDrainOutputHigh is type 2.
		assertEquals(1, Digital.type[0]);
		assertEquals(2, Digital.type[1]);
		// the terminal has never been written, so its config id differs
		config("Verify", "Config is out of synch", 10000);
	}

	@Test
	public void sshWriteReadsBackAndVerifyAgrees() throws Exception {
		Ui.connectSsh(stub);
		Ui.edt(() -> {
			General.timeZoneHr = 5;
			// Type 2 on port 1 must show up on the terminal as SIN 25 pin 1 = OpenDrainOutputHigh
			// after Write.
			Digital.type[0] = 2;
			SatScadaUI.configPanel.set();
		});
		confirm("Write", "Config Write");
		assertTrue(Ui.status(), Ui.until(() -> Ui.status().equals("Config has been written to terminal"), 60000));
		assertEquals("OpenDrainOutputHigh", terminal.get(25, 1));
		// Write stores the CRC of Config.get(false) in SIN 210 pin 18, and Verify then reports in
		// synch.
		assertEquals(String.valueOf(Config.crc(Config.get(false))), terminal.get(210, 18));
		config("Verify", "Config is in synch with terminal", 10000);

		// Onboard I/O: On, Get, Off on port 1
		Container onboard = SatScadaUI.configPanel.digital;
		// Each card button is checked on the terminal side or in the card's value field, with a
		// time limit for each.
		Ui.click(onboard, "On");
		assertTrue(Ui.until(() -> "1".equals(terminal.get(210, 2)), 5000));
		Ui.click(onboard, "Get");
		JTextField value = valueField(onboard);
		assertTrue(Ui.until(() -> "1".equals(value.getText()), 10000));
		Ui.click(onboard, "Off");
		assertTrue(Ui.until(() -> "0".equals(terminal.get(25, 11)), 5000));

		// Read (here over the serial line) brings the written edit back
		Ui.menu("Device", "Disconnect");
		Ui.edt(() -> {
			General.timeZoneHr = 0;
			SatScadaUI.configPanel.set();
		});
		connectSerial();
		config("Read", "Config has been read from the terminal", 60000);
		assertEquals(5, General.timeZoneHr);
	}

	@Test
	public void serialConnectWithoutReadDeviceKeepsTheVariantAndClosingTheWindowStopsAnAttempt() throws Exception {
		// Variant 3 matches the stub's hardware, so any change seen below would come from reading
		// the device.
		Config.set(3, "1.4.5");	// the stand-in is a SAT100
		Ui.edt(SatScadaUI.configPanel::set);
		int variant = General.variant.getVariant();
		SatScadaUI.props.setProperty("serialport", LINK);
		Ui.menuLater("Device", "Connect", "Serial");
		JDialog d = Ui.dialog("Serial Connect");
		// With Read Device unchecked, the connect must not touch the config. The sleep that
		// follows gives any late read time to change the variant.
		Ui.edt(() -> Ui.find(d.getContentPane(), JCheckBox.class, "Read Device").setSelected(false));
		Ui.click(d.getContentPane(), "OK");
		assertTrue(Ui.until(() -> "Connected".equals(SatScadaUI.connectStatus.getText()), 20000));
		Thread.sleep(1000);
		assertEquals(variant, General.variant.getVariant());
		Ui.menu("Device", "Disconnect");
		// Sets readdevice back to true, so later connects read the device again.
		SatScadaUI.props.setProperty("readdevice", true);

		// a port where no terminal answers: closing the window ends the wait for the prompt
		Path end = Files.createTempDirectory("silent").resolve("end");
		// socat creates a linked pair of pseudo-terminals. The program opens /dev/ttyUSB58 and
		// nothing writes on the other end, so no prompt ever arrives.
		Process silent = new ProcessBuilder("socat", "pty,raw,echo=0,link=/dev/ttyUSB58", "pty,raw,echo=0,link=" + end).start();
		try {
			assertTrue(Ui.until(() -> Files.exists(Path.of("/dev/ttyUSB58")), 5000));
			SatScadaUI.props.setProperty("serialport", "/dev/ttyUSB58");
			Ui.menuLater("Device", "Connect", "Serial");
			JDialog silentDialog = Ui.dialog("Serial Connect");
			Ui.click(silentDialog.getContentPane(), "OK");
			// Waits until the attempt is under way (device set) before closing the dialog.
			assertTrue(Ui.until(() -> SatScadaUI.device != null, 5000));
			Ui.edt(() -> silentDialog.dispatchEvent(new WindowEvent(silentDialog, WindowEvent.WINDOW_CLOSING)));
			assertTrue(Ui.status(), Ui.until(() -> Ui.status().equals("Connection attempt cancelled"), 5000));
			assertNull(SatScadaUI.device);
		} finally {
			// Ends socat so its pseudo-terminals go away, even when an assertion failed.
			silent.destroy();
		}
	}

	/** The first value field of the Onboard I/O card, the one the Get button fills for port 1. */
	private static JTextField valueField(Container onboard) throws Exception {
		// A one-element array, because the lambda cannot assign a local variable.
		JTextField[] f = new JTextField[1];
		Ui.edt(() -> {
			try {
				// value_1 is private in DigitalPanel, so it is read by reflection on the event
				// thread.
				java.lang.reflect.Field v = DigitalPanel.class.getDeclaredField("value_1");
				v.setAccessible(true);
				f[0] = (JTextField) v.get(onboard);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		});
		return f[0];
	}

	@Test
	public void resetRestartAndInitReachTheTerminal() throws Exception {
		Ui.connectSsh(stub);
		terminal.set(27, 11, "2_minutes");
		// Reset sets the wake-up back to 5_seconds and drops the connection, so each step
		// reconnects first.
		Ui.menu("Device", "Reset");
		assertEquals("5_seconds", terminal.get(27, 11));
		assertNull(SatScadaUI.device);
		assertTrue(Ui.status().startsWith("Device has been reset"));

		Ui.connectSsh(stub);
		Ui.menu("Device", "Restart");
		assertNull(SatScadaUI.device);
		assertTrue(Ui.status().startsWith("Device has been restarted"));

		Ui.connectSsh(stub);
		terminal.set(27, 11, "2_minutes");
		// Saves the changed value on the terminal before Init, so the 5_seconds afterwards comes
		// from Init.
		terminal.save();
		confirm("Init", "Config Init");
		assertTrue(Ui.status(), Ui.until(() -> Ui.status().startsWith("Config is initialized"), 30000));
		assertEquals("5_seconds", terminal.get(27, 11));
		assertNull(SatScadaUI.device);
	}
}
