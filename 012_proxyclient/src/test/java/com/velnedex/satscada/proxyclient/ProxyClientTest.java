/*
 * Drives the Swing client in-process. The frame is built on the event thread, and the tests set
 * ProxyClient's static fields (props, otaPassword, status) directly in place of the settings file.
 * Dialogs are driven by clicking buttons found by their text, and private text fields are read by
 * reflection. The connect test uses its own ServerSocket as the proxy and writes the same
 * length-prefixed serialized ProxyStatus frames the proxy sends.
 */
package com.velnedex.satscada.proxyclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.velnedex.satscada.proxy.ProxyStatus;
import com.velnedex.satscada.proxy.Status;

import java.awt.Component;
import java.awt.Container;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.lang3.SerializationUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.server.TelemetryServer;

/**
 * The Swing client against the telemetry server stand-in; the settings are kept in memory so the
 * shipped proxyclient.properties is not rewritten.
 */
public class ProxyClientTest {

	private static int serverPort;

	@BeforeClass
	public static void start() throws Exception {
		serverPort = freePort();
		TelemetryServer.start(serverPort);
		SwingUtilities.invokeAndWait(() -> ProxyClient.frame = new ProxyClient());
	}

	@AfterClass
	public static void stop() {
		TelemetryServer.stop();
	}

	@Test
	public void connectListsTerminalsAndReadsProxyStatusThenDisconnects() throws Exception {
		// This socket plays the proxy; its port goes into proxy.port so the client connects to it.
		try (ServerSocket proxy = new ServerSocket(0)) {
			PropertiesConfiguration props = new PropertiesConfiguration();
			props.setProperty("username", "operator");
			props.setProperty("address", "localhost");
			props.setProperty("port", serverPort);
			props.setProperty("proxy.address", "localhost");
			props.setProperty("proxy.port", proxy.getLocalPort());
			ProxyClient.props = props;
			ProxyClient.otaPassword = "operator".toCharArray();

			// The click runs on the event thread and invokeAndWait returns after its handler, so
			// the asserts expect the 3 terminals and the proxy label to be set by then.
			SwingUtilities.invokeAndWait(() -> button(new Connect(), "OK").doClick());
			assertEquals(3, ProxyClient.terminals.getTerminal().size());
			assertEquals("proxy connected", ProxyClient.txtProxy.getText());
			assertNotNull(ProxyClient.socket);

			ProxyStatus status = new ProxyStatus();
			Status s = new Status();
			s.toTerminal = 4;
			status.status.put(13001, s);
			ProxyClient.ProxyReader reader = ProxyClient.frame.new ProxyReader();
			reader.start();
			// accept blocks until the started reader connects to proxy.port.
			try (Socket link = proxy.accept()) {
				byte[] b = SerializationUtils.serialize(status);
				DataOutputStream out = new DataOutputStream(link.getOutputStream());
				// Frame layout: a 2-byte length, then the serialized bytes.
				out.writeShort(b.length);
				out.write(b);
				out.flush();
				long end = System.currentTimeMillis() + 5000;
				while (!ProxyClient.status.containsKey(13001) && System.currentTimeMillis() < end)
					Thread.sleep(50);
				assertEquals(4, ProxyClient.status.get(13001).toTerminal);

				// a status that arrives in two parts is read once it is whole
				s.toTerminal = 5;
				// The map holds the same Status object, so changing s and serializing again sends
				// toTerminal 5. A 301-byte body goes as 150 bytes, then after 300 ms the other
				// 151.
				b = SerializationUtils.serialize(status);
				out.writeShort(b.length);
				out.write(b, 0, b.length / 2);
				out.flush();
				Thread.sleep(300);
				out.write(b, b.length / 2, b.length - b.length / 2);
				out.flush();
				end = System.currentTimeMillis() + 5000;
				while (ProxyClient.status.get(13001).toTerminal != 5 && System.currentTimeMillis() < end)
					Thread.sleep(50);
				assertEquals(5, ProxyClient.status.get(13001).toTerminal);

				// The reader is stopped before Disconnect is clicked; after the click the label
				// reads not connected and Connect is enabled again.
				reader.terminate();
				SwingUtilities.invokeAndWait(() -> ProxyClient.mntmDisconnect.doClick());
				assertEquals("proxy not connected", ProxyClient.txtProxy.getText());
				assertTrue(ProxyClient.mntmConnect.isEnabled());
			}
		}
	}

	@Test
	public void detailsDialogShowsThePortCounters() throws Exception {
		Status s = new Status();
		s.connected = true;
		s.toTerminal = 7;
		s.fromTerminal = 6;
		// The status map and empty props are set before the dialog is built, so its update thread
		// sees the entry at 11002 for device 2.
		ProxyClient.status = new ConcurrentHashMap<Integer, Status>();
		ProxyClient.status.put(11002, s);
		ProxyClient.props = new PropertiesConfiguration();
		TerminalDetails details = new TerminalDetails();
		com.velnedex.satscada.jaxb.device.Device d = new com.velnedex.satscada.jaxb.device.Device();
		d.setDeviceNum(2);
		details.set(d, new com.velnedex.satscada.jaxb.terminal.Terminal());

		// The update thread fills the counters, then the status; wait for the status, set last.
		JTextField status = field(details, "txtStatus");
		long end = System.currentTimeMillis() + 5000;
		while (!"Connected".equals(status.getText()) && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertEquals("Connected", status.getText());
		assertEquals("7", field(details, "txtToTerminal").getText());
		assertEquals("6", field(details, "txtFromTerminal").getText());
		details.dispose();
	}

	/**
	 * Depth-first over nested containers; returns the first button whose text matches exactly, or
	 * null if none does.
	 */
	private static AbstractButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			if (child instanceof Container) {
				AbstractButton b = button((Container) child, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	/**
	 * getDeclaredField finds the field whatever its access, and setAccessible lets get read it.
	 */
	private static JTextField field(TerminalDetails details, String name) throws Exception {
		Field f = TerminalDetails.class.getDeclaredField(name);
		f.setAccessible(true);
		return (JTextField) f.get(details);
	}

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}
}
