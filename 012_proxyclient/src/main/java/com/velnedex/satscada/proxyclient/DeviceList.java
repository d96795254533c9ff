/*
 * Fetches the device list and terminal details from the server through ServerConnect and
 * unmarshals the XML replies with JAXB. Both fetch methods follow the same path. Each opens a
 * connection and GETs one resource. A non-200 status is turned into a user message on StatusBar;
 * otherwise the body is parsed. An exception or an empty body yields null, and the connection is
 * closed in finally whenever it was created.
 */
package com.velnedex.satscada.proxyclient;

import com.velnedex.satscada.common.ServerConnect;
import com.velnedex.satscada.jaxb.device.Devices;
import com.velnedex.satscada.jaxb.terminal.Terminals;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class DeviceList {
	private static final Logger logger = LogManager.getLogger();

	/**
	 * Fetches the sat100 device list from the server; null on failure.
	 */
	protected static Devices getDevices (String address, int port, int timeout,
			String userName, String passWord) {
		ServerConnect host = null;
		try {
			host = new ServerConnect(address, port, userName, passWord);
			String s = host.get("/devices?type=sat100", "application/xml", timeout);
			// A 400 reply carries an Error document, whose value is lowercased and appended to the
			// generic prefix. For example, "Account Locked" becomes "..., account locked". A 401
			// reply points at credentials or connectivity, and any other status gets the bare
			// generic message.
			if (host.getStatus() != 200) {
				if (host.getStatus() == 400) {
					JAXBContext jaxbContext = JAXBContext.newInstance(com.velnedex.satscada.jaxb.errors.Error.class);
					Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
					com.velnedex.satscada.jaxb.errors.Error err = (com.velnedex.satscada.jaxb.errors.Error)
							jaxbUnmarshaller.unmarshal(xmlSource(s));
					s = "No connection to satscada server, " + err.getValue().toLowerCase();
				} else if (host.getStatus() == 401) {
					s = "Couldn't connect to server, check user/password or Internet connection";
				} else {
					s = "No connection to satscada server";
				}
				// The server's reason phrase and the chosen message are logged at error level
				// before the null return.
				logger.error(host.getReason());
				logger.error(s);
				StatusBar.set(StatusBar.ERR, s);
				return null;
			}
			// A 200 reply with no body returns null without posting a message, so the caller's
			// generic error is the only one shown.
			if (s == null || s.length() == 0) {
				return null;
			}
			logger.trace(s);
			// A new JAXB context is built on each call, bound to the device list root type.
			JAXBContext jaxbContext = JAXBContext.newInstance (Devices.class);
			Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
			Devices ts = (Devices) jaxbUnmarshaller.unmarshal(xmlSource(s));
			return ts;
		} catch (Exception e) {
			logger.trace("Couldn't get device list", e);
			return null;
		} finally {
			if (host != null) {
				host.close();
			}
		}
	}

	/**
	 * Fetches the terminal details from the server; null on failure.
	 */
	public static Terminals getTerminals (String address, int port, int timeout,
			String userName, String passWord) {
		ServerConnect host = null;
		try {
			host = new ServerConnect(address, port, userName, passWord);
			// Same flow as getDevices, but against the terminals resource and bound to the
			// terminal list type.
			String s = host.get("/terminals", "application/xml", timeout);
			if (host.getStatus() != 200) {
				if (host.getStatus() == 400) {
					JAXBContext jaxbContext = JAXBContext.newInstance(com.velnedex.satscada.jaxb.errors.Error.class);
					Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
					com.velnedex.satscada.jaxb.errors.Error err = (com.velnedex.satscada.jaxb.errors.Error)
							jaxbUnmarshaller.unmarshal(xmlSource(s));
					s = "No connection to satscada server, " + err.getValue().toLowerCase();
				} else if (host.getStatus() == 401) {
					s = "Couldn't connect to server, check user/password or Internet connection";
				} else {
					s = "No connection to satscada server";
				}
				logger.error(host.getReason());
				logger.error(s);
				StatusBar.set(StatusBar.ERR, s);
				return null;
			}
			if (s == null || s.length() == 0) {
				return null;
			}
			logger.trace(s);
			JAXBContext jaxbContext = JAXBContext.newInstance (Terminals.class);
			Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
			Terminals ts = (Terminals) jaxbUnmarshaller.unmarshal(xmlSource(s));
			return ts;
		} catch (Exception e) {
			logger.trace("Couldn't get terminal details", e);
			return null;
		} finally {
			if (host != null) {
				host.close();
			}
		}
	}

	// Parses server XML without resolving external entities
	private static SAXSource xmlSource(String s) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// JAXB matches elements by namespace, so the reader must report namespaces for the
		// unmarshal to bind.
		factory.setNamespaceAware(true);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// This last feature name is specific to the Xerces parser. setFeature throws if the
		// installed parser does not recognise it, and that exception makes both callers return
		// null.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		// A new factory and reader are built for each parse, and the string is read in full from
		// memory.
		return new SAXSource(reader, new InputSource(new StringReader(s)));
	}

}
