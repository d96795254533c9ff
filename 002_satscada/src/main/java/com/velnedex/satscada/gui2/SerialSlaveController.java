/*
 * Binds the two serial-slave rows of the form, each an enable box, a port spinner and an RTU ID
 * spinner, two-way to entries 0 and 1 of model.serialSlave, so a change on either side shows on
 * the other. The FXML loader calls initialize after injecting the controls. initialize sets the
 * help page, builds Integer wrappers for each entry's port and rtuId, and installs spinner
 * factories with fixed ranges before binding them. model.serialSlave must hold at least two
 * entries.
 */
package com.velnedex.satscada.gui2;

import com.velnedex.satscada.model.Model;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * FXML Controller class
 */
public class SerialSlaveController {

    private static final Logger logger = LogManager.getLogger();

    /**
     * Holds the asObject() wrappers for entries 0 and 1. JavaFX bidirectional bindings keep only
     * weak references, so keeping the wrappers in fields stops them being garbage-collected and
     * the spinners losing their link to the model.
     */
    private List<ObjectProperty<Integer>> portObj;
    private List<ObjectProperty<Integer>> rtuIdObj;

    @FXML
    private CheckBox enable_1;

    @FXML
    private Spinner<Integer> port_1;

    @FXML
    private Spinner<Integer> rtuId_1;

    @FXML
    private CheckBox enable_2;

    @FXML
    private Spinner<Integer> port_2;

    @FXML
    private Spinner<Integer> rtuId_2;

    @FXML
    public void initialize() {
        logger.trace("Initialize serial slave controller");

        Model model = Model.getInstance();

        model.help = "gui2/serslave.html";

        portObj = new ArrayList<>();
        for (int i=0;i<2;i++) {
            portObj.add(model.serialSlave.get(i).port.asObject());
        }

        rtuIdObj = new ArrayList<>();
        for (int i=0;i<2;i++) {
            rtuIdObj.add(model.serialSlave.get(i).rtuId.asObject());
        }

        enable_1.selectedProperty().bindBidirectional(model.serialSlave.get(0).enable);
        enable_2.selectedProperty().bindBidirectional(model.serialSlave.get(1).enable);

        // The factory is set before binding because the binding attaches to the factory's own
        // value property. On binding, the model's current value is copied into the spinner. Ports
        // range from 0 to 1 and RTU IDs from 1 to 247, both in steps of 1.
        port_1.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0,1,0,1));
        port_1.getValueFactory().valueProperty().bindBidirectional(portObj.get(0));

        port_2.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0,1,0,1));
        port_2.getValueFactory().valueProperty().bindBidirectional(portObj.get(1));

        rtuId_1.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1,247,1,1));
        rtuId_1.getValueFactory().valueProperty().bindBidirectional(rtuIdObj.get(0));

        rtuId_2.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1,247,1,1));
        rtuId_2.getValueFactory().valueProperty().bindBidirectional(rtuIdObj.get(1));

    }

}
