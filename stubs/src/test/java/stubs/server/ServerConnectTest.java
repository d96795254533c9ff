package stubs.server;

import static org.junit.Assert.assertEquals;

import com.velnedex.satscada.common.ServerConnect;
import com.velnedex.satscada.jaxb.terminalProperties.TerminalProperties;

import java.io.File;
import java.io.StringReader;
import java.net.ServerSocket;

import javax.xml.bind.JAXBContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * common.ServerConnect against the telemetry server stand-in: the error replies every caller reads,
 * and a property written over the air read back.
 */
public class ServerConnectTest {

	private static int port;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("javax.net.ssl.trustStore", new File("../keystore.p12").getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		TelemetryServer.start(port);
	}

	@AfterClass
	public static void stop() {
		TelemetryServer.stop();
	}

	@Test
	public void errorRepliesKeepStatusAndBody() throws Exception {
		ServerConnect server = new ServerConnect("localhost", port, "operator", "wrong");
		server.get("/devices?type=sat100", "application/xml", 10);
		assertEquals(401, server.getStatus());

		server = new ServerConnect("localhost", port, "operator", "operator");
		String s = server.get("/config/99", "application/xml", 10);
		assertEquals(400, server.getStatus());
		com.velnedex.satscada.jaxb.errors.Error err = (com.velnedex.satscada.jaxb.errors.Error) JAXBContext
				.newInstance(com.velnedex.satscada.jaxb.errors.Error.class).createUnmarshaller()
				.unmarshal(new StringReader(s));
		assertEquals("Unknown terminal 99", err.getValue());
	}

	@Test
	public void propertySetThenGetReadsBack() throws Exception {
		ServerConnect server = new ServerConnect("localhost", port, "operator", "operator");
		server.put("/properties/set/1", "<terminalProperties><property sin=\"29\" pin=\"2\" type=\"string\">"
				+ "apn.example</property></terminalProperties>", "text/plain", "text/plain", 10);
		assertEquals(200, server.getStatus());
		String s = server.put("/properties/get/1", "<terminalProperties><property sin=\"29\" pin=\"2\"/>"
				+ "</terminalProperties>", "text/plain", "text/plain", 10);
		TerminalProperties tp = (TerminalProperties) JAXBContext.newInstance(TerminalProperties.class)
				.createUnmarshaller().unmarshal(new StringReader(s));
		assertEquals("apn.example", tp.getProperty().get(0).getValue());
		assertEquals("string", tp.getProperty().get(0).getType());
	}
}
