package com.velnedex.satscada.gui;

import com.velnedex.satscada.common.Properties;
import com.velnedex.satscada.jaxb.terminalProperties.TerminalProperties;
import com.velnedex.satscada.jaxb.terminalProperties.TerminalProperty;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**   
 * This class implements the interface between the PC application/scripts
 * and a remote device that is reached through the server over Ethernet.
 */
public class EthInterface extends DeviceInterface {

	private static final Logger logger = LogManager.getLogger();

	/**
	 * Static, so every instance uses the terminal number given to the most recent constructor
	 * call.
	 */
	private static int terminalNum;

	/**
	 * Shared by all instances; null until a getProperties call succeeds, and cleared again when
	 * the next one starts.
	 */
	private static Properties propertyValues;

	/**
	 * Both timeouts are static and re-read from the UI properties on each construction; only
	 * getProperties passes tTerminal, every other request passes tServer.
	 */
	private static int tServer;
	private static int tTerminal;
	
/**
 * Constructor
 */		
	public EthInterface(String userName, String passWord, int terminalNum) {

		EthInterface.terminalNum = terminalNum;
		tServer = SatScadaUI.props.getInteger("server.timeout", 180);
		// ethinterface.waittime is in milliseconds; the server calls take seconds.
		tTerminal = SatScadaUI.props.getInt("ethinterface.waittime", 180000) / 1000;
	}
   
/**
 * Connect to the device
 */		
	public void connect() throws Exception {
		// Nothing to do
	}

/**
 * Disconnect from the device
 */		
	public void disconnect() {
		// Nothing to do
	}

/**
 * Flush the tx queue
 */		
	public void flush() {
		// Nothing to do	
	}

/**
 * Write Lua output ports to a v=1 to turn the port on or 0
 * to turn it off (and leave it that way).  
 */		
	public void writePort(int port, int v) throws Exception {

		// Create a new properties instance to set the desired
		// property.
	
		Properties p = new Properties();

		// Each port owns a block of four pins under sin 210, starting at pin 2: port 1 writes pin
		// 2, port 3 writes pin 10. Ports count from 1.
		p.add(210, 2+(port-1)*4, String.valueOf(v));
		setProperties(p);
	}

/**
 * Pulse an output on the remote end.
 */		
	public void pulsePort(int port) throws Exception {

		// Create a new properties instance to set the desired
		// property.
	
		Properties p = new Properties();

		// Same pin as writePort; the value sent here is always "1".
		p.add(210, 2+(port-1)*4, "1");
		setProperties(p);
	}
	
/**
 * Get the config from the remote hardware through the server.
 */		
	public String getConfig() throws Exception {

	   	// Get the config from the remote server

		String s = SatScadaUI.server.get("/config/"+terminalNum,
			"application/xml", tServer);
   	
		// See if we got it

		if (SatScadaUI.server.getStatus() != 200) {
		
			// A 400 body is parsed as an XML error document and its value appended lower-cased;
			// other failures get fixed text. Any non-200 status ends in an exception.
			if (SatScadaUI.server.getStatus() == 400) {
				JAXBContext jaxbContext = JAXBContext.newInstance(com.velnedex.satscada.jaxb.errors.Error.class);
				Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
				com.velnedex.satscada.jaxb.errors.Error err = (com.velnedex.satscada.jaxb.errors.Error) jaxbUnmarshaller.unmarshal(
					new StringReader(s));
				s = "Couldn't get config, "+err.getValue().toLowerCase();
			}
			else if (SatScadaUI.server.getStatus() == 401) {
				s = "Couldn't connect to server, check user/password or Internet connection";
			}
			else {
				s = "Couldn't get config";
			}
			
			logger.error(SatScadaUI.server.getReason());
			logger.error(s);
			throw new Exception(s);
		}
		
		// Checked only after a 200: a missing or empty body still counts as a failure.
		if (s == null || s.length() == 0) {
			throw new Exception("Server config is not valid");
		}
		
		logger.trace(s);
		JAXBContext jaxbContext = JAXBContext.newInstance(TerminalProperties.class);
		Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
		TerminalProperties tp = (TerminalProperties) jaxbUnmarshaller.unmarshal(
			new StringReader(s));
   	
		// Convert back to our canonical format
   	
		java.util.List<TerminalProperty> list = tp.getProperty();
		Iterator<TerminalProperty> iter = list.iterator();
		Properties p = new Properties();
		while (iter.hasNext()) {
			TerminalProperty  t = iter.next();
			logger.trace(t.getSin()+" "+t.getPin()+" "+
				 t.getValue()+" "+t.getType());
			// getSin and getPin are unboxed here, so a property missing either one throws a
			// NullPointerException before any config is loaded.
			p.add(t.getSin().intValue(), t.getPin().intValue(), t.getValue(), t.getType());
		}
   
		// Load the config up
   	
		Config.setToDefault();
		Config.set(p);
   	
   		// Return the config
   	
		return Config.get(true);
	}

/**
 * Get a set of properties from the device
 */		
	public void getProperties(Properties p) throws Exception {

		// Cleared first so that after any failure below propertyValues() returns null, not the
		// previous result.
		propertyValues = null;
		
		// Create the properties object to send
		
		TerminalProperties properties = new TerminalProperties();
		// Only sin and pin are sent for a read. The loop length comes from p.pin, so p.sin must
		// hold at least as many entries.
		for (int i=0; i<p.pin.size(); i++) {
			TerminalProperty property = new TerminalProperty();
			property.setSin(p.sin.get(i));
			property.setPin(p.pin.get(i));
			properties.getProperty().add(property);
		}
		
		// Convert it to XML
		
		JAXBContext jaxbContext = JAXBContext.newInstance(TerminalProperties.class);
		Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
		jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		StringWriter strWriter = new StringWriter();
		jaxbMarshaller.marshal(properties, strWriter);
		logger.trace("getProperties\n"+strWriter);
	
		// Send it
		
		String s = SatScadaUI.server.put("/properties/get/"+terminalNum,
			strWriter.toString(), "text/plain", "text/plain", tTerminal);
		
		// See if we got it

		if (SatScadaUI.server.getStatus() != 200) {
		
			if (SatScadaUI.server.getStatus() == 400) {
				// On 400 the response body is the reason and is appended to the message.
				s = "Couldn't get properties, "+s.toLowerCase();
			}
			else if (SatScadaUI.server.getStatus() == 401) {
				s = "Couldn't connect to server, check user/password or Internet connection";
			}
			else {
				s = "Couldn't get properties";
			}
			
			logger.error(SatScadaUI.server.getReason());
			logger.error(s);
			throw new Exception(s);
		}		
			
		// Convert back to our canonical format
   	
		jaxbContext = JAXBContext.newInstance(TerminalProperties.class);
		Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
		TerminalProperties tp = (TerminalProperties) jaxbUnmarshaller.unmarshal(
			new StringReader(s));
   	
		java.util.List<TerminalProperty> list = tp.getProperty();
		Iterator<TerminalProperty> iter = list.iterator();
		// If unmarshalling throws, propertyValues stays null from the reset above.
		propertyValues = new Properties();
		while (iter.hasNext()) {
			TerminalProperty  t = iter.next();
			propertyValues.add(t.getSin().intValue(), t.getPin().intValue(), t.getValue(), t.getType());
		}
		
		return;	
	} 

/**
 * Set a set of properties on the device
 */		
	public void setProperties(Properties p) throws Exception {
		
		// Create the properties object to send
		
		TerminalProperties properties = new TerminalProperties();
		// p.sin, p.type and p.value must each hold at least p.pin.size() entries, matched by
		// index.
		for (int i=0; i<p.pin.size(); i++) {
			TerminalProperty property = new TerminalProperty();
			property.setSin(p.sin.get(i));
			property.setPin(p.pin.get(i));
			property.setType(p.type.get(i));
			property.setValue(p.value.get(i));
			properties.getProperty().add(property);
		}
		
		// Convert it to XML
		
		JAXBContext jaxbContext = JAXBContext.newInstance(TerminalProperties.class);
		Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
		jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		StringWriter strWriter = new StringWriter();
		jaxbMarshaller.marshal(properties, strWriter);
		logger.trace("setProperties\n"+strWriter);
	
		// Send it
		
		String s = SatScadaUI.server.put("/properties/set/"+terminalNum,
			strWriter.toString(), "text/plain", "text/plain", tServer);
		
		// See if we got it

		if (SatScadaUI.server.getStatus() != 200) {
		
			if (SatScadaUI.server.getStatus() == 400) {
				s = "Couldn't set properties, "+" "+s.toLowerCase();
			}
			else if (SatScadaUI.server.getStatus() == 401) {
				s = "Couldn't connect to server, check user/password or Internet connection";
			}
			else {
				s = "Couldn't set properties";
			}
			
			logger.error(SatScadaUI.server.getReason());
			logger.error(s);
			throw new Exception(s);
		}	
		
		return;	
	} 

/**
 * Return the property values from the remote end from the previous
 * get properties command.
 */		
	public com.velnedex.satscada.common.Properties propertyValues() {
		return propertyValues;
	}

/**
 * Get a gps position fix from the device
 */		
	public void getPosition() throws Exception {

		// Only the status is checked; the body is used just for the 400 message.
		String s = SatScadaUI.server.put("/control/gpsfix/"+terminalNum,
			"", "text/plain", "text/plain", tServer);
		
		// See if we got it

		if (SatScadaUI.server.getStatus() != 200) {
			if (SatScadaUI.server.getStatus() == 400) {
				s = "Couldn't get a GPS fix, "+s.toLowerCase();
			}
			else if (SatScadaUI.server.getStatus() == 401) {
				s = "Couldn't connect to server, check user/password or Internet connection";
			}
			else {
				s = "Couldn't get a GPS fix";
			}	
			
			logger.error(SatScadaUI.server.getReason());
			logger.error(s);
			throw new Exception(s);
		}	
		
		return;	
	} 

/**
 * Reset the device.
 */		
	public void reset() throws Exception {

		String s = SatScadaUI.server.put("/control/restart/"+terminalNum,
			"", "text/plain", "text/plain", tServer);
		
		// See if we got it

		if (SatScadaUI.server.getStatus() != 200) {
			if (SatScadaUI.server.getStatus() == 400) {
				s = "Couldn't reset terminal, "+s.toLowerCase();
			}
			else if (SatScadaUI.server.getStatus() == 401) {
				s = "Couldn't connect to server, check user/password or Internet connection";
			}
			else {
				s = "Couldn't reset terminal";
			}	
			
			logger.error(SatScadaUI.server.getReason());
			logger.error(s);
			throw new Exception(s);
		}	
		
		return;	
	} 

/**
 * Restart the Lua script on the device.
 */		
	public void restart() throws Exception {

		String s = SatScadaUI.server.put("/control/restartlua/"+terminalNum,
			"", "text/plain", "text/plain", tServer);
		
		// See if we got it

		if (SatScadaUI.server.getStatus() != 200) {
			if (SatScadaUI.server.getStatus() == 400) {
				s = "Couldn't restart terminal, "+s.toLowerCase();
			}
			else if (SatScadaUI.server.getStatus() == 401) {
				s = "Couldn't connect to server, check user/password or Internet connection";
			}
			else {
				s = "Couldn't restart terminal";
			}	
			
			logger.error(SatScadaUI.server.getReason());
			logger.error(s);
			throw new Exception(s);
		}	
		
		return;	
	} 

/**
 * Init which resets the properties to their defaults, saves them in
 * flash and then performs a reset.
 */	
	public void init() throws Exception {
	
		// Order: restore defaults, store them in flash, then reset the device, with 10 s between
		// steps. Any failing step throws and the later steps are skipped.
		resetProperties();
		Thread.sleep(10000);
		saveProperties();
		Thread.sleep(10000);
		reset();
	}
	
/**
 * Reset the properties to their default values
 */
	private void resetProperties() throws Exception {
	
		String s = SatScadaUI.server.put("/control/reset/"+terminalNum,
			"", "text/plain", "text/plain", tServer);
		
		// See if we got it

		if (SatScadaUI.server.getStatus() != 200) {
			if (SatScadaUI.server.getStatus() == 400) {
				s = "Couldn't reset terminal, "+s.toLowerCase();
			}
			else if (SatScadaUI.server.getStatus() == 401) {
				s = "Couldn't connect to server, check user/password or Internet connection";
			}
			else {
				s = "Couldn't reset terminal";
			}	
			
			logger.error(SatScadaUI.server.getReason());
			logger.error(s);
			throw new Exception(s);
		}	
	}	
	
/**
 * Save the currently set properties in flash
 */	
	private void saveProperties() throws Exception {
	
		String s = SatScadaUI.server.put("/control/save/"+terminalNum,
			"", "text/plain", "text/plain", tServer);
		
		// See if we got it

		if (SatScadaUI.server.getStatus() != 200) {
			if (SatScadaUI.server.getStatus() == 400) {
				s = "Couldn't store properties in flash, "+s.toLowerCase();
			}
			else if (SatScadaUI.server.getStatus() == 401) {
				s = "Couldn't connect to server, check user/password or Internet connection";
			}
			else {
				s = "Couldn't store properties in flash";
			}	
			
			logger.error(SatScadaUI.server.getReason());
			logger.error(s);
			throw new Exception(s);
		}	
	}

/**
 * Provide some wait time before using the interface.  For Ethernet
 * we wait 5 seconds.
 */	
	public void transferWait() {
		// An interrupted sleep just ends the wait early; no error reaches the caller.
		try {
			Thread.sleep(5000);
		}
		catch (Exception e) {}
	}
}
