/*
 * Connects the serial mux settings view to the shared model: each checkbox and spinner is bound
 * two-way to a field of model.serialMux, so edits flow straight into the model, and the RTU id
 * spinner is usable only while RTU is enabled.
 */
package com.velnedex.satscada.gui2;

import com.velnedex.satscada.model.Model;

import javafx.beans.property.ObjectProperty;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * GUI interface to the serial mux settings.
 */
public class SerialMuxController {
	private static final Logger logger = LogManager.getLogger();
	private ObjectProperty<Integer> srcPortObj;
	private ObjectProperty<Integer> dstPortObj;
	private ObjectProperty<Integer> rtuIdObj;
	@FXML
	private CheckBox rtuEnable;
	@FXML
	private CheckBox enable;
	@FXML
	private Spinner<Integer> srcPort;
	@FXML
	private Spinner<Integer> dstPort;
	@FXML
	private Spinner<Integer> rtuId;

	@FXML
	public void initialize() {
		logger.trace("Initialize serial mux controller");

		Model model = Model.getInstance();
		model.help = "gui2/sermux.html";
		// JavaFX holds bidirectional bindings weakly, so these asObject() wrappers are kept in
		// fields to stay reachable while the bindings are in use.
		srcPortObj = model.serialMux.srcPort.asObject();
		dstPortObj = model.serialMux.dstPort.asObject();
		rtuIdObj = model.serialMux.rtuId.asObject();

		enable.selectedProperty().bindBidirectional(model.serialMux.enable);

		// Set up spinner
		srcPort.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 1, 0, 1));
		// Binding after the factory is set makes the spinner take the model's current value,
		// replacing the factory's initial 0.
		srcPort.getValueFactory().valueProperty().bindBidirectional(srcPortObj);
		dstPort.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 4, 1, 1));
		dstPort.getValueFactory().valueProperty().bindBidirectional(dstPortObj);
		rtuEnable.selectedProperty().bindBidirectional(model.serialMux.rtuEnable);
		rtuId.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1, 247, 1, 1));
		rtuId.getValueFactory().valueProperty().bindBidirectional(rtuIdObj);
		// The disable state follows the RTU checkbox on every change, not just at load.
		rtuId.disableProperty().bind(model.serialMux.rtuEnable.not());
	}

}
