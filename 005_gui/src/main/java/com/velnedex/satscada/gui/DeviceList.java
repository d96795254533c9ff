/*
 * Fetches from the server, as XML, the list of terminals registered to a user and unmarshals it
 * with JAXB. The new connection replaces SatScadaUI.server before the request is sent, so it stays
 * in place even when the fetch fails. Any failure, whether a non-200 status, an empty body or a
 * parse error, reaches the caller only as null.
 */
package com.velnedex.satscada.gui;

import com.velnedex.satscada.common.ServerConnect;
import com.velnedex.satscada.jaxb.device.Devices;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads a list of terminals from the server.  The list contains some
 * basic information on each terminal.
 */
public class DeviceList {

	private final static Logger logger = LogManager.getLogger();
	
	/*
	 * Connect to server and download a list of terminals.
	 */
	public static Devices getTerminals(String address, int port, int timeout, String userName, String passWord) { 
		
		try {
				
			SatScadaUI.server = new ServerConnect(address, port, userName, passWord);
			
			String s = SatScadaUI.server.get("/devices?type=sat100", "application/xml", timeout); //$NON-NLS-1$ //$NON-NLS-2$
			
			// The message depends on the status: for 400 the body is parsed as an error document,
			// and 401 is reported as a credential or network problem. The exception is caught
			// below, so the message only reaches the log and the caller still gets null.
			if (SatScadaUI.server.getStatus() != 200) {
				if (SatScadaUI.server.getStatus() == 400) { // bad request
			    	JAXBContext jaxbContext = JAXBContext.newInstance(com.velnedex.satscada.jaxb.errors.Error.class);
			    	Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
				    com.velnedex.satscada.jaxb.errors.Error err = (com.velnedex.satscada.jaxb.errors.Error) jaxbUnmarshaller.unmarshal(new StringReader(s));
					s = "Couldn't get list of terminals, " + err.getValue().toLowerCase(); //$NON-NLS-1$
				}
				else if (SatScadaUI.server.getStatus() == 401) // not authorized
					s = "Couldn't connect to server, check user/password or Internet connection"; //$NON-NLS-1$
				else
					s = "Couldn't get list of terminals"; //$NON-NLS-1$
				
				logger.error(SatScadaUI.server.getReason());
				logger.error(s);
				throw new Exception(s);
			}
			
			// An empty successful body also returns null, which the caller cannot tell apart from
			// a failure.
			if (s == null || s.length() == 0)
				return null;
			
			logger.trace(s);
			
	    	JAXBContext jaxbContext = JAXBContext.newInstance(Devices.class);
	    	Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
		    Devices devices = (Devices) jaxbUnmarshaller.unmarshal(new StringReader(s));
		    
		    return devices;
		    
		} catch (Exception e) {
			
		    // Trace level, so failure details, including the messages built above, appear only
		    // when trace logging is on.
		    logger.trace("Error getting terminal details", e); //$NON-NLS-1$

		    return null;
		}
	}
}
