/*
 * Checks that every help page the GUI can open exists under help/ in the working directory.
 * Fx.start brings up JavaFX once for the class and saves the settings file, which restore writes
 * back afterwards. The test loads the main view and calls about and support on the JavaFX thread.
 * It then loads each form and checks that model.help names an existing page.
 */
package com.velnedex.satscada.gui2;

import static org.junit.Assert.assertTrue;

import com.velnedex.satscada.model.Model;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Help > Contents, Registers and This form open pages in help/ of the working directory; Support
 * and About show their views.
 */
public class HelpJobsTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Fx.start();
	}

	@AfterClass
	public static void restore() throws Exception
	{
		Fx.restoreSettings();
	}

	@Test
	public void everyHelpPageTheProgramOpensIsThere() throws Exception
	{
		Model model = Model.getInstance();
		assertTrue(new File("help/gui2/gui.html").isFile());
		assertTrue(new File("help/registers_2.html").isFile());
		MainController main = Fx.load("main.fxml");
		// Handlers run on the JavaFX thread through onFx, with a null event.
		Fx.onFx(() -> { main.about(null); return null; });
		assertTrue(model.help, new File("help/" + model.help).isFile());
		Fx.onFx(() -> { main.support(null); return null; });
		String[] views = {"config.fxml", "general.fxml", "info.fxml", "comports.fxml", "onboard_io.fxml",
			"grabserial.fxml", "oneshot.fxml", "poll.fxml", "callouts.fxml", "tag.fxml", "connections.fxml",
			"ipmux.fxml", "serialmux.fxml", "vserial.fxml", "ipslave.fxml", "serialslave.fxml",
			"serial_connect.fxml", "ssh_connect.fxml", "ota_connect.fxml", "ping.fxml", "config_write.fxml",
			"config_init.fxml"};
		for (String view : views)
		{
			Fx.load(view);
			// The view name goes into the failure message, so a missing page shows which form
			// named it.
			assertTrue(view + " " + model.help, new File("help/" + model.help).isFile());
		}
	}
}
