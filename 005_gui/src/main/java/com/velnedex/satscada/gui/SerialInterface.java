/*
 * Talks to a device over a serial port through a line-based text shell, using two background
 * threads and two static queues. Callers enqueue command lines with writeString, and SerialWriter
 * takes each from outQ and writes it with CRLF appended. SerialReader splits incoming bytes into
 * lines on CR or LF and queues them in inQ, where wait and readString pick them up. Property
 * access sends "prop get", "prop set", "prop reset" and "prop save" commands, and encode and
 * decode convert between the device's text forms and the numeric codes or Base64 data held in
 * Properties. connect must succeed before the threads run, and disconnect interrupts them, closes
 * the port and empties both queues.
 */
package com.velnedex.satscada.gui;

import com.velnedex.satscada.common.PowerMode;
import com.velnedex.satscada.common.Properties;

import java.util.concurrent.ConcurrentLinkedQueue;

import jssc.SerialPort;

import org.apache.commons.codec.binary.Base64;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SerialInterface extends DeviceInterface {
  private int baudRate;
  private int dataBits;
  private int parity;
  private int stopBits;
  /**
   * The port and queues are static so the static SerialReader and SerialWriter threads can reach
   * them.
   */
  private static SerialPort serialPort;
  private static ConcurrentLinkedQueue<String> outQ;
  private static ConcurrentLinkedQueue<String> inQ;

  private static final Logger logger = LogManager.getLogger();
  private String portName;
  private Thread inThread;
  private Thread outThread;
  private Properties pv;
  /**
   * Passed to readBytes as the timeout in milliseconds for reading one byte.
   */
  private static int timeout;
  /**
   * readTime is how many milliseconds getProperties waits for each reply line, and writeTime is
   * the pause after each command is queued.
   */
  private int readTime;
  private int writeTime;

  public SerialInterface() {
    // Because the queues are static, building a new instance replaces the queues that any running
    // reader and writer threads use.
    inQ = new ConcurrentLinkedQueue<String>();
    outQ = new ConcurrentLinkedQueue<String>();
    baudRate = 9600;
    dataBits = 8;
    parity = 0;
    portName = "COM4";
    stopBits = 1;
    pv = new Properties();
    readTime = Integer.valueOf(SatScadaUI.props.getInt("serialinterface.readtime", 5000));
    writeTime = Integer.valueOf(SatScadaUI.props.getInt("serialinterface.writetime", 300));
    timeout = Integer.valueOf(SatScadaUI.props.getInt("serialinterface.timeout", 5000));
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

  /**
   * When setting the flow control or the parameters fails, the port is closed again and the
   * exception is rethrown, so no threads start and serialPort stays null.
   */
  public void connect() throws Exception {
    logger.trace("Start serial connect to " + portName);
    serialPort = new SerialPort(portName);
    serialPort.openPort();
    try {
      serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
      // jssc takes the arguments in the order baud, data bits, stop bits, parity.
      serialPort.setParams(baudRate, dataBits, stopBits, parity);
    } catch (Exception e) {
      try {
        serialPort.closePort();
      } catch (Exception ex) {
        logger.trace("Can't disconnect serial");
      }
      serialPort = null;
      throw e;
    }
    inThread = new SerialReader();
    outThread = new SerialWriter();
    inThread.start();
    outThread.start();
    stop = false;
    logger.trace("End serial connect");
  }


  /**
   * Polls every millisecond for up to 20000 ms until outQ is empty. An empty queue means the
   * writer has taken the last line, not that every byte has left the port.
   */
  public void transferWait() {
    int ms = 20000;
    if (serialPort == null)
      return;
    try {
      for (int i = 0; i < ms; i++) {
        Thread.sleep(1);
        if (outQ.isEmpty())
          return;
      }
    } catch (InterruptedException e) {
    }
  }


  public void waitDone(int ms) {
    if (serialPort == null)
      return;
    // This rounds up to whole 10 ms reads, so 95 gives 94/10+1 = 10, and 0 gives 1 because Java
    // integer division truncates -1/10 to 0.
    ms = (ms - 1) / 10 + 1;
    for (int i = 0; i < ms; i++) {
      // The wait ends early once a 10 ms slot yields no line, so it drains replies until the
      // device goes quiet.
      String s = readString(10);
      if (s == null || s.length() == 0)
        return;
    }
  }

  public void disconnect() {
    if (serialPort == null)
      return;
    logger.trace("Start serial disconnect");
    // Both threads sleep 10 ms when idle, so an interrupt usually reaches them as an
    // InterruptedException, which ends their loops.
    inThread.interrupt();
    outThread.interrupt();
    if (serialPort != null) {
      try {
        serialPort.closePort();
      } catch (Exception ex) {
        logger.trace("Can't disconnect serial");
      }
      serialPort = null;
      inQ.clear();
      outQ.clear();
    }
  }

  public void writePort(int port, int v) throws Exception {
    // Each port uses four pins starting at pin 2, so port 1 maps to pin 2 and port 3 to 2 + 2*4 =
    // 10.
    writeString(String.format("prop set save 210 %d %d\r\n", 2 + (port - 1) * 4, v));
    Thread.sleep(writeTime);
  }

  public void pulsePort(int port) throws Exception {
    writeString(String.format("prop set save 210 %d 1\r\n", 2 + (port - 1) * 4));
    Thread.sleep(writeTime);
  }

  public String getConfig() throws Exception {
    throw new Exception("Can't get server config serially");
  }

  public void getProperties(Properties p) throws Exception {
    // The semaphore is held for the whole query, and the finally block releases it even on the
    // early return for an empty list.
    sem.acquire();
    try {
    pv = new Properties();
    flush();
    if (p.sin.size() < 1) {
      return;
    }
    // The loop also stops early when the inherited stop flag is set, which leaves pv holding only
    // the values read so far.
    for (int i = 0; i < p.sin.size() && !stop; i++) {
      int sin = p.sin.get(i);
      int pin = p.pin.get(i);
      String s = String.format("prop get %d %d\r\n", sin, pin);
      flush();
      writeString(s);
      Thread.sleep(writeTime);
      int k = -1;
      // Lines without "val=" are skipped until a reply line is found, or until no line arrives
      // within readTime, in which case this property is left out of pv.
      do {
        s = readString(readTime);
        if (s == null) {
          String err = "Couldn't read property (sin=" + sin + " pin=" + pin + ") from terminal";
          logger.fatal(err);
          break;
        } else {
          k = s.indexOf("val=");
        }
      } while (k < 0);
      if (k < 0)
        continue;
      k += 4;
      String val = "";
      // A hex reply such as "val=0x01 0xAB" becomes "{0x01,0xAB}", which encode turns into the
      // Base64 text "Aas=".
      if (s.indexOf("val=0x") >= 0) {
        String ss = s.substring(k).trim();
        ss = "{" + ss.replace(" ", ",") + "}";
        val = encode(sin, pin, ss);
      } else {
        // Any other value is kept as text with its double quotes removed.
        val = encode(sin, pin, s.substring(k).trim().replace("\"", ""));
      }
      pv.add(sin, pin, val);
    }
    } finally {
      sem.release();
    }

  }

  /**
   * Turns a value as the device prints it into the form stored in Properties: a numeric code for
   * the listed sin/pin pairs, Base64 for brace-wrapped hex bytes, and otherwise the text
   * unchanged.
   */
  private String encode(int sin, int pin, String val) throws Exception {
    if (sin == 25
        && (pin == 1 || pin == 12
            || pin == 23 || pin == 34)) {
      OnboardConfig.setSin(sin);
      OnboardConfig.setPin(pin);
      OnboardConfig.setType(val);
      return String.valueOf(OnboardConfig.type());
    }
    if (sin == 61 && (pin == 1 || pin == 13
        || pin == 25 || pin == 49
        || pin == 91 || pin == 93)) {
      OnboardConfig.setSin(sin);
      OnboardConfig.setPin(pin);
      OnboardConfig.setType(val);
      return String.valueOf(OnboardConfig.type());
    }

    if (sin == 17 && pin == 1) {
      // Battery
      return String.valueOf(Battery.fromString(val));
    }
    if (sin == 17 && pin == 2) {
      // Charger
      return String.valueOf(BatteryCharger.fromString(val));
    }

    if (sin == 22 && (pin == 4 || pin == 23 || pin == 33)) {
      // Port parity
      if (val.equals("None"))
        return "0";
      if (val.equals("Even"))
        return "1";
      if (val.equals("Odd"))
        return "2";
    } else if (sin == 29 && pin == 70) {
      // MTWS / MTBP
      if (val.equals("MTWS"))
        return "0";
      if (val.equals("MTBP"))
        return "1";

    } else if (sin == 27 && pin == 11) {
      // Wake Interval
      return String.valueOf(WakeUpInterval.string2code(val));
    } else if (sin == 22 && (pin == 2 || pin == 21 || pin == 31)) {
      // Port baud rate
      return String.valueOf(Config.strfind(Config.baud, val)).trim();
    } else if (sin == 27 && pin == 10) {
      // Power mode
      return String.valueOf(PowerMode.code(val));
    }

    // If the hex cannot be parsed, the error is only logged and the brace form is returned
    // unchanged.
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
   * Reverses encode for the same sin/pin pairs, turning stored codes back into the text the shell
   * accepts; codes it does not recognise are returned unchanged.
   */
  private String decode(int sin, int pin, String val) throws Exception {
    if (sin == 25
        && (pin == 1 || pin == 12
            || pin == 23 || pin == 34)) {
      OnboardConfig.setSin(sin);
      OnboardConfig.setPin(pin);
      OnboardConfig.setType(Integer.parseInt(val));
      return OnboardConfig.getType();
    }
    if (sin == 61 && (pin == 1 || pin == 13
        || pin == 25 || pin == 49
        || pin == 91 || pin == 93)) {
      OnboardConfig.setSin(sin);
      OnboardConfig.setPin(pin);
      OnboardConfig.setType(Integer.parseInt(val));
      return OnboardConfig.getType();
    }

    if (sin == 22 && (pin == 4 || pin == 23 || pin == 33)) {
      // Port parity
      if (val.equals("0"))
        return "None";
      if (val.equals("1"))
        return "Even";
      if (val.equals("2"))
        return "Odd";
    } else if (sin == 29 && pin == 70) {
      // MTWS / MTBP
      if (val.equals("0"))
        return "MTWS";
      if (val.equals("1"))
        return "MTBP";
    } else if (sin == 22 && (pin == 2 || pin == 21 || pin == 31)) {
      // Port baud rate
      int i = Integer.valueOf(val);
      // Indexes outside 0..8 throw instead of indexing Config.baud.
      if (i >= 0 && i <= 8)
        return String.valueOf(Config.baud[i]).trim();
      throw new Exception("Baud rate index must be in range 0..8");
    } else if (sin == 27 && pin == 10) {
      // Power mode
      return PowerMode.string(Integer.parseInt(val));
    }
    return val;
  }

  private String toBase64(String v) {
    // The braces are stripped and each comma-separated token is parsed as hex with any "0x"
    // removed. For example, "{0x01,0xAB}" gives bytes 01 AB, and an empty list gives "".
    v = v.replace("{", "").replace("}", "").trim();
    if (v.length() == 0)
      return "";
    String[] hex = v.split(",");
    if (hex.length == 0)
      return "";
    byte[] b = new byte[hex.length];
    for (int i = 0; i < hex.length; i++) {
      b[i] = (byte) (0xFF & Integer.parseInt(hex[i].replace("0x", "").trim(), 16));
    }
    return Base64.encodeBase64String(b);
  }

  /**
   * Writes each property in order and then saves. It returns without the final save if stop is set
   * partway through.
   */
  public void setProperties(Properties p) throws Exception {
    if (p.sin.size() < 1)
      return;
    flush();
    for (int i = 0; i < p.sin.size(); i++) {
      if (stop)
        return;
      int sin = p.sin.get(i);
      int pin = p.pin.get(i);
      // For "data" entries, Base64 is turned back into spaced hex, so "Aas=" is sent as "0x01
      // 0xAB".
      String val = decode(sin, pin, p.value.get(i));
      if (p.type.get(i).equals("data"))
        val = fromBase64(val);
      // An empty value resets the property instead of setting it, with a pause of twice writeTime.
      if (val.length() == 0) {
        // Reset property to default value
        writeString(String.format("prop reset %d %d\r\n", sin, pin));
        Thread.sleep(2 * writeTime);
      } else {
        if (p.type.get(i).equals("string"))
          val = '"' + val + '"';
        // Set property to new value
        writeString(String.format("prop set %d %d %s\r\n", sin, pin, val));
        // Data writes get five times the usual pause.
        if (p.type.get(i).equals("data"))
          Thread.sleep(5 * writeTime);
        else
          Thread.sleep(writeTime);
        flush();
      }
    }
    // The fixed 10 s sleep after the save is the only wait for it to finish; no reply is read.
    writeString("prop save");
    Thread.sleep(10000);
  }

  /**
   * Each decoded byte becomes "0xNN" with two uppercase hex digits, separated by spaces; an empty
   * input or empty decode gives "".
   */
  private String fromBase64(String v) {
    if (v.length() == 0)
      return "";
    byte[] b = Base64.decodeBase64(v);
    if (b.length == 0)
      return "";
    String s = "";
    for (byte hex : b)
      s += String.format("0x%02X ", hex);
    return s.trim();
  }

  public Properties propertyValues() {
    return pv;
  }

  public void getPosition() {
    try {
      // If interrupted while waiting for the semaphore, the interrupt flag is restored and nothing
      // is sent.
      sem.acquire();
    } catch (Exception e) {
      Thread.currentThread().interrupt();
      return;
    }
    flush();
    // Only the request is sent; the reply stays in inQ for whoever reads next.
    writeString("report 19 1");
    sem.release();
  }

  public void reset() {
    flush();
    writeString("stop reset now");
    // This waits up to 1 s for a reply line, which the following flush then discards.
    readString(1000);
    flush();
  }

  public void restart() {
    flush();
    writeString("stop start");
    readString(1000);
    flush();
  }

  /**
   * Resets and saves all properties, then restarts, with waits of at least 15 s in total.
   */
  public void init() {
    flush();
    try {
      flush();
      writeString("prop reset");
      Thread.sleep(5000);
      flush();
      writeString("prop save");
      Thread.sleep(10000);
      flush();
      writeString("stop reset");
      readString(10000);
      flush();
    } catch (InterruptedException e) {
      logger.trace("Error initializing terminal", e);
    }
  }

  public void writeString(String s) {
    logger.trace(s);
    // Only queued here; SerialWriter adds CRLF when it sends, even to strings that already end in
    // CRLF.
    outQ.add(s);
  }

  public String readString(int msec) {
    wait(msec);
    return readString();
  }

  /**
   * Returns null when no line is queued and never blocks.
   */
  public String readString() {
    String s;
    if (inQ.isEmpty())
      s = null;
    else
      s = inQ.remove();
    return s;
  }

  /**
   * Returns true as soon as a line is queued, checking once per millisecond for up to msec checks,
   * and false on timeout or interrupt.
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
      return false;
    } catch (InterruptedException e) {
      return false;
    }
  }

  /**
   * Discards both unsent commands and unread replies.
   */
  public void flush() {
    outQ.clear();
    inQ.clear();
  }

  public static class SerialReader extends Thread {
    @Override
    public void run() {
      byte[] buffer = new byte[1024];
      int len = 0;
      try {
        while (true) {
          if (serialPort.getInputBufferBytesCount() == 0) {
            Thread.sleep(10);
            continue;
          }
          byte[] c = serialPort.readBytes(1, timeout);
          // A CR or LF ends a line, and empty lines are dropped, so CRLF gives one line. A full
          // 1024-byte buffer is also queued as a line, and the byte that overflowed it starts the
          // next one.
          if (c[0] == '\n' || c[0] == '\r' || len > 1023) {
            if (len == 0)
              continue;
            // The bytes are turned into text with the platform's default charset.
            String s = new String(buffer, 0, len);
            inQ.add(s);
            len = 0;
            if (c[0] != '\n' && c[0] != '\r')
              buffer[len++] = c[0];
          } else {
            buffer[len++] = c[0];
          }
        }
      } catch (Exception e) {
        logger.trace("Serial reader error", e);
        return;
      }
    }
  }

  public static class SerialWriter extends Thread {
    @Override
    public void run() {
      try {
        while (true) {
          if (!outQ.isEmpty()) {
            // Every queued string is sent with CR and LF appended.
            String s = outQ.remove() + '\r' + '\n';
            serialPort.writeBytes(s.getBytes());
          } else
            Thread.sleep(10);
        }
      } catch (Exception e) {
        // Any write error or interrupt ends the writer and closes the port.
        try {
          serialPort.closePort();
        } catch (Exception e1) {
          logger.trace("Serial write close failed", e);
        }
        return;
      }
    }
  }
}
