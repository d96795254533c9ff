/*
 * Backs a JavaFX table of terminals with number, mobile ID and site name columns; on
 * initialization it logs a trace message and obtains the Model through Model.getInstance().
 */
package com.velnedex.satscada.gui2;

import com.velnedex.satscada.model.Model;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TerminalsController {
    private static final Logger logger = LogManager.getLogger();
    @FXML
    private TableView<?> tableView;
    @FXML
    private TableColumn<?, ?> numColumn;
    @FXML
    private TableColumn<?, ?> mobileIdColumn;
    @FXML
    private TableColumn<?, ?> siteNameColumn;

    @FXML
    void cancel(ActionEvent event) {

    }

    @FXML
    void ok(ActionEvent event) {

    }

    @FXML
    public void initialize() {
        logger.trace("Initialize terminals controller");

        Model model = Model.getInstance();

    }
}
