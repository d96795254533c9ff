/*
 * Edits a digital transform's bit index and invert flag, binding both controls two-way to the
 * TransformDigital given at construction, so getTransform returns that same object with the user's
 * changes already in it.
 */
package com.velnedex.satscada.gui2;

import com.velnedex.satscada.model.Model;
import com.velnedex.satscada.model.TransformDigital;

import javafx.beans.property.ObjectProperty;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TransformDigitalController
{
	private final static Logger logger = LogManager.getLogger();
	private TransformDigital transform;
	/**
	 * Object wrapper for the Integer spinner, held in a field so the weakly referenced binding to
	 * transform.ibit stays alive.
	 */
	private ObjectProperty<Integer> ibitObj;

	@FXML private Spinner<Integer> ibit;
	@FXML private CheckBox invert;

	public TransformDigitalController(TransformDigital transform)
	{
		this.transform = transform;
		ibitObj = transform.ibit.asObject();
	}

	@FXML
	public void initialize()
	{
		logger.trace("Initialize digital transform controller");
		Model model = Model.getInstance();
		model.help = "gui2/tags.html";

		// Bit index ranges from 0 to 31 in steps of 1; the bound value replaces the default 0.
		ibit.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 31, 0, 1));
		ibit.getValueFactory().valueProperty().bindBidirectional(ibitObj);
		invert.selectedProperty().bindBidirectional(transform.invert);
	}

	public TransformDigital getTransform()
	{
		return transform;
	}
}
