/*
 * Backs a JavaFX table that lists the model's tags and lets the user insert, edit, duplicate,
 * delete, undo deletes, reorder by drag and drop, and refresh live values read from the terminal.
 * The table's row list and the model's tag list are kept index-aligned: every handler changes both
 * at the same position, and updateStatus relies on that alignment to copy values row by row.
 * Deletes push onto three parallel stacks, and undo pops all three together. "Update All" runs
 * ReadStatus on a separate thread, which parses the terminal's status text into the tags and then
 * hands the display refresh back to the FX thread.
 */
package com.velnedex.satscada.gui2;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velnedex.satscada.model.Model;
import com.velnedex.satscada.model.Tag;
import com.velnedex.satscada.model.TagAnalog;
import com.velnedex.satscada.model.TagDigital;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Optional;
import java.util.Stack;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Dialog;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TagController {
	private static final Logger logger = LogManager.getLogger();
	private Model model;

	/**
	 * Rows shown by tableView, one per entry of model.tag and in the same order.
	 */
	private ObservableList<TagEntry> tags;

	/**
	 * Undo history for deletes: the row copy, the removed model tag and its former index are
	 * pushed together, so the three stacks always have equal depth.
	 */
	private Stack<TagEntry> undoEntry;
	private Stack<Tag> undoTag;
	private Stack<Integer> undoIndex;
	/**
	 * Mirrors the stack depth as an observable value, since a Stack cannot be bound; the Undo menu
	 * item is disabled while it is 0.
	 */
	private IntegerProperty undoSize;

	@FXML
	private TableView<TagEntry> tableView;

	@FXML
	private TableColumn<TagEntry, String> name;

	@FXML
	private TableColumn<TagEntry, String> type;

	@FXML
	private TableColumn<TagEntry, String> reg;
	
	@FXML
	private TableColumn<TagEntry, String> value;

	@FXML
	private TableColumn<TagEntry, String> units;

	@FXML
	private TableColumn<TagEntry, String> alarm;

	@FXML
	public void initialize() {
		logger.trace("Initialize tag controller");
		model = Model.getInstance();
		// Points the shared help link at this view's page.
		model.help = "gui2/tags.html";

		// map table to entry property functions
		name.setCellValueFactory(new PropertyValueFactory<>("name"));
		type.setCellValueFactory(new PropertyValueFactory<>("type"));
		reg.setCellValueFactory(new PropertyValueFactory<>("reg"));
		value.setCellValueFactory(new PropertyValueFactory<>("value"));
		units.setCellValueFactory(new PropertyValueFactory<>("units"));
		alarm.setCellValueFactory(new PropertyValueFactory<>("alarm"));

		undoEntry = new Stack<TagEntry>();
		undoTag = new Stack<Tag>();
		undoIndex = new Stack<Integer>();
		undoSize = new SimpleIntegerProperty(0);

		// Rows are built from model.tag in list order, which sets up the index alignment later
		// handlers depend on.
		tags = FXCollections.observableArrayList();
		tableView.setItems(tags);

		logger.trace("model.tag size " + model.tag.size());
		for (Tag t : model.tag)
			tags.add(new TagEntry(t));

		// Fills the value and alarm columns from whatever readings the tags already hold.
		updateStatus();

		ContextMenu contextMenu = new ContextMenu();
		Menu insert = new Menu("Insert");
		MenuItem analog = new MenuItem("Analog");
		MenuItem digital = new MenuItem("Digital");
		insert.getItems().addAll(analog, digital);

		analog.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e) {

				// The new tag goes before the selected row, or at the end when nothing is
				// selected; for example, with row 2 selected it becomes the new row 2.
				int i = tableView.getSelectionModel().getSelectedIndex();
				if (i == -1)
					i = tags.size();

				Dialog<TagAnalog> dialog = new TagAnalogDialog(new TagAnalog());
				Optional<TagAnalog> result = dialog.showAndWait();
				if (result.isPresent()) {
					// The check runs after the dialog closes, so a reserved name discards the
					// whole entry.
					if (result.get().isNameReserved()) {
						model.status.error("Tag name is reserved");
						return;
					}
					TagEntry t = new TagEntry(result.get());
					tags.add(i, t);
					// Inserted at the same index as the row to keep both lists aligned.
					model.tag.add(i, result.get());
					logger.trace("tag id " + result.get().tagId.get());
				}
			}
		});

		digital.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e) {

				int i = tableView.getSelectionModel().getSelectedIndex();
				if (i == -1)
					i = tags.size();

				Dialog<TagDigital> dialog = new TagDigitalDialog(new TagDigital());
				Optional<TagDigital> result = dialog.showAndWait();
				if (result.isPresent()) {
					if (result.get().isNameReserved()) {
						model.status.error("Tag name is reserved");
						return;
					}
					TagEntry t = new TagEntry(result.get());
					tags.add(i, t);
					model.tag.add(i, result.get());
				}
			}
		});

		MenuItem delete = new MenuItem("Delete");
		delete.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				int i = tableView.getSelectionModel().getSelectedIndex();
				// tagInUse gives -1 when the tag is unused, otherwise the 1-based number of the
				// poll that uses it. Delete is disabled without a selection, so i is never -1 here.
				int index = model.tagInUse(model.tag.get(i).tagId.get());
				logger.trace("index " + index);

				// A tag referenced by a poll cannot be removed; index 0 gets its own message about
				// the poll status tag.
				if (index > -1) {
					if (index == 0)
						model.status.error("Poll status tag in use");
					else
						model.status.error("Tag in use by poll " + index);
					return;
				}

				if (model.tag.get(i).isNameReserved()) {
					model.status.error("Can't delete reserved tag");
					return;
				}

				// A copy of the row is kept for undo, together with its index.
				TagEntry t = new TagEntry(tableView.getItems().get(i));
				undoEntry.push(t);
				undoIndex.push(i);
				undoSize.set(undoIndex.size());

				tableView.getItems().remove(i);
				// The model tag is pushed before model.remove drops it, so undo can put back the
				// same object at the same index.
				undoTag.add(model.tag.get(i));
				model.remove(model.tag.get(i));
			}
		});

		MenuItem duplicate = new MenuItem("Duplicate");
		duplicate.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				int i = tableView.getSelectionModel().getSelectedIndex();

				if (model.tag.get(i).isNameReserved()) {
					model.status.error("Can't duplicate reserved tag");
					return;
				}
				
				// The copy is inserted at i, so the original shifts down to i+1 in both lists. The
				// model copy then receives a fresh id from setTagId and the same "_copy" name as
				// its row.
				TagEntry t = new TagEntry(tableView.getItems().get(i));
				String name = t.name.get() + "_copy";
				t.setName(name);
				tags.add(i, t);

				Tag m = model.tag.get(i);
				if (m instanceof TagAnalog)
					model.tag.add(i, new TagAnalog((TagAnalog) model.tag.get(i)));
				else if (m instanceof TagDigital)
					model.tag.add(i, new TagDigital((TagDigital) model.tag.get(i)));
				model.tag.get(i).setTagId();
				model.tag.get(i).name.set(name);
			}
		});

		MenuItem updateAll = new MenuItem("Update All");
		updateAll.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				ReadStatus readStatus = new ReadStatus();
				// Runs the terminal read off the FX thread, so the menu stays responsive while the
				// device answers.
				new Thread(readStatus).start();
			}
		});

		MenuItem clearAll = new MenuItem("Clear All");
		clearAll.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				for (int i = 0; i < tags.size(); i++) {
					tags.get(i).setValue("");
					tags.get(i).setAlarm("");
				}
				// Rows are blanked here and the model values are cleared separately, so the view
				// and the model agree until the next update.
				model.tag.clearValues();
			}
		});

		MenuItem undo = new MenuItem("Undo");
		undo.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// Stays as a guard, even though the binding disables the item whenever undoSize is
				// 0.
				if (undoSize.get() == 0)
					return;

				TagEntry t = undoEntry.pop();
				int index = undoIndex.pop();

				tags.add(index, t);
				// The most recent delete is restored first, at its old index; the three stacks pop
				// in step.
				model.tag.add(index, undoTag.pop());
				
				undoSize.set(undoIndex.size());
			}
		});

		delete.disableProperty().bind(Bindings.equal(-1, tableView.getSelectionModel().selectedIndexProperty()));
		duplicate.disableProperty().bind(Bindings.equal(-1, tableView.getSelectionModel().selectedIndexProperty()));
		// Update All needs at least one row and a live connection; the binding also re-enables the
		// item when the connection returns.
		updateAll.disableProperty().bind(Bindings.size(tags).isEqualTo(0).or(model.status.connect.not()));
		clearAll.disableProperty().bind(Bindings.size(tags).isEqualTo(0));
		undo.disableProperty().bind(Bindings.equal(0, undoSize));

		contextMenu.getItems().addAll(insert, delete, duplicate, updateAll, clearAll, undo);
		tableView.setContextMenu(contextMenu);
	}

	@FXML
	void onMousePressed(MouseEvent event) {
		// action for tag double click to show edit dialog
		if (event.isPrimaryButtonDown() && event.getClickCount() == 2) {

			// The first press of the double click has already selected the row, so i is normally
			// set here.
			int i = tableView.getSelectionModel().getSelectedIndex();
			if (i == -1)
				return;

			if (model.tag.get(i) instanceof TagAnalog) {
				// The dialog edits a copy, so cancelling leaves the model tag untouched; on OK
				// both lists get the result at i.
				TagAnalog m = new TagAnalog((TagAnalog) model.tag.get(i));
				Dialog<TagAnalog> dialog = new TagAnalogDialog(m);
				Optional<TagAnalog> result = dialog.showAndWait();
				if (result.isPresent()) {
					logger.trace(result.get().name.get());
					m = result.get();
					TagEntry t = new TagEntry(m);
					tags.set(i, t);
					model.tag.set(i, m);
				}
			} else if (model.tag.get(i) instanceof TagDigital) {
				TagDigital m = new TagDigital((TagDigital) model.tag.get(i));
				Dialog<TagDigital> dialog = new TagDigitalDialog(m);
				Optional<TagDigital> result = dialog.showAndWait();
				if (result.isPresent()) {
					logger.trace(result.get().name.get());
					m = result.get();
					TagEntry t = new TagEntry(m);
					tags.set(i, t);
					model.tag.set(i, m);
				}
			}
		}
	}

	@FXML
	void onDragDetected(MouseEvent event) {
		// drag of the row selection detected
		TagEntry selected = tableView.getSelectionModel().getSelectedItem();
		logger.trace("drag detected " + tableView.getSelectionModel().getSelectedIndex());
		if (selected != null) {
			// The row's JSON text is placed on the dragboard; onDragOver accepts the drag only
			// while a string is present.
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
		if (tm == TransferMode.MOVE)
			logger.trace("Move complete");
		event.consume();
	}

	/**
	 * Walks up from the node under the pointer to its enclosing TableCell, returning null if there
	 * is none.
	 */
	private static TableCell getCell(Node node) {
		while (node != null && !(node instanceof TableCell)) {
			node = node.getParent();
		}
		return (TableCell) node;
	}

	@FXML
	void onDragDropped(DragEvent event) {
		// The source row is taken from the current selection; the dragboard text is not read back.
		int fromIndex = tableView.getSelectionModel().getSelectedIndex();
		logger.trace("drag dropped from " + fromIndex);

		int toIndex = -1;

		try {
			// If the drop lands outside any cell, getCell returns null and the resulting exception
			// is caught below, so nothing moves.
			toIndex = getCell(event.getPickResult().getIntersectedNode()).getTableRow().getIndex();

			logger.trace("to index " + toIndex);

			// Empty filler rows below the last item have indexes of size or more; they are mapped
			// to -1, which means move to the end.
			if (toIndex < 0 || toIndex > tableView.getItems().size() - 1)
				toIndex = -1;

			TagEntry entry = tableView.getItems().get(fromIndex);
			Tag tag = model.tag.get(fromIndex);

			if (toIndex == -1) {
				tags.remove(fromIndex);
				tags.add(entry);

				model.tag.remove(fromIndex);
				model.tag.add(tag);

				toIndex = tags.size() - 1; // for scrolling during selection
			} else {
				// Moving down, the entry is inserted at toIndex before the old row is removed, so
				// it ends at toIndex-1. For example, from 1 to 4 it is added at 4, and removing
				// index 1 shifts it to 3; the decrement makes the selection follow it to 3.
				if (toIndex > fromIndex) {
					tags.add(toIndex, entry);
					tags.remove(fromIndex);

					model.tag.add(toIndex--, tag);
					model.tag.remove(fromIndex);
				} else if (toIndex < fromIndex) {
					tags.remove(fromIndex);
					tags.add(toIndex, entry);

					model.tag.remove(fromIndex);
					model.tag.add(toIndex, tag);
				}
			}

			tableView.requestFocus();
			tableView.getSelectionModel().select(toIndex);
			tableView.getFocusModel().focus(toIndex);

		} catch (Exception e) {
			logger.trace("drop failed");
		}

		// The drop is reported complete even when the move failed inside the try.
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
		if (event.getDragboard().hasString()) {
			event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
		}
		event.consume();
	}

	/**
	 * Display row for one tag, with one string property per table column; PropertyValueFactory
	 * looks each one up by its column name.
	 */
	public static class TagEntry {
		private SimpleStringProperty name = new SimpleStringProperty();
		private SimpleStringProperty type = new SimpleStringProperty();
		private SimpleStringProperty reg = new SimpleStringProperty();
		private SimpleStringProperty value = new SimpleStringProperty();
		private SimpleStringProperty units = new SimpleStringProperty();
		private SimpleStringProperty alarm = new SimpleStringProperty();

		public TagEntry() {
		}

		public TagEntry(TagEntry t) {
			this();
			setName(t.getName());
			setType(t.getType());
			setReg(t.getReg());
			setValue(t.getValue());
			setUnits(t.getUnits());
			setAlarm(t.getAlarm());
		}

		/**
		 * Value and alarm are left empty here; updateStatus fills them from the tag's readings.
		 */
		public TagEntry(Tag t) {
			this();
			setName(t.name.get());
			setType(t.type.get());

			// The register column is blank for tags whose register is disabled.
			if (t.regEnable.get())
				setReg(String.valueOf(t.register.get()));
			else
				setReg("");

			if (t instanceof TagAnalog)
				setUnits(((TagAnalog) t).units.get());
		}

		public StringProperty nameProperty() {
			return name;
		}

		public String getName() {
			return name.get();
		}

		public void setName(String name) {
			this.name.set(name);
		}

		public StringProperty typeProperty() {
			return type;
		}

		public String getType() {
			return type.get();
		}

		public void setType(String type) {
			this.type.set(type);
		}

		public StringProperty regProperty() {
			return reg;
		}

		public String getReg() {
			return reg.get();
		}

		public void setReg(String reg) {
			this.reg.set(reg);
		}
		
		public StringProperty valueProperty() {
			return value;
		}

		public String getValue() {
			return value.get();
		}
		
		public void setValue(String value) {
			this.value.set(value);
		}

		public StringProperty unitsProperty() {
			return units;
		}

		public String getUnits() {
			return units.get();
		}

		public void setUnits(String units) {
			this.units.set(units);
		}

		public StringProperty alarmProperty() {
			return alarm;
		}

		public String getAlarm() {
			return alarm.get();
		}

		public void setAlarm(String alarm) {
			this.alarm.set(alarm);
		}

		@Override
		public String toString() {
			// Serializes the row to JSON through TagPojo for the drag payload; a serialization
			// error yields an empty string.
			TagPojo pojo = new TagPojo();
			pojo.name = name.get();
			pojo.reg = reg.get();
			pojo.type = type.get();
			pojo.value = value.get();
			pojo.units = units.get();
			pojo.alarm = alarm.get();

			ObjectMapper mapper = new ObjectMapper();

			String s = "";
			try {
				s = mapper.writeValueAsString(pojo);
			} catch (JsonProcessingException e) {
			}
			return s;
		}

		/**
		 * Reverses toString; if parsing fails, every property stays unset (null).
		 */
		public TagEntry(String s) {
			this();
			ObjectMapper mapper = new ObjectMapper();
			TagPojo t;
			try {
				t = mapper.readValue(s, TagPojo.class);
			} catch (Exception e) {
				logger.trace("from json failed", e);
				return;
			}

			name.set(t.name);
			reg.set(t.reg);
			type.set(t.type);
			units.set(t.units);
			value.set(t.value);
			alarm.set(t.alarm);
		}

		public static class TagPojo {
			public String name;
			public String type;
			public String reg;
			public String value;
			public String units;
			public String alarm;
		}
	}
	
	private void updateStatus() {
		// Row i is written from model.tag entry i, which assumes the two lists are aligned and the
		// same length.
		for (int i = 0; i < model.tag.size(); i++) {
			Tag tag = model.tag.get(i);
			// Tags with no reading, including those whose last status line failed to parse, show
			// blank value and alarm.
			if (tag.value == null || tag.state == null) {
				tags.get(i).setValue("");
				tags.get(i).setAlarm("");
				continue;
			}

			if (tag instanceof TagDigital) {
				TagDigital digital = (TagDigital) tag;
				// The reading is rounded before use, so 0.6 becomes 1 and shows the state1 text.
				int v = (int) Math.round(digital.value.get());
				logger.trace("digital val " + v);

				// A rounded value of 255 is handled like a missing reading, and both columns are
				// blanked.
				if (v == 255) {
					tags.get(i).setValue("");
					tags.get(i).setAlarm("");
				} else {
					if (v == 0)
						tags.get(i).setValue(digital.state0.get());
					else
						tags.get(i).setValue(digital.state1.get());

					boolean alarm = digital.state.get();
					// Inactive state gives OK. An active state gives ALARM if the alarm flag is
					// set, or BYPASS if sup is set; otherwise the alarm text keeps its previous
					// content.
					if (alarm == false)
						tags.get(i).setAlarm("OK");
					else if (alarm == true && digital.alarm.get() == true)
						tags.get(i).setAlarm("ALARM");
					else if (alarm == true && digital.sup.get() == true)
						tags.get(i).setAlarm("BYPASS");
				}
			} else if (tag instanceof TagAnalog) {
				TagAnalog analog = (TagAnalog) tag;
				int ndigits = 0;
				// Decimal places come from the outbound settings when present and default to 0.
				// For example, 2 digits turns 3.14159 into "3.14", and 0 digits turns it into "3".
				if (analog.outbound != null)
					ndigits = analog.outbound.digits.get();

				tags.get(i).setValue(String.format("%." + ndigits + "f", analog.value.get()));

				boolean alarm = analog.state.get();
				if (alarm == false)
					tags.get(i).setAlarm("OK");
				else if (alarm == true && analog.alarm.get() == true)
					tags.get(i).setAlarm("ALARM");
				else if (alarm == true && analog.sup.get() == true)
					tags.get(i).setAlarm("BYPASS");
			}
		}
	}

	/**
	 * Background task for Update All; it changes tag readings directly but sends all status text
	 * and table updates through Platform.runLater.
	 */
	public class ReadStatus extends Task<Void> {
		@Override
		protected Void call() throws Exception {
			try {
				// If validation fails the task ends here with no status message.
				if(!model.validate())
					return null;
				
				Platform.runLater(() -> model.status.info("Updating tags ..."));
				String s = model.device.getTagStatus();
				if (s.isEmpty())
					throw new Exception("Tag status is empty");
				logger.trace("\n" + s);

				BufferedReader reader = new BufferedReader(new StringReader(s));

				// first line has config id
				String r = reader.readLine();
				if (r.isEmpty()) {
					throw new Exception("Status has no config id");
				}

				// A non-numeric first line throws NumberFormatException, which reaches the outer
				// catch like the other format errors.
				int configId = Integer.parseInt(r);
				if (configId != model.configId) {
					throw new Exception("Config is out of synch with terminal");
				}

				// Each remaining line is "tagId,value,state"; for example, "17, 3.5, 1" gives tag
				// 17 the value 3.5 and an active state, since only 1 counts as active.
				while ((r = reader.readLine()) != null) {
					String[] v = r.split(",");
					if (v.length != 3)
						throw new Exception("Status has invalid format");

					int tagId = Integer.parseInt(v[0].trim());

					// find the tag in this response
					Tag tag = model.tag.find(tagId);
					// Ids not found in the model are skipped, and tags missing from the response
					// keep their earlier readings.
					if (tag == null)
						continue;

					// Clearing first means a line whose value or state fails to parse leaves the
					// tag blank instead of keeping stale data.
					tag.value = null;
					tag.state = null;

					try {
						double value = Double.parseDouble(v[1].trim());
						int state = Integer.parseInt(v[2].trim());

						tag.value = new SimpleDoubleProperty(value);
						tag.state = new SimpleBooleanProperty(state == 1);
					} catch (Exception e) {
					}
				}
				Platform.runLater(() -> updateStatus());
			} catch (Exception e) {
				// Any failure, including a wrong line format partway through, skips the table
				// refresh; tags parsed before the error still hold their new readings.
				Platform.runLater(() -> model.status.info("Tag update has not been read from the terminal"));
				logger.error("Tag update has not been read from the terminal", e);
				return null;
			}
			Platform.runLater(() -> model.status.info("Tags updated"));
			return null;
		}
	}
}
