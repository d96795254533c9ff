/*
 * Edits the first two virtual serial channels in the shared Model. initialize binds each pair of
 * controls, suffixed _1 and _2, two-way to model.virtualSerial entries 0 and 1. Integer fields go
 * through ObjectProperty wrappers that are built here and kept in lists. Some controls are
 * disabled by the channel's override flag or by the hardware variant. The routing choices depend
 * on whether WAN is enabled when the form is initialized.
 */
package com.velnedex.satscada.gui2;

import com.velnedex.satscada.common.Routing;
import com.velnedex.satscada.common.RoutingWan;
import com.velnedex.satscada.model.Model;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VirtualSerialController
{
	private final static Logger logger = LogManager.getLogger();
	private List<ObjectProperty<Integer>> otaPortObj;
	private List<ObjectProperty<Integer>> ipPortObj;
	private List<ObjectProperty<Integer>> comPortObj;
	private List<ObjectProperty<Integer>> overrideObj;

	@FXML private CheckBox enable_1;
	@FXML private CheckBox enable_2;
	@FXML private Spinner<Integer> otaPort_1;
	@FXML private Spinner<Integer> ipPort_1;
	@FXML private Spinner<Integer> otaPort_2;
	@FXML private Spinner<Integer> ipPort_2;
	@FXML private CheckBox overrideEnable_1;
	@FXML private CheckBox overrideEnable_2;
	@FXML private Spinner<Integer> comPort_1;
	@FXML private Spinner<Integer> comPort_2;
	@FXML private Spinner<Integer> override_1;
	@FXML private Spinner<Integer> override_2;
	@FXML private ComboBox<String> routing_1;
	@FXML private ComboBox<String> routing_2;

	@FXML
	public void initialize()
	{
		logger.trace("Initialize virtual serial controller");
		Model model = Model.getInstance();
		model.help = "gui2/vser.html";

		// Wrappers are stored rather than created inline because bidirectional bindings hold them
		// only weakly; model.virtualSerial must hold at least two entries, or get(i) throws.
		otaPortObj = new ArrayList<ObjectProperty<Integer>>();
		for (int i = 0; i < 2; i++) otaPortObj.add(model.virtualSerial.get(i).otaPort.asObject());

		ipPortObj = new ArrayList<ObjectProperty<Integer>>();
		for (int i = 0; i < 2; i++) ipPortObj.add(model.virtualSerial.get(i).ipPort.asObject());

		comPortObj = new ArrayList<ObjectProperty<Integer>>();
		for (int i = 0; i < 2; i++) comPortObj.add(model.virtualSerial.get(i).comPort.asObject());

		overrideObj = new ArrayList<ObjectProperty<Integer>>();
		for (int i = 0; i < 2; i++) overrideObj.add(model.virtualSerial.get(i).override.asObject());

		enable_1.selectedProperty().bindBidirectional(model.virtualSerial.get(0).enable);
		enable_2.selectedProperty().bindBidirectional(model.virtualSerial.get(1).enable);
		// OTA port is limited to 1 or 2.
		otaPort_1.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1, 2, 1, 1));
		otaPort_1.getValueFactory().valueProperty().bindBidirectional(otaPortObj.get(0));
		otaPort_2.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1, 2, 1, 1));
		otaPort_2.getValueFactory().valueProperty().bindBidirectional(otaPortObj.get(1));
		// IP port ranges from 0 to 65535 in steps of 10, and the model value replaces the default
		// 20000. The field is disabled when the hardware variant number equals 5.
		ipPort_1.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 65535, 20000, 10));
		ipPort_1.getValueFactory().valueProperty().bindBidirectional(ipPortObj.get(0));
		ipPort_1.disableProperty().bind(Bindings.equal(model.system.variant.get().getVariant(), new SimpleIntegerProperty(5)));
		ipPort_2.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 65535, 20000, 10));
		ipPort_2.getValueFactory().valueProperty().bindBidirectional(ipPortObj.get(1));
		ipPort_2.disableProperty().bind(Bindings.equal(model.system.variant.get().getVariant(), new SimpleIntegerProperty(5)));
		// COM port is limited to 0 or 1.
		comPort_1.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 1, 0, 1));
		comPort_1.getValueFactory().valueProperty().bindBidirectional(comPortObj.get(0));
		comPort_2.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 1, 0, 1));
		comPort_2.getValueFactory().valueProperty().bindBidirectional(comPortObj.get(1));
		// The routing list is chosen from the WAN flag as it stands when initialize runs.
		if (model.wan.enable.get())
			routing_1.setItems(FXCollections.observableArrayList(RoutingWan.list()));
		else
			routing_1.setItems(FXCollections.observableArrayList(Routing.list()));
		routing_1.valueProperty().bindBidirectional(model.virtualSerial.get(0).routing);
		// When the bound model value matches no list entry, for example when it is null, the first
		// entry is selected and, through the binding, written back to the model.
		if (routing_1.getSelectionModel().isEmpty())
			routing_1.getSelectionModel().selectFirst();

		if (model.wan.enable.get())
			routing_2.setItems(FXCollections.observableArrayList(RoutingWan.list()));
		else
			routing_2.setItems(FXCollections.observableArrayList(Routing.list()));
		routing_2.valueProperty().bindBidirectional(model.virtualSerial.get(1).routing);
		// Same fallback as channel 1, applied to channel 2's routing.
		if (routing_2.getSelectionModel().isEmpty())
			routing_2.getSelectionModel().selectFirst();
		overrideEnable_1.selectedProperty().bindBidirectional(model.virtualSerial.get(0).overrideEnable);
		overrideEnable_2.selectedProperty().bindBidirectional(model.virtualSerial.get(1).overrideEnable);
		// Override value ranges from 0 to 3,600,000 in steps of 10, default 300 until the model
		// value is bound; it is editable only while that channel's override is enabled.
		override_1.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 3600000, 300, 10));
		override_1.getValueFactory().valueProperty().bindBidirectional(overrideObj.get(0));
		override_1.disableProperty().bind(model.virtualSerial.get(0).overrideEnable.not());
		override_2.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 3600000, 300, 10));
		override_2.getValueFactory().valueProperty().bindBidirectional(overrideObj.get(1));
		override_2.disableProperty().bind(model.virtualSerial.get(1).overrideEnable.not());
	}
}
