/*
 * Backs the poll table view by building one PollEntry row per poll in the shared Model. Every edit
 * made through the context menu, the double-click dialog or drag-and-drop changes the row list and
 * model.poll together at the same index. When a poll is inserted, deleted or duplicated, each
 * poll's digital status tag in model.tag is renamed "poll status N" after its 1-based row number.
 * A separate "poll status" tag is added with the first inserted poll and removed with the last
 * deleted one. Update All runs ReadStatus on a worker thread, which parses the terminal's status
 * text into those tags and then calls updateStatus on the FX thread to refresh the Status column.
 */
package com.velnedex.satscada.gui2;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velnedex.satscada.model.Model;
import com.velnedex.satscada.model.Poll;
import com.velnedex.satscada.model.PollTag;
import com.velnedex.satscada.model.Tag;
import com.velnedex.satscada.model.TagDigital;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableBooleanValue;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Dialog;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.util.Callback;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PollController {
    private static final Logger logger = LogManager.getLogger();

    /**
     * Shared singleton fetched in initialize; every handler reads and changes its poll and tag
     * lists.
     */
    private Model model;

    @FXML
    private TableView<PollEntry> tableView;
    @FXML
    private TableColumn<PollEntry, Boolean> id;
    @FXML
    private TableColumn<PollEntry, Boolean> enable;
    @FXML
    private TableColumn<PollEntry, String> source;
    @FXML
    private TableColumn<PollEntry, String> destination;
    @FXML
    private TableColumn<PollEntry, String> startTime;
    @FXML
    private TableColumn<PollEntry, String> pollInterval;
    @FXML
    private TableColumn<PollEntry, String> status;

    /**
     * Each handler keeps row i paired with model.poll element i, so both lists are changed
     * together at the same index.
     */
    private ObservableList<PollEntry> polls;

    /**
     * Table row holding display-ready copies of a poll: times are preformatted strings and source
     * and destination are the toString of the poll's tags. Nothing here turns a row back into a
     * Poll, which is why the handlers also change the model poll at the same index.
     */
    public static class PollEntry {
        private SimpleIntegerProperty id = new SimpleIntegerProperty();
        private SimpleBooleanProperty enable = new SimpleBooleanProperty();
        private SimpleStringProperty source = new SimpleStringProperty();
        private SimpleStringProperty destination = new SimpleStringProperty();
        private SimpleStringProperty startTime = new SimpleStringProperty();
        private SimpleStringProperty pollInterval = new SimpleStringProperty();
        private SimpleStringProperty status = new SimpleStringProperty();

        public PollEntry() {
        }

        /**
         * Copies the displayed fields only; id stays 0 and status stays null until the caller's
         * renumbering loop assigns the id.
         */
        public PollEntry(PollEntry p) {
            this();

            setEnable(p.isEnable().get());
            setSource(p.getSource());
            setDestination(p.getDestination());
            startTime.set(p.getStartTime());
            pollInterval.set(p.getPollInterval());
        }

        /**
         * p.src and p.dst must be non-null, since their toString is taken.
         */
        public PollEntry (Poll p) {
            this();

            setEnable(p.enable.get());
            setSource(p.src.toString());
            setDestination(p.dst.toString());
            setStartTime(p.startTime);
            setPollInterval(p.pollInterval);
        }

        /**
         * Returns the live property rather than a boolean, so the checkbox column can bind to it.
         */
        public ObservableBooleanValue isEnable() { return enable; }
        public void setEnable (Boolean enable) { this.enable.set(enable); }

        public IntegerProperty idProperty() { return id; }
        public int getId() { return id.get(); }
        public void setId (int id) {
            this.id.set(id);
        }

        public String getSource() { return source.get(); }
        public void setSource (String source) {
            this.source.set(source);
        }

        public String getDestination() { return destination.get(); }
        public void setDestination (String destination) {
            this.destination.set(destination);
        }

        public String getStartTime() { return startTime.get(); }
        /**
         * Example: 3725 gives "01:02:05"; hours are not wrapped, so 90000 gives "25:00:00".
         */
        public void setStartTime (int startTime) {
            // in seconds, shown as hh:mm:ss; negative means not set
            String s = "";
            if (startTime >= 0) {
                s = String.format("%02d:%02d:%02d", startTime / 3600, (startTime % 3600) / 60, (startTime % 60));
            }
            this.startTime.set(s);
        }

        public String getPollInterval() { return pollInterval.get(); }
        /**
         * Same format as setStartTime: 0 gives "00:00:00" while -1 gives an empty cell.
         */
        public void setPollInterval (int pollInterval) {
            // in seconds, shown as hh:mm:ss; negative means not set
            String s = "";
            if (pollInterval >= 0) {
                s = String.format("%02d:%02d:%02d", pollInterval / 3600, (pollInterval % 3600) / 60, (pollInterval % 60));
            }
            this.pollInterval.set(s);
        }

        public StringProperty statusProperty() { return status; }
        public String getStatus() { return status.get(); }
        public void setStatus (String status) {
            this.status.set(status);
        }

        /**
         * Plain public-field shape that Jackson writes and reads back; the times stay as their
         * formatted strings.
         */
        public static class PollPojo {
            public int id;
            public boolean enable;
            public String source;
            public String destination;
            public String startTime;
            public String pollInterval;
        }

        /**
         * Serialises the row as JSON for the dragboard; on a Jackson error the result is the empty
         * string.
         */
        @Override
        public String toString() {
            PollPojo pojo = new PollPojo();

            pojo.id = id.get();
            pojo.enable = enable.get();
            pojo.source = source.get();
            pojo.destination = destination.get();
            pojo.startTime = startTime.get();
            pojo.pollInterval = pollInterval.get();

            ObjectMapper mapper = new ObjectMapper();
            String s = "";
            try {
                s = mapper.writeValueAsString(pojo);
            } catch (JsonProcessingException e) {
            }

            return s;
        }

        /**
         * Parses JSON produced by toString; if parsing fails, the error is logged at trace level
         * and the entry keeps its defaults (id 0, unchecked, null strings).
         */
        public PollEntry(String s) {
            this();

            ObjectMapper mapper = new ObjectMapper();
            PollPojo p;
            try {
                p = mapper.readValue(s, PollPojo.class);
            } catch (Exception e) {
                logger.trace("from json failed", e);
                return;
            }

            id.set(p.id);
            enable.set(p.enable);
            source.set(p.source);
            destination.set(p.destination);
            startTime.set(p.startTime);
            pollInterval.set(p.pollInterval);
        }

    }

    @FXML
    public void initialize() {
        logger.trace("Initialize poll controller");

        model = Model.getInstance();

        // Points the shared help reference at this view's page.
        model.help = "gui2/polls.html";

        enable.setCellValueFactory( cellData -> cellData.getValue().isEnable());

        enable.setCellFactory(CheckBoxTableCell.forTableColumn(new Callback<>() {
            @Override
            public ObservableValue<Boolean> call(Integer param) {
                // param is the row index. Each time this runs, the model poll at that index takes
                // the entry's current enable value, and the returned entry property is what the
                // checkbox shows and toggles.
                logger.trace(param);

                // first update the model
                model.poll.get(param).enable.set(polls.get(param).enable.get());
                logger.trace(model.poll.get(param).enable.get());

                return polls.get(param).enable;
            }
        }));

        // These look up accessors on PollEntry by name: "startTime" uses startTimeProperty() if
        // present, otherwise getStartTime(). Renaming an accessor therefore leaves its column
        // empty without an error.
        id.setCellValueFactory(new PropertyValueFactory<>("id"));
        source.setCellValueFactory(new PropertyValueFactory<>("source"));
        destination.setCellValueFactory(new PropertyValueFactory<>("destination"));
        startTime.setCellValueFactory(new PropertyValueFactory<>("startTime"));
        pollInterval.setCellValueFactory(new PropertyValueFactory<>("pollInterval"));
        status.setCellValueFactory(new PropertyValueFactory<>("status"));

        polls = FXCollections.observableArrayList();
        tableView.setItems(polls);
        // CheckBoxTableCell only lets its checkbox be clicked when the table is editable.
        tableView.setEditable(true);

        // Row numbers start at 1, matching the "poll status N" tag names.
        int i = 0;
        for (Poll poll : model.poll) {
            PollEntry entry = new PollEntry(poll);
            entry.id.set(++i);
            polls.add(entry);
        }
        // Fills the Status column from tag values already held in the model.
        updateStatus();

        // context menu
        ContextMenu contextMenu = new ContextMenu();
        MenuItem insert = new MenuItem("Insert");
        insert.setOnAction(new EventHandler<>() {
            @Override
            public void handle(ActionEvent e) {

                // we are making a tag for each poll, so the polls should have a tag containing their status
                // if the status tag does not exist, then create a status tag

                int i = tableView.getSelectionModel().getSelectedIndex();
                // With no selection (-1) the new poll is appended; otherwise it goes in before the
                // selected row.
                if (i == -1) {
                    i = polls.size();
                }

                Poll poll = new Poll();
                // Source and destination tags are created only when the model already has tags.
                if (model.tag.size() > 0) {
                    poll.src = new PollTag();
                    poll.dst = new PollTag();
                }
                Dialog<Poll> dialog = new PollDialog(poll);
                Optional<Poll> result = dialog.showAndWait();

                // An empty Optional means the dialog was cancelled, and nothing is changed.
                if (result.isPresent()) {
                    PollEntry p = new PollEntry(result.get());
                    polls.add(i, p);

                    // Checked before the new poll is added, so the overall "poll status" tag is
                    // created only with the first poll.
                    if (model.poll.size() == 0) {
                        TagDigital tag = new TagDigital();
                        tag.name.set("poll status");
                        model.tag.add(tag);
                    }

                    // Each poll gets its own new digital status tag, and the poll stores that
                    // tag's id in statusId.
                    TagDigital tag = new TagDigital();
                    model.tag.add(tag);
                    model.poll.add(i, result.get());
                    model.poll.get(i).statusId.set(tag.tagId.get());

                    // Renumbers every row and renames its status tag to match; inserting before
                    // row 1 of two polls turns the old "poll status 1" into "poll status 2". Every
                    // poll must have a status tag here, because find's result is used without a
                    // null check.
                    for (int j = 0; j < polls.size(); j++) {
                        polls.get(j).setId(j + 1);
                        int tagId = model.poll.get(j).statusId.get();
                        model.tag.find(tagId).name.set("poll status " + polls.get(j).getId());
                    }
                    model.validate();
                }
            }
        });

        MenuItem delete = new MenuItem("Delete");
        delete.setOnAction(new EventHandler<>() {
            @Override
            public void handle(ActionEvent event) {
                // Only reachable with a row selected, because the item is disabled while the
                // selected index is -1 (see the bindings below).
                int i = tableView.getSelectionModel().getSelectedIndex();
                polls.remove(i);

                // model.poll is still untouched here, so index i still names the removed row's
                // poll and its status tag.
                int tagId = model.poll.get(i).statusId.get();
                Tag tag = model.tag.find(tagId);
                if (tag != null) {
                    model.tag.remove(tag);
                }

                model.poll.remove(i);

                // Later rows shift down: with three polls, deleting row 1 renames "poll status 2"
                // to "poll status 1".
                for (int j = 0; j < polls.size(); j++) {
                    polls.get(j).setId(j + 1);
                    tagId = model.poll.get(j).statusId.get();
                    model.tag.find(tagId).name.set("poll status " + polls.get(j).getId());
                }

                if (model.poll.size() == 0) {
                    // if no status has been defined, then remove the overall status
                    tag = model.tag.find("poll status");
                    if (tag != null) {
                        model.tag.remove(tag);
                    }
                }

                model.validate();
            }
        });

        MenuItem duplicate = new MenuItem("Duplicate");
        duplicate.setOnAction(new EventHandler<>() {
            @Override
            public void handle(ActionEvent event) {
                // The copy goes in at the selected index, so it takes the original's row number
                // and the original moves down one; it gets its own status tag rather than sharing
                // the original's.
                int i = tableView.getSelectionModel().getSelectedIndex();
                PollEntry e = new PollEntry(tableView.getItems().get(i));
                polls.add(i, e);

                TagDigital tag = new TagDigital();
                model.tag.add(tag);
                logger.trace("tag id " + tag.tagId.get());

                // Poll's copy constructor supplies the settings, and statusId is then overwritten
                // with the new tag's id.
                Poll p = new Poll(model.poll.get(i));
                p.statusId.set(tag.tagId.get());
                model.poll.add(i, p);

                for (int j = 0; j < polls.size(); j++) {
                    polls.get(j).setId(j+1);
                    int tagId = model.poll.get(j).statusId.get();
                    logger.trace("tag id " + tagId);
                    model.tag.find(tagId).name.set("poll status " + polls.get(j).getId());
                }

                model.validate();
            }
        });

        MenuItem updateAll = new MenuItem("Update All");
        updateAll.setOnAction(new EventHandler<>() {
            @Override
            public void handle(ActionEvent event) {
                // The terminal is read on a new thread; ReadStatus posts every UI and tag change
                // back with Platform.runLater.
                ReadStatus readStatus = new ReadStatus();
                Thread thread = new Thread(readStatus);
                thread.start();
            }
        });

        MenuItem clearAll = new MenuItem("Clear All");
        clearAll.setOnAction(new EventHandler<>() {
            @Override
            public void handle(ActionEvent event) {
                // Status tags are found by name, so this relies on names matching row numbers i+1.
                // Nulling value and state makes updateStatus show these rows blank later.
                for (int i = 0; i < polls.size(); i++) {
                    polls.get(i).status.setValue("");

                    Tag t = model.tag.find("poll status " + (i+1));
                    if (t != null) {
                        t.value = null;
                        t.state = null;
                    }
                }

                Tag t = model.tag.find("poll status");
                if (t != null) {
                    t.value = null;
                    t.state = null;
                }
            }
        });

        // Delete and Duplicate need a selected row; Update All also needs model.status.connect to
        // be true; Clear All only needs at least one row.
        delete.disableProperty().bind(Bindings.equal(-1, tableView.getSelectionModel().selectedIndexProperty()));
        duplicate.disableProperty().bind(Bindings.equal(-1, tableView.getSelectionModel().selectedIndexProperty()));
        updateAll.disableProperty().bind(Bindings.size(polls).isEqualTo(0).or(model.status.connect.not()));
        clearAll.disableProperty().bind(Bindings.size(polls).isEqualTo(0));

        contextMenu.getItems().addAll(insert, delete, duplicate, updateAll, clearAll);
        tableView.setContextMenu(contextMenu);
    }

    @FXML
    void onDragDetected(MouseEvent event) {
        // The row is put on the dragboard as JSON text, but the drop handler uses the table
        // selection, not this text, to find the moved row.
        PollEntry selected = tableView.getSelectionModel().getSelectedItem();
        logger.trace("drag detected " + tableView.getSelectionModel().getSelectedIndex());

        if (selected != null) {
            Dragboard db = tableView.startDragAndDrop(TransferMode.MOVE);

            ClipboardContent content = new ClipboardContent();
            content.putString(selected.toString());
            db.setContent(content);
            event.consume();
        }
    }

    @FXML
    void onDragDone(DragEvent event) {
        logger.trace("drag done");

        TransferMode tm = event.getTransferMode();
        if (tm == TransferMode.MOVE) {
            logger.trace("Move complete");
        }

        event.consume();
    }

    /**
     * Climbs from the node under the pointer to its enclosing TableCell. It returns null when
     * there is none, such as over a column header, and the caller's dereference then throws into
     * its catch.
     */
    private static TableCell getCell(Node node) {
        while (node != null && !(node instanceof TableCell)) {
            node = node.getParent();
        }

        return (TableCell) (Object) node;
    }

    @FXML
    void onDragDropped(DragEvent event) {
        int fromIndex = tableView.getSelectionModel().getSelectedIndex();

        logger.trace("drag dropped from " + fromIndex);

        int toIndex = -1;

        try {
            // A drop on an empty row below the data gives an index past the end, which is mapped
            // to -1, meaning append.
            toIndex = getCell(event.getPickResult().getIntersectedNode()).getTableRow().getIndex();
            logger.trace("to index " + toIndex);

            if (toIndex < 0 || toIndex > tableView.getItems().size() - 1) {
                toIndex = -1;
            }

            // at this point, we have both destination index and the current index
            PollEntry entry = tableView.getItems().get(fromIndex);
            // The model poll is taken at the same index so both lists move in step.
            Poll poll = model.poll.get(fromIndex);

            if (toIndex == -1) {
                // drop was on a blank row below -- move to the bottom
                polls.remove(fromIndex);
                polls.add(entry);

                model.poll.remove(fromIndex);
                model.poll.add(poll);

                // Append case: the entry's final position is the last row.
                toIndex = polls.size() - 1;
            } else if (toIndex > fromIndex) {
                // move down
                polls.add(toIndex, entry);
                // The entry is inserted at toIndex before the original at the smaller fromIndex is
                // removed, so it lands just above the target row. Moving row 1 of [a,b,c,d] onto
                // row 3 gives [a,b,c,b,d], then [a,c,b,d].
                polls.remove(fromIndex);

                // The post-decrement inserts at toIndex and then leaves toIndex at the entry's
                // final position (2 in that example) for the selection below.
                model.poll.add(toIndex--, poll);
                model.poll.remove(fromIndex);
            } else if (toIndex < fromIndex) {
                // move up
                polls.remove(fromIndex);
                // Moving up removes first, so toIndex is unaffected and is already the final
                // position.
                polls.add(toIndex, entry);

                model.poll.remove(fromIndex);
                model.poll.add(toIndex, poll);
            }
            // Row numbers are refreshed after any move; a drop on the row's own position changes
            // nothing else.
            for (int j = 0; j < polls.size(); j++) {
                polls.get(j).setId(j+1);
            }

            tableView.requestFocus();
            tableView.getSelectionModel().select(toIndex);
            tableView.getFocusModel().focus(toIndex);
        } catch (Exception e) {
            // Any failure only logs, such as no cell under the pointer or no selection (fromIndex
            // -1), and the drop is still reported complete.
            logger.trace("drop failed");
        }

        event.setDropCompleted(true);
        event.consume();
    }

    @FXML
    void onDragEntered(DragEvent event) {
        logger.trace("drag entered");
        event.consume();
    }

    @FXML
    void onDragExited(DragEvent event) {
        logger.trace("drag exited");
        event.consume();
    }

    @FXML
    void onDragOver(DragEvent event) {
        logger.trace("drag over");

        Dragboard db = event.getDragboard();
        // Accepts any drag carrying text, including drags from outside the table; onDragDropped
        // still works from the current selection.
        if (db.hasString()) {
            event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
        }

        event.consume();
    }

    @FXML
    void onMousePressed (MouseEvent event) {
        // A double primary click opens the selected row in a PollDialog.
        if (event.isPrimaryButtonDown() && event.getClickCount() == 2) {
            int i = tableView.getSelectionModel().getSelectedIndex();
            if (i == -1) {
                // nothing selected, nothing to edit
                return;
            }

            // The dialog receives a new Poll built from the model poll, with the original's pollId
            // set on it explicitly.
            Poll poll = new Poll(model.poll.get(i));
            poll.pollId.set(model.poll.get(i).pollId.get());
            logger.trace(poll.enable.get());

            Dialog<Poll> dialog = new PollDialog(poll);
            dialog.setHeight(350);
            Optional<Poll> result = dialog.showAndWait();
            logger.trace(result.isPresent());

            // On OK, the row and the model poll at i are both replaced. The new row keeps row
            // number i+1, but its Status text stays empty until updateStatus runs again.
            if (result.isPresent()) {
                PollEntry p = new PollEntry(result.get());
                p.setId(i + 1);
                polls.set(i, p);
                model.poll.set(i, result.get());
                model.validate();
            }
        }
    }

    /**
     * Walks model.poll by index and writes into polls at the same index, so both lists must be the
     * same length. Polls without a status tag keep their current text.
     */
    private void updateStatus() {
        // show the state text of each poll's status tag, or blank when the status is unknown

        for (int i = 0; i < model.poll.size(); i++) {
            Poll poll = model.poll.get(i);
            int tagId = poll.statusId.get();
            Tag tag = model.tag.find(tagId);

            if (tag == null) {
                continue;
            }

            if (tag.value == null || tag.state == null) {
                polls.get(i).status.setValue("");
                continue;
            }

            // The cast relies on status tags being TagDigital, as the handlers here create them. A
            // value of 0.4 rounds to 0 and shows state0's text, while 0.6 rounds to 1 and shows
            // state1's; any non-zero result, such as 2, also shows state1.
            TagDigital digital = (TagDigital) tag;
            int v = (int) Math.round(digital.value.get());

            if (v == 0) {
                polls.get(i).status.setValue(digital.state0.get());
            } else {
                polls.get(i).status.setValue(digital.state1.get());
            }
        }
    }

    /**
     * Expects a reply whose first line is a config id equal to model.configId, followed by one
     * "tagId,value,state" line per tag, such as "12, 1.0, 1".
     */
    public class ReadStatus extends Task<Void> {
        // runs in a separate thread

        @Override
        protected Void call() throws Exception {
            try {
                // If the model does not validate, the task ends without reading and without any
                // status message.
                if (!model.validate()) {
                    return null;
                }

                Platform.runLater(() -> model.status.info("Getting poll status ..."));

                String s = model.device.getPollStatus();

                // An empty reply, or a first line that is not a number, ends in the catch below.
                if (s.isEmpty()) {
                    throw new Exception("Poll status is empty");
                }
                logger.trace("\n" + s);

                BufferedReader reader = new BufferedReader(new StringReader(s));

                String r = reader.readLine();
                if (r.isEmpty()) {
                    throw new Exception("Status has no config id");
                }

                int configId = Integer.parseInt(r);
                if (configId != model.configId) {
                    throw new Exception("Config is out of synch with terminal");
                }

                while ((r = reader.readLine()) != null) {
                    String[] v = r.split(",");
                    // A line that does not split into exactly three fields aborts the whole read,
                    // though tag updates already posted still run.
                    if (v.length != 3) {
                        throw new Exception("Status has invalid format");
                    }

                    int tagId = Integer.parseInt(v[0].trim());

                    Tag tag = model.tag.find(tagId);
                    // Ids with no matching tag are skipped.
                    if (tag == null) {
                        continue;
                    }

                    // Tag fields are changed on the FX thread. Each tag is cleared first, so a bad
                    // value or state leaves it blank rather than stale; state 1 means true and any
                    // other number false.
                    Platform.runLater(() -> {
                    tag.value = null;
                    tag.state = null;

                    try {
                        double value = Double.parseDouble(v[1].trim());
                        int state = Integer.parseInt(v[2].trim());
                        tag.value = new SimpleDoubleProperty(value);
                        tag.state = new SimpleBooleanProperty(state == 1);
                    } catch (Exception e) {
                        // ignore bad status - they will be displayed as blank
                    }
                    });
                }

                // Posted after all tag updates, and runLater runs tasks in posting order, so the
                // table sees every value from this reply.
                Platform.runLater(() -> updateStatus());

            } catch (Exception e) {
                // Any failure, including a parse error or a config mismatch, shows one generic
                // message and logs the cause.
                Platform.runLater(() -> model.status.info("Poll status has not been read from the terminal"));
                logger.error("Poll status has not been read from the terminal", e);
                return null;
            }
            Platform.runLater(() -> model.status.info("Poll status updated"));
            return null;
        }
    }
}
