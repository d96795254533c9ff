/*
 * Runs the Over the Air jobs end to end. start() brings up a TelemetryServer on a free port,
 * points the shared Model's preferences at it and loads the main window. connect() then drives the
 * connect form through login, a re-sorted terminal table and a synthetic double click, until the
 * model reports the chosen terminal. Both tests share one Model and MainController, so each
 * connect() first disconnects whatever the last test left. writeReadVerify() is the common Config
 * round trip: write a value, zero it locally, read it back, then verify.
 */
package com.velnedex.satscada.gui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velnedex.satscada.model.Model;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;

import javafx.fxml.FXMLLoader;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.server.TelemetryServer;

/**
 * Connect Over the Air (server login, terminal table, double click), Config Get, Read, Write,
 * Verify, Ping and the forms' device buttons over EthInterface and Eth2Interface, against the stand-in
 * telemetry server.
 */
public class OtaJobsTest
{
	/**
	 * The shared Model that every controller reads and writes; preferences and passwords set in
	 * start() stay for all tests in the class.
	 */
	private static Model model;
	private static MainController main;

	@BeforeClass
	public static void start() throws Exception
	{
		Fx.start();
		int port;
		// Binding port 0 lets the OS pick a free port; the socket closes at the end of the try,
		// which frees that number for the server.
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		TelemetryServer.start(port);
		model = Model.getInstance();
		// Login name, server address and OTA password that the connect form uses when ok() logs
		// in.
		model.preferences.setProperty("userName", "operator");
		model.preferences.setProperty("server.host", "localhost");
		model.preferences.setProperty("server.port", port);
		model.passwords.ota.set("operator");
		main = Fx.load("main.fxml");
	}

	@AfterClass
	public static void stop() throws Exception
	{
		// Disconnects while the server is still running, then stops it.
		Fx.onFx(() -> { main.disconnect(); return null; });
		TelemetryServer.stop();
		// Removes the config.json that a config write leaves in the working folder.
		new File("config.json").delete();
		Fx.restoreSettings();
	}

	/** Logs in, sorts the table, then double-clicks the remembered terminal's row, as the Over the Air form does. */
	private void connect(int terminal) throws Exception
	{
		// Starts from no connection, whatever the previous test left.
		Fx.onFx(() -> { main.disconnect(); return null; });
		// The terminal number the form picks out of the table; the last assertion checks that
		// status.terminal shows the same number.
		model.preferences.setProperty("terminalNum", terminal);
		// Loaded by hand instead of through Fx.load, so the loader's namespace, and with it
		// tableView, stays reachable.
		FXMLLoader loader = Fx.onFx(() ->
		{
			FXMLLoader l = new FXMLLoader(Fx.class.getClassLoader().getResource("ota_connect.fxml"));
			l.load();
			return l;
		});
		OtaConnectController form = loader.getController();
		Fx.onFx(() -> { form.ok(null); return null; });
		// Waits for the prompt the form sets after ok(), before the table is touched.
		Fx.waitFor(() -> model.status.text.get().equals("Double click the terminal you want"));
		// the user sorts the table by terminal number, highest first, so rows and server list differ
		@SuppressWarnings("unchecked")
		TableView<OtaConnectController.Terminal> table = (TableView<OtaConnectController.Terminal>) loader.getNamespace().get("tableView");
		Fx.onFx(() ->
		{
			TableColumn<OtaConnectController.Terminal, ?> number = table.getColumns().get(0);
			number.setSortType(TableColumn.SortType.DESCENDING);
			table.getSortOrder().setAll(List.of(number));
			return null;
		});
		// A press with click count 2, the primary button marked down, no modifier keys and a null
		// pick result; selectRow receives it as if it came from the table.
		MouseEvent doubleClick = new MouseEvent(MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, MouseButton.PRIMARY, 2,
			false, false, false, false, true, false, false, false, false, false, null);
		Fx.onFx(() -> { form.selectRow(doubleClick); return null; });
		// Blocks until the double click has opened the connection.
		Fx.waitFor(() -> model.status.connect.get());
		assertEquals(String.valueOf(terminal), model.status.terminal.get());
	}

	private void writeReadVerify() throws Exception
	{
		// 6 is written, then the model is reset to 0 before ReadConfig, so the 6 asserted after
		// the read can only have come back from the terminal.
		model.system.timeZoneHr.set(6);
		ConfigWriteController write = Fx.load("config_write.fxml");
		write.new WriteConfig().run();
		Fx.settle();
		assertEquals("Config has been written to terminal", model.status.text.get());
		model.system.timeZoneHr.set(0);
		main.new ReadConfig().run();
		Fx.settle();
		assertEquals("Config has been read from the terminal", model.status.text.get());
		assertEquals(6, model.system.timeZoneHr.get());
		// Verify runs right after the read, so model and terminal hold the same config and the
		// in-synch message is expected.
		main.new VerifyConfig().run();
		Fx.settle();
		assertEquals("Config is in synch with terminal", model.status.text.get());
	}

	@Test
	public void configGetReadWriteVerifyOverEthInterface() throws Exception
	{
		// Terminal 1 is expected to connect through EthInterface and to report SAT120.
		connect(1);
		assertTrue(model.device instanceof EthInterface);
		assertEquals("SAT120", model.system.variant.get().toString());
		// Emptied so that the address present after get() must be the one fetched from the
		// terminal.
		model.cell.address.set("");
		Fx.onFx(() -> { main.get(null); return null; });
		assertEquals("telemetry-host.example", model.cell.address.get());
		writeReadVerify();
	}

	@Test
	public void configAndFormButtonsOverEth2Interface() throws Exception
	{
		// Terminal 3 is expected to connect through Eth2Interface.
		connect(3);
		assertTrue(model.device instanceof Eth2Interface);
		// Port 0 is made a Digital Output before the write, so on_1 drives it and the later
		// ReadExternal returns 1.
		model.onboardIo.get(0).type.set("Digital Output");
		writeReadVerify();

		OnboardIoController onboard = Fx.load("onboard_io.fxml");
		Fx.onFx(() -> { onboard.on_1(null); return null; });
		onboard.new ReadExternal().run();
		Fx.settle();
		assertEquals("Completed reading onboard I/O values from terminal", model.status.text.get());
		assertEquals("1", model.onboardIo.get(0).value.get());

		CalloutController callouts = Fx.load("callouts.fxml");
		// Reset comes before get, so the count read back must be 0.
		callouts.new ResetCalloutCount().run();
		callouts.new GetCalloutCount().run();
		Fx.settle();
		assertEquals("0", model.calloutControl.count.get());

		// With pingMax 3, every ping answered shows as 3 of 3.
		model.pingControl.pingMax.set(3);
		PingController ping = Fx.load("ping.fxml");
		ping.new PingStart().run();
		Fx.settle();
		ping.new PingReturns().run();
		Fx.settle();
		assertEquals("3 of 3", model.pingControl.returns.get());
		assertFalse(model.pingControl.lastPing.get().isEmpty());

		GeneralController general = Fx.load("general.fxml");
		// Cleared so that any text present after general.get() would come from that call; the test
		// expects none.
		model.status.clear();
		Fx.onFx(() -> { general.get(null); return null; });
		assertEquals("", model.status.text.get());

		// reset drops the connection at once, which is checked right after the call; the status
		// reports progress until clearStatus stops it.
		Fx.onFx(() -> { main.reset(null); return null; });
		assertFalse(model.status.connect.get());
		Fx.waitFor(() -> model.status.text.get().startsWith("Reset is in progress"));
		Fx.onFx(() -> { main.clearStatus(null); return null; });
		Fx.waitFor(() -> model.status.text.get().equals("Reset has been stopped"));
	}
}
