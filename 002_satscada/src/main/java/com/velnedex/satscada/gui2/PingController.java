/*
 * Controls a terminal ping feature through three buttons, each of which starts its own background
 * Task. Every handler first requires an app version of at least 1.3.9. It then binds all three
 * buttons' disabled state to the new task, so no other ping action can start until that task
 * finishes. PingStart and PingStop write property entries to model.device. PingReturns reads two
 * entries back and formats them into model.pingControl, which the returns and lastPing fields
 * display.
 */
package com.velnedex.satscada.gui2;

import com.velnedex.satscada.common.ApplicationVersion;
import com.velnedex.satscada.common.Properties;
import com.velnedex.satscada.model.Model;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextField;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PingController {
    private static final Logger logger = LogManager.getLogger();

    private Model model;

    private PingStart pingStart;
    private PingStop pingStop;
    private PingReturns pingReturns;

    /**
     * Held in a field because the bidirectional binding keeps only a weak reference to this
     * wrapper.
     */
    private ObjectProperty<Integer> pingMaxObj;

    @FXML private Button btnStart;
    @FXML private Spinner <Integer> pingMax;
    @FXML private Button btnStop;
    @FXML private Button btnReturns;
    @FXML private TextField returns;
    @FXML private TextField lastPing;

    @SuppressWarnings("unused")
    @FXML
    public void initialize() {
        logger.trace("Initialize ping controller");
        model = Model.getInstance();
        model.help = "gui2/device.html";

        pingMaxObj = model.pingControl.pingMax.asObject();

        // The ping count can be set from 1 to 10, and the model's value replaces the default of 1
        // through the binding.
        pingMax.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1, 10, 1, 1));
        pingMax.getValueFactory().valueProperty().bindBidirectional(pingMaxObj);

        // Both fields are bound one way, so only the tasks updating model.pingControl change what
        // they show.
        returns.textProperty().bind(model.pingControl.returns);
        lastPing.textProperty().bind(model.pingControl.lastPing);
    }

    @FXML
    void pingStart(ActionEvent event) {
        // Versions equal to or newer than 1.3.9 proceed; older ones get a status message and no
        // task starts.
        if (model.system.version.get().compareTo(new ApplicationVersion(1, 3, 9)) >= 0) {
            pingStart = new PingStart();
            // Each new task's bindings replace the previous ones. Because every call method
            // catches its exceptions and returns normally, the buttons re-enable when the task
            // ends, whether it succeeded or failed.
            btnStart.disableProperty().bind(pingStart.runningProperty());
            btnStop.disableProperty().bind(pingStart.runningProperty());
            btnReturns.disableProperty().bind(pingStart.runningProperty());
            new Thread(pingStart).start();
        }
        else {
            // Writes the status text property directly, unlike the info and error calls used
            // elsewhere.
            model.status.text.set("Ping is available in version 1.3.9 or better");
        }
    }

    @FXML
    void pingStop(ActionEvent event) {
        if (model.system.version.get().compareTo(new ApplicationVersion(1, 3, 9)) >= 0) {
            pingStop = new PingStop();
            btnStart.disableProperty().bind(pingStop.runningProperty());
            btnStop.disableProperty().bind(pingStop.runningProperty());
            btnReturns.disableProperty().bind(pingStop.runningProperty());
            new Thread(pingStop).start();
        }
        else {
            model.status.text.set("Ping is available in app version 1.3.9 or better");
        }
    }

    @FXML
    void pingReturns(ActionEvent event) {
        if (model.system.version.get().compareTo(new ApplicationVersion(1, 3, 9)) >= 0) {
            pingReturns = new PingReturns();
            btnStart.disableProperty().bind(pingReturns.runningProperty());
            btnStop.disableProperty().bind(pingReturns.runningProperty());
            btnReturns.disableProperty().bind(pingReturns.runningProperty());
            new Thread(pingReturns).start();
        }
        else {
            model.status.text.set("Ping is available in app version 1.3.9 or better");
        }
    }

    public class PingStart extends Task<Void> {
        @Override
        protected Void call() throws Exception {
            try {
                // The UI reset is posted to the FX thread while the device write continues on this
                // thread, so "Ping has started" can appear before the write finishes.
                Platform.runLater(() -> {
                model.status.info("Ping has started");
                model.pingControl.returns.setValue("");
                model.pingControl.lastPing.setValue("");
                });
                // clear ping parameters, then set the ping count
                Properties p = new Properties();
                p.add(204, 88, "0");
                p.add(204, 89, "0");
                p.add(204, 90, "0");
                p.add(204, 91, "0");
                // The count comes from model.pingControl.pingMax, the value the spinner is bound
                // to; a count of 3, for example, is sent as "3".
                p.add(204, 88, String.valueOf(model.pingControl.pingMax.getValue()));
                model.device.setProperties(p);
            }
            catch (Exception e) {
                // Errors are reported to the status on the FX thread and logged at trace level.
                Platform.runLater(() -> model.status.error("Error starting ping, " + e.getMessage().toLowerCase()));
                logger.trace("Error starting ping", e);
            }
            return null;
        }
    }

    public class PingStop extends Task<Void> {
        @Override
        protected Void call() throws Exception {
            try {
                Platform.runLater(() -> {
                model.status.info("Ping has stopped");
                model.pingControl.returns.setValue("");
                model.pingControl.lastPing.setValue("");
                });
                // clear ping parameters
                Properties p = new Properties();
                // Writes the same four zero entries as PingStart but sets no count.
                p.add(204, 88, "0");
                p.add(204, 89, "0");
                p.add(204, 90, "0");
                p.add(204, 91, "0");
                model.device.setProperties(p);
            }
            catch (Exception e) {
                Platform.runLater(() -> model.status.error("Error stopping ping, " + e.getMessage().toLowerCase()));
                logger.trace("Error stopping ping", e);
            }
            return null;
        }
    }

    public class PingReturns extends Task<Void> {
        @Override
        protected Void call() throws Exception {
            try {
                Platform.runLater(() -> model.status.info("Getting ping returns from terminal ..."));
                Properties p = new Properties();
                // Request entries are added without values so that the device can fill them in.
                p.add(204, 90); // num ping replies
                p.add(204, 91); // last ping time

                model.device.flush();
                model.device.getProperties(p);

                // getProperties sends the request and propertyValues returns the reply. A null
                // reply is turned into an exception so the catch below reports it.
                p = model.device.propertyValues();
                if (p == null) throw new Exception("No ping returns");

                // A missing entry falls back to "0", which gives a count of 0 and the epoch time.
                // A non-numeric value throws and is reported through the catch.
                int pingIn = Integer.parseInt(p.get(204, 90, "0"));
                Instant t = Instant.ofEpochSecond(Long.valueOf(p.get(204, 91, "0")));
                // The reply time is shown at the system's configured offset; hours 2 and minutes
                // 0, for example, give an offset of +02.
                OffsetDateTime pingTime = OffsetDateTime.ofInstant(t,
                        ZoneOffset.ofHoursMinutes(model.system.timeZoneHr.get(),
                                model.system.timeZoneMin.get()));

                // if epoch seconds == 0 then no returns
                if (t.isAfter(Instant.EPOCH)) {
                    // The trailing 'UTC'x prints the offset after the literal UTC, for example
                    // UTC+02, or UTC+0530 when the offset includes minutes.
                    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MMM-dd  HH:mm:ss  'UTC'x");
                    Platform.runLater(() -> {
                    // The text reads "N of M", for example "3 of 5". M is the spinner's current
                    // value, which may differ from the count sent at start if the spinner has been
                    // changed since.
                    model.pingControl.returns.setValue(pingIn + " of " + model.pingControl.pingMax.getValue());
                    model.pingControl.lastPing.setValue(pingTime.format(formatter));
                    });
                }
                else {
                    // A zero timestamp means no replies, so both display fields are emptied.
                    Platform.runLater(() -> {
                    model.pingControl.returns.setValue("");
                    model.pingControl.lastPing.setValue("");
                    });
                }
                Platform.runLater(() -> model.status.clear());
            }
            catch (Exception e) {
                Platform.runLater(() -> model.status.error("Couldn't get ping returns from terminal, " + e.getMessage().toLowerCase()));
                // This task logs its failure at fatal level, while the other two tasks log at
                // trace.
                logger.fatal("Couldn't get ping returns from terminal", e);
            }
            return null;
        }
    }
}
