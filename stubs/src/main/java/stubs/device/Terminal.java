/*
 * Stands in for the telemetry terminal, a device this machine does not have: its properties
 * (SIN/PIN -> value, kept in memory, with a saved copy and the starting values), its file store
 * (LSF0, a folder of its own) and the commands of its console shell (prop get/set/reset/save, stop,
 * report, del). The value forms are those the GUIs' serial and SSH interfaces parse.
 */
package stubs.device;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velnedex.satscada.common.HardwareVariant;
import com.velnedex.satscada.common.WakeupInterval;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Terminal {
	private static final Logger logger = LogManager.getLogger();

	private final Map<String, String> defaults = new TreeMap<>();
	private final Map<String, String> props = new TreeMap<>();
	private final Map<String, String> saved = new TreeMap<>();
	private final Path lsf;
	private final int rawVariant;
	private final long started = System.currentTimeMillis();

	/**
	 * @param lsf the terminal's file store (tag.zlib, poll.zlib ...)
	 * @param rawVariant raw hardware variant reported at (210,25), e.g. 7 (SAT100) or 5 (SAT130)
	 * @param appVersion application version reported at (210,22..24) and (210,35), e.g. "2.0.2"
	 */
	public Terminal(Path lsf, int rawVariant, String appVersion) throws IOException {
		this.lsf = Files.createDirectories(lsf);
		this.rawVariant = rawVariant;
		String[] v = appVersion.split("\\.");
		seed(210, 22, v[0]);
		seed(210, 23, v[1]);
		seed(210, 24, v[2]);
		seed(210, 35, v.length > 3 ? v[3] : "0");
		seed(210, 25, String.valueOf(rawVariant));
		seed(210, 18, "0");
		seed(210, 19, "1");
		seed(210, 20, "0");
		seed(210, 21, "0");
		seed(210, 30, "1.0.0");
		seed(210, 27, "0");
		// Onboard I/O types, by name
		if (HardwareVariant.fromRaw(rawVariant) == HardwareVariant.SAT130) {
			for (int pin : new int[] { 1, 13, 25, 49, 91, 93 })
				seed(61, pin, "Disabled");
		} else {
			for (int pin : new int[] { 1, 12, 23, 34 })
				seed(25, pin, "Disabled");
		}
		// Serial ports: baud, data bits, parity, stop bits
		for (int base : new int[] { 2, 21, 31 }) {
			seed(22, base, "9600");
			seed(22, base + 1, "8");
			seed(22, base + 2, "None");
			seed(22, base + 3, "1");
		}
		seed(27, 3, "01000001SKY0A1B");
		seed(27, 10, "MobilePowered");
		seed(27, 11, "5_seconds");
		seed(29, 70, "MTWS");
		seed(17, 1, "None");
		seed(17, 2, "Disabled");
		seed(25, 51, "23");
		seed(25, 58, "12000");
		seed(20, 6, "5400000");
		seed(20, 7, "10800000");
		seed(20, 8, "0");
		seed(29, 18, "false");
		seed(29, 42, "false");
		// One Shot port, delay and interval, and the callout interval, as the terminal leaves the factory
		seed(219, 2, "1");
		seed(219, 4, "10");
		seed(219, 5, "1");
		seed(204, 7, "10");
		for (int pin = 80; pin <= 82; pin++)
			seed(204, pin, "");
		props.putAll(defaults);
		saved.putAll(defaults);
	}

	private void seed(int sin, int pin, String value) {
		defaults.put(key(sin, pin), value);
	}

	private static String key(int sin, int pin) {
		return sin + "/" + pin;
	}

	public int getRawVariant() {
		return rawVariant;
	}

	public Path getFileStore() {
		return lsf;
	}

	/**
	 * The current value; a property never set reads as "0". (204,83) and (204,84) are the up
	 * time and the terminal's clock in seconds.
	 */
	public synchronized String get(int sin, int pin) {
		if (sin == 204 && pin == 83)
			return String.valueOf((System.currentTimeMillis() - started) / 1000);
		if (sin == 204 && pin == 84)
			return String.valueOf(System.currentTimeMillis() / 1000);
		return props.getOrDefault(key(sin, pin), "0");
	}

	/**
	 * Sets a value as the console takes it: quotes are dropped, a wakeup code becomes its name, hex
	 * bytes ("0A FF" or "0x0A 0xFF") become "0x0A 0xFF". Output pins (210, 2/6/10/14) also set
	 * the port's value pin. (204,88) above 0 pings that many times. (230,1) and (232,1) true write
	 * tagstatus.zlib and pollstatus.zlib.
	 */
	public synchronized void set(int sin, int pin, String value) {
		value = value.trim();
		boolean quoted = value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"");
		if (quoted)
			value = value.substring(1, value.length() - 1);
		else if (sin == 27 && pin == 11 && value.matches("\\d+"))
			value = WakeupInterval.string(Integer.parseInt(value));
		else if (value.matches("((0x)?[0-9A-Fa-f]{2})( (0x)?[0-9A-Fa-f]{2})*")
				&& (value.contains("0x") || value.contains(" ") || get(sin, pin).startsWith("0x")))
			value = hex(value);
		props.put(key(sin, pin), value);
		if (sin == 210 && pin >= 2 && pin <= 14 && (pin - 2) % 4 == 0) {
			int port = (pin - 2) / 4 + 1;
			if (HardwareVariant.fromRaw(rawVariant) != HardwareVariant.SAT130)
				props.put(key(25, 11 * port), value);
			else if (port <= 2)
				props.put(key(61, 92 + 2 * (port - 1)), value);
		}
		// A ping count: the terminal sends that many pings, all answered here, and notes the time.
		if (sin == 204 && pin == 88 && value.matches("[1-9]\\d*")) {
			props.put(key(204, 89), value);
			props.put(key(204, 90), value);
			props.put(key(204, 91), String.valueOf(System.currentTimeMillis() / 1000));
		}
		try {
			if (sin == 230 && pin == 1 && value.equals("true"))
				writeStatus("tagstatus.zlib", "tag.zlib", "tag", "tagId");
			if (sin == 232 && pin == 1 && value.equals("true"))
				writeStatus("pollstatus.zlib", "poll.zlib", "poll", "statusId");
		} catch (Exception e) {
			logger.error("Couldn't write status file", e);
		}
	}

	private static String hex(String value) {
		StringBuilder s = new StringBuilder();
		for (String b : value.split(" "))
			s.append(String.format("0x%02X ", Integer.parseInt(b.replace("0x", ""), 16)));
		return s.toString().trim();
	}

	/** Resets one property, one SIN (pin < 0) or all (sin < 0) to the starting values. */
	public synchronized void reset(int sin, int pin) {
		String prefix = sin + "/";
		props.keySet().removeIf(k -> sin < 0 || (pin < 0 ? k.startsWith(prefix) : k.equals(key(sin, pin))));
		for (Map.Entry<String, String> e : defaults.entrySet())
			if (sin < 0 || (pin < 0 ? e.getKey().startsWith(prefix) : e.getKey().equals(key(sin, pin))))
				props.put(e.getKey(), e.getValue());
	}

	public synchronized void save() {
		saved.clear();
		saved.putAll(props);
	}

	/** A terminal reset: unsaved values are lost. */
	public synchronized void restoreSaved() {
		props.clear();
		props.putAll(saved);
	}

	/** A copy of the current values, keyed "sin/pin". */
	public synchronized Map<String, String> properties() {
		return Collections.unmodifiableMap(new TreeMap<>(props));
	}

	/**
	 * Runs one console command line and returns the reply lines. The file transfer through SIN
	 * 229 is left to the session that owns the line.
	 */
	public List<String> command(String line) {
		List<String> out = new ArrayList<>();
		String[] w = line.trim().split("\\s+");
		try {
			if (w[0].isEmpty())
				return out;
			if (w[0].equals("prop") && w.length >= 2) {
				if (w[1].equals("get") && w.length == 4) {
					int sin = Integer.parseInt(w[2]), pin = Integer.parseInt(w[3]);
					out.add("SIN=" + sin + " PIN=" + pin + " val=" + get(sin, pin));
				} else if (w[1].equals("set") && w.length >= 5 && w[2].equals("save")) {
					set(Integer.parseInt(w[3]), Integer.parseInt(w[4]), rest(line, 5));
					save();
					out.add("Set done");
				} else if (w[1].equals("set") && w.length >= 5) {
					set(Integer.parseInt(w[2]), Integer.parseInt(w[3]), rest(line, 4));
					out.add("Set done");
				} else if (w[1].equals("reset")) {
					reset(w.length > 2 ? Integer.parseInt(w[2]) : -1, w.length > 3 ? Integer.parseInt(w[3]) : -1);
					out.add("Reset done");
				} else if (w[1].equals("save")) {
					save();
					out.add("Save done");
				} else
					out.add("Usage: prop get|set|reset|save");
			} else if (w[0].equals("stop") && w.length >= 2 && w[1].equals("reset")) {
				restoreSaved();
				out.add("Terminal reset");
			} else if (w[0].equals("stop") && w.length >= 2 && w[1].equals("start")) {
				out.add("Application restarted");
			} else if (w[0].equals("report") && w.length == 3) {
				out.add("Report " + w[1] + " " + w[2] + " queued");
			} else if (w[0].equals("del") && w.length == 2) {
				out.add(Files.deleteIfExists(file(w[1])) ? "Deleted " + w[1] : "File not found");
			} else
				out.add("Unknown command " + w[0]);
		} catch (NumberFormatException e) {
			out.add("Invalid argument");
		} catch (IOException e) {
			out.add("Error " + e.getMessage());
		}
		return out;
	}

	/** The text of a line after its first n words. */
	private static String rest(String line, int n) {
		return line.trim().split("\\s+", n + 1)[n];
	}

	/** A file of the store; a name with a path is rejected. */
	public Path file(String name) throws IOException {
		name = name.replace("\"", "").trim();
		if (name.isEmpty() || name.contains("/") || name.contains(".."))
			throw new IOException("Invalid file name " + name);
		return lsf.resolve(name);
	}

	/**
	 * Writes a status file: the config id (210,18), then "id,value,state" for each entry of the
	 * config file's list.
	 */
	private void writeStatus(String name, String config, String list, String id) throws Exception {
		StringBuilder s = new StringBuilder(get(210, 18)).append('\n');
		Path f = file(config);
		if (Files.exists(f)) {
			JsonNode node = new ObjectMapper().readTree(inflate(Files.readAllBytes(f))).path(list);
			for (JsonNode n : node)
				s.append(n.path(id).asInt()).append(",0,0\n");
		}
		Files.write(file(name), deflate(s.toString().getBytes(StandardCharsets.UTF_8)));
	}

	static byte[] deflate(byte[] b) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(out)) {
			d.write(b);
		}
		return out.toByteArray();
	}

	static String inflate(byte[] b) throws IOException {
		try (InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(b))) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
