/*
 * Connects the general settings view to the shared Model. The FXML loader calls initialize after
 * injecting the controls, and it binds each control to a model property, mostly in both
 * directions, so edits go straight into the model and model changes show in the view. Tab and
 * control enablement is bound to the model's capability flags and connection status rather than
 * set by hand. The Get button reads the application version and hardware variant from the device,
 * usually on a background ReadVersion task that posts its results to the FX thread. Changing the
 * variant resets the cell port.
 */
package com.velnedex.satscada.gui2;

import com.velnedex.satscada.common.ApplicationVersion;
import com.velnedex.satscada.common.HardwareVariant;
import com.velnedex.satscada.common.PowerMode;
import com.velnedex.satscada.common.Properties;
import com.velnedex.satscada.common.Routing;
import com.velnedex.satscada.common.RoutingWan;
import com.velnedex.satscada.common.WakeupInterval;
import com.velnedex.satscada.model.Model;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.collections.FXCollections;
import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.PasswordField;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GeneralController {
	private final static Logger logger = LogManager.getLogger();

	/**
	 * Set in initialize, so get, onVariant and ReadVersion all rely on initialize having run
	 * first.
	 */
	private Model model;

	// Spinner needs an object
	private ObjectProperty<Integer> timeZoneHrObj;
	/**
	 * asObject returns a wrapper kept in sync with the primitive model property. Bidirectional
	 * bindings hold their ends weakly, so each wrapper is stored in a field to stay reachable for
	 * as long as the spinner is bound to it.
	 */
	private ObjectProperty<Integer> timeZoneMinObj;
	private ObjectProperty<Integer> bufferTimeoutObj;
	private ObjectProperty<Integer> gpsUpdateObj;
	private ObjectProperty<Integer> portObj;
	private ObjectProperty<Integer> delayObj;
	private ObjectProperty<Integer> intervalObj;
	private ObjectProperty<Integer> portWanObj;
	private ObjectProperty<Integer> ftpDelayObj;
	private ObjectProperty<Integer> thresholdObj;
	private ObjectProperty<Integer> checkIntervalObj;
	private ObjectProperty<Integer> debounceCountObj;
	private ObjectProperty<Integer> asciiTerminalDelayObj;
	
    @FXML
    private TabPane tabPane;

    @FXML
    private Tab cellTab;

    @FXML
    private Tab wanTab;

    @FXML
    private Tab ftpTab;

    @FXML
    private Tab accelerometerTab;

    @FXML
    private Tab asciiTerminalTab;

	@FXML
	private ComboBox<String> variant;

	@FXML
	private CheckBox ledOn;

    @FXML
    private ComboBox<String> powerMode;

    @FXML
    private CheckBox powerSave;

    @FXML
    private Spinner<Integer> timeZoneHr;

    @FXML
    private Spinner<Integer> timeZoneMin;

    @FXML
    private CheckBox enableSat;

    @FXML
    private CheckBox enableLeo;

    @FXML
    private ComboBox<String> version;

    @FXML
    private Button btnGet;

    @FXML
    private ComboBox<String> wakeup;

    @FXML
    private Spinner<Integer> bufferTimeout;
    
    @FXML
    private Spinner<Integer> gpsUpdate;

    // Cell
    @FXML
    private CheckBox enableCell;

    @FXML
    private ComboBox<String> apn;

    @FXML
    private TextField address;

    @FXML
    private Spinner<Integer> port;

    @FXML
    private Spinner<Integer> delay;

    @FXML
    private CheckBox restart;

    @FXML
    private Spinner<Integer> interval;

    // WAN Mb
    @FXML
    private CheckBox enableWan;

    @FXML
    private TextField addressWan;

    @FXML
    private Spinner<Integer> portWan;
    
    // FTP
    @FXML
    private CheckBox enableFtp;

    @FXML
    private TextField ftpHost;

    @FXML
    private TextField ftpUsername;
    
    @FXML
    private Spinner<Integer> ftpDelay;

    @FXML
    private ComboBox<String> ftpRouting;
    
    @FXML
    private PasswordField ftpPassword;

    // Accelerometer
    @FXML
    private CheckBox enableAccel;

    @FXML
    private Spinner<Integer> threshold;

    @FXML
    private Spinner<Integer> checkInterval;

    @FXML
    private Spinner<Integer> debounceCount;

    // ASCII Terminal
    @FXML
    private CheckBox enableTerminal;

    @FXML
    private Spinner<Integer> terminalDelay;

    @FXML
    private CheckBox autoScroll;

	@FXML
	public void initialize() {
		logger.trace("Initialize general controller");

		model = Model.getInstance();
		// Points the shared help path at this view's page whenever the view is loaded.
		model.help = "gui2/general.html";

		timeZoneHrObj = model.system.timeZoneHr.asObject();
		timeZoneMinObj = model.system.timeZoneMin.asObject();
		bufferTimeoutObj = model.system.bufferTimeout.asObject();
		gpsUpdateObj = model.system.gpsUpdate.asObject();
		
		portObj = model.cell.port.asObject();
		delayObj = model.cell.delay.asObject();
		intervalObj = model.cell.interval.asObject();
		
		portWanObj = model.wan.port.asObject();
		
		ftpDelayObj = model.ftp.delay.asObject();
		
		thresholdObj = model.accelerometer.threshold.asObject();
		checkIntervalObj = model.accelerometer.checkInterval.asObject();
		debounceCountObj = model.accelerometer.debounceCount.asObject();
		
		asciiTerminalDelayObj = model.asciiTerminal.delay.asObject();

		// Binding doesn't select the initial tab, so select it first
		tabPane.getSelectionModel().select(model.generalTab.get());
		// While bound, generalTab follows the selected index and can't be set directly, so the
		// last tab viewed is restored when this view is loaded again.
		model.generalTab.bind(tabPane.getSelectionModel().selectedIndexProperty());

		// Enable tabs
		variant.disableProperty().bind(model.status.connect);
		version.disableProperty().bind(model.status.connect);
		btnGet.disableProperty().bind(model.status.connect.not());

		// Cell tab is disabled when there is no cell or WAN is enabled
		cellTab.disableProperty().bind(model.system.hasCell.not().or(model.wan.enable));
		// WAN tab is disabled when there is no WAN or cell is enabled
		wanTab.disableProperty().bind(model.system.hasWan.not().or(model.cell.enable));
		// Enabling cell disables the WAN tab and enabling WAN disables the cell tab, so only one
		// of the two can be reached at a time.
		ftpTab.disableProperty().bind(model.system.hasFtp.not());
		accelerometerTab.disableProperty().bind(model.system.hasAccelerometer.not());
		asciiTerminalTab.disableProperty().bind(model.system.hasAsciiTerminal.not());
		enableLeo.disableProperty().bind(model.system.hasLeo.not());

		// Variants
		variant.setItems(FXCollections.observableArrayList(Model.variantList));
		// The converter maps between the combo's String items and the model's variant object, in
		// both directions.
		Bindings.bindBidirectional(variant.valueProperty(), model.system.variant, new VariantStringConverter());

		// Time Zone (hour)
		timeZoneHr.setValueFactory(
				new SpinnerValueFactory.IntegerSpinnerValueFactory(-12, 14, -7, 1));
		// bindBidirectional copies the model's value into the factory, so the initial -7 is
		// replaced at once. The factory clamps values outside -12..14 to the nearest bound, and
		// the bound model takes the clamped value.
		timeZoneHr.getValueFactory().valueProperty().bindBidirectional(timeZoneHrObj);

		// Time Zone (minutes)
		timeZoneMin.setValueFactory(
				new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 59, 0, 15));
		// A step of 15 makes the arrows move through 0, 15, 30 and 45, but any model value from 0
		// to 59 is shown as it is.
		timeZoneMin.getValueFactory().valueProperty().bindBidirectional(timeZoneMinObj);

		// LED on
        ledOn.selectedProperty().bindBidirectional(model.system.ledOn);

		// Power Mode
		powerMode.setItems(FXCollections.observableArrayList(PowerMode.list()));
		powerMode.valueProperty().bindBidirectional(model.system.powerMode);

		// Enable (Satellite)
        enableSat.selectedProperty().bindBidirectional(model.system.enableSat);

        // Enable (LEO:Satellite)
        enableLeo.selectedProperty().bindBidirectional(model.system.enableLeo);

        powerSave.selectedProperty().bindBidirectional(model.system.powerSave);

		// Version
		version.setItems(FXCollections.observableArrayList(Model.versionList));
		Bindings.bindBidirectional(version.valueProperty(), model.system.version, new VersionStringConverter());

        // Wake-up
		wakeup.setItems(FXCollections.observableArrayList(WakeupInterval.list()));
		wakeup.valueProperty().bindBidirectional(model.system.wakeup);

		// Buffer Timeout
		bufferTimeout.setValueFactory(
				new SpinnerValueFactory.IntegerSpinnerValueFactory(10, 1200, 10, 5));
		// Arrows move in steps of 5 within 10..1200.
		bufferTimeout.getValueFactory().valueProperty().bindBidirectional(bufferTimeoutObj);
		
		// GPS Update
		gpsUpdate.setValueFactory(
				new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 30, 0, 1));
		gpsUpdate.getValueFactory().valueProperty().bindBidirectional(gpsUpdateObj);

		// Enable (Cell)
        enableCell.selectedProperty().bindBidirectional(model.cell.enable);

        // APN
		apn.setItems(FXCollections.observableArrayList("",
				"wrmstatic.bell.ca.ioe",
				"staticipwest.telus.com",
				"psw.telus.iot",
				"apn-a.example",
				"se01.vzwstatic",
				"apn-b.example"));
		// The first entry is empty, so no APN is one of the choices.
		apn.valueProperty().bindBidirectional(model.cell.apn);

		address.textProperty().bindBidirectional(model.cell.address);

		// Port
        port.setValueFactory(
        		new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 65535, 10000, 1));
        // 0..65535 spans the full 16-bit port range. onVariant may overwrite this value through
        // the model.
        port.getValueFactory().valueProperty().bindBidirectional(portObj);

		delay.setValueFactory(
				new SpinnerValueFactory.IntegerSpinnerValueFactory(10, 36000, 100, 1));
		delay.getValueFactory().valueProperty().bindBidirectional(delayObj);

		restart.selectedProperty().bindBidirectional(model.cell.restart);

		interval.setValueFactory(
				new SpinnerValueFactory.IntegerSpinnerValueFactory(1, 18000, 3000, 10));
		interval.getValueFactory().valueProperty().bindBidirectional(intervalObj);
		// The interval can only be edited while restart is checked.
		interval.disableProperty().bind(model.cell.restart.not());

        // WAN Mb
        enableWan.selectedProperty().bindBidirectional(model.wan.enable);

		addressWan.textProperty().bindBidirectional(model.wan.address);

        // Port
        portWan.setValueFactory(
        		new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 65535, 10000, 1));
        portWan.getValueFactory().valueProperty().bindBidirectional(portWanObj);

        // FTP
        enableFtp.selectedProperty().bindBidirectional(model.ftp.enable);

		ftpHost.textProperty().bindBidirectional(model.ftp.host);

		ftpUsername.textProperty().bindBidirectional(model.ftp.username);

		ftpPassword.textProperty().bindBidirectional(model.ftp.password);

		ftpDelay.setValueFactory(
				new SpinnerValueFactory.IntegerSpinnerValueFactory(10, 36000, 50, 10));
		ftpDelay.getValueFactory().valueProperty().bindBidirectional(ftpDelayObj);
		
		// Could also bind ftpTab.selectedProperty(), but following is acceptable
		if (model.wan.enable.get()) {
			// Routing choices depend on whether WAN is enabled at this moment: RoutingWan.list()
			// if it is, otherwise Routing.list(). The list stays as it is until the FTP tab is
			// next selected.
			ftpRouting.setItems(FXCollections.observableArrayList(RoutingWan.list()));
		} else {
			ftpRouting.setItems(FXCollections.observableArrayList(Routing.list()));
		}
		ftpRouting.valueProperty().bindBidirectional(model.ftp.routing);
		// Default to the first routing when none is selected
		if (ftpRouting.getSelectionModel().isEmpty()) {
			// selectFirst also sets the combo's value, and the bidirectional binding writes it
			// into model.ftp.routing. An empty routing is therefore replaced by the first item of
			// the current list.
			ftpRouting.getSelectionModel().selectFirst();
		}

		// The handler runs both when the tab is selected and when it is deselected, so the check
		// limits the rebuild to selection. A WAN setting changed since initialize is then
		// reflected in the routing list.
		ftpTab.setOnSelectionChanged(event -> {
		    if (ftpTab.isSelected()) {
				if (model.wan.enable.get()) {
					ftpRouting.setItems(FXCollections.observableArrayList(RoutingWan.list()));
				} else {
					ftpRouting.setItems(FXCollections.observableArrayList(Routing.list()));
				}
				ftpRouting.valueProperty().bindBidirectional(model.ftp.routing);
				// Default to the first routing when none is selected
				if (ftpRouting.getSelectionModel().isEmpty()) {
					ftpRouting.getSelectionModel().selectFirst();
				}
		    }
		});

		// Accelerometer
        enableAccel.selectedProperty().bindBidirectional(model.accelerometer.enable);
        
        threshold.setValueFactory(
				new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 10000, 25, 5));
		// Arrows move in steps of 5 within 0..10000.
		threshold.getValueFactory().valueProperty().bindBidirectional(thresholdObj);
		
		checkInterval.setValueFactory(
				new SpinnerValueFactory.IntegerSpinnerValueFactory(1, 3600, 5, 1));
		checkInterval.getValueFactory().valueProperty().bindBidirectional(checkIntervalObj);
		
		debounceCount.setValueFactory(
				new SpinnerValueFactory.IntegerSpinnerValueFactory(1, 10000, 3, 1));
		debounceCount.getValueFactory().valueProperty().bindBidirectional(debounceCountObj);

        // ASCII Terminal
        enableTerminal.selectedProperty().bindBidirectional(model.asciiTerminal.enable);
        
		terminalDelay.setValueFactory(
				new SpinnerValueFactory.IntegerSpinnerValueFactory(1, 600, 10, 1));
		// Terminal delay is kept within 1..600.
		terminalDelay.getValueFactory().valueProperty().bindBidirectional(asciiTerminalDelayObj);
		
        autoScroll.selectedProperty().bindBidirectional(model.asciiTerminal.autoScroll);
	}

	/**
	 * Runs on a worker thread started by get(), so the device read doesn't block the UI. Failures
	 * are reported through model.status and the log instead of being rethrown; the model and the
	 * status change on the FX thread, through runLater.
	 */
	public class ReadVersion extends Task<Void> {
	    @Override
		protected Void call() throws Exception {
			Properties p;

			try {
				Platform.runLater(() -> model.status.info("Reading version from terminal ..."));
				// Asks group 210 for four values: ids 22, 23 and 24 are read below as major, minor
				// and patch, and 25 as the raw hardware variant.
				p = new Properties();
				p.add(210, 22);
				p.add(210, 23);
				p.add(210, 24);
				p.add(210, 25);
				// The device is flushed before the request. The replies are fetched separately
				// through propertyValues in the next block.
				model.device.flush();
				model.device.getProperties(p);
			} catch (Exception e) {
				// String.valueOf turns a null message into "null", so toLowerCase can't throw
				// here.
				Platform.runLater(() -> model.status.error("Couldn't read version, " + String.valueOf(e.getMessage()).toLowerCase()));
				logger.fatal("Couldn't read version", e);
				return null;
			}

			try {
				p = model.device.propertyValues();

				// A null reply is handled as a failure by the catch below. Because the Exception
				// has no message, the status reads "couldn't read version from terminal, null".
				if (p == null) throw new Exception();

				// A value missing from the reply defaults to "0", so an empty reply gives 0.0.0.
				// Non-numeric text throws NumberFormatException, which the catch below reports.
				int appMajor = Integer.valueOf(p.get(210, 22, "0"));
				int appMinor = Integer.valueOf(p.get(210, 23, "0"));
				int appPatch = Integer.valueOf(p.get(210, 24, "0"));
				ApplicationVersion version = new ApplicationVersion(appMajor, appMinor, appPatch);

				// Application firmware is not running
				if (!version.isAvailable()) {
					// Returns without changing the model, so the previous variant and version
					// stay.
					Platform.runLater(() -> model.status.error("Application firmware not started - do a reset"));
					return null;
				}

				// Variant
				int variant = HardwareVariant.fromRaw(Integer.valueOf(p.get(210, 25, String.valueOf(0))));
				// All model writes happen in one runLater, so the variant and version are set in
				// order and both are in place before validate runs.
				Platform.runLater(() -> {
				model.system.variant.set(new HardwareVariant(variant));

				model.system.version.set(version);					
				
				model.validate();
				
				model.status.info("Completed reading version from terminal");
				});
			} catch (Exception e) {
				Platform.runLater(() -> model.status.error("Couldn't read version from terminal, " + String.valueOf(e.getMessage()).toLowerCase()));
				logger.fatal("Couldn't read version from terminal", e);
			}
			return null;
		}
	}
	
	@FXML
	void onFtp(ActionEvent event) {
		
	}
	
	@FXML
	void get(ActionEvent event) {
		// Requires a non-null variant in the model. Every variant other than 5 reads through the
		// background task.
		if (model.system.variant.get().getVariant() != 5) {
			// Create task and attach
			ReadVersion readVersion = new ReadVersion();

			// bind replaces the status.connect binding from initialize. From here on the button is
			// disabled only while this task is running.
			btnGet.disableProperty().bind(readVersion.runningProperty());

			// Run task in new thread
			new Thread(readVersion).start();
		} else {
			try {
				// For variant 5 the read runs on the FX thread. If the device isn't an
				// Ssh2Interface, nothing is read and no status is shown.
				if (model.device instanceof Ssh2Interface) {
					// Only the version is updated on this path; the variant and validate are left
					// alone, unlike in ReadVersion.
					ApplicationVersion version = new ApplicationVersion(((Ssh2Interface)model.device).getVersion());
					model.system.version.set(version);
				}
			} catch (Exception e) {
				model.status.error("Couldn't read version from terminal, " + String.valueOf(e.getMessage()).toLowerCase());
				logger.fatal("Couldn't read version from terminal", e);
			}
		}
	}

	@FXML
	void onVariant(ActionEvent event) {
		String selected = variant.getSelectionModel().selectedItemProperty().get();
		// The variant "SAT140" sets the cell port to 40000 and any other variant to 10000. A
		// ComboBox fires its action whenever its value changes, including a change through the
		// model binding, so a variant set by ReadVersion also resets a custom port.
		if (selected.equals("SAT140")) {
			model.cell.port.set(40000);
		} else {
			model.cell.port.set(10000);
		}
	}
}
