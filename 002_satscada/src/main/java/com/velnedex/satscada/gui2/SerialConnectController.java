/*
 * Lists the computer's serial ports and connects to the selected one on a background task, filling
 * the shared Model singleton with the device, status text and the device's reported version and
 * hardware variant. initialize fills and preselects the port list, ok creates and starts a Connect
 * task, and cancel cancels that task and disconnects. The task opens the port at 9600 baud, 8 data
 * bits, no parity and one stop bit, polls until the device shell prompt appears, then reads four
 * properties from group 210.
 */
package com.velnedex.satscada.gui2;

import com.fazecast.jSerialComm.SerialPort;
import com.velnedex.satscada.common.ApplicationVersion;
import com.velnedex.satscada.common.HardwareVariant;
import com.velnedex.satscada.common.Properties;
import com.velnedex.satscada.model.Model;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * FXML controller for the USB/Serial connection.
 */

public class SerialConnectController {

	private static final Logger logger = LogManager.getLogger();
	
	private Model model;	
	/**
	 * Task created by the latest ok call; cancel calls its cancel(), which ends the prompt polling
	 * loop in call().
	 */
	private Connect connect;
	
	@FXML
	private ComboBox<String> pcPort;

	@FXML
	private Button btnOk;
	
	@FXML
	private Button btnCancel;
	
	@FXML 
	void cancel(ActionEvent event)  {					
		
		model.status.clear();
				
		if ( model.device != null )
			model.device.disconnect();
		
		connect.cancel();
				
		model.status.terminal.set("");
		model.status.port.set("");
		model.status.connect.set(false);
		
	}

	@FXML
	void ok(ActionEvent event) {		
		
		model.status.info("Connecting ...");
				
		connect = new Connect();
								
		// While the task runs, Ok is disabled and Cancel enabled; once it finishes, either way,
		// the states swap back.
		btnCancel.disableProperty().bind(connect.runningProperty().not());		
		btnOk.disableProperty().bind(connect.runningProperty());						

		// Runs on a plain thread so the blocking port I/O and polling stay off the JavaFX
		// application thread.
		new Thread(connect).start();
			
	}
	
	@FXML
    public void initialize() {
		
    	logger.trace("Initialize serial connect controller");
		
    	// Obtain model instance
    	
        model = Model.getInstance();  
        model.help = "gui2/device.html";
        
        // Init serial port list
        
        SerialPort[] ports = SerialPort.getCommPorts();
        		
		// With no ports, this returns before the list is filled and the buttons are set.
		if ( ports.length == 0 ) {			
			
			model.status.error("There are no serial ports on this computer");						
			return;
			
		}
		
		String[] portNames = new String[ports.length];
		
		for ( int i = 0; i < ports.length; i++ )
			portNames[i] = ports[i].getSystemPortName();
			
		pcPort.setItems(FXCollections.observableArrayList(portNames));	
		
		// Select last used serial port (if available)
		
		if ( model.preferences.getString("serialport") != null && pcPort.getItems().contains(model.preferences.getString("serialport")) ) 
			pcPort.getSelectionModel().select(model.preferences.getString("serialport"));
		
		else 
			pcPort.getSelectionModel().select(0);
		
		// Set button state
		
		btnOk.setDisable(false);
		btnCancel.setDisable(true);
		
    }
	
	/**
	 * Connect task performs device connection
	 */
	
	public class Connect extends Task<Void> {

		@Override
		protected Void call() throws Exception {
						
			logger.trace("Start serial connect thread");
						
			model.device = new SerialInterface();						
			SerialInterface device = (SerialInterface) model.device;
			
			device.setPortName(pcPort.getValue());
			// The port is saved before connecting, so it is remembered even if the attempt fails.
			model.preferences.setProperty("serialport", pcPort.getValue());
			
			device.setBaudRate(9600);
			device.setParity(com.fazecast.jSerialComm.SerialPort.NO_PARITY);
			device.setDataBits(8);
			device.setStopBits(com.fazecast.jSerialComm.SerialPort.ONE_STOP_BIT);
			
			try {
				
				logger.trace("Start device connect");
				
				device.connect();
			
			} catch ( Exception e ) {
					
				model.status.error(pcPort.getValue() + " may be in use by another application or device is unavailable");
				model.device = null;
				
				return null;
				
			}
			
			// Wait for the device shell prompt
			
			while ( !isCancelled() ) {
																
				// Each pass sends an empty string and checks for a reply; without "shell>" the
				// loop keeps going, so a silent device is polled until cancelled.
				device.writeString("");
				
				if ( ! device.wait(100) )
					continue;
						
				String s = device.readString();
				
				if ( s.indexOf("shell>") != -1 )
					break;
			
			}
			
			if ( isCancelled() ) {
								
				model.status.error("Connection attempt cancelled");					
				device.disconnect();					
				model.device = null;
								
				return null;
				
			}
			
			// Clears any buffered prompt text before the property exchange.
			device.flush();
												
			// If so, get device properties 
					
			try {
				
				Properties p = new Properties();
				
				// Properties 22, 23 and 24 are read below as major, minor and patch version, and
				// 25 as the raw hardware variant.
				p.add(210, 22);
				p.add(210, 23);
				p.add(210, 24);
				p.add(210, 25);
				
				device.flush();			
				device.getProperties(p);
								
				p = device.propertyValues(); 
				
				// A null reply, or a value that Integer.valueOf cannot parse, falls into the
				// catch, which disconnects and clears model.device.
				if ( p == null ) 
					throw new Exception ();
				
				int appMajor = Integer.valueOf(p.get(210, 22));
				int appMinor = Integer.valueOf(p.get(210, 23));
				int appPatch = Integer.valueOf(p.get(210, 24));
				
				String appVersion = new ApplicationVersion(appMajor, appMinor, appPatch).toString();
				int variant = HardwareVariant.fromRaw(Integer.valueOf(p.get(210, 25)));
			
				logger.trace("Connected to " + variant + " : " + appVersion);
				
				model.setHardwareVariant(new HardwareVariant(variant));
				model.system.variant.get().setRawVariant(Integer.valueOf(p.get(210, 25)));
				model.system.version.set(new ApplicationVersion(appVersion));	
				
				// Status panel

				model.status.terminal.set("Serial");						
				model.status.port.set(pcPort.getValue());
				model.status.clear();
				
				// The connect flag is set through runLater so its change is made on the JavaFX
				// application thread.
				Platform.runLater(() -> model.status.connect.set(true));
				
			} catch ( Exception e ) {
								
				logger.trace("Connection attempt failed or cancelled", e);

				device.disconnect();
				model.device = null;

				model.status.terminal.set("");
				model.status.port.set("");
									
				model.status.error("Connection attempt failed or cancelled");
				
				Platform.runLater(() -> model.status.connect.set(false));
				
			}
																
			return null;
			
		}
				
	}
	
}
