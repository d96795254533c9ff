/*
 * Binds the serial-capture settings view to model.grabSerial when the FXML loader calls
 * initialize. Each control is tied to its model property in both directions, with spinner ranges
 * set first. The enable checkbox is disabled when model.system.hasGrabSerial is false.
 */
package com.velnedex.satscada.gui2;

import com.velnedex.satscada.model.Model;

import javafx.beans.property.ObjectProperty;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextField;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GrabSerialController {
	private final static Logger logger = LogManager.getLogger();
	
	/**
	 * asObject wrappers are kept in fields so the weakly held bidirectional bindings to the
	 * spinners stay reachable.
	 */
	private ObjectProperty<Integer> portObj;
	private ObjectProperty<Integer> delayObj;
	private ObjectProperty<Integer> maxSizeObj;
	@FXML
	private CheckBox enable;

	@FXML
	private Spinner<Integer> port;
	
	@FXML
	private CheckBox flowControl;
	
	@FXML
	private Spinner<Integer> delay;
	
	@FXML
	private Spinner<Integer> maxSize;
	
	@FXML
	private TextField prefix;
	
	@FXML
	private CheckBox metaData;

    @FXML
    public void initialize() {
		logger.trace("Initialize grab serial controller");

		Model model = Model.getInstance();
		// Points the shared help path at this view's page each time the view loads.
		model.help = "gui2/grabserial.html";
				
		portObj = model.grabSerial.port.asObject();
		delayObj = model.grabSerial.delay.asObject();
		maxSizeObj = model.grabSerial.maxSize.asObject();

		enable.selectedProperty().bindBidirectional(model.grabSerial.enable);
		// Only the enable checkbox follows hasGrabSerial; the other controls stay editable.
		enable.disableProperty().bind(model.system.hasGrabSerial.not());
		
		port.setValueFactory(
				new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 1, 0, 1));
		// The port can only be 0 or 1.
		port.getValueFactory().valueProperty().bindBidirectional(portObj);

		delay.setValueFactory(
				new SpinnerValueFactory.IntegerSpinnerValueFactory(1000, 1800000, 30000, 1000));
		// The delay moves in steps of 1000 within 1000..1800000. The model's value replaces the
		// 30000 initial value once bound.
		delay.getValueFactory().valueProperty().bindBidirectional(delayObj);

		maxSize.setValueFactory(
				new SpinnerValueFactory.IntegerSpinnerValueFactory(100, 10000000, 2000, 10));
		// The maximum size is kept within 100..10000000 and moves in steps of 10.
		maxSize.getValueFactory().valueProperty().bindBidirectional(maxSizeObj);

		flowControl.selectedProperty().bindBidirectional(model.grabSerial.flowControl);
		
		prefix.textProperty().bindBidirectional(model.grabSerial.prefix);

		metaData.selectedProperty().bindBidirectional(model.grabSerial.metaData);
    }
}
