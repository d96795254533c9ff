/*
 * Binds an analog tag's fields to a form of text fields, check boxes and spinners, so edits go
 * straight into the tag, and enables or disables controls from the tag's own flags. The
 * constructor prepares object wrappers for the tag's numeric properties before the FXML loader
 * injects the controls and calls initialize. Initialize also loads two nested transform editors,
 * one per direction, each built from the tag's existing transform when it has one. getTag writes
 * the transforms back only for directions whose check box is ticked, so it relies on initialize
 * having run first.
 */
package com.velnedex.satscada.gui2;

import com.velnedex.satscada.model.Model;
import com.velnedex.satscada.model.TagAnalog;
import com.velnedex.satscada.model.TransformAnalog;

import java.io.IOException;

import javafx.beans.property.ObjectProperty;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TagAnalogController {
	private final static Logger logger = LogManager.getLogger();
	private TagAnalog tag;
	private TransformAnalogController inController;
	private TransformAnalogController outController;
	/**
	 * The asObject wrappers are kept in fields so they stay reachable as long as the controller
	 * does, because JavaFX bidirectional bindings hold their properties only weakly.
	 */
	private ObjectProperty<Integer> regObj;
	private ObjectProperty<Integer> delayObj;
	private ObjectProperty<Double> loLowObj;
	private ObjectProperty<Double> loObj;
	private ObjectProperty<Double> hiObj;
	private ObjectProperty<Double> hiHighObj;
	
	@FXML private TabPane tabPane;
	@FXML private Tab inTab;
	@FXML private Tab outTab;
	@FXML private TextField name;
	@FXML private Spinner<Integer> reg;
	@FXML private CheckBox regEnable;
	@FXML private TextField units;
	@FXML private CheckBox enable;
	@FXML private CheckBox alarm;
	@FXML private CheckBox suppress;
	@FXML private CheckBox range;
	@FXML private CheckBox change;
	@FXML private Spinner<Integer> delay;
	@FXML private Spinner<Double> loLow;
	@FXML private Spinner<Double> low;
	@FXML private Spinner<Double> high;
	@FXML private Spinner<Double> hiHigh;
	@FXML private CheckBox inTransform;
	@FXML private CheckBox outTransform;
	@FXML private AnchorPane inbound;
	@FXML private AnchorPane outbound;
	
	/**
	 * Runs before FXML injection, so it can touch only the tag and not any control.
	 */
	public TagAnalogController(TagAnalog tag) {
		this.tag = tag;
		regObj = tag.register.asObject();
		delayObj = tag.delay.asObject();
		loLowObj = tag.loLow.asObject();
		loObj = tag.lo.asObject();
		hiObj = tag.hi.asObject();
		hiHighObj = tag.hiHigh.asObject();
	}
	
	@FXML 
	public void initialize() {
		logger.trace("Initialize analog tag controller");

		Model model = Model.getInstance();
		model.help = "gui2/tags.html";

		tabPane.getSelectionModel().select(0);
		// Each transform tab can be opened only while its direction's check box is ticked.
		inTab.disableProperty().bind(inTransform.selectedProperty().not());
		outTab.disableProperty().bind(outTransform.selectedProperty().not());
		
		logger.trace("name " + tag.name.get());
		name.textProperty().bindBidirectional(tag.name);
		// A reserved name stays visible but cannot be edited.
		if (tag.isNameReserved()) name.setDisable(true);
		
		units.textProperty().bindBidirectional(tag.units);
		
		regEnable.selectedProperty().bindBidirectional(tag.regEnable);
		reg.disableProperty().bind(tag.regEnable.not());
		// Binding bidirectionally right after this replaces the factory's starting value of 40001
		// with the tag's own register number; the spinner steps by 1 between 30001 and 49999.
		reg.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(30001,49999,40001,1));
		reg.getValueFactory().valueProperty().bindBidirectional(regObj);
		
		enable.selectedProperty().bindBidirectional(tag.enable);
		
		alarm.selectedProperty().bindBidirectional(tag.alarm);
		
		suppress.selectedProperty().bindBidirectional(tag.sup);
		
		range.selectedProperty().bindBidirectional(tag.range);
		// Range and change exclude each other: each check box is disabled while the other is set,
		// and both are disabled while the tag itself is disabled.
		range.disableProperty().bind(tag.enable.not().or(tag.change));
		
		change.selectedProperty().bindBidirectional(tag.change);
		change.disableProperty().bind(tag.enable.not().or(tag.range));
		
		delay.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1,3600,30,1));
		delay.getValueFactory().valueProperty().bindBidirectional(delayObj);
		// The delay applies only to an enabled tag that has range or change checking turned on;
		// with both off it is greyed out.
		delay.disableProperty().bind(tag.enable.not().or(tag.change.not().and(tag.range.not())));
		
		// The four limit spinners share these bounds of -1,000,000 to 1,000,000 in steps of 10,
		// and are usable only while range checking is on.
		loLow.setValueFactory(new SpinnerValueFactory.DoubleSpinnerValueFactory(-1000000,1000000,0,10));
		loLow.getValueFactory().valueProperty().bindBidirectional(loLowObj);
		loLow.disableProperty().bind(tag.enable.not().or(tag.range.not()));
		
		low.setValueFactory(new SpinnerValueFactory.DoubleSpinnerValueFactory(-1000000,1000000,0,10));
		low.getValueFactory().valueProperty().bindBidirectional(loObj);
		low.disableProperty().bind(tag.enable.not().or(tag.range.not()));
		
		high.setValueFactory(new SpinnerValueFactory.DoubleSpinnerValueFactory(-1000000,1000000,0,10));
		high.getValueFactory().valueProperty().bindBidirectional(hiObj);
		high.disableProperty().bind(tag.enable.not().or(tag.range.not()));
		
		hiHigh.setValueFactory(new SpinnerValueFactory.DoubleSpinnerValueFactory(-1000000,1000000,0,10));
		hiHigh.getValueFactory().valueProperty().bindBidirectional(hiHighObj);
		hiHigh.disableProperty().bind(tag.enable.not().or(tag.range.not()));
		
		// The pane is emptied before the editor node is added, so it holds at most one transform
		// editor.
		inbound.getChildren().clear();
		try {
			FXMLLoader loader = new FXMLLoader(getClass().getClassLoader().getResource("transform_analog.fxml"));
			TransformAnalog transform = new TransformAnalog();
			// The check box starts out showing whether the tag already has an inbound transform;
			// without one, a default transform is edited so that ticking the box later has
			// something to return.
			inTransform.setSelected(false);
			if (tag.inbound != null) {
				inTransform.setSelected(true);
				transform = new TransformAnalog(tag.inbound);
			}
			inController = new TransformAnalogController(transform);
			loader.setController(inController);
			Node node = loader.load();
			inbound.getChildren().add(node);
		} catch (IOException e) {}
		outbound.getChildren().clear();
		try {
			FXMLLoader loader = new FXMLLoader(getClass().getClassLoader().getResource("transform_analog.fxml"));
			TransformAnalog transform = new TransformAnalog();
			outTransform.setSelected(false);
			if (tag.outbound != null) {
				outTransform.setSelected(true);
				transform = new TransformAnalog(tag.outbound);
			}
			outController = new TransformAnalogController(transform);
			loader.setController(outController);
			Node node = loader.load();
			outbound.getChildren().add(node);
		} catch (IOException e) {}
	}

	public TagAnalog getTag() {
		// Both directions are cleared first, so a transform whose box was unticked ends up null
		// even if the tag had one before.
		tag.inbound = null;
		tag.outbound = null;
		if (inTransform.isSelected()) {
			tag.inbound = inController.getTransform();
		}
		if (outTransform.isSelected()) {
			tag.outbound = outController.getTransform();
		}
		// Returns the same tag instance the controller was built with, not a new object.
		return tag;
	}

}
