/*
 * Stands in for the telemetry terminal's console (the "shell>" prompt), a device this machine does
 * not have. Over the serial line it is the console itself (raw, no echo), with the file transfer
 * through SIN 229. Over SSH it is a BusyBox login shell (echoed) where "sudo su" and
 * "lsfConsole -r 0" lead to the console and "quit" leaves it.
 */
package stubs.device;

import java.io.IOException;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.Inflater;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConsoleSession extends ShellSession {
	private static final Logger logger = LogManager.getLogger();
	private static final String PROMPT = "shell> ";
	private static final String BUSYBOX = "BusyBox v1.31.1 built-in shell (ash)";

	private final Terminal terminal;
	private final boolean ssh;
	private final String password;
	private boolean console;
	private boolean suPassword;

	/** The serial console on a line's streams. */
	public ConsoleSession(Terminal terminal, InputStream in, OutputStream out) {
		this.terminal = terminal;
		this.in = in;
		this.out = out;
		this.ssh = false;
		this.password = null;
		this.console = true;
	}

	/** A login shell on an SSH channel; password is the one "sudo su" asks for. */
	public ConsoleSession(Terminal terminal, String password) {
		this.terminal = terminal;
		this.ssh = true;
		this.password = password;
	}

	@Override
	public void run() {
		try {
			if (ssh)
				write("\r\n" + BUSYBOX + "\r\n\r\n" + shellPrompt());
			String line;
			while ((line = readLine()) != null) {
				logger.trace("console read " + line);
				if (console)
					console(line);
				else if (!shell(line))
					break;
			}
		} catch (Exception e) {
			logger.trace("Console session ended", e);
		}
		if (exit != null)
			exit.onExit(0);
	}

	private String shellPrompt() {
		return user.equals("root") ? "~ # " : "~ $ ";
	}

	/** A command of the login shell; false ends the session. */
	private boolean shell(String line) throws IOException {
		if (suPassword) {
			suPassword = false;
			if (line.equals(password)) {
				user = "root";
				write("\r\n\r\n" + BUSYBOX + "\r\n\r\n" + shellPrompt());
			} else
				write("\r\nsu: incorrect password\r\n" + shellPrompt());
			return true;
		}
		write(line + "\r\n");
		String cmd = line.trim();
		if (cmd.equals("exit"))
			return false;
		if (cmd.equals("sudo su") && !user.equals("root")) {
			suPassword = true;
			write("Password: ");
			return true;
		}
		if (cmd.startsWith("lsfConsole") && user.equals("root")) {
			console = true;
			write(PROMPT);
			return true;
		}
		if (!cmd.isEmpty() && !cmd.equals("sudo su"))
			write("-sh: " + cmd.split("\\s+")[0] + ": not found\r\n");
		write(shellPrompt());
		return true;
	}

	/** A console line: the reply lines, then the prompt. */
	private void console(String line) throws Exception {
		write((ssh ? line : "") + "\r\n");
		if (ssh && line.trim().equals("quit")) {
			console = false;
			write(shellPrompt());
			return;
		}
		for (String r : terminal.command(line))
			write(r + "\r\n");
		write(PROMPT);
		if (line.trim().matches("prop\\s+set\\s+229\\s+1\\s+true"))
			transfer();
	}

	/**
	 * The file transfer that (229,1) true starts, (229,2) 1 up to the terminal, -1 down from it,
	 * (229,3) the file name.
	 */
	private void transfer() throws Exception {
		String direction = terminal.get(229, 2);
		Path file = terminal.file(terminal.get(229, 3));
		terminal.set(229, 1, "false");
		// The PC flushes its queue after each property it sets, so the notice comes a little later
		Thread.sleep(1000);
		// The rest of the command's line ending is no part of the data
		while (in.available() > 0)
			in.read();
		write("Detaching shell\r\n");
		try {
			if (direction.equals("1"))
				receive(file);
			else
				send(file);
		} catch (Exception e) {
			logger.error("Transfer of " + file + " failed", e);
		}
		Thread.sleep(500);
		while (in.available() > 0)
			in.read();
		write("Attaching shell\r\n" + PROMPT);
	}

	/** Sends 'C' each second until zlib data comes, then takes it to the end of its stream. */
	private void receive(Path file) throws Exception {
		Inflater inflater = new Inflater();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		byte[] sink = new byte[8192];
		long last = System.currentTimeMillis();
		// The first 'C' comes a little after the notice, once the PC has stopped reading lines
		long lastC = last - 800;
		while (!inflater.finished()) {
			long now = System.currentTimeMillis();
			int n = in.available();
			if (n > 0) {
				n = in.read(b, 0, Math.min(n, b.length));
				data.write(b, 0, n);
				inflater.setInput(b, 0, n);
				while (!inflater.needsInput() && !inflater.finished() && inflater.inflate(sink) > 0)
					;
				last = now;
				continue;
			}
			if (data.size() == 0 && now - lastC >= 1000) {
				out.write('C');
				out.flush();
				lastC = now;
			}
			if (now - last > (data.size() == 0 ? 30000 : 5000))
				break;
			Thread.sleep(10);
		}
		if (inflater.finished()) {
			byte[] d = data.toByteArray();
			Files.write(file, java.util.Arrays.copyOf(d, d.length - inflater.getRemaining()));
			logger.trace("received " + file);
		} else
			logger.warn("Transfer of " + file + " incomplete");
		inflater.end();
	}

	/** Waits for the PC's 'C', then sends the file (none if missing) and EOT. */
	private void send(Path file) throws Exception {
		long start = System.currentTimeMillis();
		boolean c = false;
		while (!c && System.currentTimeMillis() - start < 20000) {
			if (in.available() > 0)
				c = in.read() == 'C';
			else
				Thread.sleep(10);
		}
		if (c && Files.exists(file)) {
			out.write(Files.readAllBytes(file));
			out.flush();
			Thread.sleep(200);
		}
		out.write(0x04);
		out.flush();
	}
}
