/*
 * Stands in for the Linux shell of a later telemetry terminal, a device this machine does not
 * have, reached over SSH: an echoing shell with the prompt "root@cgate:~# " and the commands the
 * configuration GUI runs there (controlio, ctrlcallout, grep, gzip, gunzip, rm, tagstatus,
 * pollstatus, info, the restart ones), acting on the files of its home folder, which SCP reaches
 * as /root, and the console's prop get/set/reset/save on the same terminal's properties.
 */
package stubs.device;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velnedex.satscada.pojo.Info;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LinuxShell extends ShellSession {
	private static final Logger logger = LogManager.getLogger();
	private static final String PROMPT = "root@cgate:~# ";

	/** What the shell's commands act on, shared by its sessions. */
	public static class Host {
		final Path home;
		final long started = System.currentTimeMillis();
		/** Onboard ports 1..4 */
		final int[] io = new int[4];
		int calloutCount;
		int dailyLimit;
		int pause;

		/**
		 * @param home the home folder, given mainproxy.ini with the application version and a
		 *            config.json that holds only its config id, if it has none
		 */
		public Host(Path home, String appVersion) throws IOException {
			this.home = Files.createDirectories(home);
			if (!Files.exists(home.resolve("mainproxy.ini")))
				Files.write(home.resolve("mainproxy.ini"), ("[main]\nappversion=" + appVersion + "\n").getBytes(StandardCharsets.UTF_8));
			if (!Files.exists(home.resolve("config.json")))
				Files.write(home.resolve("config.json"), "{\n    \"configId\" : 0\n}\n".getBytes(StandardCharsets.UTF_8));
		}
	}

	private final Host host;
	private final Terminal terminal;
	private final String password;
	private volatile boolean askPassword;
	private final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();

	public LinuxShell(Host host, Terminal terminal, String password) {
		this.host = host;
		this.terminal = terminal;
		this.password = password;
	}

	/**
	 * Input is echoed as it comes, as a terminal does, while the commands run one after another
	 * on their own thread.
	 */
	@Override
	public void run() {
		Thread commands = new Thread(this::commands, "shell-commands-" + user);
		commands.start();
		try {
			write("Last login: " + Instant.now() + "\r\n" + PROMPT);
			String line;
			while ((line = readLine()) != null) {
				logger.trace("shell read " + line);
				if (!askPassword)
					write(line + "\r\n");
				lines.put(line);
			}
		} catch (Exception e) {
			logger.trace("Shell session ended", e);
		}
		commands.interrupt();
	}

	private void commands() {
		try {
			while (true) {
				String line = lines.take();
				if (askPassword) {
					askPassword = false;
					write(line.equals(password) ? "\r\n" : "\r\nSorry, try again.\r\n");
				} else {
					if (line.trim().equals("exit"))
						break;
					for (String r : command(line.trim()))
						write(r + "\r\n");
				}
				if (!askPassword)
					write(PROMPT);
			}
		} catch (Exception e) {
			logger.trace("Shell commands ended", e);
		}
		if (exit != null)
			exit.onExit(0);
	}

	/** Runs one command line and returns its output lines. */
	List<String> command(String line) {
		List<String> out = new ArrayList<>();
		List<String> w = new ArrayList<>(Arrays.asList(line.split("\\s+")));
		try {
			if (w.get(0).isEmpty())
				return out;
			if (w.get(0).equals("sudo")) {
				w.remove(0);
				if (w.isEmpty() || w.get(0).startsWith("-v")) {
					if (!user.equals("root")) {
						askPassword = true;
						write("Password: ");
					}
					return out;
				}
			}
			String cmd = w.get(0);
			String target = null;
			for (int i = w.size() - 1; i > 0; i--) {
				if (w.get(i).startsWith(">")) {
					target = w.get(i).length() > 1 ? w.get(i).substring(1) : w.get(i + 1);
					w = w.subList(0, i);
					break;
				}
			}
			switch (cmd) {
			case "grep":
				for (String l : Files.readAllLines(file(w.get(2))))
					if (l.contains(w.get(1)))
						out.add(l);
				break;
			case "controlio": {
				int port = Integer.parseInt(option(w, "-p"));
				if (w.contains("-w"))
					host.io[port - 1] = Integer.parseInt(option(w, "-v"));
				else
					out.add(String.valueOf(host.io[port - 1]));
				break;
			}
			case "ctrlcallout":
				if (w.contains("-g"))
					out.add(String.valueOf(host.calloutCount));
				else if (w.contains("-c"))
					host.calloutCount++;
				else if (w.contains("-r"))
					host.calloutCount = 0;
				else if (w.contains("-s"))
					host.dailyLimit = Integer.parseInt(option(w, "-s"));
				else if (w.contains("-p"))
					host.pause = Integer.parseInt(option(w, "-p"));
				break;
			case "gzip":
				try (GZIPOutputStream z = new GZIPOutputStream(Files.newOutputStream(file(target)))) {
					z.write(Files.readAllBytes(file(w.get(w.size() - 1))));
				}
				break;
			case "gunzip":
				try (GZIPInputStream z = new GZIPInputStream(Files.newInputStream(file(w.get(w.size() - 1))))) {
					Files.write(file(target), z.readAllBytes());
				}
				break;
			case "rm":
				for (String f : w.subList(1, w.size()))
					if (!f.equals("-f") && !Files.deleteIfExists(file(f)) && !w.contains("-f"))
						out.add("rm: can't remove '" + f + "': No such file or directory");
				break;
			case "tagstatus":
				status("tagstatus.csv", "tag", "tagId");
				break;
			case "pollstatus":
				status("pollstatus.csv", "poll", "statusId");
				break;
			case "prop":
				out.addAll(terminal.command(String.join(" ", w)));
				break;
			case "info":
				info();
				break;
			case "ttmv":
			case "killall":
			case "control":
				break;
			default:
				out.add("-sh: " + cmd + ": not found");
			}
		} catch (NoSuchFileException e) {
			out.add(w.get(0) + ": " + host.home.relativize(Path.of(e.getFile())) + ": No such file or directory");
		} catch (Exception e) {
			out.add(w.get(0) + ": " + e.getMessage());
		}
		return out;
	}

	/** The value after an option, e.g. "-p2" or "-p 2" give "2". */
	private static String option(List<String> w, String name) {
		for (int i = 0; i < w.size(); i++) {
			if (w.get(i).equals(name) && i + 1 < w.size())
				return w.get(i + 1);
			if (w.get(i).startsWith(name) && w.get(i).length() > name.length())
				return w.get(i).substring(name.length());
		}
		throw new IllegalArgumentException("missing " + name);
	}

	private Path file(String name) throws IOException {
		if (name == null || name.contains("/") || name.contains(".."))
			throw new IOException("invalid file name " + name);
		return host.home.resolve(name);
	}

	/** The config id, then "id,value,state" for each entry of a list in config.json. */
	private void status(String name, String list, String id) throws IOException {
		JsonNode config = new ObjectMapper().readTree(file("config.json").toFile());
		StringBuilder s = new StringBuilder().append(config.path("configId").asInt()).append('\n');
		for (JsonNode n : config.path(list))
			s.append(n.path(id).asInt()).append(",0,0\n");
		Files.write(file(name), s.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void info() throws IOException {
		Info info = new Info();
		info.mobileId = terminal.get(27, 3);
		info.appVersion = new String(Files.readAllBytes(file("mainproxy.ini")), StandardCharsets.UTF_8)
				.replaceAll("(?s).*appversion=([^\\n]*).*", "$1");
		info.sysVersion = "1.0.0";
		info.supplyVolts = 12.0;
		info.deviceTemp = 23.0;
		info.variant = "SAT140";
		info.rawVariant = "0";
		info.upTime = (int) ((System.currentTimeMillis() - host.started) / 1000);
		info.deviceTime = (int) (System.currentTimeMillis() / 1000);
		info.deviceTimeS = Instant.ofEpochSecond(info.deviceTime).toString();
		// 5400000 (90 degrees) is no fix
		boolean fix = !terminal.get(20, 6).equals("5400000");
		info.lat = fix ? Double.parseDouble(terminal.get(20, 6)) / 60000 : Double.NaN;
		info.lng = fix ? Double.parseDouble(terminal.get(20, 7)) / 60000 : Double.NaN;
		info.altitude = fix ? Double.parseDouble(terminal.get(20, 8)) / 10 : Double.NaN;
		info.fixTimeS = "";
		info.battConfig = "None";
		info.battCharger = "";
		info.cellIccid = "";
		new ObjectMapper().writeValue(file("info.json").toFile(), info);
	}
}
