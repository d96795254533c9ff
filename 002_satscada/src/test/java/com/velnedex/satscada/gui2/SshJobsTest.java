/*
 * Runs the SSH jobs against a TerminalStub that serves a shell on a free port, with no serial link
 * and Linux version 2.0.2. start() sets the SSH preferences and password and loads the main
 * window. The @Before connect() logs in only when no connection is up, so the tests share one
 * session and can run in any order. Jobs that store files on the terminal are checked in the
 * stub's home folder, and stop() deletes the JSON files left in the working folder.
 */
package com.velnedex.satscada.gui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velnedex.satscada.model.Model;
import com.velnedex.satscada.model.TagAnalog;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.device.TerminalStub;

/**
 * Connect SSH, the Config jobs, the forms' device buttons, Ping, Info, Init and Restart over Ssh2Interface,
 * against the stand-in terminal's Linux shell.
 */
public class SshJobsTest
{
	private static TerminalStub stub;
	private static Model model;
	private static MainController main;

	@BeforeClass
	public static void start() throws Exception
	{
		Fx.start();
		stub = new TerminalStub();
		stub.setConsolePort(-1);
		// Port 0 lets the stub pick a free port, which getShellPort() reads back below.
		stub.setShellPort(0);
		stub.setSerialLink(null);
		stub.setLinuxVersion("2.0.2");
		stub.start();
		model = Model.getInstance();
		model.preferences.setProperty("ssh.username", "root");
		model.preferences.setProperty("ssh.host", "127.0.0.1");
		model.preferences.setProperty("ssh.port", stub.getShellPort());
		model.passwords.ssh.set("terminal");
		main = Fx.load("main.fxml");
	}

	@Before
	public void connect() throws Exception
	{
		// Skips when already connected, so a test that drops the connection must clear
		// status.connect before calling this again.
		if (model.status.connect.get())
			return;
		SshConnectController form = Fx.load("ssh_connect.fxml");
		form.new Connect().run();
		Fx.settle();
		assertTrue(model.status.connect.get());
		assertEquals("SSH", model.status.terminal.get());
		// SAT140 and the stub's Linux version are what an SSH connect is expected to report.
		assertEquals("SAT140", model.system.variant.get().toString());
		assertEquals("2.0.2", model.system.version.get().toString());
	}

	@AfterClass
	public static void stop() throws Exception
	{
		Fx.onFx(() -> { main.disconnect(); return null; });
		stub.stop();
		// Files the jobs can leave in the working folder.
		for (String f : new String[] {"config.json", "tag.json", "poll.json", "callout.json"})
			new File(f).delete();
		Fx.restoreSettings();
	}

	@Test
	public void configWriteReadVerifyAndTagStatus() throws Exception
	{
		model.system.timeZoneHr.set(4);
		TagAnalog tag = new TagAnalog();
		tag.name.set("level");
		// Adding a tag makes the round trip cover the tag list as well.
		model.tag.add(tag);
		ConfigWriteController write = Fx.load("config_write.fxml");
		write.new WriteConfig().run();
		Fx.settle();
		assertEquals("Config has been written to terminal", model.status.text.get());
		// Polls until the written config appears in the stub's home folder.
		Fx.waitFor(() -> Files.exists(stub.getHome().resolve("config.json")));

		// A full reset, so every value asserted after the read can only come from the terminal.
		model.reset();
		main.new ReadConfig().run();
		Fx.settle();
		assertEquals("Config has been read from the terminal", model.status.text.get());
		assertEquals(4, model.system.timeZoneHr.get());
		// The tag is looked up by the id it had before the reset, so the read must keep tag ids.
		assertEquals("level", model.tag.find(tag.tagId.get()).name.get());
		main.new VerifyConfig().run();
		Fx.settle();
		assertEquals("Config is in synch with terminal", model.status.text.get());

		TagController tags = Fx.load("tag.fxml");
		tags.new ReadStatus().run();
		Fx.settle();
		// The tag's value read from the terminal is expected to be 0.0.
		assertEquals(0.0, model.tag.find(tag.tagId.get()).value.get(), 0.0);
	}

	@Test
	public void formButtonsReachTheTerminal() throws Exception
	{
		GeneralController general = Fx.load("general.fxml");
		// Set to a different version, so the 2.0.2 seen after get() must come from the terminal.
		model.system.version.set(new com.velnedex.satscada.common.ApplicationVersion("1.0.0"));
		Fx.onFx(() -> { general.get(null); return null; });
		assertEquals("2.0.2", model.system.version.get().toString());

		// Places a config.json carrying the model's configId and no tags in the stub's home before
		// the onboard I/O buttons are used.
		Files.write(stub.getHome().resolve("config.json"), ("{\n  \"configId\" : " + model.configId + ",\n  \"tag\" : [ ]\n}\n").getBytes());
		OnboardIoController onboard = Fx.load("onboard_io.fxml");
		// on_3 and off_3 drive port index 2; each ReadExternal reads its value back, first as 1
		// and then as 0.
		Fx.onFx(() -> { onboard.on_3(null); return null; });
		onboard.new ReadExternal().run();
		Fx.settle();
		assertEquals("1", model.onboardIo.get(2).value.get());
		Fx.onFx(() -> { onboard.off_3(null); return null; });
		onboard.new ReadExternal().run();
		Fx.settle();
		assertEquals("0", model.onboardIo.get(2).value.get());

		CalloutController callouts = Fx.load("callouts.fxml");
		// add followed by ScanCallout raises the count to 1; ResetCalloutCount brings it back to
		// 0.
		Fx.onFx(() -> { callouts.add(null); return null; });
		Fx.settle();
		callouts.new ScanCallout().run();
		callouts.new GetCalloutCount().run();
		Fx.settle();
		assertEquals("1", model.calloutControl.count.get());
		callouts.new ResetCalloutCount().run();
		callouts.new GetCalloutCount().run();
		Fx.settle();
		assertEquals("0", model.calloutControl.count.get());

		model.pingControl.pingMax.set(3);
		PingController ping = Fx.load("ping.fxml");
		ping.new PingStart().run();
		Fx.settle();
		ping.new PingReturns().run();
		Fx.settle();
		assertEquals("3 of 3", model.pingControl.returns.get());

		// 51.044733,-114.071883 in 1/60000 degree
		stub.getTerminal().set(20, 6, "3062684");
		stub.getTerminal().set(20, 7, "-6844313");
		InfoController info = Fx.load("info.fxml");
		info.new ReadInfo().run();
		Fx.settle();
		assertEquals("Completed reading info from terminal", model.status.text.get());
		assertEquals("01000001SKY0A1B", model.info.mobileId.get());
		// Settles a second time before the location is checked.
		Fx.settle();
		assertEquals("51.044733,-114.071883", model.info.location.get());
	}

	@Test
	public void initRemovesTheConfigAndRestartDisconnects() throws Exception
	{
		// A config.json for init to remove.
		Files.write(stub.getHome().resolve("config.json"), "{}".getBytes());
		ConfigInitController init = Fx.load("config_init.fxml");
		ConfigInitController.ConfigInit task = init.new ConfigInit();
		// Run on its own thread; the test waits for model.device to become null, then cancels the
		// task and checks that the file is gone.
		new Thread(task).start();
		Fx.waitFor(() -> model.device == null);
		task.cancel();
		assertFalse(Files.exists(stub.getHome().resolve("config.json")));
		// Marks the model disconnected so that connect() below does not skip.
		Fx.onFx(() -> { model.status.connect.set(false); return null; });

		// Called directly, since @Before has already run for this test.
		connect();
		// restart drops the connection at once; the status reports progress until clearStatus
		// stops it.
		Fx.onFx(() -> { main.restart(null); return null; });
		assertFalse(model.status.connect.get());
		Fx.waitFor(() -> model.status.text.get().startsWith("Restart is in progress"));
		Fx.onFx(() -> { main.clearStatus(null); return null; });
		Fx.waitFor(() -> model.status.text.get().equals("Restart has been stopped"));
	}
}
