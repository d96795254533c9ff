/*
 * Edits one digital tag. initialize binds the form's controls two-way to the tag's properties, so
 * most edits reach the tag as the user makes them. It also embeds two copies of
 * transform_digital.fxml, one for the inbound transform and one for the outbound transform. Each
 * embedded pane has its own TransformDigitalController working on a separate TransformDigital, and
 * getTag moves those onto the tag only for the ticked transform checkboxes. getTag relies on the
 * controllers created in initialize, so it must only be called after the FXML has loaded.
 */
package com.velnedex.satscada.gui2;

import com.velnedex.satscada.model.Model;
import com.velnedex.satscada.model.TagDigital;
import com.velnedex.satscada.model.TransformDigital;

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
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.AnchorPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TagDigitalController
{
	private final static Logger logger = LogManager.getLogger();
	private TagDigital tag;
	private TransformDigitalController inController;
	private TransformDigitalController outController;
	/**
	 * Object wrappers that let the Integer spinners bind to the tag's primitive properties; they
	 * are kept in fields so they stay reachable, since JavaFX bidirectional bindings hold their
	 * properties only weakly.
	 */
	private ObjectProperty<Integer> regObj;
	private ObjectProperty<Integer> avalObj;
	private ObjectProperty<Integer> delayObj;

	@FXML private TabPane tabPane;
	@FXML private TextField name;
	@FXML private Spinner<Integer> reg;
	@FXML private TextField state0;
	@FXML private TextField state1;
	@FXML private CheckBox enable;
	@FXML private CheckBox alarm;
	@FXML private CheckBox suppress;
	@FXML private Spinner<Integer> delay;
	@FXML private Spinner<Integer> aval;
	@FXML private CheckBox regEnable;
	@FXML private CheckBox range;
	@FXML private CheckBox change;
	@FXML private CheckBox inTransform;
	@FXML private CheckBox outTransform;
	@FXML private Tab inTab;
	@FXML private AnchorPane inbound;
	@FXML private Tab outTab;
	@FXML private AnchorPane outbound;

	private ToggleGroup toggleGroup;

	public TagDigitalController(TagDigital tag)
	{
		this.tag = tag;
		regObj = tag.register.asObject();
		avalObj = tag.aval.asObject();
		delayObj = tag.delay.asObject();
	}

	@FXML
	public void initialize()
	{
		logger.trace("Initialize digital tag controller");
		Model model = Model.getInstance();
		model.help = "gui2/tags.html";

		tabPane.getSelectionModel().select(0);
		inTab.disableProperty().bind(inTransform.selectedProperty().not());
		outTab.disableProperty().bind(outTransform.selectedProperty().not());
		// bindBidirectional first copies the tag's value into the control, so the field opens
		// showing the stored name; a reserved name is still shown but cannot be edited.
		name.textProperty().bindBidirectional(tag.name);
		if (tag.isNameReserved())
			name.setDisable(true);

		regEnable.selectedProperty().bindBidirectional(tag.regEnable);
		reg.disableProperty().bind(tag.regEnable.not());
		// Register spinner range is 1 to 19999; the binding below replaces the factory's initial 1
		// with the tag's stored register number.
		reg.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1, 19999, 1, 1));
		reg.getValueFactory().valueProperty().bindBidirectional(regObj);
		state0.textProperty().bindBidirectional(tag.state0);
		state1.textProperty().bindBidirectional(tag.state1);
		enable.selectedProperty().bindBidirectional(tag.enable);
		alarm.selectedProperty().bindBidirectional(tag.alarm);
		alarm.disableProperty().bind(tag.enable.not());
		suppress.selectedProperty().bindBidirectional(tag.sup);
		suppress.disableProperty().bind(tag.enable.not());
		range.selectedProperty().bindBidirectional(tag.range);
		// Range and change each disable the other while set, so once one is ticked the other
		// cannot be; with enable off, all alarm options are locked.
		range.disableProperty().bind(tag.enable.not().or(tag.change));
		change.selectedProperty().bindBidirectional(tag.change);
		change.disableProperty().bind(tag.enable.not().or(tag.range));
		aval.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 1, 0, 1));
		aval.getValueFactory().valueProperty().bindBidirectional(avalObj);
		// Example: enable on, range on, change off leaves change disabled and both aval and delay
		// enabled; with range and change both off, aval and delay are disabled.
		aval.disableProperty().bind(tag.enable.not().or(tag.range.not()));
		// Delay range is 1 to 3600 in steps of 1; the bound tag value replaces the default of 30.
		delay.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1, 3600, 30, 1));
		delay.getValueFactory().valueProperty().bindBidirectional(delayObj);
		delay.disableProperty().bind(tag.enable.not().or(tag.change.not().and(tag.range.not())));

		// Initialize the inbound pane
		inbound.getChildren().clear();
		try
		{
			// A fresh loader is used per pane, since each load builds its own node tree and binds
			// it to its own controller.
			FXMLLoader loader = new FXMLLoader(getClass().getClassLoader().getResource("transform_digital.fxml"));
			TransformDigital transform = new TransformDigital();
			// The checkbox mirrors whether the tag already has an inbound transform, which also
			// enables or disables the inbound tab through the binding above; without one, the pane
			// edits a default TransformDigital.
			inTransform.setSelected(false);
			if (tag.inbound != null)
			{
				inTransform.setSelected(true);
				// Edits go to this new instance rather than to tag.inbound; getTag attaches it to
				// the tag.
				transform = new TransformDigital(tag.inbound);
			}

			inController = new TransformDigitalController(transform);
			loader.setController(inController);
			Node node = loader.load();
			inbound.getChildren().add(node);
		}
		catch (IOException e)
		{
		}
		// Initialize the outbound pane
		outbound.getChildren().clear();
		try
		{
			FXMLLoader loader = new FXMLLoader(getClass().getClassLoader().getResource("transform_digital.fxml"));
			TransformDigital transform = new TransformDigital();
			// Same steps as the inbound pane, driven by tag.outbound and the outbound checkbox.
			outTransform.setSelected(false);
			if (tag.outbound != null)
			{
				outTransform.setSelected(true);
				transform = new TransformDigital(tag.outbound);
			}

			outController = new TransformDigitalController(transform);
			loader.setController(outController);
			Node node = loader.load();
			outbound.getChildren().add(node);
		}
		catch (IOException e)
		{
		}
	}

	public TagDigital getTag()
	{
		// Clearing first means an unticked checkbox drops any earlier transform from the tag. The
		// name, register and alarm fields need no copying here because the bindings have already
		// written them.
		tag.inbound = null;
		tag.outbound = null;

		if (inTransform.isSelected())
		{
			tag.inbound = inController.getTransform();
		}

		if (outTransform.isSelected())
		{
			tag.outbound = outController.getTransform();
		}

		// Returns the same tag object that was passed in, now changed in place.
		return tag;
	}
}
