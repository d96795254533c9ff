/*
 * Shows a remote terminal's status on a form and fetches it again on request, using two background
 * tasks that each run on their own thread. ReadInfo asks the device for an Info record and copies
 * it into the model's info properties on the FX thread. GpsFix starts a position request and
 * counts down, posting progress to the status line. The form's text fields are one-way bound to
 * those properties. The raw "lat,lng" string kept in latlng feeds both the grid drop-down, which
 * converts it through a server, and the map button.
 */
package com.velnedex.satscada.gui2;

import com.velnedex.satscada.common.WayPoint;

import com.velnedex.satscada.common.ServerConnect;
import com.velnedex.satscada.model.Model;
import com.velnedex.satscada.pojo.Info;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;

import org.apache.commons.lang3.time.DurationFormatUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InfoController {
    private static final Logger logger = LogManager.getLogger();

    private Model model;

    /**
     * Last raw position as "lat,lng" text, written only by ReadInfo on the FX thread; empty means
     * no fix, and grid() and map() refuse to work from it then.
     */
    private String latlng;

    /**
     * Both tasks are created in initialize(), so get(), gps() and cancel() never see null here; a
     * Task runs only once, so each button press replaces one with a fresh instance.
     */
    private ReadInfo readInfo;
    private GpsFix  gpsFix;

    public InfoController() {
        latlng = "";
    }

    @FXML
    private TextField terminalNum;

    @FXML
    private TextField mobileId;

    @FXML
    private TextField appVersion;

    @FXML
    private TextField sysVersion;

    @FXML
    private TextField supplyVolts;

    @FXML
    private TextField deviceTemp;

    @FXML
    private TextField gpsLocation;

    @FXML
    private TextField altitude;

    @FXML
    private TextField apn;

    @FXML
    private TextField cellPower;

    @FXML
    private TextField siteName;

    @FXML
    private TextField variant;

    @FXML
    private TextField upTime;

    @FXML
    private TextField deviceTime;

    @FXML
    private TextField battConfig;

    @FXML
    private TextField battVolts;

    @FXML
    private TextField battTemp;

    @FXML
    private TextField battCharger;

    @FXML
    private TextField cellRssi;

    @FXML
    private TextField cellIccid;

    @FXML
    private ComboBox<String> cmbxGrid;

    @FXML
    private Button btnGet;

    @FXML
    private Button btnGPS;

    @FXML
    private Button btnCancel;

    @FXML
    private Button btnClear;

    @FXML
    private Button btnMap;

    /**
     * Empties the model's info properties, which empties the bound fields; putting the drop-down
     * back on its first entry keeps it in step with the now-empty location.
     */
    @FXML
    void clear(ActionEvent event) {
        model.info.reset();
        cmbxGrid.getSelectionModel().select(0);
        model.status.clear();
    }

    /**
     * The button bindings name the task objects directly, so they must be rebuilt after the new
     * ReadInfo is assigned or they would keep tracking the finished one.
     */
    @FXML
    void get(ActionEvent event) {
        // create a new get info task
        readInfo = new ReadInfo();
        // bind stop button to task running or model connection
        btnCancel.disableProperty()
                .bind(readInfo.runningProperty().not().and(gpsFix.runningProperty().not())
                        .or(model.status.connect.not()));
        // Get and GPS are disabled while either task runs or the link is down; Cancel is disabled
        // only when neither task runs or the link is down.
        btnGet.disableProperty().bind(readInfo.runningProperty().or(gpsFix.runningProperty().or(model.status.connect.not())));
        btnGPS.disableProperty().bind(readInfo.runningProperty().or(gpsFix.runningProperty().or(model.status.connect.not())));
        // run task
        new Thread(readInfo).start();
    }

    /**
     * Same rebinding as get(), but for a new GpsFix; the existing readInfo keeps its part in the
     * bindings.
     */
    @FXML
    void gps(ActionEvent event) {
        model.status.clear();
        try {
            gpsFix = new GpsFix();
            // bind stop button to task running or model connection
            btnCancel.disableProperty()
                    .bind(readInfo.runningProperty().not().and(gpsFix.runningProperty().not())
                            .or(model.status.connect.not()));
            btnGet.disableProperty().bind(readInfo.runningProperty().or(gpsFix.runningProperty().or(model.status.connect.not())));
            btnGPS.disableProperty().bind(readInfo.runningProperty().or(gpsFix.runningProperty().or(model.status.connect.not())));
            // start task
            gpsFix.seconds = 180;
            // The fix counts down from seconds, so 180 gives a wait of about three minutes with
            // one status update per second.
            new Thread(gpsFix).start();
        } catch (Exception e) {
            model.status.error("Couldn't initialize terminal");
            logger.error("Couldn't initialize terminal", e);
        }
    }

    /**
     * Stops the device first, then cancels both tasks whichever one is running; Task.cancel()
     * interrupts a running task's thread, so a sleeping GpsFix wakes at once.
     */
    @FXML
    void cancel(ActionEvent event) {
        model.status.clear();
        if (model.device != null) model.device.stop();
        readInfo.cancel();
        gpsFix.cancel();
    }

    /**
     * Runs when the drop-down changes: index 0 shows the raw fix, indexes 1 and 2 ask the server
     * to convert it. Any failure sets the status error and goes back to index 0.
     */
    @FXML
    void grid(ActionEvent event) {
        logger.trace("grid changed");
        // no lat/lng to convert
        if (latlng.isEmpty()) {
            model.info.location.set("");
            cmbxGrid.getSelectionModel().select(0);
            return;
        }

        // no need to convert
        if (cmbxGrid.getSelectionModel().getSelectedIndex() == 0) {
            model.info.location.set(latlng);
            return;
        }

        // find conversion command
        String url = "";
        // The index order must match the item list set in initialize(): 1 is DLS, 2 is BCNTS.
        if (cmbxGrid.getSelectionModel().getSelectedIndex() == 1) {
            url = "/locator/dls?latlng=" + latlng;
        } else if (cmbxGrid.getSelectionModel().getSelectedIndex() == 2) {
            url = "/locator/bcnts?latlng=" + latlng;
        }
        // run conversion command
        String s = "";
        try { // TODO user and password
            ServerConnect server = new ServerConnect("locator.example", 443, "USERNAME", "PASSWORD");
            s = server.get(url, "text/plain", 5);
            // Any status but 200 becomes an exception message: 401 gives "Unauthorized", 400 gives
            // "Bad request, " followed by the server's body, and anything else gives "No
            // connection to server".
            if (server.getStatus() != 200) {
                if (server.getStatus() == 401)
                    s = "Unauthorized";
                else if (server.getStatus() == 400)
                    s = "Bad request, " + s;
                else
                    s = "No connection to server";
                throw new Exception(s);
            }
            model.info.location.set(s);
        } catch (Exception e) {
            // s is still empty when server.get() itself threw, so that case gets the generic
            // connection message.
            if (s.isEmpty()) s = "No connection to server";
            logger.error(s, e);
            model.status.error(s);
            cmbxGrid.getSelectionModel().select(0);
        }
    }

    /**
     * Makes a single waypoint from latlng, named after the site, and shows it on a map.
     */
    @FXML
    void map(ActionEvent event) {
        GoogleMap gm = new GoogleMap();
        if (latlng.isEmpty()) {
            model.status.error("No lat/lng to map");
            return;
        }
        // The split relies on location being formatted with Locale.ROOT in ReadInfo, so the only
        // comma is the separator; for example "-25.500000,28.250000" gives two parts.
        String[] latlngs = latlng.split(",");
        WayPoint wpt = new WayPoint();

        wpt.setLat(Double.valueOf(latlngs[0]));
        wpt.setLng(-Double.valueOf(latlngs[1]));
        wpt.setName(model.info.siteName.get());
        // A converted grid reference goes in as the waypoint comment only when a conversion is
        // selected; index 0 would just repeat the coordinates.
        if (cmbxGrid.selectionModelProperty().get().getSelectedIndex() != 0)
            wpt.setComment(model.info.location.get());

        gm.add(wpt);

        try {
            gm.display();
        } catch (Exception e) {
            model.status.error("Couldn't lauch google maps");
        }
    }

    @FXML
    public void initialize() {
        logger.trace("Initialize info controller");

        // get the model
        model = Model.getInstance();
        // set pointer to help page
        model.help = "gui2/info.html";
        // bind UI fields to model properties
        terminalNum.textProperty().bind(model.info.terminalNum);
        // Text fields are bound one way, so their contents change only through model.info, never
        // through direct edits.
        mobileId.textProperty().bind(model.info.mobileId);
        appVersion.textProperty().bind(model.info.appVersion);
        sysVersion.textProperty().bind(model.info.sysVersion);
        supplyVolts.textProperty().bind(model.info.supplyVolts);
        deviceTemp.textProperty().bind(model.info.deviceTemp);
        gpsLocation.textProperty().bind(model.info.location);
        altitude.textProperty().bind(model.info.altitude);
        apn.textProperty().bind(model.info.apn);
        cellPower.textProperty().bind(model.info.cellPower);
        siteName.textProperty().bind(model.info.siteName);
        variant.textProperty().bind(model.info.variant);
        upTime.textProperty().bind(model.info.upTime);
        deviceTime.textProperty().bind(model.info.deviceTime);
        battConfig.textProperty().bind(model.info.battConfig);
        battVolts.textProperty().bind(model.info.battVolts);
        battTemp.textProperty().bind(model.info.battTemp);
        battCharger.textProperty().bind(model.info.battCharger);
        cellRssi.textProperty().bind(model.info.cellRssi);
        cellIccid.textProperty().bind(model.info.cellIccid);
        // initialize grid dropdown box
        cmbxGrid.setItems(FXCollections.observableArrayList("LAT/LNG", "DLS", "BCNTS"));
        // The bidirectional bind keeps the chosen grid name in model.info.grid, so other code that
        // holds the model sees the same choice.
        cmbxGrid.valueProperty().bindBidirectional(model.info.grid);
        // A form taken off the screen lets go of the grid, so only the form on screen converts.
        cmbxGrid.sceneProperty().addListener((o, was, now) -> { if (now == null) cmbxGrid.valueProperty().unbindBidirectional(model.info.grid); });
        // initialize background tasks
        readInfo = new ReadInfo();
        // Placeholder tasks that never run; they exist so the runningProperty bindings always have
        // an object.
        gpsFix = new GpsFix();
        // initialize buttons
        btnGet.disableProperty().bind(model.status.connect.not());
        btnGPS.disableProperty().bind(model.status.connect.not());
        // Cancel starts disabled without a binding; get() or gps() bind it when a task is created.
        btnCancel.setDisable(true);
        btnClear.disableProperty().bind(model.status.connect.not());
        // Map and grid conversion stay disabled until the location field has text, which ReadInfo
        // sets only with a valid fix.
        btnMap.disableProperty().bind(gpsLocation.textProperty().isEmpty());
        cmbxGrid.disableProperty().bind(gpsLocation.textProperty().isEmpty());
    }

    // this class runs in background and reads info from terminal
    public class ReadInfo extends Task<Void> {
        /**
         * The device call runs off the FX thread; the results are then handed to
         * Platform.runLater, because model properties bound to controls must change on the FX
         * thread.
         */
        @Override
        public Void call() throws Exception {
            // device must return info object or null
            Info info;
            try {
                model.status.info("Reading info from terminal ...");
                // get info from terminal
                info = model.device.getInfo();
                // stop reading info task if user request it
                if (isCancelled() || !model.status.connect.get()) {
                    // A result that comes back after Cancel or after the link drops is thrown
                    // away, not shown.
                    model.status.warn("Read info is stopped");
                    return null;
                }
            } catch (Exception e) {
                model.status.error("Couldn't read info from terminal");
                logger.fatal("Couldn't read info from terminal", e);
                return null;
            }
            // put info into model
            Platform.runLater(() -> {
            try {
                // A null Info is sent to the catch below, so it reports the same error as a failed
                // read.
                if (info == null) throw new Exception();

                // terminal settings
                model.info.terminalNum.set(model.status.terminal.get());
                model.info.siteName.set(model.status.siteName.get());
                model.info.mobileId.set(info.mobileId);
                model.info.sysVersion.set(info.sysVersion);
                model.info.appVersion.set(info.appVersion);
                model.info.variant.set(info.variant);
                model.info.deviceTemp.set(String.format("%.0f", info.deviceTemp)); // C
                model.info.supplyVolts.set(String.format("%.2f", info.supplyVolts)); // V

                // Cell fields are filled only when the system has a cell modem; otherwise they are
                // blanked so stale values from an earlier read don't linger.
                if (model.system.hasCell.get()) {
                    // cell settings
                    if (Double.isNaN(info.cellRssi))
                        model.info.cellRssi.set("");
                    else
                        model.info.cellRssi.set(String.format("%.0f", info.cellRssi)); // dBm
                    model.info.apn.set(info.apnConnected ? "Connected" : "Not Connected");
                    model.info.cellPower.set(info.cellPower ? "On" : "Off");
                    model.info.cellIccid.set(info.cellIccid);
                } else {
                    model.info.cellRssi.set("");
                    model.info.apn.set("");
                    model.info.cellPower.set("");
                    model.info.cellIccid.set("");
                }

                // battery settings
                model.info.battConfig.set(info.battConfig);
                model.info.battCharger.set(info.battCharger);
                // NaN marks a reading the terminal didn't provide, and it shows as an empty field
                // instead of "NaN".
                if (Double.isNaN(info.battTemp))
                    model.info.battTemp.set("");
                else
                    model.info.battTemp.set(String.format("%.0f", info.battTemp)); // C
                if (Double.isNaN(info.battVolts))
                    model.info.battVolts.set("");
                else
                    model.info.battVolts.set(String.format("%.2f", info.battVolts)); // V
                // GPS settings
                if (Double.isNaN(info.lat)) {
                    latlng = "";
                    model.info.location.set("");
                    model.info.altitude.set("");
                } else {
                    // Locale.ROOT forces a dot as the decimal mark; under a comma-decimal locale
                    // the value would gain extra commas and break split(",") in map().
                    model.info.location.set(String.format(Locale.ROOT, "%.6f,%.6f", info.lat, info.lng)); // degrees
                    model.info.altitude.set(String.format("%.1f", info.altitude)); // m
                    latlng = model.info.location.get();
                }
                // detection of time
                Instant instant = Instant.ofEpochMilli(info.deviceTime * 1000L);
                // Device time and up time arrive in seconds and are multiplied by 1000 for
                // milliseconds. Up time of 93780 s becomes 93780000 ms and is shown as "1 days, 2
                // hours, 3 minutes"; device time is shown in the configured offset as RFC 1123
                // text.
                ZoneOffset zone = ZoneOffset.ofHoursMinutes(model.system.timeZoneHr.get(), model.system.timeZoneMin.get());
                ZonedDateTime dateTime = ZonedDateTime.ofInstant(instant, zone);
                model.info.deviceTime.set(dateTime.format(DateTimeFormatter.RFC_1123_DATE_TIME));
                // detection of up time
                model.info.upTime.set(DurationFormatUtils.formatDuration(info.upTime * 1000L, "d' days, 'H' hours, 'm' minutes'"));
            } catch (Exception e) {
                // Returning here skips the "Completed" message, so the status line keeps the
                // error.
                model.status.error("Couldn't read info from terminal");
                logger.fatal("Couldn't read info from terminal", e);
                return;
            }
            model.status.info("Completed reading info from terminal");
            });

            return null;
        }
    }

    // this class runs in background for the given seconds or until stopped by user
    public class GpsFix extends Task<Void> {
        /**
         * Length of the countdown in seconds, set by gps() before the thread starts; zero or less
         * skips the loop and reports completion at once.
         */
        public int seconds;

        @Override
        protected Void call() throws Exception {
            // run get position while in background
            try {
                logger.trace("start gpsfix task");
                model.device.getPosition();
                // Cancel and connection are checked once per second, so a stop is noticed within
                // about a second even if the sleep isn't interrupted.
                for (int i = seconds; i > 0; i--) {
                    Integer count = i;
                    Platform.runLater(() -> model.status.warn("GPS fix is in progress, wait " + count + " seconds left"));
                    // stop GPS fix task if user request it
                    if (isCancelled() || !model.status.connect.get()) {
                        Platform.runLater(() -> model.status.warn("GPS fix is stopped"));
                        return null;
                    }
                    // sleep for 1 second
                    Thread.sleep(1000);
                }
                Platform.runLater(() -> model.status.info("GPS fix is complete"));
            } catch (Exception e) {
                // Both a failed getPosition() and a sleep interrupted by cancel() end here, so
                // each one reports the fix as stopped.
                Platform.runLater(() -> model.status.warn("GPS fix is stopped"));
                logger.warn("GPS fix is stopped", e);
            }
            return null;
        }
    }
}
