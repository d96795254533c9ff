/*
 * Drives a device shell over SSH as a line-oriented console. connect opens a
 * password-authenticated session with a vt220 terminal and starts two background tasks: one splits
 * shell output into lines on inQ, and the other sends queued lines from outQ. The other console
 * methods reach the device only through those queues, writing with writeString and polling with
 * readString, wait or flush. Property reads and writes use prop commands and convert values with
 * encode and decode. writeFile and readFile move deflate-compressed files by SCP through the
 * client that connect creates.
 */
package com.velnedex.satscada.gui2;

import com.velnedex.satscada.common.ApplicationVersion;
import com.velnedex.satscada.common.BaudRate;
import com.velnedex.satscada.common.HardwareVariant;
import com.velnedex.satscada.common.OnboardConfig;
import com.velnedex.satscada.common.PowerMode;
import com.velnedex.satscada.common.Properties;
import com.velnedex.satscada.common.ResetSIN;
import com.velnedex.satscada.common.WakeupInterval;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javafx.concurrent.Task;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.connection.channel.direct.Session;
import net.schmizz.sshj.transport.verification.PromiscuousVerifier;
import net.schmizz.sshj.xfer.InMemoryDestFile;
import net.schmizz.sshj.xfer.InMemorySourceFile;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SshInterface extends DeviceInterface {
	private static final Logger logger = LogManager.getLogger();
	/**
	 * Static, so these queues and the in/out streams are shared by every instance. Each
	 * constructor call replaces both queues with new empty ones.
	 */
	protected static ConcurrentLinkedQueue<String> outQ;
	protected static ConcurrentLinkedQueue<String> inQ;
	private SshReader inThread;
	private SshWriter outThread;
	private Properties pv;
	protected	SSHClient sshClient;
	private Session session;
	private Session.Shell shell;
    private static InputStream in;
    private static OutputStream out;
    private int timeout;
    private String username;
    private String host;
    private int port;
    private String password;
    /**
     * Stays 0 unless connect sets it to 5. When it is 5, disconnect skips the quit command.
     */
    private int variant;
    
    /**
     * Polls the shell every 10 ms and assembles bytes into lines. A CR or LF ends a line, and
     * empty lines between them are dropped. A line that reaches 1024 bytes is queued as is, and
     * the byte that follows starts the next line. Any exception, including cancellation, ends the
     * loop without rethrowing.
     */
    public class SshReader extends Task<Void> {
		@Override
		protected Void call() throws Exception {
			byte[] buffer = new byte[1024];
			int len = 0;
			try {
				while (true) {
					if (in.available() == 0) {
						Thread.sleep(10);
						continue;
					}
					byte b = (byte) in.read();
					if ((b == '\n') || (b == '\r') || (len > 1023)) {
						if (len == 0)
							continue;
						// Decoded with the platform default charset.
						String s = new String(buffer, 0, len);
						inQ.add(s);
						logger.trace("Serial reader " + s);
						len = 0;
						if ((b == '\n') || (b == '\r'))
							continue;
					} 
					buffer[len++] = b;
				} 
			} catch (Exception e) {
				logger.trace("SSH reader error", e);
				return null;
			} 
		}
	}

	/**
	 * Sends each queued string followed by "\n" and flushes after each one. It sleeps 10 ms when
	 * the queue is empty. On any error it closes the output stream and ends.
	 */
	public class SshWriter extends Task<Void> {
		@Override
		protected Void call() throws Exception {
			try {
				while (true) {
					if (!outQ.isEmpty()) {
						String s = outQ.remove() + "\n";
						// Keep the password out of the log
						logger.trace("Serial writer " + s.getBytes().length + (s.equals(password + "\n") ? "" : ":" + s));
						out.write(s.getBytes());
						out.flush();
						continue;
					} 
					Thread.sleep(10);
				} 
			} catch (Exception e) {
				try {
					out.close();
				} catch (Exception exception) {
					logger.trace("SSH write close failed", e);
				} 
				return null;
			} 
		}
	}

	public SshInterface() {
		inQ = new ConcurrentLinkedQueue<>();
		outQ = new ConcurrentLinkedQueue<>();
		pv = new Properties();
		readTime = 5000;
		writeTime = 100;
		timeout = 0;
		stop = false;
		username = "root";
		host = "192.168.1.1";
		port = 22;
		password = "";
		variant = 0;
	}
	
	public void setReadTime(int readTime) {
		this.readTime = readTime;
	}
	
	public void setWriteTime(int writeTime) {
		this.writeTime = writeTime;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}
	
	public void setHost(String host) {
		this.host = host;
	}
	
	public void setPort(int port) {
		this.port = port;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Order matters here. The PTY is allocated before startShell, the streams exist before the
	 * reader and writer tasks start, and the tasks run before readString can see output. Each
	 * drain loop reads until a readTime wait yields nothing, so a quiet shell is taken as ready.
	 * Setting stop aborts with an exception.
	 */
	public void connect() throws Exception {
		logger.trace("Start SSH connect to " + host + ":" + port);
        sshClient = new SSHClient();
        sshClient.addHostKeyVerifier(new PromiscuousVerifier());
        sshClient.setTimeout(timeout);
        sshClient.connect(host, port);
        sshClient.authPassword(username, password);
        session = sshClient.startSession();
        session.allocatePTY("vt220", 80, 24, 0, 0, Collections.emptyMap());
        shell = session.startShell();
        in = shell.getInputStream();
        out = shell.getOutputStream();
		
			inThread = new SshReader();
			outThread = new SshWriter();
			new Thread(inThread).start();
			new Thread(outThread).start();
			stop = false;
			// Drain pending terminal output
			String s;
			do {
				if (stop)
					throw new Exception("Connection attempt cancelled");
				s = readString(readTime);
			} while (s != null);
			// For admin, the password answers the sudo prompt. A reply that arrives without
			// "Password" fails, while no reply passes. The session is then marked variant 5 and
			// returns without starting lsfConsole.
			if (username.equals("admin")) {
				// Do a sudo to root...
				writeString("sudo -vu root");
				do {
					if (stop)
						throw new Exception("Connection attempt cancelled");
					s = readString(readTime);
				} while ((s != null) && !s.contains("Password"));
				writeString(password);
				s = readString(readTime);
				if ((s != null) && !s.contains("Password"))
					throw new Exception("Connection attempt failed");
				variant = 5;		// Latest variant
				flush();
				logger.trace("SSH connected");
				return;
			} else if (username.equals("admin")) {
				writeString("sudo su");
				do {
					if (stop)
						throw new Exception("Connection attempt cancelled");
					s = readString(readTime);
				} while (s != null);
				writeString(password);
				do {
					if (stop)
						throw new Exception("Lua startup cancelled");
					s = readString(readTime);
					logger.trace("sudo read " + s);
				} while ((s == null) || !s.contains("BusyBox"));
			}
			// Start the LUA interpreter, check for running or not found (root only)
			writeString("lsfConsole -r 0");
			while (true) {
				if (stop)
					throw new Exception("Lua startup cancelled");
				s = readString(readTime);
				if (s == null)
					break;
				if (s.contains("Another console running"))
					throw new Exception("Lua startup failed");
				else if (s.contains("lsfConsole: not found"))
					variant = 5;		// Latest variant
			}
			// Clears both queues so later commands start with nothing pending.
			flush();
			logger.trace("SSH connected");
	}

	public int getVariant() {
		return variant;
	}

	public void transferWait() {
		// With no writer running the queue never empties, so there is nothing to wait for.
		if (outThread == null || outThread.isDone())
			return;
		// Polls once per millisecond for up to 20000 sleeps and returns as soon as the send queue
		// is empty. An interrupt ends the wait early without restoring the interrupt flag.
		int ms = 20000;
		try {
			for (int i = 0; i < ms; i++) {
				Thread.sleep(1);
				if (outQ.isEmpty())
					break;
			}
		} catch (InterruptedException e) { }
	}

	public void waitDone(int ms) {
		// Converts ms to 10 ms slices, rounding up: 30 gives (29/10)+1 = 3 and 31 gives 4. Lines
		// are consumed and discarded until a slice yields none.
		ms = ((ms - 1) / 10) + 1;
		for (int i=0; i<ms; i++) {
			String r = readString(10);
			if (r == null || r.length() == 0)
				break;
		}
	}

	/**
	 * The whole teardown runs between acquire and release. quit is queued and waited for before
	 * the tasks are cancelled, because the writer must still be running to send it. Close errors
	 * are only logged, and the queues are cleared only when a shell exists.
	 */
	public void disconnect() {
		logger.trace("Start ssh disconnect");
		try {
			acquire();
    		if (variant != 5) {		// Variant 5 does not need a quit command
    			writeString("quit");
    			transferWait();
    		}
			if (inThread != null)
					inThread.cancel();
			if (outThread != null)
					outThread.cancel();
			if (shell != null) {
				try {
					in.close();
					out.close();
					shell.close();
					session.close();
					sshClient.disconnect();
				} catch (Exception ex) {
	        			logger.trace("Can't disconnect ssh");
				}
				inQ.clear();
				outQ.clear();
			}
		} finally {
			release();
		}
	}

	public String getConfigXml() throws Exception {
		throw new Exception("Can't get server config by SSH");
	}
	
	public String getConfigJson() throws Exception {
		throw new Exception("Can't get server config by SSH");
	}
	
	public String getPollStatus() throws Exception {
		return null;
	}

	/**
	 * Sends one prop get per sin/pin pair and takes the first reply containing "SIN=" within
	 * readTime. The text after "val=" goes through encode into a fresh pv, which propertyValues
	 * returns. A missing reply aborts the read with an exception. stop ends the loop early,
	 * leaving the values gathered so far in pv.
	 */
	public void getProperties(Properties p) throws Exception {
		try {
			stop = false;
			sem.acquire();
			pv = new Properties();
			flush();
			if (p.sin.size() < 1)
				return;
			for (int i = 0; (i < p.sin.size()) && !stop; i++) {
				int sin = p.sin.get(i);
				int pin = p.pin.get(i);
				String s = String.format("prop get %d %d", sin, pin);
				flush();
				writeString(s);
				s = wait("SIN=", readTime);
				if (s == null)
					throw new Exception(s);
				int k = s.indexOf("val=");
				if (k >= 0) { 
					k += 4;
					String val = "";
					// Blob properties
					if (s.indexOf("val=0x") >= 0) { 
						String hexValue = s.substring(k).trim();
						hexValue = "{" + hexValue.replace(" ", ",") + "}";
						val = encode(sin, pin, hexValue);
					} else {
						val = encode(sin, pin, s.substring(k).trim().replace("\"", ""));
					}
					pv.add(sin, pin, val);
				}
			}
			String s;
			// Drains trailing output until a quiet readTime period so it does not mix with the
			// next command.
			do {
				s = readString(readTime);
			} while (s != null);
		} catch (Exception e) {
			logger.trace("Couldn't get property", e);
			throw new Exception(e);
		} finally {
			sem.release();
		}
	}

	/**
	 * Turns reply text into the stored form. Selected sin/pin pairs map names to numeric codes
	 * through the helper types or the fixed tables below, and any other braced value becomes
	 * Base64. OnboardConfig is static state and is set before type() is read. An unmatched name in
	 * the parity or 29/70 tables falls through to the Base64 check.
	 */
	private String encode(int sin, int pin, String val) throws Exception {
		if (sin == 25 && (pin == 1 || pin == 12 || pin == 23 || pin == 34)) {
			OnboardConfig.setSin(sin);
			OnboardConfig.setPin(pin);
			OnboardConfig.setType(val);
			return String.valueOf(OnboardConfig.type());
		}
		if (sin == 61 && (pin == 1 || pin == 13 || pin == 25 || pin == 49 || pin == 91 || pin == 93)) {
			OnboardConfig.setSin(sin);
			OnboardConfig.setPin(pin);
			OnboardConfig.setType(val);
			return String.valueOf(OnboardConfig.type());
		}
		if (sin == 17 && pin == 1)
			return String.valueOf(Battery.fromString(val));
		if (sin == 17 && pin == 2)
			return String.valueOf(BatteryCharger.fromString(val));
		if (sin == 22 && (pin == 4 || pin == 23 || pin == 33)) {
			if (val.equals("None"))
				return "0";
			if (val.equals("Even"))
				return "1";
			if (val.equals("Odd"))
				return "2";
		} else if (sin == 29 && pin == 70) {
			if (val.equals("MTWS"))
				return "0";
			if (val.equals("MTBP"))
				return "1";
		} else if (sin == 27 && pin == 11)
			return String.valueOf(WakeupInterval.code(val));
		else if (sin == 22 && (pin == 2 || pin == 21 || pin == 31)) {
			// A non-numeric baud text throws here, and getProperties rethrows it wrapped.
			return String.valueOf(BaudRate.baud2code(Integer.valueOf(val)));
		} else if (sin == 27 && pin == 10)
			return String.valueOf(PowerMode.code(val));
		if (val.contains("{") && val.contains("}")) {
			try {
				val = toBase64(val);
			} catch (Exception e) {
				logger.trace("Error converting to base 64", e);
			}
		}
		return val;
	}
	
	/**
	 * Works in the opposite direction from encode, turning stored codes back into text before a
	 * value is written. There are no Battery, BatteryCharger or WakeupInterval cases and no Base64
	 * step, so those values pass through unchanged.
	 */
	private String decode(int sin, int pin, String val) throws Exception {
		if (sin == 25 && (pin == 1 || pin == 12 || pin == 23 || pin == 34)) {
			OnboardConfig.setSin(sin);
			OnboardConfig.setPin(pin);
			OnboardConfig.setType(Integer.parseInt(val));
			return OnboardConfig.getType();
		}
		if (sin == 61 && (pin == 1 || pin == 13 || pin == 25 || pin == 49 || pin == 91 || pin == 93)) {
			OnboardConfig.setSin(sin);
			OnboardConfig.setPin(pin);
			OnboardConfig.setType(Integer.parseInt(val));
			return OnboardConfig.getType();
		}
		if (sin == 22 && (pin == 4 || pin == 23 || pin == 33)) {
			if (val.equals("0"))
				return "None";
			if (val.equals("1"))
				return "Even";
			if (val.equals("2"))
				return "Odd";
		} else if (sin == 29 && pin == 70) {
			if (val.equals("0"))
				return "MTWS";
			if (val.equals("1"))
				return "MTBP";
		} else if (sin == 22 && (pin == 2 || pin == 21 || pin == 31)) {
			int i = Integer.valueOf(val);
			return String.valueOf(BaudRate.code2baud(i));
		} else if (sin == 27 && pin == 10)
			return PowerMode.string(Integer.parseInt(val));
		return val;
	}

	/**
	 * For example, "{0x0A, 0xff}" is stripped and split into two items, giving bytes 0x0A and 0xFF
	 * and Base64 "Cv8=". Empty braces give an empty string, and a non-hex item throws
	 * NumberFormatException.
	 */
	private String toBase64(String v) {
		v = v.replace("{","").replace("}","").trim();
		if (v.length() == 0)
			return "";
		String[] hex = v.split(",");
		if (hex.length == 0)
			return "";
		byte[] b = new byte[hex.length];
		for (int i=0; i<hex.length; i++) {
			b[i] = (byte) (0xff & Integer.parseInt(hex[i].replace("0x", "").trim(), 16));
		}
		return Base64.encodeBase64String(b);
	}

	public void setProperties(Properties p) throws Exception {
		setProperties(p, true);
	}

	/**
	 * Each value is decoded, and "data" values become space-separated hex. An empty result resets
	 * the property instead of setting it. A set waits writeTime ms for "Set done", or five times
	 * that for data, and 29/41 may time out. When save is true, a final prop save must answer
	 * within 5000 ms.
	 */
	public void setProperties(Properties p, boolean save) throws Exception {
		if (p.sin.size() < 1)
			return;
		flush();
		for (int i=0; i<p.sin.size(); i++) {
			// Returns at once, skipping the save.
			if (stop)
				return;
			int sin = p.sin.get(i);
			int pin = p.pin.get(i);
			String val = decode(sin, pin, p.value.get(i));			
			if (p.type.get(i).equals("data"))   
				val = fromBase64(val);
			if (val.length() == 0) {  // Property reset to default
				writeString(String.format("prop reset %d %d\r\n", sin, pin));
				if (wait("Reset done", 2 * writeTime) == null)
					throw new Exception("Property reset failed");
			} else {
				// Quoted to match the quotes that getProperties strips on read.
				if (p.type.get(i).equals("string"))
					val = "\"" + val + "\"";
				writeString(String.format("prop set %d %d %s\r\n", sin, pin, val));
				int waitTime = writeTime;
				logger.trace("timeout " + waitTime);
				if (p.type.get(i).equals("data"))
						waitTime *= 5;
				if (wait("Set done", waitTime) == null && !(sin == 29 && pin == 41))
					throw new Exception("Property set failed");
				flush();
			}
		}
		if (save) {
			writeString("prop save");
			if (wait("Save done", 5000) == null)
				throw new Exception("Property save failed");
		}
		flush();
	}

	private String fromBase64(String v) {
		// For example, "Cv8=" decodes to bytes 0x0A and 0xFF and gives "0A FF". Empty input, or
		// input that decodes to no bytes, gives an empty string.
		if (v.length() == 0)
			return "";
		byte[] b = Base64.decodeBase64(v);
		if (b.length == 0)
			return "";
		String s = "";
		for (byte value : b) {
			s += String.format("%02X ", value);
		}
		return s.trim();
	}

	public Properties propertyValues() {
		return pv;
	}

	/**
	 * Compresses content with zlib deflate and uploads it by SCP into /LSF0 under the name path.
	 * readFile reads files back in the same format.
	 */
	public void writeFile(String path, String content) throws Exception {
		logger.trace("Write file " + path);
	    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	    DeflaterOutputStream deflater = new DeflaterOutputStream(buffer);
	    deflater.write(content.getBytes("UTF-8"));
	    deflater.flush();
	    // close writes the final compressed data, so toByteArray must come after it.
	    deflater.close();
	    final byte[] data = buffer.toByteArray();
	   
	    InMemorySourceFile source = new InMemorySourceFile() {
	    	public String getName() {
	    		return path;
	    	}
	    	public long getLength() {
	    		return data.length;
	    	}
	    	public InputStream getInputStream() throws IOException {
	    		return new ByteArrayInputStream(data);
	    	}
	    };
		sshClient.newSCPFileTransfer().upload(source, "/LSF0");
	}

	/**
	 * Downloads /LSF0/path into memory and inflates it as zlib data into UTF-8 text. Content in
	 * any other format makes the inflating read fail.
	 */
	public String readFile(String path) throws Exception {
		logger.trace("Read file " + path);
	    final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		InMemoryDestFile dest = new InMemoryDestFile() {
			public OutputStream getOutputStream() throws IOException {
				return buffer;
			}
		};
		sshClient.newSCPFileTransfer().download("/LSF0/" + path, dest);
		byte[] b = buffer.toByteArray();
		InflaterInputStream inflater = new InflaterInputStream(new ByteArrayInputStream(b));
		return new String(IOUtils.toByteArray(inflater), "UTF-8");
	}
	
	public void init() throws Exception {
		// Issues one prop reset per SIN listed for the model's variant and version, each answered
		// by "Reset done" within 2000 ms, and then saves. stop returns before the save.
		ArrayList<Integer> sin = ResetSIN.getList(model.system.variant.get().getVariant(), model.system.version.get().getVersion());
		flush();
		try {
			for (int i = 0; i < sin.size(); i++) {
				if (stop)
					return;
				writeString(String.format("prop reset %d\r\n", sin.get(i)));
				if (wait("Reset done", 2000) == null)
					throw new Exception("Property reset failed");
				flush();
			}
			writeString("prop save");
			if (wait("Save done", 5000) == null)
				throw new Exception("Property save failed");
			writeString("stop reset");
			// Gives the writer time to send stop reset before returning.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			logger.trace("Error initializing terminal", e);
			throw new Exception("Error initializing terminal");
		}
	}

	/**
	 * Only queues the string. The writer task sends it with a trailing newline, so nothing goes
	 * out while the writer is not running.
	 */
	public void writeString(String s) {
		outQ.add(s);
	}

	public String readString(int msec) {
		// Waits up to msec for a line, then returns the head line or null.
		wait(msec);
		return readString();
	}

	public String readString() {
		String s;
		if (inQ.isEmpty()) {
			s = null;
		} else {
			s = inQ.remove();
		}
		return s;
	}

	/**
	 * Returns true as soon as any line is queued, checking once per millisecond sleep. msec counts
	 * sleeps, so real time can exceed it. An interrupt restores the flag and returns false.
	 */
	public boolean wait(int msec) {
		if (!inQ.isEmpty())
			return true;
		try {
			for (int i=0; i<msec; i++) {
				Thread.sleep(1);
				if (!inQ.isEmpty())
						return true;
			}
		} catch (InterruptedException e) { Thread.currentThread().interrupt(); return false; }
		return false;
	}
	
	public String wait(String s, int msec) {
		// If a string in the queue has s then return it
		try {
			// Lines that lack s are removed and lost. At most one line is checked per millisecond
			// sleep, so a burst of output can use up the time budget.
			for (int i=0; i<msec; i++) {
				Thread.sleep(1);
				if (!inQ.isEmpty()) {
					String r = inQ.remove();
					if (r.contains(s))
						return r;
				}
			}
		} catch (InterruptedException e) { Thread.currentThread().interrupt(); return null; }
		return null;
	}

	public void flush() {
		// Queued commands that have not been sent are dropped as well.
		outQ.clear();
		inQ.clear();
	}
}
