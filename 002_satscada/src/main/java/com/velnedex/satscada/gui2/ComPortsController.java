/*
 * Binds the serial and Ethernet port settings page to the shared Model singleton. initialize wires
 * each control to a model property once. The two serial ports get baud rate, parity, data, stop,
 * timeout and delay settings, and the three Ethernet links get protocol, IP address, port and
 * timeout. Integer model properties are reached through asObject wrappers kept in lists, so that
 * they can be bound to the generic Integer controls. The lower limit of each delay spinner depends
 * on the chosen baud rate, so setDelay1 and setDelay2 build a new factory for that spinner and
 * rebind it to the same wrapper.
 */
package com.velnedex.satscada.gui2;

import com.velnedex.satscada.common.BaudRate;
import com.velnedex.satscada.common.Parity;
import com.velnedex.satscada.common.Protocol;
import com.velnedex.satscada.model.Model;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ComPortsController {
	private static final Logger logger = LogManager.getLogger();
	
	/**
	 * Each list holds the asObject wrappers of one integer setting: indexes 0 and 1 for the serial
	 * ports, and 0 to 2 for the Ethernet links. Keeping them in fields matters. JavaFX
	 * bidirectional bindings refer to their properties weakly, so a wrapper held nowhere else
	 * could be collected, and the control would then stop updating the model. setDelay1 and
	 * setDelay2 also need the very same wrapper instance in order to unbind.
	 */
	private List<ObjectProperty<Integer>> baudRateObj;
	private List<ObjectProperty<Integer>> dataObj;
	private List<ObjectProperty<Integer>> stopObj;
	private List<ObjectProperty<Integer>> timeoutObj;
    private List<ObjectProperty<Integer>> delayObj;
    private List<ObjectProperty<Integer>> ethPortObj;
    private List<ObjectProperty<Integer>> ethTimeoutObj;
	
    @FXML
    private TabPane tabPane;
    
    @FXML
    private Tab tabEthernet;

    @FXML
    private ComboBox<Integer> baudRate_1;

    @FXML
    private ComboBox<String> parity_1;

    @FXML
    private ComboBox<Integer> data_1;

    @FXML
    private ComboBox<Integer> stop_1;

    @FXML
    private ComboBox<Integer> baudRate_2;

    @FXML
    private ComboBox<String> parity_2;

    @FXML
    private ComboBox<Integer> data_2;

    @FXML
    private ComboBox<Integer> stop_2;

    @FXML
    private Spinner<Integer> timeout_1;

    @FXML
    private Spinner<Integer> timeout_2;

    @FXML
    private Spinner<Integer> delay_1;

    @FXML
    private Spinner<Integer> delay_2;

    @FXML
    private ComboBox<String> protocol_1;

    @FXML
    private ComboBox<String> protocol_2;

    @FXML
    private Spinner<Integer> ethTimeout_1;

    @FXML
    private Spinner<Integer> ethTimeout_2;

    @FXML
    private ComboBox<String> protocol_3;

    @FXML
    private TextField ipAddress_1;

    @FXML
    private TextField ipAddress_2;

    @FXML
    private TextField ipAddress_3;

    @FXML
    private Spinner<Integer> port_3;

    @FXML
    private Spinner<Integer> ethTimeout_3;

    @FXML
    private Spinner<Integer> port_1;

    @FXML
    private Spinner<Integer> port_2;
    
    @FXML
    public void initialize() {
        logger.trace("Initialize com ports controller");

        Model model = Model.getInstance();
        // Points the shared help field at the serial page while this view is loaded. The other
        // controllers here set this same field in their own initialize.
        model.help = "gui2/serial.html";
        
        baudRateObj = new ArrayList<>();
        // Assumes model.comSerial has at least two entries and model.comEthernet at least three;
        // with fewer, these loops throw IndexOutOfBoundsException.
        for (int i=0; i<2; i++) {
        	baudRateObj.add(model.comSerial.get(i).baudRate.asObject());
        }
        dataObj = new ArrayList<>();
        for (int i=0; i<2; i++) {
        	dataObj.add(model.comSerial.get(i).data.asObject());
        }
        stopObj = new ArrayList<>();
        for (int i=0; i<2; i++) {
        	stopObj.add(model.comSerial.get(i).stop.asObject());
        }   
        timeoutObj = new ArrayList<>();
        for (int i=0; i<2; i++) {
        	timeoutObj.add(model.comSerial.get(i).timeout.asObject());
        }
        delayObj = new ArrayList<>();
        for (int i=0; i<2; i++) {
        	delayObj.add(model.comSerial.get(i).delay.asObject());
        }
        ethPortObj = new ArrayList<>();
        for (int i=0; i<3; i++) {
        	ethPortObj.add(model.comEthernet.get(i).port.asObject());
        }  
        ethTimeoutObj = new ArrayList<>();
        for (int i=0; i<3; i++) {
        	ethTimeoutObj.add(model.comEthernet.get(i).timeout.asObject());
        }       
        
        // Restore the saved tab before binding. Once bound, model.comPortsTab follows the selected
        // index and can no longer be set directly. Binding first would overwrite the saved value
        // with the current selection before it could be read.
        tabPane.getSelectionModel().select(model.comPortsTab.get());
        model.comPortsTab.bind(tabPane.selectionModelProperty().get().selectedIndexProperty());

        // The Ethernet tab is usable only while the system reports a remote Ethernet interface,
        // and it re-enables or disables as that flag changes.
        tabEthernet.disableProperty().bind(model.system.hasRemoteEthernet.not());
        
        // Items are set before binding. bindBidirectional copies the model value into the control
        // at bind time, so the model, not the control, supplies the starting value.
        baudRate_1.setItems(FXCollections.observableArrayList(BaudRate.list()));
        baudRate_1.valueProperty().bindBidirectional(baudRateObj.get(0));
        
        baudRate_2.setItems(FXCollections.observableArrayList(BaudRate.list()));
        baudRate_2.valueProperty().bindBidirectional(baudRateObj.get(1));
        
        // Parity is a String property in the model, so it binds directly without a wrapper.
        parity_1.setItems(FXCollections.observableArrayList(Parity.list()));
        parity_1.valueProperty().bindBidirectional(model.comSerial.get(0).parity);
        
        parity_2.setItems(FXCollections.observableArrayList(Parity.list()));
        parity_2.valueProperty().bindBidirectional(model.comSerial.get(1).parity);

        data_1.setItems(FXCollections.observableArrayList(Model.dataList));
        data_1.valueProperty().bindBidirectional(dataObj.get(0));
        
        data_2.setItems(FXCollections.observableArrayList(Model.dataList));
        data_2.valueProperty().bindBidirectional(dataObj.get(1));

        stop_1.setItems(FXCollections.observableArrayList(Model.stopList));
        stop_1.valueProperty().bindBidirectional(stopObj.get(0));
        
        stop_2.setItems(FXCollections.observableArrayList(Model.stopList));
        stop_2.valueProperty().bindBidirectional(stopObj.get(1));
        
        // Timeout spinner from 100 to 30000 in steps of 10. The initial 500 is replaced by the
        // model value as soon as the next line binds it.
        timeout_1.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(100, 30000, 500, 10));
        timeout_1.getValueFactory().valueProperty().bindBidirectional(timeoutObj.get(0));
        
        timeout_2.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(100, 30000, 500, 10));
        timeout_2.getValueFactory().valueProperty().bindBidirectional(timeoutObj.get(1));
         
        // The lower bound comes from the baud rate already in baudRate_1. This must run after the
        // baudRate_1 binding above, or getValue would not yet reflect the model.
        delay_1.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(BaudRate.baud2delay(baudRate_1.getValue()),
        		1000, 0, 1));
        // Binding here replaces the factory's initial 0 with the delay held in the model.
        delay_1.getValueFactory().valueProperty().bindBidirectional(delayObj.get(0));
        // Delay is only editable on hardware variant 5
        delay_1.disableProperty().bind(Bindings.notEqual(model.system.variant.get().getVariant(), 
        		new SimpleIntegerProperty(5)));
        
        // Same setup as delay_1, for the second serial port.
        delay_2.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(BaudRate.baud2delay(baudRate_2.getValue()),
                1000, 0, 1));
        delay_2.getValueFactory().valueProperty().bindBidirectional(delayObj.get(1));
        // model.system.variant.get() is evaluated once here. The disable binding therefore tracks
        // the variant object present during initialize, not one set into that property later.
        delay_2.disableProperty().bind(Bindings.notEqual(model.system.variant.get().getVariant(), 
        		new SimpleIntegerProperty(5)));    

        // Each Ethernet link gets the same protocol choices, and the selection binds directly to
        // the model's String property.
        protocol_1.setItems(FXCollections.observableArrayList(Protocol.list()));
        protocol_1.valueProperty().bindBidirectional(model.comEthernet.get(0).protocol);
        
        protocol_2.setItems(FXCollections.observableArrayList(Protocol.list()));
        protocol_2.valueProperty().bindBidirectional(model.comEthernet.get(1).protocol);
        
        protocol_3.setItems(FXCollections.observableArrayList(Protocol.list()));
        protocol_3.valueProperty().bindBidirectional(model.comEthernet.get(2).protocol);
        
        // The IP address is free text bound straight to the model; this controller does no format
        // check on it.
        ipAddress_1.textProperty().bindBidirectional(model.comEthernet.get(0).ipAddress);
        ipAddress_2.textProperty().bindBidirectional(model.comEthernet.get(1).ipAddress);
        ipAddress_3.textProperty().bindBidirectional(model.comEthernet.get(2).ipAddress);
        
        // Port spinners span the full 16-bit port range, 0 to 65535, in steps of 1.
        port_1.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 65535, 0, 1));
        port_1.getValueFactory().valueProperty().bindBidirectional(ethPortObj.get(0));
        port_2.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 65535, 0, 1));
        port_2.getValueFactory().valueProperty().bindBidirectional(ethPortObj.get(1));
        port_3.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 65535, 0, 1));
        port_3.getValueFactory().valueProperty().bindBidirectional(ethPortObj.get(2));

        // Ethernet timeouts use the same 100 to 30000 range, 500 default and step of 10 as the
        // serial timeouts.
        ethTimeout_1.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(100, 30000, 500, 10));
        ethTimeout_1.getValueFactory().valueProperty().bindBidirectional(ethTimeoutObj.get(0));
        ethTimeout_2.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(100, 30000, 500, 10));
        ethTimeout_2.getValueFactory().valueProperty().bindBidirectional(ethTimeoutObj.get(1));
        ethTimeout_3.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(100, 30000, 500, 10));
        ethTimeout_3.getValueFactory().valueProperty().bindBidirectional(ethTimeoutObj.get(2));
    }

    /**
     * Builds a new delay spinner factory for port 1, because its lower limit comes from the baud
     * rate currently selected. The old factory is unbound first so that it no longer drives
     * delayObj. The new factory is then bound and takes the model's delay.
     */
    @FXML
    void setDelay1(ActionEvent event) {
        delay_1.getValueFactory().valueProperty().unbindBidirectional(delayObj.get(0));
        delay_1.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(
                BaudRate.baud2delay(baudRate_1.getValue()),
                1000, 0, 1));
        delay_1.getValueFactory().valueProperty().bindBidirectional(delayObj.get(0));
    }

    /**
     * Same as setDelay1, for the second port, reading baudRate_2 and delayObj index 1.
     */
    @FXML
    void setDelay2(ActionEvent event) {
        delay_2.getValueFactory().valueProperty().unbindBidirectional(delayObj.get(1));
        delay_2.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(
                BaudRate.baud2delay(baudRate_2.getValue()),
                1000, 0, 1));
        delay_2.getValueFactory().valueProperty().bindBidirectional(delayObj.get(1));
    }
}
