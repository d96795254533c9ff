/*
 * Backs a JavaFX screen for editing the callouts held in the shared Model and for sending callout
 * commands to a connected device. One working Callout is bound both ways to the time and interval
 * controls. When the list selection changes, the edits held in it are written back to the
 * previously selected model callout, and the newly selected callout's fields and tags are copied
 * in. Add, duplicate, delete, sort and undo keep the displayed name list and model.callout in step
 * by index. Each device command runs as a background Task on a new thread, and while it runs its
 * running state disables the command buttons.
 */
package com.velnedex.satscada.gui2;

import com.velnedex.satscada.component.ListSelectionView;
import com.velnedex.satscada.model.Callout;
import com.velnedex.satscada.model.Model;
import com.velnedex.satscada.model.Tag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Stack;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.TextFieldListCell;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CalloutController {

    private static final Logger logger = LogManager.getLogger();

    /**
     * Shared singleton set in initialize; its callout list is indexed in parallel with the
     * displayed names in callouts.
     */
    Model model;

    /**
     * Working copy that every editing control is bound to; it is never added to model.callout, and
     * commit copies its values into a model callout.
     */
    private Callout callout;

    /**
     * Model callout whose values were last loaded into the working copy, or null when nothing is
     * selected; the selection listener commits to it before loading the next one.
     */
    private Callout selected;

    private ScanCallout scanCallout;
    private GetCalloutCount getCalloutCount;
    private SetDailyLimit setDailyLimit;
    private ResetCalloutCount resetCalloutCount;
    private PauseCallout pauseCallout;
    private ResumeCallout resumeCallout;

    /**
     * Names shown in the list view; add, delete, duplicate, sort and undo change this list and
     * model.callout together, so position i here names model.callout position i.
     */
    private ObservableList<String> callouts;

    /**
     * Pushed together on delete and popped together on undo, so the two tops always belong to the
     * same deleted callout.
     */
    private Stack<String> undoEntry;
    private Stack<Callout> undoCallout;
    /**
     * Mirrors the undo stack size as a property so the Undo menu item can bind to it.
     */
    private IntegerProperty undoSize;

    /**
     * Integer object adapters for the working callout's int properties, which Spinner value
     * factories need; they are kept in fields so they stay strongly reachable, since JavaFX
     * bidirectional bindings hold their ends weakly.
     */
    private ObjectProperty<Integer> timeHrObj;
    private ObjectProperty<Integer> timeMinObj;
    private ObjectProperty<Integer> timeSecObj;

    private ObjectProperty<Integer> intervalHrObj;
    private ObjectProperty<Integer> intervalMinObj;
    private ObjectProperty<Integer> intervalSecObj;

    /**
     * Same adapters for the limit and interval of model.calloutControl, which belong to the whole
     * screen rather than to one callout.
     */
    private ObjectProperty<Integer> limitObj;
    private ObjectProperty<Integer> intervalObj;

    @FXML private AnchorPane root;

    @FXML private ListView<String> calloutView;

    @FXML private MenuItem mntmAdd;
    @FXML private MenuItem mntmDelete;
    @FXML private MenuItem mntmDuplicate;
    @FXML private MenuItem mntmScan;

    @FXML private MenuItem mntmSort;

    @FXML private MenuItem mntmUndo;

    @FXML private ListSelectionView<String> tagView;

    @FXML private CheckBox timeEnable;
    @FXML private Spinner<Integer> timeHr;

    @FXML private Spinner<Integer> timeMin;

    @FXML private Spinner<Integer> timeSec;

    @FXML private CheckBox intervalEnable;
    @FXML private Spinner<Integer> intervalHr;

    @FXML private Spinner<Integer> intervalMin;

    @FXML private Spinner<Integer> intervalSec;

    @FXML private CheckBox enableAll;

    @FXML private Spinner<Integer> interval;

    @FXML private Button btnGet;

    @FXML private TextField count;

    @FXML private Button btnReset;

    @FXML private Button btnSet;

    @FXML private Spinner<Integer> limit;

    @FXML private Button btnPause;

    @FXML private Button btnResume;

    @FXML
    public void initialize() {
        logger.trace("Initialize callout controller");
        model = Model.getInstance();
        model.help = "gui2/callouts.html";

        // Device command buttons start disabled while there is no connection; each command handler
        // later rebinds them to also include its running Task.
        btnGet.disableProperty().bind(model.status.connect.not());
        btnReset.disableProperty().bind(model.status.connect.not());
        btnSet.disableProperty().bind(model.status.connect.not());
        btnPause.disableProperty().bind(model.status.connect.not());
        btnResume.disableProperty().bind(model.status.connect.not());

        // Hours range over 0 to 23 and minutes and seconds over 0 to 59, each starting at 0 with
        // step 1, for both the time of day and the interval.
        timeHr.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 23, 0, 1));
        intervalHr.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 23, 0, 1));

        timeMin.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 59, 0, 1));
        intervalMin.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 59, 0, 1));

        timeSec.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 59, 0, 1));
        intervalSec.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 59, 0, 1));

        // Created before the bindings below so that the controls write into this working copy and
        // not into any model callout.
        callout = new Callout();

        timeHrObj = callout.timeHr.asObject();
        timeMinObj = callout.timeMin.asObject();
        timeSecObj = callout.timeSec.asObject();

        intervalHrObj = callout.intervalHr.asObject();
        intervalMinObj = callout.intervalMin.asObject();
        intervalSecObj = callout.intervalSec.asObject();

        limitObj = model.calloutControl.limit.asObject();
        intervalObj = model.calloutControl.interval.asObject();

        timeEnable.selectedProperty().bindBidirectional(callout.timeEnable);
        // bindBidirectional first sets the spinner value from the callout property, then carries
        // changes both ways.
        timeHr.getValueFactory().valueProperty().bindBidirectional(timeHrObj);
        timeMin.getValueFactory().valueProperty().bindBidirectional(timeMinObj);
        timeSec.getValueFactory().valueProperty().bindBidirectional(timeSecObj);

        intervalEnable.selectedProperty().bindBidirectional(callout.intervalEnable);
        intervalHr.getValueFactory().valueProperty().bindBidirectional(intervalHrObj);
        intervalMin.getValueFactory().valueProperty().bindBidirectional(intervalMinObj);
        intervalSec.getValueFactory().valueProperty().bindBidirectional(intervalSecObj);

        // Limit ranges 1 to 8640 starting at 256, interval 5 to 3600 starting at 10; the bindings
        // further down replace these starting values with the model's current ones.
        limit.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1, 8640, 256, 1));
        interval.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(5, 3600, 10, 1));

        enableAll.selectedProperty().bindBidirectional(model.calloutControl.enable);
        // One-way binding: the field changes only through model.calloutControl.count, which the
        // get and reset tasks set on the FX thread.
        count.textProperty().bind(model.calloutControl.count);
        limit.getValueFactory().valueProperty().bindBidirectional(limitObj);
        interval.getValueFactory().valueProperty().bindBidirectional(intervalObj);

        undoEntry = new Stack<>();
        undoCallout = new Stack<>();
        undoSize = new SimpleIntegerProperty(0);

        callouts = FXCollections.observableArrayList();
        calloutView.setItems(callouts);

        // Names are copied in model order, which sets up the index correspondence that the rest of
        // the class relies on.
        for (Callout c : model.callout) {
            callouts.add(c.name.get());
        }

        // selectCallout defers the selection through Platform.runLater, so it happens after this
        // method returns, when the selection listener registered further down is already in place.
        if (model.callout.size() > 0) selectCallout(0);

        // Editing controls are disabled while the list is empty, since there is no model callout
        // to commit their values to.
        timeEnable.disableProperty().bind(Bindings.size(callouts).isEqualTo(0));
        timeHr.disableProperty().bind(Bindings.size(callouts).isEqualTo(0));
        timeMin.disableProperty().bind(Bindings.size(callouts).isEqualTo(0));
        timeSec.disableProperty().bind(Bindings.size(callouts).isEqualTo(0));

        intervalEnable.disableProperty().bind(Bindings.size(callouts).isEqualTo(0));
        intervalHr.disableProperty().bind(Bindings.size(callouts).isEqualTo(0));
        intervalMin.disableProperty().bind(Bindings.size(callouts).isEqualTo(0));
        intervalSec.disableProperty().bind(Bindings.size(callouts).isEqualTo(0));

        // TextFieldListCell makes each name editable in place; the commit handler below keeps the
        // model name in step.
        calloutView.setCellFactory(TextFieldListCell.forListView());
        calloutView.setOnEditCommit(new EventHandler<ListView.EditEvent<String>>() {
            @Override
            public void handle(ListView.EditEvent<String> t) {
                // The row index of the edit addresses model.callout as well, because both lists
                // share positions.
                int i = t.getIndex();

                String name = t.getNewValue();

                // update local list model
                callouts.set(i, name);

                // update persisten model
                model.callout.get(i).name.set(name);

                // Selects and focuses the edited row again on a later FX pass, after the item has
                // been replaced above.
                selectCallout(i);
            }
        });

        // Commits the edits held in the working callout to the previously selected callout, then
        // copies the newly selected callout's fields into it. The previous callout is the one last
        // loaded; the new one is taken from model.callout at the selected index.
        calloutView.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                logger.trace(oldValue + " selection changed " + newValue);
                
                Callout c = null;
                
                // Only the callout loaded for the previous selection is written back; with no
                // previous name nothing is committed.
                if (oldValue != null) c = selected;
                
                if (c != null) commit(c);
                
                c = null;
                
                // The working callout's name follows the list text; the remaining fields are
                // copied below from the model callout.
                if (newValue != null) callout.name.set(newValue);
                
                // The callout is found by index and not by name, because names can repeat (every
                // added callout starts as "callout"), so a name lookup could pick the wrong one.
                int i = calloutView.getSelectionModel().getSelectedIndex();

                if (newValue != null && i != -1) c = model.callout.get(i);

                // Remembered so that the next selection change commits the working copy to this
                // callout.
                selected = c;

                if (c != null) {
                    callout.timeEnable.set(c.timeEnable.get());
                    callout.timeHr.set(c.timeHr.get());
                    callout.timeMin.set(c.timeMin.get());
                    callout.timeSec.set(c.timeSec.get());

                    callout.intervalEnable.set(c.intervalEnable.get());
                    callout.intervalHr.set(c.intervalHr.get());
                    callout.intervalMin.set(c.intervalMin.get());
                    callout.intervalSec.set(c.intervalSec.get());

                    // Both tag lists are rebuilt from scratch on each selection.
                    clearTagView();

                    // The available side gets each model tag whose id is absent from the callout's
                    // tag ids; for example, model tags with ids 1, 2 and 3 and callout tags [2]
                    // list the names for 1 and 3.
                    for (Tag t : model.tag) {
                        // determine if tag is in the available list
                        boolean source = true;

                        for (IntegerProperty tagId : c.tags) {
                            if (t.tagId.get() == tagId.get()) {
                                source = false;
                                break;
                            }
                        }

                        // populate the available tag list
                        if (source) tagView.getSourceItems().add(t.name.get());
                    }

                    // populate the callout tag list
                    for (IntegerProperty tagId : c.tags) {
                        // The selected side follows the callout's own tag order, and ids with no
                        // matching model tag are skipped; for example, callout tags [3, 1, 9] with
                        // no tag 9 list the names for 3 and then 1.
                        boolean target = false;
                        String name = "";

                        for (Tag t : model.tag) {
                            if (t.tagId.get() == tagId.get()) {
                                target = true;
                                name = t.name.get();
                                break;
                            }
                        }

                        if (target) tagView.getTargetItems().add(name);
                    }
                }
                else {
                    // With no selection the working callout's reset is called and both tag lists
                    // are emptied, and selected stays null so the next change commits nothing.
                    callout.reset();
                    clearTagView();
                }
            }
        });

        tagView.setSourceHeader("Tags Available");
        tagView.setTargetHeader("Tags Selected");

        // Delete and Duplicate need a selected row; Scan also needs a device connection.
        mntmDelete.disableProperty().bind(Bindings.equal(-1, calloutView.getSelectionModel().selectedIndexProperty()));
        mntmDuplicate.disableProperty().bind(Bindings.equal(-1, calloutView.getSelectionModel().selectedIndexProperty()));
        mntmScan.disableProperty().bind(Bindings.equal(-1, calloutView.getSelectionModel().selectedIndexProperty()).or(model.status.connect.not()));

        // Sorting is offered only when there are at least two callouts to order.
        mntmSort.disableProperty().bind(Bindings.size(callouts).lessThan(2));

        mntmUndo.disableProperty().bind(Bindings.equal(0, undoSize));
    }

    /**
     * Empties both sides of the tag selector; the tag ids held by callouts are not touched.
     */
    void clearTagView() {
        tagView.getSourceItems().clear();
        tagView.getTargetItems().clear();
    }

    /**
     * Appends to the working callout one id property for each model tag whose name equals s, so
     * duplicate tag names add one id per match.
     */
    void addTag(String s) {
        logger.trace("add tag " + s);

        for (Tag t : model.tag) {
            if (t.name.get().equals(s)) {
                logger.trace("model tag " + t.name.get());
                logger.trace("model tag id " + t.tagId.get());
                callout.tags.add(new SimpleIntegerProperty(t.tagId.get()));
            }
        }

        logger.trace("add tag callout size " + callout.tags.size());
        logger.trace("add tag model size " + model.callout.get(0).tags.size());
    }

    /**
     * Runs on a later pass of the FX thread, so the selection is applied after the current list
     * change has been processed; clearAndSelect drops any other selection, and then the row gets
     * keyboard focus.
     */
    void selectCallout(int i) {
        Platform.runLater(new Runnable() {
            public void run() {
                calloutView.requestFocus();
                calloutView.getSelectionModel().clearAndSelect(i);
                calloutView.getFocusModel().focus(i);
            }
        });
    }

    /**
     * Copies the working callout's time and interval values into c and replaces c's tags with a
     * new list built from the selected tag names in their displayed order, looking up each name in
     * model.tag to get its id.
     */
    void commit(Callout c) {
        c.timeEnable.set(callout.timeEnable.get());
        c.timeHr.set(callout.timeHr.get());
        c.timeMin.set(callout.timeMin.get());
        c.timeSec.set(callout.timeSec.get());

        c.intervalEnable.set(callout.intervalEnable.get());
        c.intervalHr.set(callout.intervalHr.get());
        c.intervalMin.set(callout.intervalMin.get());
        c.intervalSec.set(callout.intervalSec.get());

        c.tags = new ArrayList<>();

        for (String tagName : tagView.getTargetItems()) {
            Tag tag = model.tag.find(tagName);

            c.tags.add(new SimpleIntegerProperty(tag.tagId.get()));
        }
    }

    @FXML
    void add(ActionEvent event) {
        // The new callout is appended to the model and to the names, and then selected; that
        // selection change makes the listener commit pending edits to the previously selected
        // callout first.
        Callout c = new Callout();
        c.name.set("callout");
        model.callout.add(c);

        callouts.add(c.name.get());

        selectCallout(callouts.size() - 1);
    }

    @FXML
    void delete(ActionEvent event) {
        // Relies on a selected row; the Delete menu item is disabled when the selected index is
        // -1.
        int i = calloutView.getSelectionModel().getSelectedIndex();

        String s = calloutView.getItems().get(i);
        // The name and the callout object are pushed as a pair, and undoSize is refreshed so Undo
        // becomes enabled.
        undoEntry.push(s);
        undoSize.set(undoEntry.size());

        Callout c = model.callout.get(i);
        undoCallout.push(c);
        // The model entry is removed before the name: removing the name changes the selection, and
        // the listener then reads model.callout at the new index, which must already match the
        // shortened name list.
        model.callout.remove(i);

        callouts.remove(i);

        // An empty list only needs the tag lists cleared; otherwise the last row is selected.
        if (model.callout.size() == 0) {
            clearTagView();
        } else {
            selectCallout(callouts.size() - 1);
        }
    }

    @FXML
    void duplicate(ActionEvent event) {
        int i = calloutView.getSelectionModel().getSelectedIndex();

        // Works on a copy of the selected model callout, with setCalloutId called on it and
        // "_copy" added to its name; for example, "pump" becomes "pump_copy", and it is appended
        // to both lists and selected.
        Callout c = new Callout(model.callout.get(i));
        c.setCalloutId();
        c.name.set(c.name.get() + "_copy");
        callouts.add(c.name.get());

        model.callout.add(c);
        selectCallout(callouts.size() - 1);
    }

    @FXML
    void scan(ActionEvent event) {
        logger.trace("scan callout");

        // A new Task is made on each request because a JavaFX Task can run only once; the bindings
        // below replace the earlier ones so that the buttons also stay disabled while this scan
        // runs.
        scanCallout = new ScanCallout();

        mntmScan.disableProperty().bind(Bindings.equal(-1, calloutView.getSelectionModel().selectedIndexProperty()).or(scanCallout.runningProperty()).or(model.status.connect.not()));

        btnSet.disableProperty().bind(scanCallout.runningProperty().or(model.status.connect.not()));
        btnGet.disableProperty().bind(scanCallout.runningProperty().or(model.status.connect.not()));
        btnReset.disableProperty().bind(scanCallout.runningProperty().or(model.status.connect.not()));
        btnPause.disableProperty().bind(scanCallout.runningProperty().or(model.status.connect.not()));
        btnResume.disableProperty().bind(scanCallout.runningProperty().or(model.status.connect.not()));

        // Runs on a plain new thread, so call() runs off the FX thread.
        new Thread(scanCallout).start();
    }

    public class ScanCallout extends Task<Void> {

        @Override
        protected Void call() throws Exception {
            // Read from the background thread; if nothing is selected the device is not contacted.
            int i = calloutView.getSelectionModel().getSelectedIndex();

            if (i == -1) return null;

            model.status.info("Demand scan started for " + model.callout.get(i).name.get());

            // The device is addressed by the callout's id, not by its position in the list.
            int calloutId = model.callout.get(i).calloutId.get();
            logger.trace("callout id " + calloutId);

            model.device.demandScan(calloutId);

            return null;
        }
    }

    @FXML
    void sort(ActionEvent event) {
        logger.trace("sort callouts");

        Collections.sort(model.callout);

        callouts.clear();

        for (Callout c : model.callout) {
            callouts.add(c.name.get());
        }

        selectCallout(0);
    }

    @FXML
    void undo(ActionEvent event) {
        if (undoSize.get() == 0) return;

        String c = undoEntry.pop();

        callouts.add(c);

        model.callout.add(undoCallout.pop());

        undoSize.set(undoEntry.size());

        selectCallout(callouts.size() - 1);

    }
    @FXML
    void get(ActionEvent event) {
        // Follows the same pattern as scan: a new Task, buttons rebound to its running state, and
        // a new thread.
        getCalloutCount = new GetCalloutCount();

        mntmScan.disableProperty().bind(getCalloutCount.runningProperty().or(model.status.connect.not()));

        btnSet.disableProperty().bind(getCalloutCount.runningProperty().or(model.status.connect.not()));
        btnGet.disableProperty().bind(getCalloutCount.runningProperty().or(model.status.connect.not()));
        btnReset.disableProperty().bind(getCalloutCount.runningProperty().or(model.status.connect.not()));
        btnPause.disableProperty().bind(getCalloutCount.runningProperty().or(model.status.connect.not()));
        btnResume.disableProperty().bind(getCalloutCount.runningProperty().or(model.status.connect.not()));

        new Thread(getCalloutCount).start();
    }

    public class GetCalloutCount extends Task<Void> {
        @Override
        protected Void call() throws Exception {
            model.status.info("Getting callout count ...");

            // The device is flushed before the count is requested.
            model.device.flush();

            int result = model.device.getCalloutCount();
            // A result of Integer.MAX_VALUE is shown as an empty field; any other result is shown
            // as decimal text, so 42 shows "42". Both updates are posted to the FX thread because
            // count drives a bound control.
            if (result != Integer.MAX_VALUE) {
                Platform.runLater(() -> model.calloutControl.count.set(String.valueOf(result)));
            }
            else {
                Platform.runLater(() -> model.calloutControl.count.set(""));
            }

            model.status.info("Completed getting callout count");

            // Returns keyboard focus to the screen's root once the command is done.
            Platform.runLater(() -> root.requestFocus());

            return null;
        }
    }

    @FXML
    void reset(ActionEvent event) {
        resetCalloutCount = new ResetCalloutCount();

        mntmScan.disableProperty().bind(resetCalloutCount.runningProperty().or(model.status.connect.not()));

        btnSet.disableProperty().bind(resetCalloutCount.runningProperty().or(model.status.connect.not()));
        btnGet.disableProperty().bind(resetCalloutCount.runningProperty().or(model.status.connect.not()));
        btnReset.disableProperty().bind(resetCalloutCount.runningProperty().or(model.status.connect.not()));
        btnPause.disableProperty().bind(resetCalloutCount.runningProperty().or(model.status.connect.not()));
        btnResume.disableProperty().bind(resetCalloutCount.runningProperty().or(model.status.connect.not()));

        new Thread(resetCalloutCount).start();
    }

    public class ResetCalloutCount extends Task<Void> {
        @Override
        protected Void call() throws Exception {
            model.status.info("Resetting callout count ...");

            model.device.resetCalloutCount();

            model.status.info("Callout count has been reset");

            // The display is set to "0" directly after the reset, without reading the count back
            // from the device.
            Platform.runLater(() -> model.calloutControl.count.set("0"));

            Platform.runLater(() -> root.requestFocus());

            return null;
        }
    }

    @FXML
    void set(ActionEvent event) {
        setDailyLimit = new SetDailyLimit();

        mntmScan.disableProperty().bind(setDailyLimit.runningProperty().or(model.status.connect.not()));

        btnSet.disableProperty().bind(setDailyLimit.runningProperty().or(model.status.connect.not()));
        btnGet.disableProperty().bind(setDailyLimit.runningProperty().or(model.status.connect.not()));
        btnReset.disableProperty().bind(setDailyLimit.runningProperty().or(model.status.connect.not()));
        btnPause.disableProperty().bind(setDailyLimit.runningProperty().or(model.status.connect.not()));
        btnResume.disableProperty().bind(setDailyLimit.runningProperty().or(model.status.connect.not()));

        new Thread(setDailyLimit).start();
    }

    public class SetDailyLimit extends Task<Void> {
        @Override
        protected Void call() throws Exception {
            // Read from the model property that the limit spinner is bound to both ways, so it
            // holds the spinner's current value.
            int limit = model.calloutControl.limit.get();

            model.status.info("Setting daily limit ...");

            model.device.setDailyLimit(limit);

            model.status.info("Daily limit has been set");

            Platform.runLater(() -> root.requestFocus());

            return null;
        }
    }

    @FXML
    void pause(ActionEvent event) {
        pauseCallout = new PauseCallout();

        mntmScan.disableProperty().bind(pauseCallout.runningProperty().or(model.status.connect.not()));

        btnSet.disableProperty().bind(pauseCallout.runningProperty().or(model.status.connect.not()));
        btnGet.disableProperty().bind(pauseCallout.runningProperty().or(model.status.connect.not()));
        btnReset.disableProperty().bind(pauseCallout.runningProperty().or(model.status.connect.not()));
        btnPause.disableProperty().bind(pauseCallout.runningProperty().or(model.status.connect.not()));
        // Unlike the other commands, Resume is disabled while the pause task is not running, so it
        // is available during the countdown to end it.
        btnResume.disableProperty().bind(pauseCallout.runningProperty().not().or(model.status.connect.not()));

        new Thread(pauseCallout).start();
    }

    public class PauseCallout extends Task<Void> {

        public int pause = 1800;

        @Override
        protected Void call() throws Exception {
            // Sends a pause of 1800 seconds to the device, then counts down once per second and
            // posts the time left as a warning; 1800 shows "30 min 0 sec left" and 61 shows "1 min
            // 1 sec left". The loop ends at zero or when the task is cancelled.
            int pause = 1800;

            model.status.info("Pausing callouts ...");

            model.device.pauseCallout(pause);

            while (!isCancelled() && pause > 0) {
                int min = pause / 60;
                int sec = pause % 60;

                model.status.warn("Callouts paused " + min + " min " + sec + " sec left");

                pause--;

                try {
                    // Task.cancel interrupts the running thread, which ends the sleep early; the
                    // interruption is swallowed, and the loop condition then sees isCancelled and
                    // exits.
                    Thread.sleep( 1000);
                } catch (InterruptedException ie) { }
            }

            return null;
        }
    }

    @FXML
    void resume(ActionEvent event) {
        // Follows the same pattern as the other commands; cancelling a running pause is left to
        // the task itself.
        resumeCallout = new ResumeCallout();

        mntmScan.disableProperty().bind(resumeCallout.runningProperty().or(model.status.connect.not()));

        btnSet.disableProperty().bind(resumeCallout.runningProperty().or(model.status.connect.not()));
        btnGet.disableProperty().bind(resumeCallout.runningProperty().or(model.status.connect.not()));
        btnReset.disableProperty().bind(resumeCallout.runningProperty().or(model.status.connect.not()));
        btnPause.disableProperty().bind(resumeCallout.runningProperty().or(model.status.connect.not()));
        btnResume.disableProperty().bind(resumeCallout.runningProperty().or(model.status.connect.not()));

        new Thread(resumeCallout).start();
    }

    public class ResumeCallout extends Task<Void> {
        @Override
        protected Void call() throws Exception {
            // resume may be requested without a pause having been started
            if (pauseCallout != null) pauseCallout.cancel();

            // The device is sent the resume command after any countdown has been cancelled, so a
            // running pause stops posting its countdown warnings.
            model.status.info("Resuming callouts ...");
            model.device.resumeCallout();

            model.status.info("Callouts resumed");
            return null;
        }
    }


    @FXML
    void mouseExited(MouseEvent event) {
        // Commits the working copy to the selected model callout when the pointer leaves, so edits
        // reach the model without a selection change; with no selection nothing is written.
        int i = calloutView.getSelectionModel().getSelectedIndex();

        if (i == -1) return;

        // commit the change to model
        commit(model.callout.get(i));
    }
}
