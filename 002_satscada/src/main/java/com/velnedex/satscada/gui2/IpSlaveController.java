/*
 * Binds the IP slave configuration screen to the shared Model singleton; the screen has an
 * over-the-air tab and an Ethernet tab with three channel rows each. FXML calls initialize once
 * after injection. It builds object wrappers for the integer spinner values, restores the saved
 * tab into ipSlaveTab and then ties it to the tab selection, and disables the Ethernet tab when
 * hasRemoteEthernet is false. The enable checkboxes and protocol boxes bind both ways to the
 * ipSlaveOta and ipSlaveEth entries. There are no COM port or RTU enable controls, and this code
 * leaves the RTU ID spinners enabled.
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
 * Ip slave configuration controller
 */
public class IpSlaveController
{
	private static final Logger logger = LogManager.getLogger();
	/**
	 * Holds object wrappers for the spinner values, three per list in channel order. Value
	 * factories take ObjectProperty<Integer>, and keeping the wrappers in fields keeps them
	 * reachable, since bidirectional bindings refer to them weakly.
	 */
	private List<ObjectProperty<Integer>> otaPortObj;
	private List<ObjectProperty<Integer>> rtuIdObj;
	private List<ObjectProperty<Integer>> ipPortObj;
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

	/**
	 * Runs once after injection. The wrapper loops must finish before the spinner bindings below
	 * index into the lists, and each get(0..2) needs three entries in the model list it reads.
	 */
	@FXML
	public void initialize()
	{
		logger.trace("Initialize ip slave controller");
		Model model = Model.getInstance();
		
		// The mux screen writes the same help field, so whichever screen was initialized last
		// decides the page.
		model.help = "gui2/ipslave.html";
		
		otaPortObj = new ArrayList<>();
		for(int i = 0; i < 3; i++)
		{
			otaPortObj.add(model.ipMuxOta.get(i).otaPort.asObject());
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

		// Selecting before the bind keeps the saved index. Once bound, ipSlaveTab only mirrors
		// selectedIndex and can no longer be set directly.
		tabPane.getSelectionModel().select(model.ipSlaveTab.get()); //Get last selected tab
		model.ipSlaveTab.bind(tabPane.selectionModelProperty().get().selectedIndexProperty()); //Bind selected tab to our model		
		
		//Ethernet section
		tabEthernet.disableProperty().bind(model.system.hasRemoteEthernet.not());
		
		//OTA section
		
		//OTA Enable
		otaEnable_1.selectedProperty().bindBidirectional(model.ipSlaveOta.get(0).enable);
		otaEnable_2.selectedProperty().bindBidirectional(model.ipSlaveOta.get(1).enable);
		otaEnable_3.selectedProperty().bindBidirectional(model.ipSlaveOta.get(2).enable);
		
		//OTA Protocol
		otaProtocol_1.setItems(FXCollections.observableArrayList(Protocol.list()));
		// Each box gets its own observable list from Protocol.list(). The binding then shows the
		// stored protocol, even one that is not in the list.
		otaProtocol_1.valueProperty().bindBidirectional(model.ipSlaveOta.get(0).protocol);
		otaProtocol_2.setItems(FXCollections.observableArrayList(Protocol.list()));
		otaProtocol_2.valueProperty().bindBidirectional(model.ipSlaveOta.get(1).protocol);
		otaProtocol_3.setItems(FXCollections.observableArrayList(Protocol.list()));
		otaProtocol_3.valueProperty().bindBidirectional(model.ipSlaveOta.get(2).protocol);
		
		//OTA Port
		otaPort_1.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1,3,1,1));
		// Set the factory before binding, since the binding is attached to this factory's value
		// property. Range 1..3; the initial 1 gives way to the model value.
		// A model value outside the factory range is clamped, and the clamped value is written
		// back to the model.
		otaPort_1.getValueFactory().valueProperty().bindBidirectional(otaPortObj.get(0));
		
		otaPort_2.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1,3,1,1));
		otaPort_2.getValueFactory().valueProperty().bindBidirectional(otaPortObj.get(1));
		
		otaPort_3.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1,3,1,1));
		otaPort_3.getValueFactory().valueProperty().bindBidirectional(otaPortObj.get(2));		
		
		//OTA RTU ID
		otaRtuId_1.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1,247,1,1));
		// RTU IDs accept 1..247. No disable binding is made here, so these spinners stay editable
		// whatever the channel's other settings are.
		otaRtuId_1.getValueFactory().valueProperty().bindBidirectional(rtuIdObj.get(0));
		
		otaRtuId_2.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1,247,1,1));
		otaRtuId_2.getValueFactory().valueProperty().bindBidirectional(rtuIdObj.get(1));
		
		otaRtuId_3.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1,247,1,1));
		otaRtuId_3.getValueFactory().valueProperty().bindBidirectional(rtuIdObj.get(2));				
		
		//Ethernet section
		
		//Enabled/Disabled
		ethEnable_1.selectedProperty().bindBidirectional(model.ipSlaveEth.get(0).enable);
		ethEnable_2.selectedProperty().bindBidirectional(model.ipSlaveEth.get(1).enable);
		ethEnable_3.selectedProperty().bindBidirectional(model.ipSlaveEth.get(2).enable);
		
		//Protocol
		ethProtocol_1.setItems(FXCollections.observableArrayList(Protocol.list()));
		ethProtocol_1.valueProperty().bindBidirectional(model.ipSlaveEth.get(0).protocol);
		ethProtocol_2.setItems(FXCollections.observableArrayList(Protocol.list()));
		ethProtocol_2.valueProperty().bindBidirectional(model.ipSlaveEth.get(1).protocol);
		ethProtocol_3.setItems(FXCollections.observableArrayList(Protocol.list()));
		ethProtocol_3.valueProperty().bindBidirectional(model.ipSlaveEth.get(2).protocol);		
		
		//Ethernet Port
		ethIpPort_1.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(501,503,501,1));
		// IP port spinners take 501..503 only. A stored 600 shows as 503 and is written back as
		// 503.
		ethIpPort_1.getValueFactory().valueProperty().bindBidirectional(ipPortObj.get(0));
		
		ethIpPort_2.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(501,503,501,1));
		ethIpPort_2.getValueFactory().valueProperty().bindBidirectional(ipPortObj.get(1));
		
		ethIpPort_3.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(501,503,501,1));
		ethIpPort_3.getValueFactory().valueProperty().bindBidirectional(ipPortObj.get(2));
		
		//RTU ID
		ethRtuId_1.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1,247,1,1));
		ethRtuId_1.getValueFactory().valueProperty().bindBidirectional(ethRtuIdObj.get(0));
		
		ethRtuId_2.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1,247,1,1));
		ethRtuId_2.getValueFactory().valueProperty().bindBidirectional(ethRtuIdObj.get(1));
		
		ethRtuId_3.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1,247,1,1));
		ethRtuId_3.getValueFactory().valueProperty().bindBidirectional(ethRtuIdObj.get(2));
		
		//Delay
		delay_1.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(10,36000,20,10));
		// Delay runs 10..36000 in steps of 10. One click from 20 gives 30, and from 35995 the
		// value stops at 36000 because wrapping is off.
		delay_1.getValueFactory().valueProperty().bindBidirectional(ethDelayObj.get(0));
		
		delay_2.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(10,36000,20,10));
		delay_2.getValueFactory().valueProperty().bindBidirectional(ethDelayObj.get(1));
		
		delay_3.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(10,36000,20,10));
		delay_3.getValueFactory().valueProperty().bindBidirectional(ethDelayObj.get(2));		
	}
}
