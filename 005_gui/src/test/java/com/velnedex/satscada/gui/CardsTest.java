/*
 * GUI tests that click the configuration cards of SatScadaUI while it talks over SSH to a
 * TerminalStub, then check the status bar, the card fields and the properties the stub holds. All
 * tests share one UI and one stub, started in start and stopped in stop. A test that changes
 * static state such as OneShot.enable or the Poll arrays therefore puts it back at its end. Clicks
 * and field edits go through Ui helpers on the event thread, and done waits for the status text
 * that marks the end of an operation.
 */
package com.velnedex.satscada.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velnedex.locator.ws.LocatorServer;

import java.awt.Container;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.device.Terminal;
import stubs.device.TerminalStub;

/**
 * The cards: the device buttons of General, Info, One Shot, Polls, Schedules and Tags against the
 * stand-in terminal's SSH console, the tag dialogs, and the connection cards keeping their part of
 * the configuration.
 */
public class CardsTest {

	/**
	 * One stub for the whole class; terminal is its property store, which tests write to set up
	 * answers and read to check what the UI sent.
	 */
	private static TerminalStub stub;
	private static Terminal terminal;

	@BeforeClass
	public static void start() throws Exception {
		stub = Ui.startWithTerminal(null);
		terminal = stub.getTerminal();
		// ssh.readtime is set to 300 before connectSsh opens the session.
		SatScadaUI.props.setProperty("ssh.readtime", 300);
		Ui.connectSsh(stub);
	}

	@AfterClass
	public static void stop() {
		SatScadaUI.disconnect();
		stub.stop();
	}

	@Before
	public void clear() throws Exception {
		// Clearing the status bar keeps a previous test's message from satisfying done or an exact
		// status assertion.
		Ui.edt(StatusBar::clear);
	}

	private static void done(String status) throws InterruptedException {
		// Polls the status text for up to 15 seconds; on timeout the assertion message is the
		// status at that moment.
		assertTrue(Ui.status(), Ui.until(() -> Ui.status().startsWith(status), 15000));
	}

	@Test
	public void generalGetReadsTheVersion() throws Exception {
		Ui.click(SatScadaUI.configPanel.general, "Get");
		done("Completed reading version from terminal");
		assertEquals("1.4.5", General.appVersion.getFullVersion());
	}

	@Test
	public void infoGetShowsTheTerminalAndGpsAsksForAFix() throws Exception {
		// 3401430 and -7294201 are in 1/60000 degree, so the card shows 56.690500,-121.570017.
		terminal.set(20, 6, "3401430");
		terminal.set(20, 7, "-7294201");
		Container info = SatScadaUI.configPanel.info;
		Ui.click(info, "Get");
		done("Completed reading info from terminal");
		List<JTextField> fields = Ui.all(info, JTextField.class);
		assertTrue(fields.stream().anyMatch(f -> "01000001SKY0A1B".equals(f.getText())));
		assertTrue(fields.stream().anyMatch(f -> "56.690500,-121.570017".equals(f.getText())));
		Ui.click(info, "GPS");
		done("GPS fix has been requested");
	}

	@Test
	public void infoGridAsksTheLocatorForDlsAndBcnts() throws Exception {
		// 2990880/60000 is 49.848 and -5997000/60000 is -99.95, the text looked up in the lat/lng
		// field below.
		terminal.set(20, 6, "2990880");
		terminal.set(20, 7, "-5997000");
		Container info = SatScadaUI.configPanel.info;
		Ui.click(info, "Get");
		done("Completed reading info from terminal");
		JTextField latlng = Ui.all(info, JTextField.class).stream().filter(f -> "49.848000,-99.950000".equals(f.getText())).findFirst().get();
		// The first combo box on the card is taken as the grid selector.
		JComboBox<?> grid = Ui.find(info, JComboBox.class, null);
		// the locator webapp on 127.0.0.1:443, which the card names as locator.example:443
		LocatorServer.start("../001_ws", 443);
		try {
			// Selecting a grid system rewrites the lat/lng field in place, and the status text
			// serves as the failure message.
			Ui.edt(() -> grid.setSelectedItem("DLS"));
			assertEquals(Ui.status(), "07-27-010-19W1", latlng.getText());
			Ui.edt(() -> grid.setSelectedItem("BCNTS"));
			assertEquals(Ui.status(), "D-14-E/62-G-13", latlng.getText());
		} finally {
			LocatorServer.stop();
		}
	}

	@Test
	public void oneShotClearReachesTheTerminal() throws Exception {
		Container oneshot = SatScadaUI.configPanel.oneshot;
		// With one shot disabled, Clear only reports this.
		Ui.click(oneshot, "Clear");
		assertEquals("One shot is not enabled", Ui.status());
		Ui.edt(() -> {
			OneShot.enable = true;
			// configPanel.set pushes the static settings into the cards, so the button sees the
			// change.
			SatScadaUI.configPanel.set();
		});
		Ui.click(oneshot, "Clear");
		assertEquals("true", terminal.get(219, 19));
		// Puts one shot back so later tests see it disabled.
		Ui.edt(() -> {
			OneShot.enable = false;
			SatScadaUI.configPanel.set();
		});
	}

	@Test
	public void onboardPort4BaseTakesOnlyZeroOrOne() throws Exception {
		// base_4 is private, so reflection fetches the spinner.
		java.lang.reflect.Field field = DigitalPanel.class.getDeclaredField("base_4");
		field.setAccessible(true);
		JSpinner base = (JSpinner) field.get(SatScadaUI.configPanel.digital);
		Ui.edt(() -> {
			JFormattedTextField typed = ((JSpinner.DefaultEditor) base.getEditor()).getTextField();
			typed.setText("5");
			try {
				typed.commitEdit();
			} catch (java.text.ParseException e) {
				// out of the spinner's range, as for ports 1 to 3
			}
		});
		// The rejected commit leaves the spinner at 0.
		assertEquals(0, base.getValue());
	}

	@Test
	public void pollStatusNeedsTheTerminalsConfig() throws Exception {
		Container polls = SatScadaUI.configPanel.polls;
		Ui.click(polls, "Get Status");
		assertEquals("There are no polls enabled, no status to report", Ui.status());
		Ui.edt(() -> {
			// the first slot unused: the poll in the second is the terminal's first
			Poll.enable[1] = true;
			Poll.reg[1] = 3;
			Poll.regLen[1] = 1;
			Poll.numReg[1] = 1;
			Poll.mstReg[1] = 100;
			SatScadaUI.configPanel.set();
		});
		terminal.set(208, 16, "32768");
		// 210/18 is the crc the terminal reports; 1 does not match the UI's config, so Get Status
		// stops at the out-of-synch message.
		terminal.set(210, 18, "1");
		Ui.click(polls, "Get Status");
		done("Config is out of synch with terminal");
		// With the crc of the current config, the read goes through.
		terminal.set(210, 18, String.valueOf(Config.crc(Config.get(false))));
		Ui.click(polls, "Get Status");
		done("Completed reading poll status from terminal");
		assertEquals(Poll.FAIL, Poll.status[1]);
		Ui.edt(() -> {
			// Resets the poll arrays for later tests.
			Poll.setToDefault();
			SatScadaUI.configPanel.set();
		});
	}

	@Test
	public void schedulesButtonsSetTheCalloutProperties() throws Exception {
		Container schedules = SatScadaUI.configPanel.schedules;
		// interval is set before Pause, and the assertion expects Tags.pause to be written to
		// 204/13.
		Tags.interval = 10;
		Ui.click(schedules, "Pause");
		assertEquals(String.valueOf(Tags.pause), terminal.get(204, 13));
		assertTrue(Ui.until(() -> SatScadaUI.pauseStatus.getText() != null && !SatScadaUI.pauseStatus.getText().isEmpty(), 5000));
		Ui.click(schedules, "Resume");
		assertEquals("0", terminal.get(204, 13));
		Ui.click(schedules, "Scan");
		assertEquals("true", terminal.get(204, 11));
		terminal.set(204, 9, "7");
		Ui.click(schedules, "Reset");
		assertEquals("0", terminal.get(204, 9));
		Ui.click(schedules, "Ping");
		assertTrue(Ui.until(() -> "1".equals(terminal.get(204, 88)), 5000));
		Ui.click(schedules, "Returns");
		List<JTextField> fields = Ui.all(schedules, JTextField.class);
		assertTrue(Ui.until(() -> fields.stream().anyMatch(f -> "1 of 1".equals(f.getText())), 5000));
		Ui.click(schedules, "Stop");
		// Stop clears 204/88 to 204/91 in that order
		assertTrue(Ui.until(() -> "0".equals(terminal.get(204, 91)), 5000));
		assertEquals("0", terminal.get(204, 88));
	}

	@Test
	public void tagsAddModifyAndGetValues() throws Exception {
		Container tags = SatScadaUI.configPanel.tags;
		Ui.edt(() -> {
			Tags.clear();
			Digital.type[0] = 1;
			SatScadaUI.configPanel.set();
		});
		// clickLater does not wait for the handler, so Ui.dialog can then find the dialog it
		// opens.
		Ui.clickLater(tags, "Add Digital");
		JDialog digital = Ui.dialog("Digital Tag");
		Ui.edt(() -> Ui.find(digital.getContentPane(), JTextField.class, null).setText("pump"));
		Ui.click(digital.getContentPane(), "Append");
		Ui.clickLater(tags, "Add Analog");
		JDialog analog = Ui.dialog("Analog Tag");
		Ui.edt(() -> Ui.find(analog.getContentPane(), JTextField.class, null).setText("level"));
		Ui.click(analog.getContentPane(), "Append");
		assertTrue(Ui.until(() -> Tags.size() == 2, 5000));
		assertEquals("level", Tags.get(1).name);

		// Selects the first tag's toggle so that Modify edits pump.
		Ui.edt(() -> Ui.all(tags, JToggleButton.class).get(0).doClick());
		Ui.clickLater(tags, "Modify");
		JDialog modify = Ui.dialog("Digital Tag");
		JTextField name = Ui.find(modify.getContentPane(), JTextField.class, null);
		assertEquals("pump", name.getText());
		Ui.edt(() -> name.setText("pump1"));
		Ui.click(modify.getContentPane(), "Update");
		assertTrue(Ui.until(() -> "pump1".equals(Tags.get(0).name), 5000));

		// Get values: the digital tag on onboard port 1 takes the pin's value
		terminal.set(25, 11, "1");
		terminal.set(204, 7, "10");
		// on the event thread, after the Modify handler has refreshed the tags it edited
		Ui.edt(() -> terminal.set(210, 18, String.valueOf(Config.crc(Config.get(false)))));
		Ui.click(tags, "Get");
		done("Completed reading tag values from terminal");
		// Tag 0 takes the 1 set in 25/11, and Tags.interval takes the 10 set in 204/7.
		assertEquals(1, Tags.get(0).value, 0);
		assertEquals(10, Tags.interval);
	}
}
