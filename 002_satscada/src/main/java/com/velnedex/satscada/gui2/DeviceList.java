/*
 * Fetches the server's list of sat100 devices as XML and unmarshals it with JAXB into Devices. A
 * failed request is turned into a readable message, logged and thrown, and the catch then turns it
 * into null, so callers only ever see Devices or null. Replies are parsed through an XML stream
 * reader with DTD support and external entities turned off.
 */
package com.velnedex.satscada.gui2;

import com.velnedex.satscada.common.ServerConnect;
import com.velnedex.satscada.jaxb.device.Devices;
import com.velnedex.satscada.model.Model;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DeviceList {

	private static final Logger logger = LogManager.getLogger();
	
	public static Devices getTerminals( String address, int port, int timeout, String userName, String passWord ) {
		try {
			Model model = Model.getInstance();
			// A new connection replaces model.server on every call, so later server requests made
			// through the model use these credentials.
			model.server = new ServerConnect( address, port, userName, passWord );
			String s = model.server.get( "/devices?type=sat100", "application/xml", timeout );
			if( model.server.getStatus() != 200 ) {
				// Only a 400 reply is parsed as an error document, and its text is lowercased into
				// the message; 401 and other codes get fixed messages.
				if( model.server.getStatus() == 400 ) {
					JAXBContext jaxbContext = JAXBContext.newInstance( com.velnedex.satscada.jaxb.errors.Error.class );
					Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
					com.velnedex.satscada.jaxb.errors.Error err = ( com.velnedex.satscada.jaxb.errors.Error )jaxbUnmarshaller.unmarshal( secureReader( s ) );
					s = "Couldn't get list of terminals, " + err.getValue().toLowerCase();
				} else if( model.server.getStatus() == 401 ) {
					s = "Couldn't connect to server, check user/password or Internet connection";
				} else {
					s = "Couldn't get list of terminals";
				}
				logger.error( model.server.getReason() );
				logger.error( s );
				throw new Exception( s );
			}
			// A 200 reply with an empty body yields null rather than an empty list.
			if( s == null || s.length() == 0 )
				return null;
			logger.trace( s );
			JAXBContext jaxbContext = JAXBContext.newInstance( Devices.class );
			Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
			Devices ts = ( Devices )jaxbUnmarshaller.unmarshal( secureReader( s ) );
			return ts;
		} catch( Exception e ) {
			// Every failure, including the thrown status message, is logged here only at trace
			// level.
			logger.trace( "Error getting terminal details", e );
			return null;
		}
	}

	// XML reader with DTDs and external entities disabled
	private static XMLStreamReader secureReader( String s ) throws Exception {
		XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty( XMLInputFactory.SUPPORT_DTD, false );
		factory.setProperty( XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false );
		return factory.createXMLStreamReader( new StringReader( s ) );
	}
}
