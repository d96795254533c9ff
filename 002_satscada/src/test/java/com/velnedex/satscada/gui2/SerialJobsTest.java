/*
 * Runs the serial jobs against a TerminalStub whose console is linked to /dev/ttyGUI2TEST.
 * connect() starts the stub, resets the shared Model, points the serial preferences at the link
 * and connects once for all tests. The tests seed and inspect the stub's cells through
 * terminal.set and terminal.get, each keyed by two numbers, and check every job both in the model
 * and in those cells. A status listener, added after connecting, sets offFx whenever the status
 * text changes off the FX thread; tests clear the flag before the jobs they check.
 */
package com.velnedex.satscada.gui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velnedex.locator.ws.LocatorServer;
import com.velnedex.satscada.model.Model;

import java.io.File;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TreeView;
import javafx.scene.layout.Pane;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.device.Terminal;
import stubs.device.TerminalStub;

/**
 * Connect Serial, the Config jobs and the forms' device buttons over SerialInterface, against the
 * stand-in terminal's console on a pty pair.
 */
public class SerialJobsTest
{
	private static TerminalStub stub;
	/**
	 * The stub's cell store, addressed by two numbers and holding string values.
	 */
	private static Terminal terminal;
	private static Model model;
	private static MainController main;
	/** Set when the status, which the status bar shows, changes off the FX thread. */
	private static volatile boolean offFx;

	@BeforeClass
	public static void connect() throws Exception
	{
		Fx.start();
		stub = new TerminalStub();
		stub.setConsolePort(-1);
		stub.setShellPort(-1);
		// The app's serialport preference names the same link without its /dev/ prefix.
		stub.setSerialLink("/dev/ttyGUI2TEST");
		// Raw variant 7 is what the stub reports; connecting is expected to show it as SAT100.
		stub.setRawVariant(7);
		stub.start();
		terminal = stub.getTerminal();
		model = Model.getInstance();
		// Clears any values an earlier test class left in the shared Model before this connection
		// reads into it.
		model.reset();
		model.preferences.setProperty("serialport", "ttyGUI2TEST");
		model.preferences.setProperty("serialinterface.writetime", 20);
		main = Fx.load("main.fxml");
		SerialConnectController form = Fx.load("serial_connect.fxml");
		form.new Connect().run();
		Fx.settle();
		assertTrue(model.status.connect.get());
		assertEquals("Serial", model.status.terminal.get());
		assertEquals("SAT100", model.system.variant.get().toString());
		assertEquals("2.0.2", model.system.version.get().toString());
		// Added only after connecting, so connect's own status changes don't count; |= keeps the
		// flag set once any change has come from off the FX thread.
		model.status.text.addListener((o, was, now) -> offFx |= !Platform.isFxApplicationThread());
	}

	@AfterClass
	public static void disconnect() throws Exception
	{
		Fx.onFx(() -> { main.disconnect(); return null; });
		stub.stop();
		new File("config.json").delete();
		Fx.restoreSettings();
	}

	@Test
	public void configReadEditWriteReadsBackAndVerifies() throws Exception
	{
		// Seeds cell 217/4; the read is expected to turn it into timeZoneHr 3.
		terminal.set(217, 4, "3");
		main.new ReadConfig().run();
		Fx.settle();
		assertEquals("Config has been read from the terminal", model.status.text.get());
		assertEquals(3, model.system.timeZoneHr.get());

		model.system.timeZoneHr.set(5);
		ConfigWriteController write = Fx.load("config_write.fxml");
		// Cleared just before the write, so only that job's status changes are checked.
		offFx = false;
		write.new WriteConfig().run();
		Fx.settle();
		assertFalse(offFx);
		assertEquals("Config has been written to terminal", model.status.text.get());
		// The write stored 5 in the same cell the first read came from.
		assertEquals("5", terminal.get(217, 4));
		// A write also leaves config.json in the working folder, which disconnect() removes.
		assertTrue(new File("config.json").exists());

		// Zeroed so that the 5 seen after the read must come from the terminal.
		model.system.timeZoneHr.set(0);
		main.new ReadConfig().run();
		Fx.settle();
		assertEquals(5, model.system.timeZoneHr.get());
		main.new VerifyConfig().run();
		Fx.settle();
		assertEquals("Config is in synch with terminal", model.status.text.get());
	}

	@Test
	public void formButtonsReachTheTerminal() throws Exception
	{
		GeneralController general = Fx.load("general.fxml");
		offFx = false;
		general.new ReadVersion().run();
		Fx.settle();
		assertEquals("Completed reading version from terminal", model.status.text.get());

		// Gives cell 210/18 the model's configId before the onboard I/O buttons and read are used.
		terminal.set(210, 18, String.valueOf(model.configId));
		model.onboardIo.get(0).type.set("Digital Output");
		OnboardIoController onboard = Fx.load("onboard_io.fxml");
		// Both cells are checked right after the call, with no settle, so on_1 and pulse_2 must
		// reach the terminal before they return.
		Fx.onFx(() -> { onboard.on_1(null); onboard.pulse_2(null); return null; });
		assertEquals("1", terminal.get(210, 2));
		assertEquals("1", terminal.get(210, 6));
		model.onboardIo.get(1).type.set("Analog Input");
		// The raw 100 comes back as 1092 for the Analog Input port, so the assertion below pins
		// whatever scaling the read applies.
		terminal.set(25, 22, "100");
		onboard.new ReadExternal().run();
		Fx.settle();
		assertEquals("Completed reading onboard I/O values from terminal", model.status.text.get());
		assertEquals("1", model.onboardIo.get(0).value.get());
		assertEquals("1092", model.onboardIo.get(1).value.get());

		OneShotController oneShot = Fx.load("oneshot.fxml");
		Fx.onFx(() -> { oneShot.clear(null); return null; });
		assertEquals("true", terminal.get(219, 19));

		model.pingControl.pingMax.set(3);
		PingController ping = Fx.load("ping.fxml");
		ping.new PingStart().run();
		Fx.settle();
		// PingStart writes pingMax into cell 204/88.
		assertEquals("3", terminal.get(204, 88));
		ping.new PingReturns().run();
		Fx.settle();
		assertEquals("3 of 3", model.pingControl.returns.get());
		assertFalse(model.pingControl.lastPing.get().isEmpty());
		assertFalse(offFx);

		model.calloutControl.limit.set(7);
		CalloutController callouts = Fx.load("callouts.fxml");
		// Run without a settle, so SetDailyLimit must have written 7 by the time run() returns.
		callouts.new SetDailyLimit().run();
		assertEquals("7", terminal.get(204, 8));
		Fx.onFx(() -> { callouts.pause(null); return null; });
		// pause sets 204/13 to 1800; resume puts it back to 0 and reports Callouts resumed.
		Fx.waitFor(() -> terminal.get(204, 13).equals("1800"));
		Fx.onFx(() -> { callouts.resume(null); return null; });
		Fx.waitFor(() -> model.status.text.get().equals("Callouts resumed"));
		assertEquals("0", terminal.get(204, 13));

		InfoController info = Fx.load("info.fxml");
		info.new ReadInfo().run();
		Fx.settle();
		assertEquals("Completed reading info from terminal", model.status.text.get());
		assertFalse(model.info.mobileId.get().isEmpty());
	}

	@Test
	public void infoGridAsksTheLocatorForDlsAndBcnts() throws Exception
	{
		// the Info row of a main window in a scene, opened twice as the tree does: the form
		// opened first read 0,0 and must not convert when the one on screen does
		FXMLLoader window = Fx.onFx(() -> { FXMLLoader l = new FXMLLoader(Fx.class.getClassLoader().getResource("main.fxml")); new Scene(l.load()); return l; });
		MainController shown = window.getController();
		Pane content = (Pane) window.getNamespace().get("content");
		ComboBox<?> grid = null;
		// Two rounds: first 0,0, then 3401430 and -7294201, which at 1/60000 degree give 56.690500
		// and -121.570017 (3401430 / 60000 = 56.6905 and -7294201 / 60000 = -121.5700167, shown to
		// six places).
		for (String[] at : new String[][] { { "0", "0", "0.000000,0.000000" }, { "3401430", "-7294201", "56.690500,-121.570017" } })
		{
			terminal.set(20, 6, at[0]);
			terminal.set(20, 7, at[1]);
			// Each round opens the Info form anew through the tree, presses Get and keeps the grid
			// box of the form now on screen.
			grid = Fx.onFx(() -> {
				((TreeView<?>) window.getNamespace().get("treeView")).getSelectionModel().select(2);
				shown.keyReleased(null);
				// the box's skin is what turns a pick into the box's action
				content.applyCss();
				((Button) content.lookup("#btnGet")).fire();
				return (ComboBox<?>) content.lookup("#cmbxGrid");
			});
			// Waits until that round's location has been read and formatted.
			Fx.waitFor(() -> at[2].equals(model.info.location.get()));
		}
		// the locator webapp on 127.0.0.1:443, which the card names as locator.example:443
		LocatorServer.start("../001_ws", 443);
		try
		{
			// The box from the second round, which belongs to the form actually shown.
			ComboBox<?> onScreen = grid;
			// Picking the second and third entries asks the locator to convert the location; the
			// status text is the assertion message, so a failure shows the reply.
			Fx.onFx(() -> { onScreen.getSelectionModel().select(1); return null; });
			assertEquals(model.status.text.get(), "07-03-089-23W6", model.info.location.get());
			Fx.onFx(() -> { onScreen.getSelectionModel().select(2); return null; });
			assertEquals(model.status.text.get(), "C-26-I/94-A-12", model.info.location.get());
			assertFalse(model.status.text.get(), model.status.text.get().startsWith("Bad request"));
		}
		finally
		{
			// Stopped even when an assertion fails, which frees port 443.
			LocatorServer.stop();
		}
	}
}
