/*
 * Binds the onboard I/O panel to the shared model singleton, so each control reads and writes
 * model state directly and no copying step is needed. In initialize the four port rows are bound
 * to model.onboardIo entries 0 to 3, and each control's disabled state is tied to that port's type
 * and mode and to the connection flag. The warmup and alarm I/O sections are bound the same way.
 * Button handlers then call the device: On, Off and Pulse run on the FX thread, while Get starts a
 * background task that posts its results back through Platform.runLater. Device calls number ports
 * 1 to 4, which map to model list indexes 0 to 3.
 */
package com.velnedex.satscada.gui2;

import com.velnedex.satscada.common.HardwareVariant;
import com.velnedex.satscada.common.Mode;
import com.velnedex.satscada.model.Model;
import com.velnedex.satscada.pojo.OnboardIoStatus;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Group;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextField;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This controller supports the onboard i/o panel.
 */
public class OnboardIoController {

    private final static Logger logger = LogManager.getLogger();
    /**
     * Set from Model.getInstance() in initialize; null until then, so no handler may run before
     * FXML loading has finished.
     */
    private Model model;
    /**
     * Holds the most recent read task only; each Get click replaces it with a new instance,
     * because a JavaFX Task can be run only once.
     */
    private ReadExternal readExternal;
    /**
     * Index i wraps model.onboardIo.get(i). The wrappers are kept in fields because bidirectional
     * bindings hold only weak references, so an unreferenced wrapper could be garbage collected
     * and its binding lost.
     */
    private List<ObjectProperty<Integer>> baseObj;
    private List<ObjectProperty<Integer>> durationObj;
    /**
     * Object wrappers for the warmup and alarm I/O integer properties. They are kept in fields for
     * the same weak-reference reason as baseObj.
     */
    private ObjectProperty<Integer> portObj;
    private ObjectProperty<Integer> timeObj;
    private ObjectProperty<Integer> delayObj;
    private ObjectProperty<Integer> beaconObj;
    private ObjectProperty<Integer> hornObj;
    private ObjectProperty<Integer> ackObj;
    private ObjectProperty<Integer> inputObj;
    private ObjectProperty<Integer> outputObj;

    /**
     * FXMLLoader injects these controls by matching each fx:id to the field name. They stay null
     * until injection, which happens before initialize is called.
     */
    @FXML
    private Spinner<Integer> duration_1;
    @FXML
    private ComboBox<String> type_1;
    @FXML
    private ComboBox<String> type_2;
    @FXML
    private ComboBox<String> type_3;
    @FXML
    private ComboBox<String> type_4;
    @FXML
    private ComboBox<String> mode_1;
    @FXML
    private ComboBox<String> mode_2;
    @FXML
    private ComboBox<String> mode_3;
    @FXML
    private ComboBox<String> mode_4;
    @FXML
    private CheckBox invert_1;
    @FXML
    private CheckBox invert_2;
    @FXML
    private CheckBox invert_3;
    @FXML
    private CheckBox invert_4;
    @FXML
    private Spinner<Integer> base_1;
    @FXML
    private Spinner<Integer> base_2;
    @FXML
    private Spinner<Integer> base_3;
    @FXML
    private Spinner<Integer> base_4;
    @FXML
    private TextField value_1;
    @FXML
    private Spinner<Integer> duration_2;
    @FXML
    private Spinner<Integer> duration_3;
    @FXML
    private Spinner<Integer> duration_4;
    @FXML
    private TextField value_2;
    @FXML
    private TextField value_3;
    @FXML
    private TextField value_4;
    @FXML
    private Button btnOn_1;
    @FXML
    private Button btnOn_2;
    @FXML
    private Button btnOn_3;
    @FXML
    private Button btnOn_4;
    @FXML
    private Button btnOff_1;
    @FXML
    private Button btnOff_2;
    @FXML
    private Button btnOff_3;
    @FXML
    private Button btnOff_4;
    @FXML
    private Button btnPulse_1;
    @FXML
    private Button btnPulse_2;
    @FXML
    private Button btnPulse_3;
    @FXML
    private Button btnPulse_4;
    @FXML
    private Button btnGet;
    @FXML
    private CheckBox enable;
    @FXML
    private Spinner<Integer> doPort;
    @FXML
    private CheckBox alwaysOn;
    @FXML
    private Spinner<Integer> warmupTime;
    @FXML
    private Spinner<Integer> postPollDelay;
    @FXML
    private CheckBox beacon;
    @FXML
    private Spinner<Integer> beaconPort;
    @FXML
    private CheckBox horn;
    @FXML
    private Spinner<Integer> hornPort;
    @FXML
    private CheckBox ack;
    @FXML
    private Spinner<Integer> ackPort;
    @FXML
    private CheckBox bypass;
    @FXML
    private Spinner<Integer> bypassInput;
    @FXML
    private CheckBox hasOutput;
    @FXML
    private Spinner<Integer> bypassOutput;
    @FXML
    private Group warmupGroup;
    @FXML
    private Group alwaysOnGroup;
    @FXML
    private Group beaconGroup;
    @FXML
    private Group hornGroup;
    @FXML
    private Group ackGroup;
    @FXML
    private Group bypassGroup;
    @FXML
    private Group bypassGroup2;

    /**
     * The default constructor is used by the layout loader.
     */
    public OnboardIoController() {
    }

    /**
     * Initialize the onboard i/o controller.
     */
    @FXML
    public void initialize() {

        logger.trace("Initialize onboard i/o controller");
        model = Model.getInstance();
        // Points the shared help setting at this panel's page whenever the panel is loaded.
        model.help = "gui2/onboard.html";

        // object wrappers of the integer properties, for the spinners
        baseObj = new ArrayList<>();
        // The fixed count of four assumes model.onboardIo holds at least four entries; a shorter
        // list makes get(i) throw and stops initialize.
        for (int i = 0; i < 4; i++) {
            baseObj.add(model.onboardIo.get(i).base.asObject());
        }
        durationObj = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            durationObj.add(model.onboardIo.get(i).duration.asObject());
        }

        // type

        type_1.setItems(FXCollections.observableArrayList(Model.typeList));
        // Each combo gets its own list built from Model.typeList. The bidirectional binding first
        // copies the model's current type into the combo, so a stored setting shows when the panel
        // opens.
        type_1.valueProperty().bindBidirectional(model.onboardIo.get(0).type);
        type_2.setItems(FXCollections.observableArrayList(Model.typeList));
        type_2.valueProperty().bindBidirectional(model.onboardIo.get(1).type);
        type_3.setItems(FXCollections.observableArrayList(Model.typeList));
        type_3.valueProperty().bindBidirectional(model.onboardIo.get(2).type);
        type_4.setItems(FXCollections.observableArrayList(Model.typeList));
        type_4.valueProperty().bindBidirectional(model.onboardIo.get(3).type);
        // on-board i/o port #4 not available on hardware variant 2
        type_4.disableProperty().bind(model.system.variant.isEqualTo(new HardwareVariant(2)));

        // mode

        mode_1.setItems(FXCollections.observableArrayList(Mode.list()));
        // The mode combo is enabled only when the port's type equals "Digital Output" exactly. For
        // any other type it is greyed out, but its value stays bound and unchanged.
        mode_1.valueProperty().bindBidirectional(model.onboardIo.get(0).mode);
        mode_1.disableProperty().bind(model.onboardIo.get(0).type.isEqualTo("Digital Output").not());
        mode_2.setItems(FXCollections.observableArrayList(Mode.list()));
        mode_2.valueProperty().bindBidirectional(model.onboardIo.get(1).mode);
        mode_2.disableProperty().bind(model.onboardIo.get(1).type.isEqualTo("Digital Output").not());
        mode_3.setItems(FXCollections.observableArrayList(Mode.list()));
        mode_3.valueProperty().bindBidirectional(model.onboardIo.get(2).mode);
        mode_3.disableProperty().bind(model.onboardIo.get(2).type.isEqualTo("Digital Output").not());
        mode_4.setItems(FXCollections.observableArrayList(Mode.list()));
        mode_4.valueProperty().bindBidirectional(model.onboardIo.get(3).mode);
        mode_4.disableProperty().bind(model.onboardIo.get(3).type.isEqualTo("Digital Output").not());

        // invert

        invert_1.disableProperty().bind(model.onboardIo.get(0).type.isEqualTo("Digital Output")
                .and(model.onboardIo.get(0).mode.isEqualTo("On/Off")).not());
        // Invert is usable only for a digital output in On/Off mode. For example, type "Digital
        // Output" with mode "Pulse" gives true and false, whose and is false; negated that is
        // true, so the box is disabled.
        invert_1.selectedProperty().bindBidirectional(model.onboardIo.get(0).invert);
        invert_2.disableProperty().bind(model.onboardIo.get(1).type.isEqualTo("Digital Output")
                .and(model.onboardIo.get(1).mode.isEqualTo("On/Off")).not());
        invert_2.selectedProperty().bindBidirectional(model.onboardIo.get(1).invert);
        invert_3.disableProperty().bind(model.onboardIo.get(2).type.isEqualTo("Digital Output")
                .and(model.onboardIo.get(2).mode.isEqualTo("On/Off")).not());
        invert_3.selectedProperty().bindBidirectional(model.onboardIo.get(2).invert);
        invert_4.disableProperty().bind(model.onboardIo.get(3).type.isEqualTo("Digital Output")
                .and(model.onboardIo.get(3).mode.isEqualTo("On/Off")).not());
        invert_4.selectedProperty().bindBidirectional(model.onboardIo.get(3).invert);

        // base - only for digital outputs
        // not for On/Off

        base_1.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 1, 0, 1));
        // The range is 0 to 1 with step 1 and initial value 0. Binding to the wrapper then
        // replaces that 0 with the model's stored base.
        base_1.getValueFactory().valueProperty().bindBidirectional(baseObj.get(0));
        // This is the inverse of the invert rule: base is editable only for a digital output whose
        // mode is not "On/Off", such as "Pulse".
        base_1.disableProperty().bind(
                Bindings.or(model.onboardIo.get(0).type.isEqualTo("Digital Output").not(),
                        model.onboardIo.get(0).mode.isEqualTo("On/Off")));
        base_2.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 1, 0, 1));
        base_2.getValueFactory().valueProperty().bindBidirectional(baseObj.get(1));
        base_2.disableProperty().bind(
                Bindings.or(model.onboardIo.get(1).type.isEqualTo("Digital Output").not(),
                        model.onboardIo.get(1).mode.isEqualTo("On/Off")));
        base_3.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 1, 0, 1));
        base_3.getValueFactory().valueProperty().bindBidirectional(baseObj.get(2));
        base_3.disableProperty().bind(
                Bindings.or(model.onboardIo.get(2).type.isEqualTo("Digital Output").not(),
                        model.onboardIo.get(2).mode.isEqualTo("On/Off")));
        base_4.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 1, 0, 1));
        base_4.getValueFactory().valueProperty().bindBidirectional(baseObj.get(3));
        base_4.disableProperty().bind(
                Bindings.or(model.onboardIo.get(3).type.isEqualTo("Digital Output").not(),
                        model.onboardIo.get(3).mode.isEqualTo("On/Off")));

        // duration - only for digital outputs
        // not for On/Off

        duration_1.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1, Integer.MAX_VALUE, 1, 1));
        // Duration runs from 1 up to Integer.MAX_VALUE, so the spinner offers no zero or negative
        // value. It is enabled under the same condition as base.
        duration_1.getValueFactory().valueProperty().bindBidirectional(durationObj.get(0));
        duration_1.disableProperty().bind(
                Bindings.or(model.onboardIo.get(0).type.isEqualTo("Digital Output").not(),
                        model.onboardIo.get(0).mode.isEqualTo("On/Off")));
        duration_2.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1, Integer.MAX_VALUE, 1, 1));
        duration_2.getValueFactory().valueProperty().bindBidirectional(durationObj.get(1));
        duration_2.disableProperty().bind(
                Bindings.or(model.onboardIo.get(1).type.isEqualTo("Digital Output").not(),
                        model.onboardIo.get(1).mode.isEqualTo("On/Off")));
        duration_3.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1, Integer.MAX_VALUE, 1, 1));
        duration_3.getValueFactory().valueProperty().bindBidirectional(durationObj.get(2));
        duration_3.disableProperty().bind(
                Bindings.or(model.onboardIo.get(2).type.isEqualTo("Digital Output").not(),
                        model.onboardIo.get(2).mode.isEqualTo("On/Off")));
        duration_4.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1, Integer.MAX_VALUE, 1, 1));
        duration_4.getValueFactory().valueProperty().bindBidirectional(durationObj.get(3));
        duration_4.disableProperty().bind(
                Bindings.or(model.onboardIo.get(3).type.isEqualTo("Digital Output").not(),
                        model.onboardIo.get(3).mode.isEqualTo("On/Off")));

        // on
        // digital output must be On/Off

        btnOn_1.disableProperty().bind(
                model.onboardIo.get(0).type.isEqualTo("Digital Output").not()
                        .or(model.onboardIo.get(0).mode.isEqualTo("Pulse")
                                .or(model.status.connect.not())));
        // For every port, On and Off are usable only when the type is "Digital Output", the mode
        // is anything but "Pulse", and the connection flag is true. A false connect flag disables
        // them whatever the port settings are.
        btnOn_2.disableProperty().bind(
                model.onboardIo.get(1).type.isEqualTo("Digital Output").not()
                        .or(model.onboardIo.get(1).mode.isEqualTo("Pulse")
                                .or(model.status.connect.not())));
        btnOn_3.disableProperty().bind(
                model.onboardIo.get(2).type.isEqualTo("Digital Output").not()
                        .or(model.onboardIo.get(2).mode.isEqualTo("Pulse")
                                .or(model.status.connect.not())));
        btnOn_4.disableProperty().bind(
                model.onboardIo.get(3).type.isEqualTo("Digital Output").not()
                        .or(model.onboardIo.get(3).mode.isEqualTo("Pulse")
                                .or(model.status.connect.not())));

        // off
        // digital output must be On/Off

        btnOff_1.disableProperty().bind(
                model.onboardIo.get(0).type.isEqualTo("Digital Output").not()
                        .or(model.onboardIo.get(0).mode.isEqualTo("Pulse")
                                .or(model.status.connect.not())));
        btnOff_2.disableProperty().bind(
                model.onboardIo.get(1).type.isEqualTo("Digital Output").not()
                        .or(model.onboardIo.get(1).mode.isEqualTo("Pulse")
                                .or(model.status.connect.not())));
        btnOff_3.disableProperty().bind(
                model.onboardIo.get(2).type.isEqualTo("Digital Output").not()
                        .or(model.onboardIo.get(2).mode.isEqualTo("Pulse")
                                .or(model.status.connect.not())));
        btnOff_4.disableProperty().bind(
                model.onboardIo.get(3).type.isEqualTo("Digital Output").not()
                        .or(model.onboardIo.get(3).mode.isEqualTo("Pulse")
                                .or(model.status.connect.not())));

        // pulse
        // digital output must be Pulse

        btnPulse_1.disableProperty().bind(
                model.onboardIo.get(0).type.isEqualTo("Digital Output").not()
                        .or(model.onboardIo.get(0).mode.isEqualTo("Pulse").not()
                                .or(model.status.connect.not())));
        // Pulse uses the opposite mode test to On and Off: it needs mode "Pulse". So for a
        // connected digital output exactly one of the two groups of buttons is enabled.
        btnPulse_2.disableProperty().bind(
                model.onboardIo.get(1).type.isEqualTo("Digital Output").not()
                        .or(model.onboardIo.get(1).mode.isEqualTo("Pulse").not()
                                .or(model.status.connect.not())));
        btnPulse_3.disableProperty().bind(
                model.onboardIo.get(2).type.isEqualTo("Digital Output").not()
                        .or(model.onboardIo.get(2).mode.isEqualTo("Pulse").not()
                                .or(model.status.connect.not())));
        btnPulse_4.disableProperty().bind(
                model.onboardIo.get(3).type.isEqualTo("Digital Output").not()
                        .or(model.onboardIo.get(3).mode.isEqualTo("Pulse").not()
                                .or(model.status.connect.not())));

        // get

        btnGet.disableProperty().bind(
                model.status.connect.not().or(
                        model.onboardIo.get(0).type.isEqualTo("Disabled").and(
                                model.onboardIo.get(1).type.isEqualTo("Disabled").and(
                                        model.onboardIo.get(2).type.isEqualTo("Disabled").and(
                                                model.onboardIo.get(3).type.isEqualTo("Disabled"))))
                ));

        // value

        value_1.textProperty().bind(model.onboardIo.get(0).value);
        // The text is bound one way from the model's value string, so it can change only through
        // the model; setting it directly would throw, because the property is bound. The field is
        // greyed out when its port is "Disabled" or the terminal is not connected.
        value_1.disableProperty().bind(model.onboardIo.get(0).type.isEqualTo("Disabled").or(model.status.connect.not()));
        value_2.textProperty().bind(model.onboardIo.get(1).value);
        value_2.disableProperty().bind(model.onboardIo.get(1).type.isEqualTo("Disabled").or(model.status.connect.not()));
        value_3.textProperty().bind(model.onboardIo.get(2).value);
        value_3.disableProperty().bind(model.onboardIo.get(2).type.isEqualTo("Disabled").or(model.status.connect.not()));
        value_4.textProperty().bind(model.onboardIo.get(3).value);
        value_4.disableProperty().bind(model.onboardIo.get(3).type.isEqualTo("Disabled").or(model.status.connect.not()));

        // warmup

        enable.selectedProperty().bindBidirectional(model.warmup.enable);
        // The warmup output port spinner allows 1 to 4, which matches the 1-based port numbers
        // used in device calls.
        portObj = model.warmup.doPort.asObject();
        doPort.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1, 4, 1, 1));
        doPort.getValueFactory().valueProperty().bindBidirectional(portObj);
        alwaysOn.selectedProperty().bindBidirectional(model.warmup.alwaysOn);
        // Turning warmup off disables the whole warmup group in one step rather than control by
        // control.
        warmupGroup.disableProperty().bind(model.warmup.enable.not());
        timeObj = model.warmup.warmupTime.asObject();
        // The warmup time allows 1 to 3600, while the post-poll delay below allows 0 to 3600, so
        // only the delay can be zero.
        warmupTime.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1, 3600, 10, 1));
        warmupTime.getValueFactory().valueProperty().bindBidirectional(timeObj);
        delayObj = model.warmup.postPollDelay.asObject();
        postPollDelay.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 3600, 10, 1));
        postPollDelay.getValueFactory().valueProperty().bindBidirectional(delayObj);
        // This group is enabled only when warmup is on and alwaysOn is off. For example, enable
        // true and alwaysOn false gives false or false, which is false, so the group is usable.
        alwaysOnGroup.disableProperty().bind(model.warmup.alwaysOn.or(model.warmup.enable.not()));

        // alarm i/o

        beacon.selectedProperty().bindBidirectional(model.alarmIO.beacon);
        // Beacon, horn, acknowledge and the bypass input and output each choose one of the four
        // 1-based ports. Each port group is disabled when its checkbox is cleared.
        beaconObj = model.alarmIO.beaconPort.asObject();
        beaconPort.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1, 4, 1, 1));
        beaconPort.getValueFactory().valueProperty().bindBidirectional(beaconObj);
        beaconGroup.disableProperty().bind(model.alarmIO.beacon.not());
        horn.selectedProperty().bindBidirectional(model.alarmIO.horn);
        hornObj = model.alarmIO.hornPort.asObject();
        hornPort.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1, 4, 1, 1));
        hornPort.getValueFactory().valueProperty().bindBidirectional(hornObj);
        hornGroup.disableProperty().bind(model.alarmIO.horn.not());
        ack.selectedProperty().bindBidirectional(model.alarmIO.ack);
        ackObj = model.alarmIO.ackPort.asObject();
        ackPort.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1, 4, 1, 1));
        ackPort.getValueFactory().valueProperty().bindBidirectional(ackObj);
        // The acknowledge group needs both horn and ack selected. With horn off it stays disabled
        // even if ack is checked, though the ack box itself remains bound.
        ackGroup.disableProperty().bind(model.alarmIO.horn.not().or(model.alarmIO.ack.not()));
        bypass.selectedProperty().bindBidirectional(model.alarmIO.bypass);
        inputObj = model.alarmIO.bypassInput.asObject();
        bypassInput.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1, 4, 1, 1));
        bypassInput.getValueFactory().valueProperty().bindBidirectional(inputObj);
        bypassGroup.disableProperty().bind(model.alarmIO.bypass.not());
        hasOutput.selectedProperty().bindBidirectional(model.alarmIO.hasOutput);
        outputObj = model.alarmIO.bypassOutput.asObject();
        bypassOutput.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1, 4, 1, 1));
        bypassOutput.getValueFactory().valueProperty().bindBidirectional(outputObj);
        // The bypass output group needs both bypass and hasOutput selected, which nests it under
        // the bypass input setting.
        bypassGroup2.disableProperty().bind(model.alarmIO.bypass.not().or(model.alarmIO.hasOutput.not()));

    }

    /**
     * Starts a fresh read task for each click. It also replaces the Get button's disable binding
     * from initialize with one that adds the task's running state.
     */
    @FXML
    void get(ActionEvent event) {
        // this may take some time to complete
        // thread it, and disable the get button while it's active
        readExternal = new ReadExternal();
        // Calling bind on an already-bound property drops the old binding. While the task runs the
        // button is disabled; once running turns false, the remaining terms give the same rule as
        // initialize: disabled unless connected and at least one port is not "Disabled".
        btnGet.disableProperty().bind(
                readExternal.runningProperty()
                        .or(model.status.connect.not())
                        .or(
                                model.onboardIo.get(0).type.isEqualTo("Disabled").and(
                                        model.onboardIo.get(1).type.isEqualTo("Disabled").and(
                                                model.onboardIo.get(2).type.isEqualTo("Disabled").and(
                                                        model.onboardIo.get(3).type.isEqualTo("Disabled"))))
                        ));
        // The read runs on its own plain thread so the device call does not block the UI. The task
        // updates model.status and the value properties on the FX thread, through runLater.
        new Thread(readExternal).start();
    }

    /**
     * Inner class, so it uses the controller's model and logger. Every path returns null. Failures
     * are reported through model.status rather than by failing the task, so the task ends normally
     * even when the read fails.
     */
    public class ReadExternal extends Task<Void> {
        @Override
        protected Void call() throws Exception {

            // Declared outside the try so the value read can be used after it. The catch returns,
            // so status is never used while null because of a thrown exception.
            OnboardIoStatus status = null;
            try {
                // model.status drives UI controls and call() runs off the FX thread, so updates
                // are posted with runLater. Posted runnables run in posting order, so this message
                // appears before any later error or result.
                Platform.runLater(() -> model.status.info("Reading onboard I/O values from terminal ..."));
                status = model.device.getOnboardIoStatus();
            } catch (Exception e) {
                // On failure the message is shown and the error is logged at fatal level. The
                // method returns early, so the value fields keep whatever they showed before.
                Platform.runLater(() -> model.status.error("Couldn't read onboard I/O values from terminal"));
                logger.fatal("Couldn't read onboard I/O values from terminal", e);
                return null;
            }

            // The values are applied only when the terminal's config id matches the model's. On a
            // mismatch nothing is written to the value fields, and the user is told to read or
            // write the config first.
            if (model.configId != status.configId) {
                Platform.runLater(() -> model.status.error("Config is out of synch with terminal - you need to read or write the config"));
                logger.error("Model config id " + model.configId + " not equal to terminal config id " + status.configId);
                return null;
            }

            // status is assigned twice, so it is not effectively final and a lambda cannot capture
            // it; this single-assignment copy can be captured.
            OnboardIoStatus read = status;
            // All four value updates and the completion message are posted as a single runnable,
            // so they take effect together on the FX thread.
            Platform.runLater(() -> {
            // Assumes read.value has at least four entries, one for each port index 0 to 3.
            for (int i = 0; i < 4; i++) {
                // Integer.MAX_VALUE is the readers' marker for a port with no value. It is shown
                // as an empty field rather than as a number.
                if (read.value[i] == Integer.MAX_VALUE)
                    model.onboardIo.get(i).value.set(""); // no value
                else
                    model.onboardIo.get(i).value.set(String.valueOf(read.value[i]).trim());
            }

            // This message is reached only on the success path; both failure paths have already
            // returned.
            model.status.info("Completed reading onboard I/O values from terminal");
            });
            return null;
        }
    }

    /**
     * Each On handler posts a message and then calls onOff with the 1-based port and value 1; port
     * 1 here is model index 0. The device call runs on the FX thread, so the UI waits until it
     * returns.
     */
    @FXML
    void on_1(ActionEvent event) {
        model.status.info("Set digital output #1 to on");
        onOff(1, 1);
    }

    @FXML
    void on_2(ActionEvent event) {
        model.status.info("Set digital output #2 to on");
        onOff(2, 1);
    }

    @FXML
    void on_3(ActionEvent event) {
        model.status.info("Set digital output #3 to on");
        onOff(3, 1);
    }

    @FXML
    void on_4(ActionEvent event) {
        model.status.info("Set digital output #4 to on");
        onOff(4, 1);
    }

    /**
     * The Off handlers mirror the On handlers but pass 0 as the value to write.
     */
    @FXML
    void off_1(ActionEvent event) {
        model.status.info("Set digital output #1 to off");
        onOff(1, 0);
    }

    @FXML
    void off_2(ActionEvent event) {
        model.status.info("Set digital output #2 to off");
        onOff(2, 0);
    }

    @FXML
    void off_3(ActionEvent event) {
        model.status.info("Set digital output #3 to off");
        onOff(3, 0);
    }

    @FXML
    void off_4(ActionEvent event) {
        model.status.info("Set digital output #4 to off");
        onOff(4, 0);
    }

    /**
     * The Pulse handlers post no message of their own; pulse sets the status text itself before
     * calling the device.
     */
    @FXML
    void pulse_1(ActionEvent event) {
        pulse(1);
    }

    @FXML
    void pulse_2(ActionEvent event) {
        pulse(2);
    }

    @FXML
    void pulse_3(ActionEvent event) {
        pulse(3);
    }

    @FXML
    void pulse_4(ActionEvent event) {
        pulse(4);
    }

    /**
     * Calls flush before writePort; if flush throws, the write is skipped. Any exception is
     * reported only as a status error and is not logged, so on failure the caller's info message
     * is replaced by the error.
     */
    private void onOff(int port, int v) {

        try {
            model.device.flush();
            model.device.writePort(port, v);
        } catch (Exception e) {
            model.status.error("Error setting digital output");
        }
    }

    /**
     * Only the port number reaches the device here; the base and duration settings are not passed
     * by this call. The info message is set first, so a failure replaces it with the error text.
     */
    private void pulse(int port) {

        try {
            model.status.info("Pulsed digital output");
            model.device.flush();
            model.device.pulsePort(port);
        } catch (Exception e) {
            model.status.error("Error pulsing digital output");
        }
    }
}
