/*
 * Builds one device and one terminal numbered 7, puts a connected status and an error status into
 * ProxyClient.status, and runs a single colouring pass on the test thread. It then checks the
 * background colour of the panel's fields found by their text.
 */
package com.velnedex.satscada.proxyclient;

import static org.junit.Assert.assertEquals;

import com.velnedex.satscada.jaxb.device.Device;
import com.velnedex.satscada.jaxb.device.Devices;
import com.velnedex.satscada.jaxb.terminal.Terminal;
import com.velnedex.satscada.jaxb.terminal.Terminals;
import com.velnedex.satscada.proxy.Status;

import java.awt.Color;
import java.awt.Component;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JTextField;

import org.junit.Test;

public class TerminalPanelTest {

	@Test
	public void coloursCalloutAndIpPortsFromProxyStatus() throws Exception {
		Devices devices = new Devices();
		Device d = new Device();
		d.setDeviceNum(7);
		devices.getDevice().add(d);
		Terminals terminals = new Terminals();
		Terminal t = new Terminal();
		t.setDeviceNum(7);
		terminals.getTerminal().add(t);

		Status callout = new Status();
		callout.connected = true;
		Status ip = new Status();
		ip.err = true;
		ProxyClient.status = new ConcurrentHashMap<Integer, Status>();
		ProxyClient.status.put(5007, callout);
		ProxyClient.status.put(13007, ip);

		TerminalPanel panel = new TerminalPanel();
		// The panel is terminated before set, and the pass before run, so run makes one pass on
		// the test thread.
		panel.terminate();
		panel.set(devices, terminals, 0);
		// one pass of the panel's own colouring loop
		TerminalPanel.UpdateStatus pass = panel.new UpdateStatus();
		pass.terminate();
		pass.run();

		// Connected gives green on "5007"; an error gives red on "1x007".
		assertEquals(Color.GREEN, field(panel, "5007").getBackground());
		assertEquals(Color.RED, field(panel, "1x007").getBackground());
	}

	private static JTextField field(TerminalPanel panel, String text) {
		// Only direct children are searched; no exact text match throws an AssertionError naming
		// the text.
		for (Component c : panel.getComponents()) {
			if (c instanceof JTextField && text.equals(((JTextField) c).getText())) {
				return (JTextField) c;
			}
		}
		throw new AssertionError("no field " + text);
	}
}
