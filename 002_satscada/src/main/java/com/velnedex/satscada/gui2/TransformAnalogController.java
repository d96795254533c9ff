/*
 * Edits one analog transform. initialize binds the format, scaling, range, decimal, clip, digit
 * and formatter controls two-way to the TransformAnalog given to the constructor. Each group of
 * controls is enabled only for the scaling mode or clip setting that uses it. Edits are written
 * into that same object as the user makes them, so getTransform simply hands it back. onScaling
 * fills in fixed raw bounds when Fixed is chosen.
 */
package com.velnedex.satscada.gui2;

import com.velnedex.satscada.model.Model;
import com.velnedex.satscada.model.TransformAnalog;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextField;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TransformAnalogController
{
	private final static Logger logger = LogManager.getLogger();
	private TransformAnalog transform;
	/**
	 * Object wrappers for the Double and Integer spinners, kept in fields so the weakly held
	 * bidirectional bindings to the transform's primitive properties stay alive.
	 */
	private ObjectProperty<Double> loRawObj;
	private ObjectProperty<Double> hiRawObj;
	private ObjectProperty<Double> loEngObj;
	private ObjectProperty<Double> hiEngObj;
	private ObjectProperty<Integer> deciObj;
	private ObjectProperty<Double> clipMinObj;
	private ObjectProperty<Double> clipMaxObj;
	private ObjectProperty<Integer> digitsObj;

	@FXML private ComboBox<String> format;
	@FXML private ComboBox<String> scaling;
	@FXML private Spinner<Integer> decimal;
	@FXML private Spinner<Double> loRaw;
	@FXML private Spinner<Double> hiRaw;
	@FXML private Spinner<Double> loEng;
	@FXML private Spinner<Double> hiEng;
	@FXML private CheckBox clip;
	@FXML private Spinner<Double> clipMin;
	@FXML private Spinner<Double> clipMax;
	@FXML private Spinner<Integer> digits;
	@FXML private TextField formatter;

	public TransformAnalogController(TransformAnalog transform)
	{
		this.transform = transform;
		loRawObj = transform.loRaw.asObject();
		hiRawObj = transform.hiRaw.asObject();
		loEngObj = transform.loEng.asObject();
		hiEngObj = transform.hiEng.asObject();
		deciObj = transform.deci.asObject();
		clipMinObj = transform.clipMin.asObject();
		clipMaxObj = transform.clipMax.asObject();
		digitsObj = transform.digits.asObject();
	}

	@FXML
	public void initialize()
	{
		logger.trace("Initialize analog transform controller");
		Model model = Model.getInstance();
		model.help = "gui2/tags.html";

		// Initialize the dialog
		format.setItems(FXCollections.observableArrayList(TransformAnalog.formatList));
		// The combo box takes the transform's stored format, and formatList supplies the choices.
		Bindings.bindBidirectional(format.valueProperty(), transform.format);
		scaling.setItems(FXCollections.observableArrayList("None", "Linear", "Infer", "Fixed"));
		Bindings.bindBidirectional(scaling.valueProperty(), transform.scaling);
		// Every double spinner spans -1,000,000 to 1,000,000 in steps of 10; the binding then
		// loads the stored value over the factory's initial 0.0.
		loRaw.setValueFactory(new SpinnerValueFactory.DoubleSpinnerValueFactory(-1000000.0, 1000000.0, 0.0, 10.0));
		loRaw.getValueFactory().valueProperty().bindBidirectional(loRawObj);
		// Raw bounds are editable only under Linear, engineering bounds under Linear and Fixed,
		// and decimal only under Infer. Example: Fixed disables loRaw and hiRaw but leaves loEng
		// and hiEng open. A scaling value outside the four listed enables all four bounds and
		// disables decimal.
		loRaw.disableProperty().bind(transform.scaling.isEqualTo("None").or(transform.scaling.isEqualTo("Infer")).or(transform.scaling.isEqualTo("Fixed")));
		hiRaw.setValueFactory(new SpinnerValueFactory.DoubleSpinnerValueFactory(-1000000.0, 1000000.0, 0.0, 10.0));
		hiRaw.getValueFactory().valueProperty().bindBidirectional(hiRawObj);
		hiRaw.disableProperty().bind(transform.scaling.isEqualTo("None").or(transform.scaling.isEqualTo("Infer")).or(transform.scaling.isEqualTo("Fixed")));
		loEng.setValueFactory(new SpinnerValueFactory.DoubleSpinnerValueFactory(-1000000.0, 1000000.0, 0.0, 10.0));
		loEng.getValueFactory().valueProperty().bindBidirectional(loEngObj);
		loEng.disableProperty().bind(transform.scaling.isEqualTo("None").or(transform.scaling.isEqualTo("Infer")));
		hiEng.setValueFactory(new SpinnerValueFactory.DoubleSpinnerValueFactory(-1000000.0, 1000000.0, 0.0, 10.0));
		hiEng.getValueFactory().valueProperty().bindBidirectional(hiEngObj);
		hiEng.disableProperty().bind(transform.scaling.isEqualTo("None").or(transform.scaling.isEqualTo("Infer")));
		decimal.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 10, 0, 1));
		decimal.getValueFactory().valueProperty().bindBidirectional(deciObj);
		decimal.disableProperty().bind(transform.scaling.isEqualTo("Infer").not());
		// Clip limits can be changed only while clip is ticked.
		clip.selectedProperty().bindBidirectional(transform.clip);
		clipMin.setValueFactory(new SpinnerValueFactory.DoubleSpinnerValueFactory(-1000000.0, 1000000.0, 0.0, 10.0));
		clipMin.getValueFactory().valueProperty().bindBidirectional(clipMinObj);
		clipMin.disableProperty().bind(transform.clip.not());
		clipMax.setValueFactory(new SpinnerValueFactory.DoubleSpinnerValueFactory(-1000000.0, 1000000.0, 0.0, 10.0));
		clipMax.getValueFactory().valueProperty().bindBidirectional(clipMaxObj);
		clipMax.disableProperty().bind(transform.clip.not());
		// Digits range from 0 to 12, with a default of 1 until the stored value is bound in.
		digits.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 12, 1, 1));
		digits.getValueFactory().valueProperty().bindBidirectional(digitsObj);
		formatter.textProperty().bindBidirectional(transform.formatter);
	}

	/**
	 * Returns the object passed to the constructor, already holding every edit made through the
	 * bindings.
	 */
	public TransformAnalog getTransform()
	{
		return transform;
	}

	@FXML
	void onScaling(ActionEvent event)
	{
		// Under Fixed, the raw span is set to 0..32767 through the spinners' value factories,
		// which pass the values on to transform.loRaw and hiRaw via the bindings. Switching to
		// another mode keeps those values.
		if (transform.scaling.get().equalsIgnoreCase("Fixed"))
		{
			loRaw.getValueFactory().setValue(0.0);
			hiRaw.getValueFactory().setValue(32767.0);
		}
	}
}
