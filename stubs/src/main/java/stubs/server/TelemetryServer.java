/*
 * Stands in for the telemetry server, the server that commands terminals, which is not available
 * here. It serves, over HTTPS with Basic authentication, the routes that the GUIs, the Proxy and
 * the Proxy client call through common.ServerConnect, for the terminals of its data files
 * (stubs/server/devices.xml, terminals.xml), and opens the socket links the Proxy uses
 * (TerminalLink).
 *
 * Start: cd stubs && mvn -q exec:java -Dexec.mainClass=stubs.server.TelemetryServer
 * Settings (system properties): telemetry.port (8443, or the first argument),
 * telemetry.keystore (keystore.p12 of the checkout), telemetry.keystore.password (changeit),
 * telemetry.users ("operator:operator", comma separated), telemetry.key (the link key).
 */
package stubs.server;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.velnedex.satscada.common.HardwareVariant;
import com.velnedex.satscada.common.Properties;
import com.velnedex.satscada.common.SatCell;
import com.velnedex.satscada.jaxb.device.Device;
import com.velnedex.satscada.jaxb.device.Devices;
import com.velnedex.satscada.jaxb.terminal.Terminal;
import com.velnedex.satscada.jaxb.terminal.Terminals;
import com.velnedex.satscada.jaxb.terminalProperties.TerminalProperties;
import com.velnedex.satscada.jaxb.terminalProperties.TerminalProperty;
import com.velnedex.satscada.pojo.Info;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import org.apache.commons.codec.binary.Hex;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TelemetryServer {

	private static final Logger logger = LogManager.getLogger();

	/** The key the Proxy encrypts its terminal links with (Proxy.java SocketInterface, IpInterface). */
	public static final String LINK_KEY = "CHANGE-ME-16CHAR";

	private static TelemetryServer running;

	private HttpsServer server;
	private ExecutorService executor;
	private final List<TerminalLink> links = new ArrayList<TerminalLink>();
	private final Map<String, String> users = new HashMap<String, String>();
	private final Map<Integer, SimTerminal> terminals = new LinkedHashMap<Integer, SimTerminal>();
	private Devices devices;
	private Terminals terminalList;
	private final long started = System.currentTimeMillis();

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("telemetry.port", 8443);
		start(port);
		System.out.println("Telemetry server stand-in on https://localhost:" + port + " (users "
				+ running.users.keySet() + ")");
		Thread.currentThread().join();
	}

	/** Starts the stand-in on the port, with its terminal links; for tests of other modules. */
	public static synchronized TelemetryServer start(int port) throws Exception {
		stop();
		TelemetryServer s = new TelemetryServer();
		try {
			s.open(port);
		} catch (Exception e) {
			s.close();
			throw e;
		}
		running = s;
		return s;
	}

	public static synchronized void stop() {
		if (running != null)
			running.close();
		running = null;
	}

	private void open(int port) throws Exception {
		for (String u : System.getProperty("telemetry.users", "operator:operator").split(",")) {
			String[] up = u.split(":", 2);
			users.put(up[0], up.length > 1 ? up[1] : "");
		}

		InputStream in = TelemetryServer.class.getResourceAsStream("devices.xml");
		devices = (Devices) JAXBContext.newInstance(Devices.class).createUnmarshaller().unmarshal(in);
		in = TelemetryServer.class.getResourceAsStream("terminals.xml");
		terminalList = (Terminals) JAXBContext.newInstance(Terminals.class).createUnmarshaller().unmarshal(in);
		String key = System.getProperty("telemetry.key", LINK_KEY);
		for (int i = 0; i < devices.getDevice().size(); i++) {
			Device d = devices.getDevice().get(i);
			Terminal t = terminalList.getTerminal().get(i);
			terminals.put(d.getDeviceNum(), new SimTerminal(d, t));
			// cell link, then the IP links of channels 1 to 3
			links.add(new TerminalLink(t.getIpaddress(), t.getIpport(), true, key));
			for (int channel = 1; channel <= 3; channel++) {
				int ipport = t.getIpport() + channel + (d.getVariant() == 5 ? 5 : 1);
				links.add(new TerminalLink(t.getIpaddress(), ipport, false, key));
			}
		}
		for (TerminalLink l : links)
			l.start();

		char[] password = System.getProperty("telemetry.keystore.password", "changeit").toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream ks = new FileInputStream(keystore())) {
			keyStore.load(ks, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		HttpContext context = server.createContext("/", this::handle);
		context.setAuthenticator(new BasicAuthenticator("telemetry") {
			@Override
			public boolean checkCredentials(String user, String pass) {
				return pass.equals(users.get(user));
			}
		});
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
		logger.info("Telemetry server stand-in on port " + port);
	}

	private void close() {
		if (server != null)
			server.stop(0);
		if (executor != null)
			executor.shutdownNow();
		for (TerminalLink l : links)
			l.close();
	}

	/** telemetry.keystore, else keystore.p12 in the working directory or the nearest parent. */
	private static File keystore() {
		String path = System.getProperty("telemetry.keystore");
		if (path != null)
			return new File(path);
		for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
			File f = new File(dir, "keystore.p12");
			if (f.isFile())
				return f;
		}
		return new File("../keystore.p12");
	}

	/** A failed request: its text, in an error document where XML is asked for. */
	private static class Failure extends Exception {
		Failure(String message) {
			super(message);
		}
	}

	private void handle(HttpExchange x) {
		String accept = x.getRequestHeaders().getFirst("Accept");
		boolean xml = accept != null && accept.contains("xml");
		try {
			String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String[] path = x.getRequestURI().getPath().substring(1).split("/");
			Map<String, String> query = query(x.getRequestURI().getRawQuery());
			String reply = route(x.getRequestMethod(), path, query, body, xml);
			if (reply == null) {
				send(x, 404, "text/plain", "Not found");
				return;
			}
			String type = xml ? "application/xml" : accept != null && accept.contains("json") ? "application/json" : "text/plain";
			send(x, 200, type, reply);
		} catch (Failure e) {
			send(x, 400, xml ? "application/xml" : "text/plain", xml ? error(e.getMessage()) : e.getMessage());
		} catch (Exception e) {
			logger.error("Request " + x.getRequestURI() + " failed", e);
			send(x, 500, "text/plain", String.valueOf(e.getMessage()));
		}
	}

	private static void send(HttpExchange x, int status, String type, String body) {
		try {
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			x.getResponseHeaders().set("Content-Type", type);
			x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
			try (OutputStream out = x.getResponseBody()) {
				out.write(b);
			}
		} catch (Exception e) {
			logger.trace("Reply not sent", e);
		} finally {
			x.close();
		}
	}

	private static String error(String text) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><error>"
				+ text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</error>";
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				String[] p = kv.split("=", 2);
				q.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8),
						p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
			}
		}
		return q;
	}

	private String route(String method, String[] path, Map<String, String> query, String body, boolean xml)
			throws Exception {
		String head = path[0];
		if (method.equals("GET") && head.equals("devices") && path.length == 1) {
			if (!"sat100".equals(query.get("type")))
				throw new Failure("Unknown device type " + query.get("type"));
			return marshal(devices);
		}
		if (method.equals("GET") && head.equals("terminals") && path.length == 1)
			return marshal(terminalList);
		if (method.equals("POST") && path.length == 3 && path[1].equals("request")
				&& (head.equals("callout") || head.startsWith("flowthru")))
			return relay(head, path[2], body);

		if (path.length < 2 || !List.of("config", "properties", "control", "file", "control2").contains(head))
			return null;
		SimTerminal t = terminal(path[path.length - 1]);
		String op = path.length > 2 ? path[1] : "";
		switch (method + " " + head + (path.length > 2 ? "/" : "")) {
		case "GET config":
			return xml ? marshal(properties(t.all())) : t.configJson();
		case "PUT properties/":
			if (op.equals("get"))
				return marshal(properties(t.get(properties(body))));
			if (op.equals("set")) {
				t.set(properties(body));
				return "";
			}
			return null;
		case "PUT control/":
			switch (op) {
			case "gpsfix":
			case "restart":
			case "restartlua":
			case "save":
				return "";
			case "reset":
				t.factoryDefaults();
				return "";
			}
			return null;
		case "GET file/":
			if (op.equals("read")) {
				String s = t.readFile(query.getOrDefault("path", "config.json"));
				if (s == null)
					throw new Failure("No such file " + query.getOrDefault("path", "config.json"));
				return s;
			}
			return null;
		case "PUT file/":
			if (op.equals("write")) {
				t.writeFile(query.getOrDefault("path", "config.json"), body);
				return "";
			}
			return null;
		case "GET control2/":
		case "PUT control2/":
			if (t.getVariant() != 5)
				throw new Failure("Terminal " + t.device.getDeviceNum() + " has no control2 commands");
			return control2(method, op, t, query, body);
		}
		return null;
	}

	/** The commands of variant 5 terminals. */
	private String control2(String method, String op, SimTerminal t, Map<String, String> query, String body)
			throws Exception {
		Properties p = new Properties();
		switch (method + " " + op) {
		case "PUT writeport":
			p.add(210, 2 + (number(query, "port") - 1) * 4, String.valueOf(number(query, "value")));
			break;
		case "PUT scan":
			p.add(204, 93, String.valueOf(number(query, "calloutid")), "signedint");
			break;
		case "PUT setdailylimit":
			p.add(204, 8, String.valueOf(number(query, "limit")));
			break;
		case "PUT resetcalloutcount":
			p.add(204, 9, "0");
			break;
		case "PUT pausecallout":
			p.add(204, 13, String.valueOf(number(query, "pause")));
			break;
		case "PUT pulseport":
			number(query, "port");
			break;
		case "PUT reset":
		case "PUT restart":
			break;
		case "PUT init":
			t.factoryDefaults();
			break;
		case "PUT config":
			try {
				t.setConfigJson(body);
			} catch (Exception e) {
				throw new Failure("Config is not valid");
			}
			break;
		case "GET onboardio":
			return t.onboardIo();
		case "GET getcalloutcount":
			return t.get(204, 9, "0");
		case "GET configid":
			return String.valueOf(t.configId());
		case "GET config":
			return t.configJson();
		case "GET info":
			return info(t);
		case "GET tagstatus":
			return t.tagStatus();
		case "GET pollstatus":
			return t.pollStatus();
		default:
			return null;
		}
		t.set(p);
		return "";
	}

	private static int number(Map<String, String> query, String name) throws Failure {
		try {
			return Integer.parseInt(query.get(name));
		} catch (Exception e) {
			throw new Failure("Invalid " + name + " " + query.get(name));
		}
	}

	private String info(SimTerminal t) throws Exception {
		Info info = new Info();
		info.mobileId = t.device.getSerialNum();
		info.appVersion = t.device.getAppVersion();
		info.sysVersion = t.terminal.getSysVersion();
		info.variant = HardwareVariant.getString(t.device.getVariant());
		info.rawVariant = String.valueOf(t.device.getSubVariant());
		info.supplyVolts = t.terminal.getVoltage() == null ? 0 : t.terminal.getVoltage();
		info.deviceTemp = t.terminal.getTemperature() == null ? 0 : t.terminal.getTemperature();
		info.cellRssi = t.terminal.getRssi() == null ? 0 : t.terminal.getRssi();
		info.cellPower = t.terminal.isCell();
		info.apnConnected = t.terminal.isCell();
		info.lat = t.device.getLat() == null ? 0 : t.device.getLat();
		info.lng = t.device.getLng() == null ? 0 : t.device.getLng();
		info.upTime = (int) ((System.currentTimeMillis() - started) / 1000);
		info.deviceTime = (int) (System.currentTimeMillis() / 1000);
		info.deviceTimeS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		info.fixTime = (int) (started / 1000);
		info.fixTimeS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(started));
		return new ObjectMapper().writeValueAsString(info);
	}

	/** A relay to a terminal's port: the terminal returns the bytes it was sent. */
	private String relay(String route, String port, String body) throws Exception {
		int device;
		try {
			device = SatCell.device(Integer.parseInt(port));
		} catch (Exception e) {
			throw new Failure("Invalid port " + port);
		}
		if (!terminals.containsKey(device))
			throw new Failure("Unknown terminal " + device);
		byte[] data;
		try {
			data = Hex.decodeHex(body.trim().toCharArray());
		} catch (Exception e) {
			throw new Failure("Data is not hex");
		}
		logger.trace(route + " " + port + " " + data.length + " bytes");
		return new String(Hex.encodeHex(data));
	}

	private SimTerminal terminal(String n) throws Failure {
		try {
			SimTerminal t = terminals.get(Integer.parseInt(n));
			if (t != null)
				return t;
		} catch (NumberFormatException e) {
		}
		throw new Failure("Unknown terminal " + n);
	}

	private static String marshal(Object o) throws Exception {
		Marshaller m = JAXBContext.newInstance(o.getClass()).createMarshaller();
		StringWriter s = new StringWriter();
		m.marshal(o, s);
		return s.toString();
	}

	private static TerminalProperties properties(Properties p) {
		TerminalProperties tp = new TerminalProperties();
		for (int i = 0; i < p.pin.size(); i++) {
			TerminalProperty property = new TerminalProperty();
			property.setSin(p.sin.get(i));
			property.setPin(p.pin.get(i));
			property.setValue(p.value.get(i));
			property.setType(p.type.get(i));
			tp.getProperty().add(property);
		}
		return tp;
	}

	private static Properties properties(String xml) throws Failure {
		TerminalProperties tp;
		try {
			tp = (TerminalProperties) JAXBContext.newInstance(TerminalProperties.class).createUnmarshaller()
					.unmarshal(new StringReader(xml));
		} catch (Exception e) {
			throw new Failure("Properties are not valid");
		}
		Properties p = new Properties();
		for (TerminalProperty t : tp.getProperty()) {
			if (t.getSin() == null || t.getPin() == null)
				throw new Failure("Property without sin or pin");
			p.add(t.getSin(), t.getPin(), t.getValue() == null ? "" : t.getValue(),
					t.getType() == null ? "unsignedint" : t.getType());
		}
		return p;
	}
}
