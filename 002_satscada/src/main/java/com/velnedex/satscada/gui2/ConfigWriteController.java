/*
 * Writes the current configuration to the connected terminal on a background task and keeps a
 * local copy as config.json. ok runs only with a device and an active connection, starts
 * WriteConfig on a new thread and ties the OK button to the task's running state. cancel cancels
 * the task if one exists and stops the device. All status messages from the worker reach the FX
 * thread through Platform.runLater.
 */
package com.velnedex.satscada.gui2;

import com.velnedex.satscada.common.JsonConverter;
import com.velnedex.satscada.model.Model;
import com.velnedex.satscada.pojo.Pojo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfigWriteController {

    private static final Logger logger = LogManager.getLogger();

    private Model model;
    private WriteConfig writeConfig;

    /**
     * Validates the model, sets the config id, sends the config to the terminal and then saves the
     * same JSON locally. The validation and the status run on the FX thread, through runLater.
     */
    public class WriteConfig extends Task<Void> {
        @Override
        protected Void call() throws Exception {
            try {
                // The FutureTask runs validation on the FX thread while this worker blocks in get
                // until it returns. A false result ends the task with no status message from here.
                FutureTask<Boolean> valid = new FutureTask<>(model::validate);
                Platform.runLater(valid);
                if (!valid.get()) {
                    return null;
                }
                model.setConfigId();
                // The device is flushed before the send.
                model.device.flush();
                Platform.runLater(() -> model.status.info("Writing config to terminal ..."));
                Pojo c = ModelConverter.fromModel();
                
                // The JSON text is built before the send, but the file is written only after
                // setConfig returns, so a failed send leaves any earlier config.json in place.
                String s = JsonConverter.toJson(c);
                model.device.setConfig(c);
                // The relative path resolves against the process working directory, and any
                // existing file there is replaced.
                try (BufferedWriter fout = new BufferedWriter(new FileWriter(new File("config.json")))) {
                    fout.write(s);
                }

                Platform.runLater(() -> model.status.info("Config has been written to terminal"));
            } catch (Exception e) {
                Platform.runLater(() -> model.status.error("Config has not been written to terminal"));
                logger.error("Error writing config", e);
            }
            return null;
        }
    }

    @FXML
    private Button btnOk;

    @FXML
    private Button btnCancel;

    @FXML
    void cancel(ActionEvent event) {
    	model.status.clear();
        // writeConfig is null until OK has been pressed at least once.
        if (writeConfig != null) {
            writeConfig.cancel();
        }
        if (model.device != null) {
            // The device is stopped even when no write was ever started.
            model.device.stop();
        }
    }

    @FXML
    void ok(ActionEvent event) {
        // With no device or no connection, OK does nothing, not even clearing the status.
        if (model.device == null || !model.status.connect.get()) {
            return;
        }

        model.status.clear();
        writeConfig = new WriteConfig();
        
        // OK is disabled while the write runs. Cancel mirrors it through the binding in initialize.
        btnOk.disableProperty().bind(writeConfig.runningProperty());

        new Thread(writeConfig).start();
    }

    @FXML
    public void initialize() {
        logger.trace("Initialize config write controller");

        model = Model.getInstance();
        model.help = "gui2/device.html";

        btnOk.disableProperty().set(false);
        btnCancel.disableProperty().bind(btnOk.disabledProperty().not());
    }
}
