/*
 * Starts the proxy as its own JVM in a temporary folder, with a generated proxy.properties
 * pointing at TelemetryServer, and checks it from outside through sockets and files. Process
 * output goes to log files in that folder, which failure messages quote. startProxy sets the
 * static dir, statusPort and proxy used by every test and helper, and stopProxy kills the process
 * and empties the folder. Relaying is checked by sending bytes to a port and expecting the same
 * bytes back.
 */
package com.velnedex.satscada.proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.SerializationUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.server.TelemetryServer;

/**
 * Runs the Proxy as its own program (it ends with System.exit in places) against the telemetry
 * server stand-in started here, whose terminals are 1 (sat and cell, IP links), 2 (web, LEO) and
 * 3 (web, variant 5).
 */
public class ProxyTest {

	private static File dir;
	private static int statusPort;
	private static Process proxy;

	@BeforeClass
	public static void startProxy() throws Exception {
		// Both ports come from binding port 0 and releasing it, so the proxy and the server can
		// bind them afterwards.
		int serverPort = freePort();
		statusPort = freePort();
		TelemetryServer.start(serverPort);
		dir = Files.createTempDirectory("proxy").toFile();
		// watchdog.timeout=1 with a touch command gives the watchdog test a file to wait for, and
		// proxyclient.port is the port the status test and the startup loop connect to.
		Files.writeString(new File(dir, "proxy.properties").toPath(),
				"server.host=localhost\nserver.port=" + serverPort + "\n"
				+ "client.username=operator\nclient.password=shTYafTB3Rlp8CS0AOcux+7YVPHv6BTK\n"
				+ "link.key=" + TelemetryServer.LINK_KEY + "\n"
				+ "proxyclient.port=" + statusPort + "\nproxyclient.timeout=200\n"
				+ "watchdog.timeout=1\nruntime.exec=touch " + new File(dir, "watchdog") + "\n");
		proxy = start("proxy.log");
		long end = System.currentTimeMillis() + 20000;
		// Polls every 100 ms until statusPort accepts a connection, failing with the proxy's log
		// if the process dies or 20 seconds pass.
		while (true) {
			try (Socket s = new Socket("localhost", statusPort)) {
				break;
			} catch (IOException e) {
				assertTrue("Proxy did not start: " + log("proxy.log"), proxy.isAlive() && System.currentTimeMillis() < end);
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void stopProxy() throws Exception {
		// The null check covers a startup that failed before the process existed; waitFor lets the
		// files be deleted only after the process has ended.
		if (proxy != null)
			proxy.destroyForcibly().waitFor();
		TelemetryServer.stop();
		for (File f : dir.listFiles())
			f.delete();
		dir.delete();
	}

	@Test
	public void secondInstanceExitsWithItsMessage() throws Exception {
		// A second process on the same folder must end by itself within 20 seconds with exit code
		// 0 and the single-instance message; finally kills it if waitFor timed out.
		Process second = start("second.log");
		try {
			assertTrue(second.waitFor(20, TimeUnit.SECONDS));
		} finally {
			second.destroyForcibly();
		}
		assertEquals(0, second.exitValue());
		assertTrue(log("second.log").contains("Only one SatSCADA Proxy instance may run at the same time!"));
	}

	@Test
	public void relaysCalloutPort() throws Exception {
		assertRelayed(5001);
	}

	@Test
	public void relaysWebPorts() throws Exception {
		assertRelayed(10002); // flowthru
		assertRelayed(4002); // flowthruleo
		assertRelayed(11003); // flowthru2, variant 5
	}

	@Test
	public void relaysCellPortOverUdmLink() throws Exception {
		assertRelayed(11001);
	}

	@Test
	public void relaysIpPorts() throws Exception {
		assertRelayed(13001);
		assertRelayed(13003); // variant 5
	}

	@Test
	public void pushesStatusToProxyClients() throws Exception {
		// Traffic on 5002 first makes its counters non-zero before the status is read.
		assertRelayed(5002);
		try (Socket s = new Socket("localhost", statusPort)) {
			s.setSoTimeout(5000);
			DataInputStream in = new DataInputStream(s.getInputStream());
			long end = System.currentTimeMillis() + 5000;
			Status status = null;
			// Each frame is an unsigned short length, then that many bytes of a serialized
			// ProxyStatus; frames without 5002 or with fromTerminal 0 are skipped until the
			// 5-second deadline.
			while (status == null || status.fromTerminal == 0) {
				assertTrue(System.currentTimeMillis() < end);
				byte[] b = new byte[in.readUnsignedShort()];
				in.readFully(b);
				ProxyStatus p = SerializationUtils.deserialize(b);
				status = p.status.get(5002);
			}
			assertTrue(status.toTerminal > 0);
		}
	}

	@Test
	public void watchdogRunsItsCommand() throws Exception {
		File ran = new File(dir, "watchdog");
		long end = System.currentTimeMillis() + 10000;
		while (!ran.exists() && System.currentTimeMillis() < end)
			Thread.sleep(100);
		assertTrue(ran.exists());
	}

	private static void assertRelayed(int port) throws Exception {
		// For 5001 the payload is the 10 ASCII bytes "hello 5001", and readFully waits for exactly
		// 10 bytes back or the 10-second timeout.
		byte[] sent = ("hello " + port).getBytes(StandardCharsets.US_ASCII);
		try (Socket s = new Socket("localhost", port)) {
			s.setSoTimeout(10000);
			s.getOutputStream().write(sent);
			byte[] got = new byte[sent.length];
			new DataInputStream(s.getInputStream()).readFully(got);
			assertArrayEquals("port " + port + ": " + new String(got), sent, got);
		}
	}

	private static Process start(String log) throws IOException {
		// Runs the same java executable and class path as the test, with the temp folder as
		// working directory and java.io.tmpdir, and stdout and stderr merged into the named log.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		return new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
				"-Djava.io.tmpdir=" + dir,
				"-Djavax.net.ssl.trustStore=" + System.getProperty("javax.net.ssl.trustStore"),
				"-Djavax.net.ssl.trustStorePassword=changeit",
				Proxy.class.getName())
				.directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, log)).start();
	}

	private static String log(String name) throws IOException {
		return Files.readString(new File(dir, name).toPath());
	}

	private static int freePort() throws IOException {
		// Port 0 lets the system choose a free port; the socket closes on return so the port is
		// free again.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}
}
