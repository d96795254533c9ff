/*
 * Binds the IP mux configuration screen to the shared Model singleton; the screen has an
 * over-the-air tab and an Ethernet tab with three channel rows each. FXML calls initialize once
 * after injecting the controls. It wraps each channel's integer model properties as object
 * properties, restores and then tracks the selected tab, and binds every checkbox, combo box and
 * spinner both ways to the matching ipMuxOta or ipMuxEth entry, so edits reach the model with no
 * save step. The Ethernet tab and the RTU ID spinners are disabled through bindings on other model
 * flags.
 */
package com.velnedex.satscada.gui2;

import com.velnedex.satscada.common.Protocol;
import com.velnedex.satscada.model.Model;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Ip mux configuration controller
 */
public class IpMuxController
{
	private static final Logger logger = LogManager.getLogger();
	/**
	 * Holds object wrappers of the three OTA channels' port properties, in channel order 0..2,
	 * because a spinner value factory holds an ObjectProperty<Integer> and cannot bind straight to
	 * an IntegerProperty. JavaFX bidirectional bindings refer to both ends weakly, so keeping the
	 * wrappers in fields keeps them reachable as long as the controller lives.
	 */
	private List<ObjectProperty<Integer>> otaPortObj;
	/**
	 * Each of these lists does the same wrapping, index for index, for the OTA COM port and RTU ID
	 * and for the Ethernet IP port, COM port, RTU ID and delay.
	 */
	private List<ObjectProperty<Integer>> comPortObj;
	private List<ObjectProperty<Integer>> rtuIdObj;
	private List<ObjectProperty<Integer>> ipPortObj;
	private List<ObjectProperty<Integer>> ethComPortObj;
	private List<ObjectProperty<Integer>> ethRtuIdObj;
	private List<ObjectProperty<Integer>> ethDelayObj;
	
	@FXML
	private TabPane tabPane;
	@FXML
	private Tab tabEthernet;
	@FXML
	private ComboBox<String> otaProtocol_1, otaProtocol_2;
	@FXML
	private CheckBox otaEnable_1, otaEnable_2, otaEnable_3;
	@FXML
	private ComboBox<String> otaProtocol_3;
	@FXML
	private Spinner<Integer> otaPort_3, otaRtuId_3;
	@FXML
	private Spinner<Integer> otaPort_1, otaPort_2;
	@FXML
	private Spinner<Integer> otaRtuId_1, otaRtuId_2;
	@FXML
	private CheckBox otaRtuEnable_1, otaRtuEnable_2, otaRtuEnable_3;
	@FXML
	private Spinner<Integer> otaComPort_1, otaComPort_2, otaComPort_3;
	@FXML
	private ComboBox<String> ethProtocol_1, ethProtocol_2;
	@FXML
	private Spinner<Integer> delay_1, delay_2;
	@FXML
	private ComboBox<String> ethProtocol_3;
	@FXML
	private Spinner<Integer> ethRtuId_3, delay_3;
	@FXML
	private Spinner<Integer> ethRtuId_1, ethRtuId_2;
	@FXML
	private CheckBox ethEnable_1, ethEnable_2, ethEnable_3;
	@FXML
	private Spinner<Integer> ethIpPort_1, ethIpPort_2, ethIpPort_3;
	@FXML
	private Spinner<Integer> ethComPort_1, ethComPort_2, ethComPort_3;
	@FXML
	private CheckBox ethRtuEnable_1, ethRtuEnable_2, ethRtuEnable_3;

	@FXML
	public void initialize()
	{
		logger.trace("Initialize ip mux controller");
		Model model = Model.getInstance();
		
		// Every screen shares this help field, so the screen initialized last decides which page
		// is shown.
		model.help = "gui2/ipmux.html";
		
		otaPortObj = new ArrayList<>();
		for(int i = 0; i < 3; i++)
		{
			// asObject returns a new wrapper that mirrors otaPort both ways, so a spinner change
			// reaches the model through it.
			otaPortObj.add(model.ipMuxOta.get(i).otaPort.asObject());
		}
		
		comPortObj = new ArrayList<>();
		for(int i = 0; i < 3; i++)
		{
			comPortObj.add(model.ipMuxOta.get(i).comPort.asObject());
		}
		
		rtuIdObj = new ArrayList<>();
		for(int i = 0; i < 3; i++)
		{
			rtuIdObj.add(model.ipMuxOta.get(i).rtuId.asObject());
		}
		
		ipPortObj = new ArrayList<>();
		for(int i = 0; i < 3; i++)
		{
			ipPortObj.add(model.ipMuxEth.get(i).ipPort.asObject());
		}
		
		ethComPortObj = new ArrayList<>();
		for(int i = 0; i < 3; i++)
		{
			ethComPortObj.add(model.ipMuxEth.get(i).comPort.asObject());
		}		
		
		ethRtuIdObj = new ArrayList<>();
		for(int i = 0; i < 3; i++)
		{
			ethRtuIdObj.add(model.ipMuxEth.get(i).rtuId.asObject());
		}
		
		ethDelayObj = new ArrayList<>();
		for(int i = 0; i < 3; i++)
		{
			ethDelayObj.add(model.ipMuxEth.get(i).delay.asObject());
		}		

		// The saved tab is restored before the bind. Binding first would make ipMuxTab follow the
		// current index and lose the saved one before it is read. While bound, ipMuxTab can no
		// longer be set directly.
		tabPane.getSelectionModel().select(model.ipMuxTab.get()); //Get last selected tab
		model.ipMuxTab.bind(tabPane.selectionModelProperty().get().selectedIndexProperty()); //Bind selected tab to our model		
		
		//Ethernet section
		tabEthernet.disableProperty().bind(model.system.hasLocalEthernet.not());
		
		//OTA section
		
		//OTA Enable
		otaEnable_1.selectedProperty().bindBidirectional(model.ipMuxOta.get(0).enable);
		otaEnable_2.selectedProperty().bindBidirectional(model.ipMuxOta.get(1).enable);
		otaEnable_3.selectedProperty().bindBidirectional(model.ipMuxOta.get(2).enable);
		
		//OTA Protocol
		otaProtocol_1.setItems(FXCollections.observableArrayList(Protocol.list()));
		// Each box gets its own observable list built from Protocol.list(), so changing one box's
		// items leaves the others alone. After the bind, the box shows the model's stored protocol
		// even when it is not among the items.
		otaProtocol_1.valueProperty().bindBidirectional(model.ipMuxOta.get(0).protocol);
		otaProtocol_2.setItems(FXCollections.observableArrayList(Protocol.list()));
		otaProtocol_2.valueProperty().bindBidirectional(model.ipMuxOta.get(1).protocol);
		otaProtocol_3.setItems(FXCollections.observableArrayList(Protocol.list()));
		otaProtocol_3.valueProperty().bindBidirectional(model.ipMuxOta.get(2).protocol);
		
		//OTA Port
		otaPort_1.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1,3,1,1));
		// The factory must be set before binding, because the binding attaches to this factory's
		// value property; a later setValueFactory would leave the new factory unbound. The range
		// is 1..3 in steps of 1, and the initial 1 is replaced by the model value at bind time.
		// A model value outside 1..3 is clamped by the factory, and the clamped value flows back
		// into the model through this binding.
		otaPort_1.getValueFactory().valueProperty().bindBidirectional(otaPortObj.get(0));
		
		otaPort_2.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1,3,1,1));
		otaPort_2.getValueFactory().valueProperty().bindBidirectional(otaPortObj.get(1));
		
		otaPort_3.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1,3,1,1));
		otaPort_3.getValueFactory().valueProperty().bindBidirectional(otaPortObj.get(2));		
		
		//OTA COM Port
		otaComPort_1.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0,4,0,1));
		// COM ports run 0..4 in steps of 1. At 4 the up arrow leaves the value at 4, because the
		// factory does not wrap around by default.
		otaComPort_1.getValueFactory().valueProperty().bindBidirectional(comPortObj.get(0));
		
		otaComPort_2.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0,4,0,1));
		otaComPort_2.getValueFactory().valueProperty().bindBidirectional(comPortObj.get(1));
		
		otaComPort_3.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0,4,0,1));
		otaComPort_3.getValueFactory().valueProperty().bindBidirectional(comPortObj.get(2));
		
		//RTU Enable
		otaRtuEnable_1.selectedProperty().bindBidirectional(model.ipMuxOta.get(0).rtuEnable);
		otaRtuEnable_2.selectedProperty().bindBidirectional(model.ipMuxOta.get(1).rtuEnable);
		otaRtuEnable_3.selectedProperty().bindBidirectional(model.ipMuxOta.get(2).rtuEnable);		
		
		//OTA RTU ID
		otaRtuId_1.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1,247,1,1));
		// RTU IDs accept 1..247, and the factory's initial 1 is replaced by the stored ID at bind
		// time.
		otaRtuId_1.getValueFactory().valueProperty().bindBidirectional(rtuIdObj.get(0));
		// The spinner greys out while rtuEnable is false, but its value stays bound, so the stored
		// ID is kept and reappears when the box is ticked again.
		otaRtuId_1.disableProperty().bind(model.ipMuxOta.get(0).rtuEnable.not());
		
		otaRtuId_2.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1,247,1,1));
		otaRtuId_2.getValueFactory().valueProperty().bindBidirectional(rtuIdObj.get(1));
		otaRtuId_2.disableProperty().bind(model.ipMuxOta.get(1).rtuEnable.not());
		
		otaRtuId_3.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1,247,1,1));
		otaRtuId_3.getValueFactory().valueProperty().bindBidirectional(rtuIdObj.get(2));
		otaRtuId_3.disableProperty().bind(model.ipMuxOta.get(2).rtuEnable.not());				
		
		//Ethernet section
		
		//Enabled/Disabled
		ethEnable_1.selectedProperty().bindBidirectional(model.ipMuxEth.get(0).enable);
		ethEnable_2.selectedProperty().bindBidirectional(model.ipMuxEth.get(1).enable);
		ethEnable_3.selectedProperty().bindBidirectional(model.ipMuxEth.get(2).enable);
		
		//Protocol
		ethProtocol_1.setItems(FXCollections.observableArrayList(Protocol.list()));
		ethProtocol_1.valueProperty().bindBidirectional(model.ipMuxEth.get(0).protocol);
		ethProtocol_2.setItems(FXCollections.observableArrayList(Protocol.list()));
		ethProtocol_2.valueProperty().bindBidirectional(model.ipMuxEth.get(1).protocol);
		ethProtocol_3.setItems(FXCollections.observableArrayList(Protocol.list()));
		ethProtocol_3.valueProperty().bindBidirectional(model.ipMuxEth.get(2).protocol);		
		
		//Ethernet Port
		ethIpPort_1.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(501,503,501,1));
		// IP port spinners allow only 501, 502 or 503. A stored 0, for example, shows as 501 and
		// is written back to ipPort as 501.
		ethIpPort_1.getValueFactory().valueProperty().bindBidirectional(ipPortObj.get(0));
		
		ethIpPort_2.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(501,503,501,1));
		ethIpPort_2.getValueFactory().valueProperty().bindBidirectional(ipPortObj.get(1));
		
		ethIpPort_3.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(501,503,501,1));
		ethIpPort_3.getValueFactory().valueProperty().bindBidirectional(ipPortObj.get(2));		
		
		//Ethernet COM Port
		ethComPort_1.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0,4,0,1));
		ethComPort_1.getValueFactory().valueProperty().bindBidirectional(ethComPortObj.get(0));

		ethComPort_2.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0,4,0,1));
		ethComPort_2.getValueFactory().valueProperty().bindBidirectional(ethComPortObj.get(1));

		ethComPort_3.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0,4,0,1));
		ethComPort_3.getValueFactory().valueProperty().bindBidirectional(ethComPortObj.get(2));
		
		//RTU Enable
		ethRtuEnable_1.selectedProperty().bindBidirectional(model.ipMuxEth.get(0).rtuEnable);
		ethRtuEnable_2.selectedProperty().bindBidirectional(model.ipMuxEth.get(1).rtuEnable);
		ethRtuEnable_3.selectedProperty().bindBidirectional(model.ipMuxEth.get(2).rtuEnable);		
		
		//RTU ID
		ethRtuId_1.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1,247,1,1));
		ethRtuId_1.getValueFactory().valueProperty().bindBidirectional(ethRtuIdObj.get(0));
		// Follows the same rule as the OTA rows: disabled while this Ethernet channel's rtuEnable
		// is false.
		ethRtuId_1.disableProperty().bind(model.ipMuxEth.get(0).rtuEnable.not());
		
		ethRtuId_2.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1,247,1,1));
		ethRtuId_2.getValueFactory().valueProperty().bindBidirectional(ethRtuIdObj.get(1));
		ethRtuId_2.disableProperty().bind(model.ipMuxEth.get(1).rtuEnable.not());
		
		ethRtuId_3.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1,247,1,1));
		ethRtuId_3.getValueFactory().valueProperty().bindBidirectional(ethRtuIdObj.get(2));
		ethRtuId_3.disableProperty().bind(model.ipMuxEth.get(2).rtuEnable.not());
		
		//Delay
		delay_1.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(10,36000,20,10));
		// Delay runs 10..36000 in steps of 10. A step adds to the current value without snapping
		// to a multiple of 10, so a stored 15 becomes 25 after one click, and 35995 stops at 36000
		// because wrapping is off.
		delay_1.getValueFactory().valueProperty().bindBidirectional(ethDelayObj.get(0));
		
		delay_2.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(10,36000,20,10));
		delay_2.getValueFactory().valueProperty().bindBidirectional(ethDelayObj.get(1));
		
		delay_3.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(10,36000,20,10));
		delay_3.getValueFactory().valueProperty().bindBidirectional(ethDelayObj.get(2));		
	}
}
