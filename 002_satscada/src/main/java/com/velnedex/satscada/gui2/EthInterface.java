/*
 * Drives one terminal through a remote server instead of a local connection: each operation builds
 * a path ending in the terminal number, calls model.server.get or put with a timeout, and then
 * reads model.server.getStatus(). On any status other than 200 it logs the server's reason and
 * throws an Exception whose message depends on the status: 400 appends the server's body in lower
 * case and 401 gives a fixed credentials message. Property exchanges go through JAXB as
 * TerminalProperties XML, and getProperties keeps the reply in a static field that
 * propertyValues() returns. Terminal number, timeouts and the last property reply are static, so
 * every instance shares them.
 */
package com.velnedex.satscada.gui2;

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

public class EthInterface extends DeviceInterface
	{
	private final static Logger logger = LogManager.getLogger();
	
	/**
	 * Static, so each constructor call overwrites the terminal number and timeouts for every
	 * existing instance too.
	 */
	private static int terminalNum;
	private static Properties propertyValues;
	private static int tServer;
	private static int tTerminal;
	private static int tFileRead;
	private static int tFileWrite;

	public EthInterface(String userName, String passWord, int terminalNum)
		{
		EthInterface.terminalNum = terminalNum;
		// Most server calls use this timeout; only getProperties, readFile and writeFile use
		// another one.
		tServer = model.preferences.getInteger("server.timeout", 180);
		// This is the only timeout read with getInt, and the only one set in milliseconds; the
		// server calls take seconds. Only getProperties uses it.
		tTerminal = model.preferences.getInt("ethinterface.waittime", 180000) / 1000;
		// tFileRead is used only by readFile and tFileWrite only by writeFile.
		tFileRead = model.preferences.getInteger("fileread.timeout", 600);
		tFileWrite = model.preferences.getInteger("filewrite.timeout", 180);
		}

	public void connect() throws Exception
		{
		}
	
	public void disconnect()
		{
		}
	
	public void flush()
		{
		}
	
	public void writePort(int port, int v) throws Exception
		{
		Properties props = new Properties();
		// Output ports map to sin 210 with pins spaced four apart, so port 1 is pin 2, port 2 is
		// pin 6 and port 3 is pin 10; the value is sent as its decimal string.
		props.add(210, 2 + (port - 1) * 4, String.valueOf(v));
		setProperties(props);
		}
	
	public void pulsePort(int port) throws Exception
		{
		Properties props = new Properties();
		// Uses the same pin as writePort; the only difference is the fixed value "1".
		props.add(210, 2 + (port - 1) * 4, "1");
		setProperties(props);
		}
	
	public void writeString(String s)
		{
		}
	
	public String readString(int msec)
		{
		return null;
		}
	
	public String readString()
		{
		return null;
		}
	
	public String getConfigXml() throws Exception
		{
		String response;
		response = model.server.get("/config/" + terminalNum, "application/xml", tServer);
		// The status is read from the shared server object after the call, so it must reflect this
		// request before any other call is made on it.
		if (model.server.getStatus() != 200)
			{
			if (model.server.getStatus() == 400)
				{
				// Only this method parses a 400 body as an XML Error element; the JSON variant and
				// the other methods put the raw body text into the message.
				JAXBContext jaxbContext = JAXBContext.newInstance(com.velnedex.satscada.jaxb.errors.Error.class);
				Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
				com.velnedex.satscada.jaxb.errors.Error err = (com.velnedex.satscada.jaxb.errors.Error)jaxbUnmarshaller.unmarshal(
						new StringReader(response));
				response = "Couldn't get config, " + err.getValue().toLowerCase();
				}
			else if (model.server.getStatus() == 401)
				response = "Couldn't connect to server, check user/password or Internet connection";
			else
				response = "Couldn't get config";
			logger.error(model.server.getReason());
			logger.error(response);
			throw new Exception(response);
			}
		// A 200 reply with a null or empty body is still treated as a failure.
		if (response == null || response.length() == 0)
			throw new Exception("Server config is not valid");
		logger.trace(response);
		return response;
		}
	
	public String getConfigJson() throws Exception
		{
		String response;
		response = model.server.get("/config/" + terminalNum, "application/json", tServer);
		if (model.server.getStatus() != 200)
			{
			if (model.server.getStatus() == 400)
				response = "Couldn't get config, " + response.toLowerCase();
			else if (model.server.getStatus() == 401)
				response = "Couldn't connect to server, check user/password or Internet connection";
			else
				response = "Couldn't get config";
			logger.error(model.server.getReason());
			logger.error(response);
			throw new Exception(response);
			}
		if (response == null || response.length() == 0)
			throw new Exception("Server config is not valid");
		logger.trace(response);
		return response;
		}
	
	public void getProperties(Properties props) throws Exception
		{
		// Cleared first, so if any later step throws, propertyValues() returns null rather than
		// values from an earlier request.
		propertyValues = null;
		
		// convert properties to xml
		TerminalProperties properties = new TerminalProperties();
		// Only sin and pin go into the request; the reply supplies the values. props.sin must have
		// at least as many entries as props.pin.
		for (int i = 0; i < props.pin.size(); i++)
			{
			TerminalProperty property = new TerminalProperty();
			property.setSin(props.sin.get(i));
			property.setPin(props.pin.get(i));
			properties.getProperty().add(property);
			}
		JAXBContext jaxbContext = JAXBContext.newInstance(TerminalProperties.class);
		Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
		jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		StringWriter strWriter = new StringWriter();
		jaxbMarshaller.marshal(properties, strWriter);
		logger.trace("getProperties\n" + strWriter);

		// get properties
		String response;
		// Uses tTerminal, the preference in milliseconds divided by 1000; the default 180000 gives
		// 180.
		response = model.server.put("/properties/get/" + terminalNum, strWriter.toString(), "text/plain", "text/plain", tTerminal);
		if (model.server.getStatus() != 200)
			{
			if (model.server.getStatus() == 400)
				response = "Couldn't get properties, " + response.toLowerCase();
			else if (model.server.getStatus() == 401)
				response = "Couldn't connect to server, check user/password or Internet connection";
			else
				response = "Couldn't get properties";
			logger.error(model.server.getReason());
			logger.error(response);
			throw new Exception(response);
			}

		// unmarshal received properties
		jaxbContext = JAXBContext.newInstance(TerminalProperties.class);
		Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
		// Each returned entry is added with its sin, pin, value and type, in the order the reply
		// lists them, so a reply with no entries leaves an empty, non-null Properties.
		TerminalProperties tp = (TerminalProperties)jaxbUnmarshaller.unmarshal(
				new StringReader(response));
		List<TerminalProperty> list = tp.getProperty();
		Iterator<TerminalProperty> iter = list.iterator();
		propertyValues = new Properties();
		while (iter.hasNext())
			{
			TerminalProperty t = iter.next();
			propertyValues.add(t.getSin(), t.getPin(), t.getValue(), t.getType());
			}
		}
	
	public void setProperties(Properties props) throws Exception
		{
		// convert properties to xml
		TerminalProperties properties = new TerminalProperties();
		// sin, type and value must each have at least as many entries as pin, or get(i) throws
		// before anything is sent.
		for (int i = 0; i < props.pin.size(); i++)
			{
			TerminalProperty property = new TerminalProperty();
			property.setSin(props.sin.get(i));
			property.setPin(props.pin.get(i));
			property.setType(props.type.get(i));
			property.setValue(props.value.get(i));
			properties.getProperty().add(property);
			}
		JAXBContext jaxbContext = JAXBContext.newInstance(TerminalProperties.class);
		Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
		jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		StringWriter strWriter = new StringWriter();
		jaxbMarshaller.marshal(properties, strWriter);
		logger.trace("setProperties\n" + strWriter);
		
		// set properties
		String response;
		// No reply body is parsed on success; a 200 status alone counts as done.
		response = model.server.put("/properties/set/" + terminalNum, strWriter.toString(), "text/plain", "text/plain", tServer);
		if (model.server.getStatus() != 200)
			{
			if (model.server.getStatus() == 400)
				response = "Couldn't set properties,  " + response.toLowerCase();
			else if (model.server.getStatus() == 401)
				response = "Couldn't connect to server, check user/password or Internet connection";
			else
				response = "Couldn't set properties";
			logger.error(model.server.getReason());
			logger.error(response);
			throw new Exception(response);
			}
		}
	
	/**
	 * The save flag is ignored, so this behaves exactly like setProperties(props).
	 */
	public void setProperties(Properties props, boolean save) throws Exception
		{
		setProperties(props);
		}
	
	/**
	 * Null until a getProperties call completes, and again after one that fails.
	 */
	public Properties propertyValues()
		{
		return propertyValues;
		}
	
	public void getPosition() throws Exception
		{
		String response;
		// Sends an empty PUT body; the path alone selects the action.
		response = model.server.put("/control/gpsfix/" + terminalNum, "", "text/plain", "text/plain", tServer);
		if (model.server.getStatus() != 200)
			{
			if (model.server.getStatus() == 400)
				response = "Couldn't get a GPS fix, " + response.toLowerCase();
			else if (model.server.getStatus() == 401)
				response = "Couldn't connect to server, check user/password or Internet connection";
			else
				response = "Couldn't get a GPS fix";
			logger.error(model.server.getReason());
			logger.error(response);
			throw new Exception(response);
			}
		}
	
	public void writeFile(String path, String content) throws Exception
		{
		String response;
		String url = "/file/write/" + terminalNum;
		// An empty path leaves out the query so the request has no path parameter; any other path
		// is appended as given.
		if (!path.isEmpty())
			{
			url += "?path=" + path;
			}
		response = model.server.put(url, content, "text/plain", "text/plain", tFileWrite);
		if (model.server.getStatus() != 200)
			{
			if (model.server.getStatus() == 400)
				response = "Couldn't write file, " + response.toLowerCase();
			else if (model.server.getStatus() == 401)
				response = "Couldn't connect to server, check user/password or Internet connection";
			else
				response = "Couldn't write file";
			logger.error(model.server.getReason());
			logger.error(response);
			throw new Exception(response);
			}
		}
	
	public String readFile(String path) throws Exception
		{
		String response;
		String url = "/file/read/" + terminalNum;
		String separator = "?";
		if (!path.isEmpty())
			{
			url += separator + "path=" + path;
			separator = "&";
			}
		// Uses the file-read timeout, 600 by default, instead of tServer.
		response = model.server.get(url, "text/plain", tFileRead);
		if (model.server.getStatus() != 200)
			{
			if (model.server.getStatus() == 400)
				response = "Couldn't get config, " + response.toLowerCase();
			else if (model.server.getStatus() == 401)
				response = "Couldn't connect to server, check user/password or Internet connection";
			else
				response = "Couldn't get config";
			logger.error(model.server.getReason());
			logger.error(response);
			throw new Exception(response);
			}
		// An empty file returned with status 200 still raises "Couldn't read file", so this method
		// never returns an empty string.
		if (response == null || response.length() == 0)
			throw new Exception("Couldn't read file");
		logger.trace(response);
		return response;
		}
	
	public void reset() throws Exception
		{
		String response;
		// reset calls /control/restart while restart calls /control/restartlua; the two differ
		// only in path and message text.
		response = model.server.put("/control/restart/" + terminalNum, "", "text/plain", "text/plain", tServer);
		if (model.server.getStatus() != 200)
			{
			if (model.server.getStatus() == 400)
				response = "Couldn't reset terminal, " + response.toLowerCase();
			else if (model.server.getStatus() == 401)
				response = "Couldn't connect to server, check user/password or Internet connection";
			else
				response = "Couldn't reset terminal";
			logger.error(model.server.getReason());
			logger.error(response);
			throw new Exception(response);
			}
		}

	public void restart() throws Exception
		{
		String response;
		response = model.server.put("/control/restartlua/" + terminalNum, "", "text/plain", "text/plain", tServer);
		if (model.server.getStatus() != 200)
			{
			if (model.server.getStatus() == 400)
				response = "Couldn't restart terminal, " + response.toLowerCase();
			else if (model.server.getStatus() == 401)
				response = "Couldn't connect to server, check user/password or Internet connection";
			else
				response = "Couldn't restart terminal";
			logger.error(model.server.getReason());
			logger.error(response);
			throw new Exception(response);
			}
		}
	
	public void init() throws Exception
		{
		// Runs three server calls in a fixed order with ten-second pauses between them, so it
		// blocks for at least twenty seconds; if a step throws, the steps after it are skipped. An
		// interrupt during a pause propagates as InterruptedException.
		resetProperties();
		Thread.sleep(10000);
		saveProperties();
		Thread.sleep(10000);
		reset();
		}
		
	private void resetProperties() throws Exception
		{
		String response;
		// Uses the same error messages as reset, so a log entry alone does not show which of the
		// two calls failed.
		response = model.server.put("/control/reset/" + terminalNum, "", "text/plain", "text/plain", tServer);
		if (model.server.getStatus() != 200)
			{
			if (model.server.getStatus() == 400)
				response = "Couldn't reset terminal, " + response.toLowerCase();
			else if (model.server.getStatus() == 401)
				response = "Couldn't connect to server, check user/password or Internet connection";
			else
				response = "Couldn't reset terminal";
			logger.error(model.server.getReason());
			logger.error(response);
			throw new Exception(response);
			}
		}

	private void saveProperties() throws Exception
		{
		String response;
		// The 400 and other-status messages for this call mention storing properties in flash,
		// which tells its failures apart from the reset calls in init.
		response = model.server.put("/control/save/" + terminalNum, "", "text/plain", "text/plain", tServer);
		if (model.server.getStatus() != 200)
			{
			if (model.server.getStatus() == 400)
				response = "Couldn't store properties in flash, " + response.toLowerCase();
			else if (model.server.getStatus() == 401)
				response = "Couldn't connect to server, check user/password or Internet connection";
			else
				response = "Couldn't store properties in flash";
			logger.error(model.server.getReason());
			logger.error(response);
			throw new Exception(response);
			}
		}

	public void transferWait()
		{
		// Waits five seconds; an interrupt is caught and ignored, so the method can return early
		// without the caller knowing.
		try { Thread.sleep(5000); } catch (Exception e) {}
		}
	}
