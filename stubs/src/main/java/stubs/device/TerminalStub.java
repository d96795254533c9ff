/*
 * Stands in for a telemetry terminal, a device this machine does not have, as the configuration
 * GUIs reach it: its console on a serial line (a pty pair made with socat, the GUI's end linked as
 * e.g. /dev/ttyUSB0), the same console over SSH, and the Linux shell of a later terminal over SSH
 * with SCP. Apache MINA SSHD carries SSH; the terminal keeps its properties in memory and its files
 * in a folder of its own.
 *
 * <pre>
 * TerminalStub t = new TerminalStub();    // or setConsolePort(0) etc. for free ports
 * t.start();  ...  t.getTerminal().get(210, 18);  ...  t.stop();
 * </pre>
 */
package stubs.device;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.scp.server.ScpCommandFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ShellFactory;

public class TerminalStub {
	private static final Logger logger = LogManager.getLogger();

	private String host = "127.0.0.1";
	private int consolePort = 2222;
	private int shellPort = 2223;
	private String serialLink = "/dev/ttyUSB0";
	private String password = "terminal";
	private int rawVariant = 7;
	private String appVersion = "2.0.2";
	private String linuxVersion = "2.0.2";

	private Path dir;
	private Terminal terminal;
	private LinuxShell.Host linux;
	private SshServer console;
	private SshServer shell;
	private Process socat;

	public void setHost(String host) {
		this.host = host;
	}

	/** 0 picks a free port, -1 serves no SSH console. */
	public void setConsolePort(int port) {
		this.consolePort = port;
	}

	/** 0 picks a free port, -1 serves no Linux shell. */
	public void setShellPort(int port) {
		this.shellPort = port;
	}

	/** Where the GUI's end of the serial line is linked; null serves no serial line. */
	public void setSerialLink(String link) {
		this.serialLink = link;
	}

	/** The password of the users root and admin. */
	public void setPassword(String password) {
		this.password = password;
	}

	/** Raw variant at (210,25): 1 or 7 SAT100, 3 SAT110, 4 or 10 SAT120, 5 SAT130. */
	public void setRawVariant(int rawVariant) {
		this.rawVariant = rawVariant;
	}

	/** The console terminal's application version, e.g. "2.0.2". */
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	/** The Linux shell's application version (mainproxy.ini). */
	public void setLinuxVersion(String linuxVersion) {
		this.linuxVersion = linuxVersion;
	}

	public void start() throws Exception {
		dir = Files.createTempDirectory("terminal-stub");
		Path fs = dir.resolve("fs");
		terminal = new Terminal(fs.resolve("LSF0"), rawVariant, appVersion);
		linux = new LinuxShell.Host(fs.resolve("root"), linuxVersion);
		if (consolePort >= 0)
			console = ssh(consolePort, channel -> new ConsoleSession(terminal, password));
		if (shellPort >= 0)
			shell = ssh(shellPort, channel -> new LinuxShell(linux, terminal, password));
		if (serialLink != null)
			serial();
		logger.info("Terminal stand-in started in " + dir);
	}

	private SshServer ssh(int port, ShellFactory factory) throws IOException {
		SshServer s = SshServer.setUpDefaultServer();
		s.setHost(host);
		s.setPort(port);
		s.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(dir.resolve("hostkey.ser")));
		s.setPasswordAuthenticator((user, pw, session) -> (user.equals("root") || user.equals("admin")) && pw.equals(password));
		s.setShellFactory(factory);
		s.setCommandFactory(new ScpCommandFactory());
		s.setFileSystemFactory(new VirtualFileSystemFactory(dir.resolve("fs")));
		s.start();
		return s;
	}

	/** A pty pair: the GUI's end linked at serialLink, the console on the other. */
	private void serial() throws Exception {
		Path end = dir.resolve("tty");
		if (Files.isSymbolicLink(Path.of(serialLink)))
			Files.delete(Path.of(serialLink));
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + serialLink, "pty,raw,echo=0,link=" + end)
				.redirectErrorStream(true).redirectOutput(dir.resolve("socat.log").toFile()).start();
		for (int i = 0; i < 500 && !(Files.exists(end) && Files.exists(Path.of(serialLink))); i++)
			Thread.sleep(10);
		if (!Files.exists(end))
			throw new IOException("socat made no pty pair, see " + dir.resolve("socat.log"));
		Thread t = new Thread(new ConsoleSession(terminal, new FileInputStream(end.toFile()), new FileOutputStream(end.toFile())), "serial-console");
		t.setDaemon(true);
		t.start();
	}

	public void stop() {
		try {
			if (console != null)
				console.stop(true);
			if (shell != null)
				shell.stop(true);
		} catch (IOException e) {
			logger.error("Couldn't stop SSH", e);
		}
		if (socat != null) {
			socat.destroy();
			try {
				socat.waitFor();
			} catch (InterruptedException e) {
			}
		}
		if (dir != null) {
			try (Stream<Path> files = Files.walk(dir)) {
				files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
			} catch (IOException e) {
				logger.error("Couldn't remove " + dir, e);
			}
		}
	}

	/** The terminal: its properties (get, set, properties()) and its files (getFileStore()). */
	public Terminal getTerminal() {
		return terminal;
	}

	/** The current property values, keyed "sin/pin". */
	public Map<String, String> properties() {
		return terminal.properties();
	}

	/** The Linux shell's home folder (SCP path /root). */
	public Path getHome() {
		return linux.home;
	}

	public int getConsolePort() {
		return console.getPort();
	}

	public int getShellPort() {
		return shell.getPort();
	}

	/**
	 * Options: --host 127.0.0.1 --console-port 2222 --shell-port 2223 --serial /dev/ttyUSB0 (or
	 * none) --password terminal --variant 7 --version 2.0.2 --linux-version 2.0.2
	 */
	public static void main(String[] args) throws Exception {
		TerminalStub t = new TerminalStub();
		for (int i = 0; i + 1 < args.length; i += 2) {
			String v = args[i + 1];
			switch (args[i]) {
			case "--host":
				t.setHost(v);
				break;
			case "--console-port":
				t.setConsolePort(Integer.parseInt(v));
				break;
			case "--shell-port":
				t.setShellPort(Integer.parseInt(v));
				break;
			case "--serial":
				t.setSerialLink(v.equals("none") ? null : v);
				break;
			case "--password":
				t.setPassword(v);
				break;
			case "--variant":
				t.setRawVariant(Integer.parseInt(v));
				break;
			case "--version":
				t.setAppVersion(v);
				break;
			case "--linux-version":
				t.setLinuxVersion(v);
				break;
			default:
				throw new IllegalArgumentException("Unknown option " + args[i]);
			}
		}
		t.start();
		Runtime.getRuntime().addShutdownHook(new Thread(t::stop));
		System.out.println("Terminal stand-in: serial " + t.serialLink + ", SSH console " + (t.console != null ? t.getConsolePort() : "none")
				+ ", SSH Linux shell " + (t.shell != null ? t.getShellPort() : "none") + ", users root/admin, password " + t.password);
		Thread.currentThread().join();
	}
}
