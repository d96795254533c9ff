/*
 * Fills the about view's version and date labels from the shared model instance when JavaFX loads
 * the FXML and calls initialize.
 */
package com.velnedex.satscada.gui2;

import com.velnedex.satscada.model.Model;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AboutController {
    private final static Logger logger = LogManager.getLogger();

    @FXML
    private Label version;
    @FXML
    private Label date;

    @FXML
    public void initialize() {
        logger.trace("Initialize about controller");
        Model model = Model.getInstance();
        // Binding, rather than copying text, keeps both labels in step with later changes to the
        // model's properties.
        version.textProperty().bind(model.version);
        date.textProperty().bind(model.date);
    }
}
