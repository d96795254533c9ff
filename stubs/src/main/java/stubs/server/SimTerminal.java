/*
 * Stands in for a terminal as the telemetry server sees it (the server that commands terminals
 * is not available here): the properties, files and configuration the server would fetch from
 * or write to the terminal, kept in memory.
 */
package stubs.server;

import com.velnedex.satscada.common.HardwareVariant;
import com.velnedex.satscada.common.JsonConverter;
import com.velnedex.satscada.common.PinConverter;
import com.velnedex.satscada.common.Properties;
import com.velnedex.satscada.jaxb.device.Device;
import com.velnedex.satscada.jaxb.terminal.Terminal;
import com.velnedex.satscada.pojo.CalloutArray;
import com.velnedex.satscada.pojo.PollArray;
import com.velnedex.satscada.pojo.Pojo;
import com.velnedex.satscada.pojo.TagArray;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.IntStream;

public class SimTerminal {

	final Device device;
	final Terminal terminal;

	/** "sin/pin" -> {value, type}, in the order first written. */
	private final LinkedHashMap<String, String[]> properties = new LinkedHashMap<String, String[]>();

	private final Map<String, String> files = new HashMap<String, String>();

	private final long started = System.currentTimeMillis();

	/** Whole configuration as JSON, kept by variant 5 terminals (config.json). */
	private String configJson;

	public SimTerminal(Device device, Terminal terminal) throws Exception {
		this.device = device;
		this.terminal = terminal;
		factoryDefaults();
	}

	public int getVariant() {
		return device.getVariant();
	}

	/**
	 * The terminal's own configuration: the factory values of defaults.txt, a default configuration
	 * made by the project's converter for its variant and version, and the version and raw variant
	 * it reports (210/22..25).
	 */
	public synchronized void factoryDefaults() throws Exception {
		properties.clear();
		files.clear();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				SimTerminal.class.getResourceAsStream("defaults.txt"), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.startsWith("#"))
					continue;
				String[] v = line.split(" ", 4);
				put(Integer.parseInt(v[0]), Integer.parseInt(v[1]), v.length > 3 ? v[3] : "", v[2]);
			}
		}
		Pojo pojo = new Pojo();
		pojo.system.variant = HardwareVariant.getString(device.getVariant());
		pojo.system.subVariant = String.valueOf(device.getSubVariant());
		pojo.system.version = device.getAppVersion();
		set(PinConverter.toPin(pojo));
		// the APN of the first SIM, which the Swing GUI reads on every cell variant, and the position
		// in 1/60000 degree
		if (device.isHasCell())
			put(29, 2, pojo.cell.apn, "string");
		put(20, 6, String.valueOf(Math.round((device.getLat() == null ? 0 : device.getLat()) * 60000)), "signedint");
		put(20, 7, String.valueOf(Math.round((device.getLng() == null ? 0 : device.getLng()) * 60000)), "signedint");
		put(27, 3, device.getSerialNum(), "string");
		String[] v = device.getAppVersion().split("\\.");
		put(210, 22, v[0], "unsignedint");
		put(210, 23, v[1], "unsignedint");
		put(210, 24, v[2], "unsignedint");
		put(210, 25, String.valueOf(device.getSubVariant()), "unsignedint");
		configJson = device.getVariant() == 5 ? JsonConverter.toJson(pojo) : null;
	}

	private void put(int sin, int pin, String value, String type) {
		properties.put(sin + "/" + pin, new String[] { value, type });
	}

	/** Later entries for the same sin/pin win, as on a terminal that applies them in turn. */
	public synchronized void set(Properties p) {
		for (int i = 0; i < p.pin.size(); i++) {
			put(p.sin.get(i), p.pin.get(i), p.value.get(i), p.type.get(i));
			// A ping count: the terminal sends that many pings, all answered here, and notes the time.
			if (p.sin.get(i) == 204 && p.pin.get(i) == 88 && p.value.get(i).matches("[1-9]\\d*")) {
				put(204, 89, p.value.get(i), "unsignedint");
				put(204, 90, p.value.get(i), "unsignedint");
				put(204, 91, String.valueOf(System.currentTimeMillis() / 1000), "unsignedint");
			}
		}
	}

	/**
	 * The values held for the pins asked for; a pin never set reads 0, as on the device stand-in.
	 * (204,83) and (204,84) are the up time and the terminal's clock in seconds.
	 */
	public synchronized Properties get(Properties p) {
		Properties values = new Properties();
		long now = System.currentTimeMillis();
		for (int i = 0; i < p.pin.size(); i++) {
			String key = p.sin.get(i) + "/" + p.pin.get(i);
			String[] v = properties.get(key);
			if (key.equals("204/83") || key.equals("204/84"))
				v = new String[] { String.valueOf(key.equals("204/83") ? (now - started) / 1000 : now / 1000), "unsignedint" };
			else if (v == null)
				v = new String[] { "0", p.type.get(i) };
			values.add(p.sin.get(i), p.pin.get(i), v[0], v[1]);
		}
		return values;
	}

	public synchronized String get(int sin, int pin, String def) {
		String[] v = properties.get(sin + "/" + pin);
		return v == null ? def : v[0];
	}

	public synchronized Properties all() {
		Properties values = new Properties();
		for (Map.Entry<String, String[]> e : properties.entrySet()) {
			String[] k = e.getKey().split("/");
			values.add(Integer.parseInt(k[0]), Integer.parseInt(k[1]), e.getValue()[0], e.getValue()[1]);
		}
		return values;
	}

	public synchronized void writeFile(String path, String content) {
		files.put(path, content);
	}

	/**
	 * A stored file, or the status file a terminal writes on request: the config id, then one
	 * line per tag (tagstatus.zlib) or per poll (pollstatus.zlib), "tagId, value, state".
	 */
	public synchronized String readFile(String path) throws Exception {
		if (files.containsKey(path))
			return files.get(path);
		if (path.equals("tagstatus.zlib"))
			return tagStatus();
		if (path.equals("pollstatus.zlib"))
			return pollStatus();
		return null;
	}

	/** JSON configuration: the stored config.json, else made from the properties and files. */
	public synchronized String configJson() throws Exception {
		if (configJson != null)
			return configJson;
		return JsonConverter.toJson(pojo());
	}

	public synchronized void setConfigJson(String json) throws Exception {
		Pojo pojo = JsonConverter.fromJson(json);
		set(PinConverter.toPin(pojo));
		configJson = json;
	}

	private Pojo pojo() throws Exception {
		if (configJson != null)
			return JsonConverter.fromJson(configJson);
		Pojo pojo = PinConverter.fromPin(all());
		ObjectMapper mapper = new ObjectMapper();
		mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
		if (files.containsKey("tag.zlib"))
			pojo.setTags(mapper.readValue(files.get("tag.zlib"), TagArray.class).tag);
		if (files.containsKey("poll.zlib"))
			pojo.setPolls(mapper.readValue(files.get("poll.zlib"), PollArray.class).poll);
		if (files.containsKey("callout.zlib"))
			pojo.setCallouts(mapper.readValue(files.get("callout.zlib"), CalloutArray.class).callout);
		return pojo;
	}

	public synchronized int configId() {
		return Integer.parseInt(get(210, 18, "0"));
	}

	/** No live readings here: every tag reads 0 with its alarm off. */
	public synchronized String tagStatus() throws Exception {
		Pojo pojo = pojo();
		return status(pojo.tag == null ? IntStream.empty() : pojo.tag.stream().mapToInt(t -> t.tagId));
	}

	public synchronized String pollStatus() throws Exception {
		Pojo pojo = pojo();
		return status(pojo.poll == null ? IntStream.empty() : pojo.poll.stream().mapToInt(p -> p.statusId));
	}

	/** The config id, then "id, 0.0, 0" for each id. */
	private String status(IntStream ids) {
		StringBuilder s = new StringBuilder().append(configId()).append('\n');
		ids.forEach(id -> s.append(id).append(", 0.0, 0\n"));
		return s.toString();
	}

	/** The config id, then "port,value" for each onboard port that is not disabled. */
	public synchronized String onboardIo() throws Exception {
		StringBuilder s = new StringBuilder().append(configId()).append('\n');
		Pojo pojo = pojo();
		for (int i = 0; i < 4 && pojo.onboardIo != null && i < pojo.onboardIo.size(); i++) {
			if (!"Disabled".equals(pojo.onboardIo.get(i).type))
				s.append(i + 1).append(',').append(get(210, 2 + i * 4, "0")).append('\n');
		}
		return s.toString();
	}
}
