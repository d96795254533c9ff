package com.velnedex.satscada.gui2;

import com.fazecast.jSerialComm.SerialPort;
import com.velnedex.satscada.common.BaudRate;
import com.velnedex.satscada.common.OnboardConfig;
import com.velnedex.satscada.common.PowerMode;
import com.velnedex.satscada.common.Properties;
import com.velnedex.satscada.common.WakeupInterval;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.time.Instant;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Interface to a serial port.
 */
public class SerialInterface extends DeviceInterface {
	/**
	 * Line settings that are applied when connect() opens the port. Changing them later has no
	 * effect until the next connect.
	 */
	private int baudRate;
	private int dataBits;
	private int parity;
	private int stopBits;
	/**
	 * Static so the static SerialReader and SerialWriter can reach the port and queues. Every
	 * instance shares them, and each constructor call replaces both queues.
	 */
	private static SerialPort serialPort;
	private static ConcurrentLinkedQueue<String> outQ;
	private static ConcurrentLinkedQueue<String> inQ;
	private static final Logger logger = LogManager.getLogger();
	private String portName;
	private SerialReader inRunnable;
	private SerialWriter outRunnable;
	private Thread inThread;
	private Thread outThread;
	private Properties pv;
	

	public SerialInterface() {
		inQ = new ConcurrentLinkedQueue<String>();
		outQ = new ConcurrentLinkedQueue<String>();
		baudRate = 9600;
		dataBits = 8;
		parity = SerialPort.NO_PARITY;
		portName = "COM4";
		stopBits = SerialPort.ONE_STOP_BIT;
		pv = new Properties();
		// Both in milliseconds: readTime bounds each reply wait, and writeTime is the pause after
		// sending a command.
		readTime = model.preferences.getInt("serialinterface.readtime", 5000);
		writeTime = model.preferences.getInt("serialinterface.writetime", 300);
		stop = false;
	}

	public void setPortName(String portName) {
		this.portName = portName;
	}

	public void setBaudRate(int baudRate) {
		this.baudRate = baudRate;
	}

	public void setDataBits(int dataBits) {
		this.dataBits = dataBits;
	}

	public void setStopBits(int stopBits) {
		this.stopBits = stopBits;
	}

	public void setParity(int parity) {
		this.parity = parity;
	}

	@Override
	public void connect() throws Exception {
		logger.trace("Start serial connect to " + portName);
		serialPort = SerialPort.getCommPort(portName);
		serialPort.setFlowControl(SerialPort.FLOW_CONTROL_DISABLED);
		// Parameters are set before openPort so the port opens with them.
		serialPort.setComPortParameters(baudRate, dataBits, stopBits, parity);
		// On failure no threads are started, and serialPort is cleared.
		if (serialPort.openPort() == false) {
			serialPort = null;
			throw new Exception(portName + " is in use");
		}
		inRunnable = new SerialReader();
		inThread = new Thread(inRunnable);
		outRunnable = new SerialWriter();
		outThread = new Thread(outRunnable);
		inThread.start();
		outThread.start();
		stop = false;
		logger.trace("Initialized serial connect");
	}

	/**
	 * Waits up to 20 seconds for the write queue to become empty. The reads can
	 * be idle since we don't know when replies will come.
	 */
	@Override
	public void transferWait() {
		int ms = 20000;
		if (serialPort == null)
			return;
		try {
			// About 20000 one-millisecond sleeps, so the real wait can exceed 20 s. A timeout or
			// interrupt returns silently with commands still queued.
			for (int i = 0; i < ms; i++) {
				Thread.sleep(1);
				if (outQ.isEmpty())
					return;
			}
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Waits for an empty line on the read queue. A 10 msec read timeout is
	 * used so this function really waits up to 10 msec more than the maximum
	 * wait requested.
	 * 
	 * @param ms
	 *            Maximum number of milliseconds to wait
	 */
	private void waitDone(int ms) {
		if (serialPort == null)
			return;
		// Rounds ms up to 10 ms polls, e.g. 25 gives 3 and 10 gives 1. Each poll also removes one
		// line from the read queue.
		ms = ((ms - 1) / 10) + 1;
		for (int i = 0; i < ms; i++) {
			String r = readString(10);
			if (r != null && r.length() == 0)
				return;
		}
	}

	private void waitDone(String s, int ms) {
		if (serialPort == null)
			return;
		// Same rounding. Every line read before the one containing s is logged and discarded.
		ms = ((ms - 1) / 10) + 1;
		for (int i = 0; i < ms; i++) {
			String r = readString(10);
			if (r != null) {
				logger.trace(r);
				if (r.contains(s))
					return;
			}
		}
	}

	@Override
	public void disconnect() {
		if (serialPort == null)
			return;
		logger.trace("Start serial disconnect");
		try {
			// Holding the lock keeps other operations off the port while it closes.
			acquire();
			// stop() also resumes a paused thread and interrupt() cuts a sleep short, so both
			// threads see running as false and exit.
			inRunnable.stop();
			inThread.interrupt();
			outRunnable.stop();
			outThread.interrupt();
			if (serialPort != null) {
				try {
					serialPort.closePort();
				} catch (Exception ex) {
					logger.trace("Can't disconnect serial");
				}
				serialPort = null;
				// Drops lines and commands left over from the closed session.
				inQ.clear();
				outQ.clear();
			}
		} finally {
			release();
		}
	}

	@Override
	public String getConfigXml() throws Exception {
		throw new Exception("Can't get server config serially");
	}

	@Override
	public String getConfigJson() throws Exception {
		throw new Exception("Can't get server config serially");
	}

	/**
	 * Gets a list of properties
	 * 
	 * @param p
	 *            Property list to read the values of
	 */
	@Override
	public void getProperties(Properties p) throws Exception {
		try {
			stop = false;
			this.acquire();
			// Replaced on every call, so propertyValues() reflects only the latest read.
			// Properties that got no answer are absent.
			pv = new Properties();
			this.flush();
			if (p.sin.size() < 1) { // nothing to do
				return;
			}
			for (int i = 0; i < p.sin.size() && !stop; i++) {
				int sin = p.sin.get(i);
				int pin = p.pin.get(i);
				String s = String.format("prop get %d %d\r\n", sin, pin);
				// Drops earlier replies so the next "val=" line belongs to this request.
				this.flush();
				writeString(s);
				Thread.sleep(writeTime); // it does take a while
				int k = -1;
				// Lines without "val=" are skipped. A null read means nothing arrived within
				// readTime, and the property is left out of pv.
				do {
					s = this.readString(readTime); // it does take a while
					if (s == null) {
						String err = "Couldn't read property (sin=" + sin + " pin=" + pin + ") from terminal";
						logger.fatal(err);
						break;
					}
					k = s.indexOf("val="); // skip lines without a value
				} while (k < 0);
				// k stays negative when the read gave up, so nothing is added.
				if (k >= 0) {
					k += 4;
					String val = "";
					// Hex data such as "val=0x01 0x0A" becomes "{0x01,0x0A}", which encode turns
					// into Base64 "AQo=".
					if (s.indexOf("val=0x") >= 0) { // special handling of data
													// types
						String ss = s.substring(k).trim();
						ss = "{" + ss.replace(" ", ",") + "}";
						val = encode(sin, pin, ss);
					} else
						val = encode(sin, pin, s.substring(k).trim().replace("\"", ""));
					pv.add(sin, pin, val);
				}
			}
		} finally {
			release();
		}
	}

	/**
	 * Converts terminal text to the numeric or Base64 form kept in Properties, and decode is the
	 * reverse for sending. Text not matched in the parity or mode branches falls through and is
	 * returned as is.
	 */
	private String encode(int sin, int pin, String val) throws Exception {
		if (sin == 25 && (pin == 1 || pin == 12 || pin == 23 || pin == 34)) {
			OnboardConfig.setSin(sin);
			OnboardConfig.setPin(pin);
			OnboardConfig.setType(val);
			return String.valueOf(OnboardConfig.type());
		} else if (sin == 61 && (pin == 1 || pin == 13 || pin == 25 || pin == 49 || pin == 91 || pin == 93)) {
			OnboardConfig.setSin(sin);
			OnboardConfig.setPin(pin);
			OnboardConfig.setType(val);
			return String.valueOf(OnboardConfig.type());
		} else if (sin == 17 && pin == 1) {
			return String.valueOf(Battery.fromString(val));
		} else if (sin == 17 && pin == 2) {
			return String.valueOf(BatteryCharger.fromString(val));
		} else if (sin == 22 && (pin == 4 || pin == 23 || pin == 33)) {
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
		} else if (sin == 27 && pin == 11) {
			return String.valueOf(WakeupInterval.code(val));
		} else if (sin == 22 && (pin == 2 || pin == 21 || pin == 31)) {
			return String.valueOf(BaudRate.baud2code(Integer.valueOf(val)));
		} else if (sin == 27 && pin == 10) {
			return String.valueOf(PowerMode.code(val));
		}
		// all other data types are already encoded
		if (val.contains("{") && val.contains("}"))
			try {
				val = toBase64(val);
			} catch (Exception e) {
				logger.trace("Error converting to base 64", e);
			}
		return val;
	}

	private String decode(int sin, int pin, String val) throws Exception {
		if (sin == 25 && (pin == 1 || pin == 12 || pin == 23 || pin == 34)) {
			OnboardConfig.setSin(sin);
			OnboardConfig.setPin(pin);
			OnboardConfig.setType(Integer.parseInt(val));
			return OnboardConfig.getType();
		} else if (sin == 61 && (pin == 1 || pin == 13 || pin == 25 || pin == 49 || pin == 91 || pin == 93)) {
			OnboardConfig.setSin(sin);
			OnboardConfig.setPin(pin);
			OnboardConfig.setType(Integer.parseInt(val));
			return OnboardConfig.getType();
		} else if (sin == 22 && (pin == 4 || pin == 23 || pin == 33)) {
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
		} else if (sin == 27 && pin == 10) {
			return PowerMode.string(Integer.parseInt(val));
		}
		return val;
	}

	private String toBase64(String v) {
		// Each comma-separated token is parsed as hex with any "0x" removed and truncated to a
		// byte. "{}" gives "".
		v = v.replace("{", "").replace("}", "").trim();
		if (v.length() == 0)
			return "";
		String[] hex = v.split(",");
		if (hex.length == 0)
			return "";
		byte[] b = new byte[hex.length];
		for (int i = 0; i < hex.length; i++)
			b[i] = (byte) (0xFF & Integer.parseInt(hex[i].replace("0x", "").trim(), 16));
		return Base64.encodeBase64String(b);
	}

	/**
	 * Sets a list of properties
	 * 
	 * @param p
	 *            Property list with the values to set. If the value string is
	 *            empty the property is reset.
	 * @param save
	 *            Whether to save the properties afterwards
	 */
	@Override
	public void setProperties(Properties p, boolean save) throws Exception {
		stop = false;
		if (p.sin.size() < 1) // nothing to do
			return;
		this.flush();
		for (int i = 0; i < p.sin.size(); i++) {
			// stop is checked before each property, so an abort leaves earlier ones set and
			// unsaved.
			if (stop) {
				return;
			}
			int sin = p.sin.get(i);
			int pin = p.pin.get(i);
			// Values arrive in stored form and are turned back into terminal text. Data values
			// then become space-separated hex.
			String val = decode(sin, pin, p.value.get(i));
			if (p.type.get(i).equals("data"))
				val = fromBase64(val);
			// An empty value resets the property instead of setting it.
			if (val.length() == 0) {
				writeString(String.format("prop reset %d %d\r\n", sin, pin));
				Thread.sleep(2 * writeTime); // it does take a while
			} else {
				// String values are sent in double quotes.
				if (p.type.get(i).equals("string"))
					val = "\"" + val + "\"";
				writeString(String.format("prop set %d %d %s\r\n", sin, pin, val));
				// Data values get five times the usual pause.
				if (p.type.get(i).equals("data"))
					Thread.sleep(5 * writeTime); // it does take a while
				else
					Thread.sleep(writeTime); // it does take a while
				// Discards the reply so it does not reach later reads.
				this.flush();
			}
		}
		if (save) {
			writeString("prop save\r\n");
			// Waits up to 20 s for the "Save done" line.
			this.waitDone("Save done", 20000);
		}
	}

	@Override
	public void setProperties(Properties p) throws Exception {
		setProperties(p, true);
	}

	/**
	 * Inverse of toBase64 in the terminal's format: "AQo=" gives "01 0A", uppercase and without
	 * 0x.
	 */
	private String fromBase64(String v) {
		if (v.length() == 0)
			return "";
		byte[] b = Base64.decodeBase64(v);
		if (b.length == 0)
			return "";
		String s = "";
		for (byte hex : b) {
			s += String.format("%02X ", hex);
		}
		return s.trim();
	}

	@Override
	public Properties propertyValues() {
		return pv;
	}

	/**
	 * Writes a file. The write process is not atomic, and can take seconds.
	 * 
	 * @param path
	 *            Name of the file to write
	 * @param content
	 *            Content of the file to write
	 */
	@Override
	public void writeFile(String path, String content) throws Exception {
		logger.trace("Write file " + path);
		logger.trace("content " + content);
		// DeflaterOutputStream produces zlib data, which readFile inflates with
		// InflaterInputStream.
		ByteArrayOutputStream compressed = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(compressed);
		deflater.write(content.getBytes("UTF-8"));
		deflater.flush();
		deflater.close();
		byte[] data = compressed.toByteArray();
		logger.trace(Integer.toHexString(data[0]));
		// Set up the file transfer
		Properties p = new Properties();
		// The same three properties as readFile, except pin 2 is 1 here and -1 there. Pin 1 is set
		// last.
		p.add(0xE5, 2, "1", "signedint");
		p.add(0xE5, 3, path, "string");
		p.add(0xE5, 1, "true", "boolean");
		setProperties(p, false);
		// After "Detaching shell" the link carries raw transfer bytes, so the line reader and
		// writer are paused and their queues cleared.
		waitDone("Detaching shell", 5000);
		inRunnable.pause();
		outRunnable.pause();
		try {
			int n = 0;
			byte[] b = new byte[1];
			long tStart = Instant.now().toEpochMilli();
			long timeout = 0;
			// Waits up to 30 s for a read whose first byte is 'C'. Other bytes are discarded, and
			// a negative count from bytesAvailable ends the wait.
			while (true) {
				n = serialPort.bytesAvailable();
				if (n == 0)
					Thread.sleep(10);
				else if (n > 0) {
					b = new byte[n];
					serialPort.readBytes(b, n);
					if (b[0] == 'C')
						break;
				} else if (n < 0)
					break;
				timeout = Instant.now().toEpochMilli() - tStart;
				if (timeout < 30000)
					continue;
				// timeout or some other error
				break;
			}
			// The timeout check separates a 'C' break from a timed-out one.
			if (n >= 1 && b[0] == 'C' && timeout < 30000) {
				logger.trace("transfer has started");
				ByteBuffer bb = ByteBuffer.wrap(data);
				while (bb.remaining() > 0) {
					// Sends at most 4096 bytes with a 1 s pause after each chunk, e.g. 10000 bytes
					// take 3 chunks and about 3 s.
					b = new byte[Math.min(4096, bb.remaining())];
					bb.get(b);
					n = serialPort.writeBytes(b, b.length);
					if (n == -1)
						throw new Exception("Can't write to serial port");
					Thread.sleep(1000);
				}
			} else
				throw new Exception("Timed out waiting for start");
		} catch (Exception e) {
			throw e;
		} finally {
			// Resumed in finally so line mode returns even when the transfer fails.
			outRunnable.resume();
			inRunnable.resume();
		}
		// Waiting for the shell to come back uses the line reader again.
		waitDone("Attaching shell", 30000);
		// Just be sure the client has started before the next packet is
		// dispatched.
		Thread.sleep(2500);
		logger.trace("Write file has completed");
	}

	/**
	 * Read the content of a file
	 * 
	 * @param path
	 *            Name of the file to read
	 * @return Returns the file content
	 */
	@Override
	public String readFile(String path) throws Exception {
		int EOT = 0x04;
		logger.trace("Read file " + path);
		Properties p = new Properties();
		p.add(0xE5, 2, "-1", "signedint");
		p.add(0xE5, 3, path, "string");
		p.add(0xE5, 1, "true", "boolean");
		setProperties(p, false);
		waitDone("Detaching shell", 5000);
		inRunnable.pause();
		outRunnable.pause();
		byte[] b;
		try {
			// Sends 'C' every 100 ms, up to 150 times (about 15 s), until any byte arrives.
			for (int i = 0; i < 150; i++) {
				// try up to 150 times to get a response to a 'C'
				logger.trace("write C");
				serialPort.writeBytes("C".getBytes(), 1);
				// wait for a response for 100 msec
				logger.trace("available bytes " + serialPort.bytesAvailable());
				if (serialPort.bytesAvailable() != 0)
					break;
				Thread.sleep(100);
			}
			if (serialPort.bytesAvailable() <= 0)
				throw new Exception("Error while starting");
			logger.trace("transfer has started");
			// Holds 32768 bytes. More compressed data throws BufferOverflowException.
			ByteBuffer bb = ByteBuffer.allocate(32768);
			// Reads whatever is waiting every 100 ms. Stops on a read that is exactly one EOT
			// byte, or when nothing arrives during a 100 ms pause.
			while (serialPort.bytesAvailable() > 0) {
				int n = serialPort.bytesAvailable();
				byte[] b1 = new byte[n];
				logger.trace("b length " + b1.length);
				serialPort.readBytes(b1, n);
				if (b1.length == 1 && b1[0] == EOT) {
					logger.trace("EOT received");
					break;
				}
				bb.put(b1);
				Thread.sleep(100);
			}
			bb.flip();
			b = new byte[bb.remaining()];
			bb.get(b);
			logger.trace("bytes received " + b.length + " " + Hex.encodeHexString(b));
		} catch (Exception e) {
			throw e;
		} finally {
			outRunnable.resume();
			inRunnable.resume();
		}
		String s = "";
		// An empty transfer yields an empty string instead of an inflate error.
		if (b.length > 0) {
			InflaterInputStream inflater = new InflaterInputStream(new ByteArrayInputStream(b));
			s = new String(IOUtils.toByteArray(inflater), "UTF-8");
		}
		this.waitDone("Attaching shell", 10000);
		logger.trace("Read file has completed");
		return s;
	}

	@Override
	public void init() throws Exception {
		stop = false;
		flush();
		// The writer appends CR LF itself, so commands without a line break are still terminated.
		writeString("prop reset");
		Thread.sleep(5000);
		flush();
		// stop is checked only between stages, so an abort waits for the current sleep to end.
		if (stop)
			throw new Exception("Init was stopped");
		writeString("prop save");
		Thread.sleep(10000);
		flush();
		writeString("del tag.zlib");
		Thread.sleep(1000);
		flush();
		writeString("del poll.zlib");
		Thread.sleep(1000);
		flush();
		writeString("del callout.zlib");
		Thread.sleep(1000);
		flush();
		if (stop)
			throw new Exception("Init was stopped");
		writeString("stop reset");
		// Waits up to 10 s for one reply line, which is then discarded.
		this.readString(10000);
		flush();
		if (stop)
			throw new Exception("Init was stopped");
	}

	@Override
	public void writeString(String s) {
		logger.trace(s);
		outQ.add(s);
	}

	@Override
	public String readString(int msec) {
		// Returns null when no line arrives within msec. Otherwise removes the oldest line.
		wait(msec);
		return readString();
	}

	@Override
	public String readString() {
		String s;
		if (inQ.isEmpty())
			s = null;
		else
			s = inQ.remove();
		return s;
	}

	/**
	 * An int argument selects this method rather than Object.wait(long). Polls every millisecond
	 * and returns false on timeout or interrupt.
	 */
	public boolean wait(int msec) {
		if (!inQ.isEmpty())
			return true;
		try {
			for (int i = 0; i < msec; i++) {
				Thread.sleep(1);
				if (!inQ.isEmpty())
					return true;
			}
		} catch (InterruptedException e) {
		}
		return false;
	}

	@Override
	public void flush() {
		// Also drops commands not yet sent.
		outQ.clear();
		inQ.clear();
	}

	public static class SerialReader implements Runnable {
		private volatile boolean running;
		private volatile boolean paused;
		private final Object pauseLock = new Object();

		@Override
		public void run() {
			// Bytes are collected one at a time until CR or LF. Empty lines, such as the LF after
			// a CR, are dropped.
			byte[] buffer = new byte[1024];
			int len = 0;
			byte[] c = new byte[1];
			running = true;
			paused = false;
			while (running) {

				synchronized (pauseLock) {
					if (!running) { // may have changed while waiting to
									// synchronize on pause
						break;
					}
					if (paused) {
						try {
							logger.trace("reader locked");
							// Lines queued before the pause are dropped.
							inQ.clear();
							pauseLock.wait(); // will cause this Thread to block
												// until another thread calls
												// pauseLock.notifyAll()
												// Note that calling wait()
												// will
												// relinquish the synchronized
												// lock that this thread holds
							// when resume() from another thread is called
							logger.trace("reader unlocked");
						} catch (InterruptedException ex) {
							// An interrupt while paused ends the thread.
							break;
						}
						if (!running) { // running might have changed since we
										// paused
							break;
						}
					}
				}
				try {
					if (serialPort.bytesAvailable() <= 0) {
						Thread.sleep(10); // lower the serial read overhead
						continue;
					}
					synchronized (pauseLock) {
						if (paused)
							continue;
						serialPort.readBytes(c, 1);
					}
					// Lines are capped at 1024 bytes: a byte arriving while the buffer is full
					// ends the line and starts the next one.
					if (c[0] != '\n' && c[0] != '\r' && len <= 1023) {
						buffer[len++] = c[0];
						continue;
					}
					if (len == 0)
						continue;
					// Decoded with the platform default charset.
					String s = new String(buffer, 0, len);
					inQ.add(s);
					len = 0;
					if (c[0] != '\n' && c[0] != '\r')
						buffer[len++] = c[0];
				} catch (Exception e) {
					logger.trace("Serial reader error", e);
				}
			}
		}

		public void stop() {
			running = false;
			// Wakes a paused thread so it can see that running is false.
			this.resume();
		}

		public void pause() {
			// No byte is read once this returns. The loop parks at its next pause check.
			synchronized (pauseLock) {
				paused = true;
			}
		}

		public void resume() {
			synchronized (pauseLock) {
				paused = false;
				pauseLock.notifyAll(); // Unblocks thread
			}
		}
	}

	public static class SerialWriter implements Runnable {
		private volatile boolean running;
		private volatile boolean paused;
		private final Object pauseLock = new Object();

		@Override
		public void run() {
			running = true;
			paused = false;

			while (running) {

				synchronized (pauseLock) {
					if (!running) { // may have changed while waiting to
									// synchronize on pause
						break;
					}
					if (paused) {
						try {
							// Unsent commands are dropped on pause.
							outQ.clear();
							pauseLock.wait(); // will cause this Thread to block
												// until another thread calls
												// pauseLock.notifyAll()
												// Note that calling wait()
												// will
												// relinquish the synchronized
												// lock that this thread holds
							// when resume() from another thread is called
						} catch (InterruptedException ex) {
							break;
						}
						if (!running) { // running might have changed since we
										// paused
							break;
						}
					}
				}
				try {
					if (!outQ.isEmpty()) {
						// Every queued string gets CR LF appended, so commands already ending in
						// \r\n go out with a second line break.
						String s = outQ.remove() + "\r\n";
						byte[] bytes = s.getBytes();
						serialPort.writeBytes(bytes, bytes.length);
					} else
						Thread.sleep(10); // release cpu while there is no
											// content to send
				} catch (Exception e) {
					logger.trace("Serial writer error", e);
				}
			}
		}

		public void stop() {
			running = false;
			this.resume();
		}

		public void pause() {
			paused = true;
		}

		public void resume() {
			synchronized (pauseLock) {
				paused = false;
				pauseLock.notifyAll(); // Unblocks thread
			}
		}
	}
}
