/*
 * Binds a one-shot settings panel to the shared Model and handles its enable and clear buttons.
 * initialize wires each control to a property under model.oneShot and sets the spinner ranges.
 * Ticking the enable box adds thirteen named analog tags to model.tag, and unticking it removes
 * them by name. The clear button writes one boolean property to the connected device while holding
 * the device lock.
 */
package com.velnedex.satscada.gui2;

import com.velnedex.satscada.common.Properties;
import com.velnedex.satscada.model.Model;
import com.velnedex.satscada.model.Tag;
import com.velnedex.satscada.model.TagAnalog;
import com.velnedex.satscada.model.TransformAnalog;

import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OneShotController {

    private static final Logger logger = LogManager.getLogger();
    /**
     * Assigned in initialize and then used by both handlers, so the handlers assume FXML has
     * already run initialize.
     */
    Model model;

    /**
     * The asObject wrappers are kept in fields because JavaFX bidirectional bindings hold weak
     * references. A wrapper held only by a local variable could be garbage collected, which would
     * silently break the link between spinner and model.
     */
    private ObjectProperty<Integer> portObj;
    private ObjectProperty<Integer> delayObj;
    private ObjectProperty<Integer> intervalObj;

    @FXML private CheckBox enable;
    @FXML private Button clear;
    @FXML private Spinner<Integer> port;
    @FXML private CheckBox invert;
    @FXML private Spinner<Integer> delay;
    @FXML private Spinner<Integer> interval;

    @SuppressWarnings("unchecked")
    @FXML
    public void initialize() {
        logger.trace("Initialize one shot controller");

        model = Model.getInstance();
        // Points the application's help at this screen's page while the panel is loaded.
        model.help = "gui2/oneshot.html";

        portObj = model.oneShot.port.asObject();
        delayObj = model.oneShot.delay.asObject();
        intervalObj = model.oneShot.interval.asObject();

        enable.selectedProperty().bindBidirectional(model.oneShot.enable);
        // The enable box is greyed out whenever the system reports no one-shot support.
        enable.disableProperty().bind(model.system.hasOneShot.not());
        // The port spinner runs from 1 to 4 in steps of 1. Binding it to portObj right after means
        // the spinner shows the model's value rather than the factory default of 1.
        port.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1, 4, 1, 1));
        port.getValueFactory().valueProperty().bindBidirectional(portObj);
        invert.selectedProperty().bindBidirectional(model.oneShot.invert);
        // Delay and interval accept 1 up to Integer.MAX_VALUE, with defaults of 10 and 1 that the
        // following binding replaces with the model values.
        delay.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1, Integer.MAX_VALUE, 10, 1));
        delay.getValueFactory().valueProperty().bindBidirectional(delayObj);
        interval.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1, Integer.MAX_VALUE, 1, 1));
        interval.getValueFactory().valueProperty().bindBidirectional(intervalObj);

        // Clear is usable only while one-shot is enabled and the status reports a connection.
        clear.disableProperty().bind(model.oneShot.enable.not()
                                                         .or(model.status.connect.not()));

    }

    @FXML
    void enable(ActionEvent event) {
        // By the time this handler runs the checkbox has already toggled, so isSelected gives the
        // new state. The tag names here are the keys that the removal branch searches for, so a
        // name must change in both branches together.
        if (enable.isSelected()) {
            TagAnalog tag;
            tag = new TagAnalog();
            tag.name.set("no delay value");
            tag.outbound = new TransformAnalog();
            tag.outbound.format.set("16U");
            model.tag.add(tag);

            tag = new TagAnalog();
            tag.name.set("delay value");
            tag.outbound = new TransformAnalog();
            tag.outbound.format.set("16U");
            model.tag.add(tag);

            tag = new TagAnalog();
            tag.name.set("number pulses");
            tag.outbound = new TransformAnalog();
            tag.outbound.format.set("32U_B");
            model.tag.add(tag);

            // Adds ten tags named "time pulse 0" through "time pulse 9", matching the removal loop
            // below.
            for (int i = 0; i < 10; i++) {
                tag = new TagAnalog();
                tag.name.set("time pulse " + i);
                tag.outbound = new TransformAnalog();
                tag.outbound.format.set("32U_B");
                model.tag.add(tag);
            }
        }
        else {
            // Each tag is looked up by name and removed only if found, so a tag that is already
            // gone is skipped without error.
            Tag tag;
            tag = model.tag.find("no delay value");
            if (tag != null) model.remove(tag);

            tag = model.tag.find("delay value");
            if (tag != null) model.remove(tag);

            tag = model.tag.find("number pulses");
            if (tag != null) model.remove(tag);

            for (int i = 0; i < 10; i++) {
                tag = model.tag.find("time pulse " + i);
                if (tag != null) model.remove(tag);
            }
        }
    }

    @FXML
    void clear(ActionEvent event) {
        model.status.info("One shot clear requested");
        Properties p = new Properties();
        // Builds a single-entry property set carrying the value "true" with type "boolean".
        p.add(219, 19, "true", "boolean");
        try {
            model.device.acquire();
            try {
                model.device.setProperties(p);
            } finally {
                // Released only after a successful acquire.
                model.device.release();
            }
        }catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null", so toLowerCase
            // cannot fail here.
            model.status.error("One shot clear error, "+String.valueOf(e.getMessage()).toLowerCase());
            logger.trace("One shot clear error", e);
        }
    }

}
