/*
 * Checks the main window and its menus: the start from satscada.properties; File Save, Cancel in
 * Open, New and Open; the help page each tree row selects; the Support and About dialogs; and a
 * round trip of the connection settings through the cards. Ui.start shows the window once for the
 * class. @Before resets Config to its defaults on the event thread and refreshes the cards,
 * because the state is static and kept between tests.
 */
package com.velnedex.satscada.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.velnedex.satscada.common.TagDigital;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Start, the File menu (Save writes the configuration, New resets it, Open gives it back), the
 * help pages each card names, Support and About.
 */
public class WindowTest {

	/**
	 * A new temporary folder for each test, deleted afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception {
		Ui.start();
	}

	@Before
	public void defaults() throws Exception {
		Ui.edt(() -> {
			Config.setToDefault();
			SatScadaUI.configPanel.set();
		});
	}

	@Test
	public void startBuildsTheWindowFromTheShippedSettings() {
		assertTrue(SatScadaUI.frame.isShowing());
		assertEquals("Not connected", SatScadaUI.connectStatus.getText());
		// the onboard types of satscada.properties are copied into OnboardConfig by the Onboard I/O card
		assertEquals("InputPullUp", OnboardConfig.ports[0][1]);
		assertEquals("localhost", SatScadaUI.props.getString("server.host"));
	}

	@Test
	public void saveNewThenOpenGivesBackTheConfig() throws Exception {
		File file = tmp.newFile("site.xml");
		Ui.edt(() -> {
			General.timeZoneHr = 3;
			Serial.baudRate[1] = 4;
			Digital.type[0] = 1;
			TagDigital pump = new TagDigital(true);
			pump.name = "pump";
			pump.reg = 1;
			Tags.add(pump);
			SatScadaUI.configPanel.set();
		});
		// Save writes to the path in "directory", as the comparison of the file with
		// Config.get(true) below shows.
		SatScadaUI.props.setProperty("directory", file.getAbsolutePath());
		Ui.menu("File", "Save");
		String saved = Config.get(true);
		assertEquals(saved, new String(Files.readAllBytes(file.toPath())));
		assertTrue(saved.contains("<name>pump</name>"));

		// Open, then Cancel in the file chooser, leaves the config as it was
		Ui.menuLater("File", "Open");
		JFileChooser cancelled = Ui.find(Ui.dialog("Open Config File"), JFileChooser.class, null);
		// Cancels the chooser. The empty edt call waits until the queued events have run, then the
		// config must be unchanged.
		Ui.edt(cancelled::cancelSelection);
		Ui.edt(() -> {});
		assertEquals(saved, Config.get(true));

		Ui.menu("File", "New");
		// New replaces the config, so the XML differs from the saved one.
		assertNotEquals(saved, Config.get(true));

		// Open shows a file chooser; pick the saved file in it
		Ui.menuLater("File", "Open");
		JFileChooser fc = Ui.find(Ui.dialog("Open Config File"), JFileChooser.class, null);
		Ui.edt(() -> {
			fc.setSelectedFile(file);
			fc.approveSelection();
		});
		// Waits for the status so the assertion below doesn't run before Open has finished.
		Ui.until(() -> Ui.status().length() > 0, 5000);
		assertEquals("Config has been read from file", Ui.status());
		assertEquals(saved, Config.get(true));
	}

	@Test
	public void everyCardNamesAnExistingHelpPage() throws Exception {
		JTree tree = Ui.find(SatScadaUI.frame.getContentPane(), JTree.class, null);
		assertTrue(new File("help/how_to_access_a_satscada_terminal.html").isFile());
		for (int row = 1; row < 16; row++) {
			int r = row;
			// Cleared before each row, so a page left over from the previous row cannot pass the
			// check.
			SatScadaUI.help = "";
			Ui.edt(() -> tree.setSelectionRow(r));
			Ui.edt(() -> {});
			assertTrue(row + " " + SatScadaUI.help, new File("help/" + SatScadaUI.help).isFile());
		}
		Ui.edt(() -> tree.setSelectionRow(0));
		Ui.edt(() -> {});
		// Row 0 gives gui/gui.html.
		assertEquals("gui/gui.html", SatScadaUI.help);
	}

	@Test
	public void supportAndAboutShowTheirDialogs() throws Exception {
		Ui.menuLater("Help", "Support");
		// Support is closed by disposing it directly; About is checked for the full version string
		// first.
		Ui.dialog("Support").dispose();
		Ui.menuLater("Help", "About");
		JDialog about = Ui.dialog("About");
		JTextField version = Ui.find(about.getContentPane(), JTextField.class, null);
		assertEquals(SatScadaUI.appVersion.getFullVersion(), version.getText());
		about.dispose();
	}

	@Test
	public void connectionCardsShowAndKeepTheirPartOfTheConfig() throws Exception {
		String[] before = new String[2];
		Ui.edt(() -> {
			Config.setToDefault(1);
			Serial.baudRate[0] = 4;
			Serial.parity[1] = 2;
			Serial.timeout[0] = 250;
			Serial.grabData.delay = 7;
			IpMux.enable[1] = true;
			IpMux.comPort[1] = 1;
			IpMux.rtuId[1] = 5;
			SerialMux.enable = true;
			SerialMux.srcPort = 0;
			SerialMux.dstPort = 1;
			VsServer.duration[0] = 33;
			IpSlave.enable[2] = true;
			IpSlave.rtuId[2] = 12;
			SerSlave.enable[1] = true;
			SerSlave.rtuId[1] = 9;
			before[0] = Config.get(true);
			// the cards show the values, then the values are taken back from the cards
			SatScadaUI.configPanel.set();
			SatScadaUI.configPanel.get();
			before[1] = Config.get(true);
		});
		assertEquals(before[0], before[1]);
	}
}
