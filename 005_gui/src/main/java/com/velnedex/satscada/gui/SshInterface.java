/*
 * Drives a remote unit's command shell over an SSH shell channel, exchanging line-oriented text
 * through two static queues. connect opens the session and channel, then starts a reader thread
 * that splits incoming bytes into lines on inQ and a writer thread that sends each string taken
 * from outQ. The other operations queue commands with writeString and then poll inQ with
 * readString or wait, until an expected reply appears or a millisecond budget runs out. encode and
 * decode translate property values between the shell's text and the coded or Base64 form held in
 * Properties. flush empties both queues so that a reply is not mixed with stale lines.
 */
package com.velnedex.satscada.gui;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.velnedex.satscada.common.PowerMode;
import com.velnedex.satscada.common.Properties;
import com.velnedex.satscada.common.ResetSIN;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.codec.binary.Base64;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SshInterface extends DeviceInterface
{
	private static final Logger logger = LogManager.getLogger();
	
	/**
	 * These are static so the static nested reader and writer threads can reach them. inQ holds
	 * received lines and outQ holds commands not yet sent, and every instance shares both queues.
	 */
	private static ConcurrentLinkedQueue<String>	outQ;
	private static ConcurrentLinkedQueue<String>	inQ;
	private Thread				inThread;
    private Thread				outThread;
    private Properties			pv;
    
    // SSH connection
    private JSch 		jsch;
    private Session 	session;
    private Channel 	channel;
    /**
     * connect assigns these from the shell channel, and it does so before the threads that read
     * them start.
     */
    private static InputStream 	in;
    private static OutputStream out;
    
    // Timeouts
    private int readTime;
    /**
     * Given in milliseconds, this is the pause after each port write and the base wait for a set
     * or reset acknowledgment.
     */
    private int writeTime;
    private int timeout;
    
    // SSH parameters
    private String username;
    private String host;
    private int port;
    private String password;
    
    public SshInterface()
    {
        inQ = new ConcurrentLinkedQueue<String>();
        outQ = new ConcurrentLinkedQueue<String>();
        pv = new Properties();
    	readTime = 5000;
    	writeTime = 100;
    	timeout = 0;
    	stop = false;
    	
        // SSH connection parameters
        username = "root";
        host = "192.168.1.1";
        port = 22;
        password = "";
    }
    
    public void setReadTime(int v) { readTime = v; }
    
    public void setWriteTime(int v) { writeTime = v; }
    
    public void setTimeout(int v) { timeout = v; }
    
    public void setUsername(String v) { username = v; }
    
    public void setHost(String v) { host = v; }
    
    public void setPort(int v) { port = v; }
    
    public void setPassword(String v) { password = v; }
    
    /**
     * This must run before any other exchange, because it starts the threads that feed and drain
     * the queues. It throws if the inherited stop flag is set while it waits, or if the console
     * start is refused.
     */
    public void connect() throws Exception
    {
    	logger.trace("Start SSH connect to "+host+":"+port);
    	
    	jsch = new JSch();
        session = jsch.getSession(username, host, port);
        session.setPassword(password);
        session.setUserInfo(null);
        session.setConfig("StrictHostKeyChecking", "no");
        session.connect(timeout);
        
        channel = session.openChannel("shell");
        channel.connect(timeout);

        in = channel.getInputStream();
        out = channel.getOutputStream();

        // Threads that read/write the SSH channel
    	inThread = new SshReader();
    	outThread = new SshWriter();
    	inThread.start();
    	outThread.start();

    	// Drain output until the unit goes quiet
    	String s;
    	// This clears any earlier cancellation, then discards login output until readTime passes
    	// with no new line.
    	stop = false;
    	do
    	{
        	if (stop)
        		throw new Exception("Connection attempt cancelled");
    		s = readString(readTime);
    	} while (s != null);
    	
    	// Start sudo if logging in as admin
    	if (username.equals("admin"))
    	{
    		// The first reply after sudo su is dropped before the password is sent. Lines are then
    		// read until one contains BusyBox, and timeouts only keep the loop going, so nothing
    		// but that text or the stop flag ends it.
    		writeString("sudo su");
    		s = readString(readTime);
    		writeString(password);
    		do
    		{
            	if (stop)
            		throw new Exception("Lua startup cancelled");
    			s = readString(readTime);
    			logger.trace("sudo read "+s);
    		} while (s == null || !s.contains("BusyBox"));
    	}
    	
    	// Silence means success here: a readTime gap with no line returns connected, a line
    	// containing Another console running throws, and any other line keeps the loop reading.
    	writeString("lsfConsole -r 0");
    	do
    	{
        	if (stop)
        		throw new Exception("Lua startup cancelled");
    		s = readString(readTime);
    		logger.trace("lsfConsole read "+s);
    		if (s == null)
    		{
    			flush();
    			logger.trace("SSH connected");
    			return;
    		}
    	} while (!s.contains("Another console running"));
    	
    	throw new Exception("Lua startup failed");
    }
    
    /**
     * Polls outQ once a millisecond, up to 20000 times, and returns as soon as it is empty, which
     * means the writer has taken the last string. An interrupt ends the wait quietly.
     */
    public void transferWait()
    {
    	int ms = 20000;
    	// With no writer running the queue never empties, so there is nothing to wait for.
    	if (channel == null || outThread == null || !outThread.isAlive())
    		return;
    	
    	try {
    		for (int i = 0; i < ms; i++)
    		{
    			Thread.sleep(1);
        		if (outQ.isEmpty()) return;
    		}
    	} catch (InterruptedException e)
    	{
    		;
    	}
    }
    
    public void waitDone(int ms)
    {
    	if (channel == null)
    		return;
    	// The budget becomes 10 ms slices, rounded up: 25 ms gives (24)/10+1 = 3 slices, and 0 ms
    	// gives 1. Lines are dropped until a slice passes with no line.
    	ms = (ms-1)/10 + 1;
    	for (int i = 0; i < ms; i++)
    	{
    		String r = readString(10);
    		if (r == null || r.length() == 0) return;
    	}
    }
    
    public void disconnect()
    {
    	if (channel == null)
    		return;
    	
    	logger.trace("Start ssh disconnect");
    	
    	// quit is queued and drained before the threads are interrupted. Both threads sleep
    	// between polls, so the interrupt ends their loops.
    	writeString("quit");
    	transferWait();
    	inThread.interrupt();
    	outThread.interrupt();

    	if (channel == null)
    		return;
        try {
			in.close();
			out.close();
	    	channel.disconnect();
	        session.disconnect();
		} catch (Exception ex) {
			logger.trace("Can't disconnect ssh");
		}
    	channel = null;

        inQ.clear();
        outQ.clear();
    }
    
    public void writePort(int port, int v) throws Exception {
    	// The property index is 2 + (port-1)*4, so port 1 writes index 2 and port 3 writes index
    	// 10. No reply is awaited; the method just lets writeTime pass.
    	writeString(String.format("prop set save 210 %d %d\r\n", 2 + (port-1)*4, v));
    	Thread.sleep(writeTime);
    }
    
    public void pulsePort(int port) throws Exception {
    	writeString(String.format("prop set save 210 %d 1\r\n", 2 + (port-1)*4));
    	Thread.sleep(writeTime);
    }
    
	public String getConfig() throws Exception {
		throw new Exception("Can't get server config by SSH");
	}
    
    public void getProperties(Properties p) throws Exception
    {
    	// The inherited sem is held for the whole exchange, and the finally block releases it even
    	// on the early return for an empty list.
    	sem.acquire();
    	try {
    		pv = new Properties();
    		flush();
    		
    		if (p.sin.size() < 1)
    			return;
       		for (int i = 0; i < p.sin.size()  &&  !stop; i++)
    		{
    			int sin = p.sin.get(i);
    			int pin = p.pin.get(i);
    			String s = String.format("prop get %d %d", sin, pin);
    			flush();
        		writeString(s);
        		// wait discards lines without SIN= until one arrives or readTime passes, and a
        		// miss aborts the whole read.
        		s = wait("SIN=", readTime);
        		if (s == null)
        			throw new Exception(s);
        		int k = s.indexOf("val=");
        		if (k >= 0)
        		{
        			k += 4;
        			String val = "";
        			// A hex reply such as val=0x01 0x02 becomes {0x01,0x02}, which encode then
        			// turns into Base64. Any other value just loses its double quotes.
        			if (s.indexOf("val=0x") >= 0)
        			{
        				String ss = s.substring(k).trim();
        				ss = "{"+ss.replace(" ", ",")+"}";
        				val = encode(sin, pin, ss);
        			} else
        				val = encode(sin, pin, s.substring(k).trim().replace("\"", ""));
        			
        			pv.add(sin, pin, val);
        		}
    		}

       		String s;
    		do {
    			s = readString(readTime);
    		} while (s != null);
    	}
    	catch (Exception e)
    	{
    		logger.trace("Couldn't get property", e);
    		throw new Exception(e);
    	}
    	finally {
            sem.release();
    	}
    }
    
    /**
     * Turns a value as the shell prints it into the coded form kept in Properties. Listed pairs
     * are mapped through OnboardConfig, Battery, BatteryCharger, WakeUpInterval, Config or
     * PowerMode. An unmatched parity or MTWS/MTBP text, and any unlisted pair, falls through to
     * the brace check.
     */
    private String encode(int sin, int pin, String val) throws Exception
    {
    	// Onboard IO type
    	if ((sin == 0x19) && (pin == 1 || pin == 12 || pin == 23 || pin == 34)) {
            OnboardConfig.setSin(sin);
            OnboardConfig.setPin(pin);
            OnboardConfig.setType(val);
            return String.valueOf(OnboardConfig.type());
    	}
    	
    	if ((sin == 0x3d) && (pin == 1 || pin == 13 || pin == 25 || pin == 49 || pin == 91 || pin == 93)) {
            OnboardConfig.setSin(sin);
            OnboardConfig.setPin(pin);
            OnboardConfig.setType(val);
            return String.valueOf(OnboardConfig.type());
    	}
    	
    	// Battery type
    	if ((sin == 0x11) && (pin == 1))
    		return String.valueOf(Battery.fromString(val));
    	
    	// Battery charger mode
    	if ((sin == 0x11) && (pin == 2))
    		return String.valueOf(BatteryCharger.fromString(val));
    	
    	// Serial port properties
    	if ((sin == 0x16) && (pin == 0x04 || pin == 0x17 || pin == 0x21))
    	{
    		if (val.equals("None"))
    			return "0";
    		if (val.equals("Even"))
    			return "1";
    		if (val.equals("Odd"))
    			return "2";
    	} else if ((sin == 0x1d) && (pin == 0x46)) {
    		if (val.equals("MTWS"))
    			return "0";
    		if (val.equals("MTBP"))
    			return "1";
    	} else if ((sin == 0x1b) && (pin == 0x0b)) {
    		return String.valueOf(WakeUpInterval.string2code(val));
    	} else if ((sin == 0x16) && (pin == 0x02 || pin == 0x15 || pin == 0x1f)) {
			return String.valueOf(Config.strfind(Config.baud, val)).trim();
		} else if ((sin == 0x1b) && (pin == 0x0a)) {
    		return String.valueOf(PowerMode.code(val));
    	}
    	
    	// Brace lists become Base64. If a byte fails to parse, the braced text is returned as it
    	// was.
    	if (val.contains("{")  &&  val.contains("}"))
    	{
    		try {
    			val = toBase64(val);
    		} catch (Exception e)
    		{
    			logger.trace("Error converting to base 64", e);
    		}
    	}
    	
    	return val;
    }
    
    /**
     * Reverses encode for the onboard IO, parity, MTWS/MTBP, baud and power mode pairs. Other
     * values, battery and wake-up interval codes included, come back unchanged, and a non-numeric
     * value where a number is expected throws NumberFormatException.
     */
    private String decode(int sin, int pin, String val) throws Exception
    {
    	// Onboard IO type
    	if ((sin == 0x19) && (pin == 1 || pin == 12 || pin == 23 || pin == 34)) {
	    	OnboardConfig.setSin(sin);
	    	OnboardConfig.setPin(pin);
	    	OnboardConfig.setType(Integer.parseInt(val));
	    	return OnboardConfig.getType();
    	}
    	
    	if ((sin == 0x3d) && (pin == 1 || pin == 13 || pin == 25 || pin == 49 || pin == 91 || pin == 93)) {
	    	OnboardConfig.setSin(sin);
	    	OnboardConfig.setPin(pin);
	    	OnboardConfig.setType(Integer.parseInt(val));
	    	return OnboardConfig.getType();
    	}
    	
    	if ((sin == 0x16) & (pin == 0x04 || pin == 0x17 || pin == 0x21))
    	{
    		if (val.equals("0"))
    			return "None";
    		if (val.equals("1"))
    			return "Even";
    		if (val.equals("2"))
    			return "Odd";
    	} else if ((sin == 0x1d) && (pin == 0x46)) {
    		if (val.equals("0"))
    			return "MTWS";
    		if (val.equals("1"))
    			return "MTBP";
    	} else if ((sin == 0x16) & (pin == 0x02 || pin == 0x15 || pin == 0x1f)) {
			int i = Integer.valueOf(val);
			if ((i >= 0) && (i <= 8))
				return String.valueOf(Config.baud[i]).trim();
			throw new Exception("Baud rate index must be in range 0..8");
		} else if ((sin == 0x1b) && (pin == 0x0a)) {
    		return PowerMode.string(Integer.parseInt(val));
		}
    	
    	return val;
    }
    
    private String toBase64(String v)
    {
    	// Each comma-separated element is read as hex, with an optional 0x prefix, and kept as one
    	// byte. For example, {0x01,0xFF} yields the bytes 01 FF and the text Af8=.
    	v = v.replace("{","").replace("}","").trim();
    	if (v.length() == 0)
    		return "";
    	String hex[] = v.split(",");
    	if (hex.length == 0)
    		return "";
    	byte[] b = new byte[hex.length];
    	for (int i = 0; i < hex.length; i++)
    		b[i] = (byte)(0xff & Integer.parseInt(hex[i].replace("0x", "").trim(), 16));
    	return Base64.encodeBase64String(b);
    }
    
    /**
     * Decodes each value and turns data values back into a hex byte list. An empty result resets
     * the property instead of setting it. Setting stop returns before prop save is sent.
     */
    public void setProperties(Properties p) throws Exception
    {
		if (p.sin.size() < 1)
			return;
		flush();
		for (int i = 0; i < p.sin.size(); i++)
		{
			if (stop)
				return;
			int sin = p.sin.get(i);
			int pin = p.pin.get(i);
			String val = decode(sin, pin, p.value.get(i));
			if (p.type.get(i).equals("data"))
				val = fromBase64(val);
			
			if (val.length() == 0)
			{
				writeString(String.format("prop reset %d %d\r\n", sin, pin));
				if (wait("Reset done", 2*writeTime) == null)
					throw new Exception("Property reset failed");
			}
			else {
				if (p.type.get(i).equals("string"))
					val = '"'+val+'"';
				writeString(String.format("prop set %d %d %s\r\n", sin, pin, val));
				int waitTime = writeTime;
				// Data values get five times writeTime to be acknowledged. For sin 0x1d pin 0x29,
				// a missing Set done is accepted.
				if (p.type.get(i).equals("data"))
					waitTime *= 5;
				if ((wait("Set done", waitTime) == null) && ((sin != 0x1d) || (pin != 0x29)))
					throw new Exception("Property set failed");
				
				flush();
			}
		}
		writeString("prop save");
		if (wait("Save done", 5000) == null)
			throw new Exception("Property save failed");
		flush();
    }
    
    private String fromBase64(String v)
    {
    	if (v.length() == 0)
    		return "";
    	// This is the inverse of toBase64: Af8= gives 0x01 0xFF, because %02X prints a negative
    	// byte as its unsigned value.
    	byte[] b = Base64.decodeBase64(v);
    	if (b.length == 0)
    		return "";
    	String s = "";
    	for (byte hex : b)
    		s += String.format("0x%02X ", hex);
    	return s.trim();
    }
    
    public Properties propertyValues()
    {
    	return pv;
    }
    
    public void getPosition()
    {
    	try {
        	// An interrupt here restores the thread's interrupt flag and returns without sending
        	// anything.
        	sem.acquire();
        } catch (Exception e) {
        	Thread.currentThread().interrupt();
        	return;
        }
    	flush();
		writeString("report 19 1");
        sem.release();
    }

    public void reset() {
    	flush();
    	writeString("stop reset now");
    	readString(readTime);
    	flush();
    }
    
    public void restart() {
    	flush();
    	writeString("stop start");
    	readString(readTime);
    	flush();
    }
    
    public void init() throws Exception {
    	// The numbers to reset come from ResetSIN, for the current variant and full application
    	// version.
    	ArrayList<Integer> sin = ResetSIN.getList(General.variant.getVariant(), General.appVersion.getFullVersion());
    	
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
    	
	    	// The one-second sleep gives the writer time to send stop reset. Only an interrupt is
	    	// wrapped here; other failures propagate as thrown.
	    	writeString("stop reset");
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			logger.trace("Error initializing terminal", e);
			throw new Exception("Error initializing terminal");
		}
    }
    
	/**
	 * Splits incoming bytes into lines on inQ. CR or LF ends a line, so CRLF yields one line and
	 * no empty one. A line longer than 1024 bytes is cut, and the next byte starts a new line.
	 * Bytes are decoded with the platform charset, and any exception, an interrupt included, ends
	 * the thread.
	 */
	public static class SshReader extends Thread
	{
        public void run () {
        	byte[] buffer = new byte[1024];
        	int len = 0;
        	
        	try {
        		for (;;)
				{
	        		// Polling available() every 10 ms, rather than blocking in read(), lets an
	        		// interrupt during the sleep end the thread.
	        		if (in.available() == 0)
	        		{
	        			Thread.sleep(10);
	        			continue;
	        		}
	        		
	        		byte b = (byte)in.read();
	        		if ((b == '\n') || (b == '\r') || (len > 1023))
	        		{
	        			if (len == 0)
	        				continue;
	        			
	        			String s = new String(buffer, 0, len);
	        			inQ.add(s);
	        			logger.trace("Serial reader "+s);
	        			len = 0;
	        			if ((b == '\n') || (b == '\r'))
	        				continue;
	        		}
	        		
	        		buffer[len++] = b;
				}
        	}
        	catch (Exception e)
        	{
        		logger.trace("SSH reader error", e);
        	}
        }
	}
	
	/**
	 * Sends each queued string with a newline appended and flushes after each one. On any
	 * exception, such as an interrupt while it sleeps, it closes the output stream and stops.
	 */
	public static class SshWriter extends Thread
	{
		public void run () {
			try {
				for (;;)
				{
		    		if (outQ.isEmpty())
		    		{
		    			Thread.sleep(10);
		    			continue;
		    		}
		    		
		    		String s = outQ.remove() + "\n";
		    		logger.trace("Serial writer "+s.getBytes().length+":"+s);
		    		out.write(s.getBytes());
		    		out.flush();
				}
			} catch (Exception e)
			{
				try
				{
					out.close();
				} catch (Exception ex)
				{
					logger.trace("SSH write close failed", e);
				}
			}
		}
	}

    public void writeString(String s)
    {
        outQ.add(s);
    }
    
    public String readString(int msec)
    {
    	wait(msec);
    	return readString();
    }

    public String readString()
    {
    	String s;
        if (inQ.isEmpty())
        	s = null;
        else
        	s = inQ.remove();
        return s;
    }
    
    public boolean wait(int msec)
    {
    	// Returns true at once if a line is already queued and otherwise polls every millisecond;
    	// timeout or interrupt gives false. No line is removed.
    	if (!inQ.isEmpty())
    		return true;
    	try {
    		for (int i = 0; i < msec; i++)
    		{
				Thread.sleep(1);
				if (!inQ.isEmpty()) return true;
    		}
    		return false;
    	} catch (InterruptedException e)
    	{
    		return false;
    	}
    }
    
    /**
     * Removes and discards each line that lacks s, and returns the first line that contains it, or
     * null after msec polls or an interrupt. It sleeps before the first check, so msec 0 always
     * returns null.
     */
    public String wait(String s, int msec)
    {
    	try {
    		for (int i = 0; i < msec; i++)
    		{
				Thread.sleep(1);
				if (!inQ.isEmpty())
				{
					String r = inQ.remove();
					if (r.contains(s)) return r;
				}
    		}
    		return null;
    	} catch (InterruptedException e)
    	{
    		return null;
    	}
    }
    
    /**
     * Clearing outQ also drops commands the writer hasn't taken yet.
     */
    public void flush()
    {
        outQ.clear();
        inQ.clear();
    }
}
