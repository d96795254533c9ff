/*
 * Backs the poll editing dialog. initialize loads a Poll's enable flag, start time and interval
 * into the controls. It offers only the source-to-destination pairings that the current tags and
 * onboard ports allow, then selects the one matching the poll's existing endpoints. Choosing a
 * pairing splits it into source and destination halves; each side swaps in a default endpoint
 * object of the right kind when needed, fills its controls and reveals its pane in a stack.
 * getPoll later writes every control back into the same Poll, so it depends on the src and dst
 * names set during selection.
 */
package com.velnedex.satscada.gui2;

import com.velnedex.satscada.component.ListSelectionView;
import com.velnedex.satscada.model.Model;
import com.velnedex.satscada.model.OnboardioUtil;
import com.velnedex.satscada.model.Poll;
import com.velnedex.satscada.model.PollBuiltin;
import com.velnedex.satscada.model.PollExternal;
import com.velnedex.satscada.model.PollOnboard;
import com.velnedex.satscada.model.PollTag;
import com.velnedex.satscada.model.Tag;

import java.time.Duration;
import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory.IntegerSpinnerValueFactory;
import javafx.scene.control.Tab;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.StackPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Edits the Poll passed to the constructor in place and hands that same object back from getPoll;
 * the FXML fields are injected before initialize runs.
 */
public class PollDialogController {
	private static final Logger logger = LogManager.getLogger();
	private Model model;
	private Poll poll;
	/**
	 * Source and destination halves of the chosen pairing label, such as "External" and "Tag";
	 * they stay null until pollTypeSelect runs.
	 */
	private String src;
	private String dst;
	@FXML
	private Tab properties;
	@FXML
	private CheckBox enable;
	@FXML
	private CheckBox startEnable;
	@FXML
	private Spinner<Integer> startHr;
	@FXML
	private Spinner<Integer> startMin;
	@FXML
	private Spinner<Integer> startSec;
	@FXML
	private CheckBox pollEnable;
	@FXML
	private Spinner<Integer> pollHr;
	@FXML
	private Spinner<Integer> pollMin;
	@FXML
	private Spinner<Integer> pollSec;
	@FXML
	private ComboBox<String> pollType;
	@FXML
	private StackPane srcStack;
	@FXML
	private ComboBox<String> srcBuiltin;
	@FXML
	private ComboBox<String> srcOnboard;
	@FXML
	private ComboBox<String> srcReg;
	@FXML
	private Spinner<Integer> srcSlvReg;
	@FXML
	private Spinner<Integer> srcNumReg;
	@FXML
	private ComboBox<String> srcRegLen;
	@FXML
	private ComboBox<String> srcFc;
	@FXML
	private Spinner<Integer> srcRtuId;
	@FXML
	private Spinner<Integer> srcPort;
	@FXML
	private Spinner<Integer> srcTimeout;
	@FXML
	private Spinner<Integer> srcTries;
	@FXML
	private ListSelectionView<TagEntry> srcTagView;
	@FXML
	private RadioButton srcAnalog;
	@FXML
	private ToggleGroup srcToggle;
	@FXML
	private RadioButton srcDigital;
	@FXML
	private StackPane dstStack;
	@FXML
	private ComboBox<String> dstOnboard;
	@FXML
	private ComboBox<String> dstReg;
	@FXML
	private Spinner<Integer> dstSlvReg;
	@FXML
	private Spinner<Integer> dstNumReg;
	@FXML
	private ComboBox<String> dstRegLen;
	@FXML
	private ComboBox<String> dstFc;
	@FXML
	private Spinner<Integer> dstRtuId;
	@FXML
	private Spinner<Integer> dstPort;
	@FXML
	private Spinner<Integer> dstTimeout;
	@FXML
	private Spinner<Integer> dstTries;
	@FXML
	private RadioButton dstAnalog;
	@FXML
	private ToggleGroup dstToggle;
	@FXML
	private RadioButton dstDigital;
	@FXML
	private ListSelectionView<TagEntry> dstTagView;

	public PollDialogController(Poll poll) {
		this.poll = poll;
	}

	@FXML
	public void initialize() {
		logger.trace("Initialize poll dialog controller");
		model = Model.getInstance();
		// Points the shared model's help reference at the poll help page.
		model.help = "gui2/poll.html";
		enable.setSelected(poll.enable.get());
		startHr.setValueFactory(new IntegerSpinnerValueFactory(0, 23, 0, 1));
		startMin.setValueFactory(new IntegerSpinnerValueFactory(0, 59, 0, 1));
		startSec.setValueFactory(new IntegerSpinnerValueFactory(0, 59, 0, 1));
		// Start time is held as seconds since midnight, with -1 meaning no start time; for example
		// 3725 splits into 1 hour, (125 / 60) = 2 minutes and 5 seconds.
		if (poll.startTime == -1) {
			startEnable.setSelected(false);
		} else {
			startEnable.setSelected(true);
			startHr.getValueFactory().setValue(poll.startTime / 3600);
			startMin.getValueFactory().setValue((poll.startTime % 3600) / 60);
			startSec.getValueFactory().setValue(poll.startTime % 60);
		}
		pollHr.setValueFactory(new IntegerSpinnerValueFactory(0, 23, 0, 1));
		pollMin.setValueFactory(new IntegerSpinnerValueFactory(0, 59, 0, 1));
		pollSec.setValueFactory(new IntegerSpinnerValueFactory(0, 59, 0, 1));
		// The interval uses the same seconds encoding and the same -1 meaning "off" as the start
		// time.
		if (poll.pollInterval == -1) {
			pollEnable.setSelected(false);
		} else {
			pollEnable.setSelected(true);
			pollHr.getValueFactory().setValue(poll.pollInterval / 3600);
			pollMin.getValueFactory().setValue((poll.pollInterval % 3600) / 60);
			pollSec.getValueFactory().setValue(poll.pollInterval % 60);
		}

		// Pairings that involve tags are offered only when at least one tag exists, and onboard
		// ones only when the matching input or output port list is non-empty. Because of this, the
		// onboard defaults below can safely take port [0].
		ArrayList<String> list = new ArrayList<String>();
		if (model.tag.size() > 0) {
			list.add("Builtin to Tag");
		}
		if ((OnboardioUtil.getInputPorts().length > 0) && (model.tag.size() > 0)) {
			list.add("Onboard I/O to Tag");
		}
		if ((model.tag.size() > 0) && (OnboardioUtil.getOutputPorts().length > 0)) {
			list.add("Tag to Onboard I/O");
		}
		if (model.tag.size() > 0) {
			list.add("External to Tag");
			list.add("Tag to External");
			list.add("Tag to Tag");
		}
		// Needs neither tags nor onboard ports, so the list is never empty.
		list.add("External to External");

		pollType.setItems(FXCollections.observableArrayList(list.toArray(String[]::new)));

		// Picks the label matching the current endpoint classes. If no combination matches,
		// nothing is selected and src and dst stay unset.
		if ((poll.src instanceof PollBuiltin) && (poll.dst instanceof PollTag)) {
			pollTypeSelect("Builtin to Tag");
		} else if ((poll.src instanceof PollOnboard) && (poll.dst instanceof PollTag)) {
			pollTypeSelect("Onboard I/O to Tag");
		} else if ((poll.src instanceof PollTag) && (poll.dst instanceof PollOnboard)) {
			pollTypeSelect("Tag to Onboard I/O");
		} else if ((poll.src instanceof PollExternal) && (poll.dst instanceof PollTag)) {
			pollTypeSelect("External to Tag");
		} else if ((poll.src instanceof PollTag) && (poll.dst instanceof PollExternal)) {
			pollTypeSelect("Tag to External");
		} else if ((poll.src instanceof PollTag) && (poll.dst instanceof PollTag)) {
			pollTypeSelect("Tag to Tag");
		} else if ((poll.src instanceof PollExternal) && (poll.dst instanceof PollExternal)) {
			pollTypeSelect("External to External");
		}

		srcTagView.setSourceHeader("Tags Available");
		srcTagView.setTargetHeader("Tags Selected");

		dstTagView.setSourceHeader("Tags Available");
		dstTagView.setTargetHeader("Tags Selected");
	}

	/**
	 * Handler for the pairing combo box. It re-runs selection with the chosen label, which
	 * rebuilds both sides.
	 */
	@FXML
	void pollTypeSelect(ActionEvent event) {
		logger.trace("poll type select");
		pollTypeSelect(pollType.getSelectionModel().getSelectedItem());
	}

	void pollTypeSelect(String s) {
		logger.trace("poll type select " + s);
		pollType.getSelectionModel().select(s);
		// Splitting on "to" works only because no label contains that substring except as the
		// separator. For example, "Onboard I/O to Tag" gives "Onboard I/O " and " Tag", which are
		// then trimmed.
		String[] type = s.split("to");
		src = type[0].trim();
		dst = type[1].trim();

		logger.trace("src " + src + " dst " + dst);

		srcSelect(src);
		dstSelect(dst);
	}

	/**
	 * Keeps poll.src when it is already the right kind, so the stored settings show when the
	 * dialog reopens. Otherwise it replaces poll.src with a default of that kind, then fills the
	 * matching controls.
	 */
	void srcSelect(String iselect) {
		if (iselect.equals("Builtin")) {
			if (!(poll.src instanceof PollBuiltin)) {
				poll.src = new PollBuiltin();
			}
			PollBuiltin p = (PollBuiltin) poll.src;
			String[] builtin = { "SUPPLY_VOLTAGE", "DEVICE_TEMPERATURE", "BATTERY_VOLTAGE", "LATITUDE", "LONGITUDE",
					"ALTITUDE", "FIX_TIME", "TIME_OF_DAY" };
			srcBuiltin.setItems(FXCollections.observableArrayList(builtin));
			// Builtin ids are 1-based while the list is 0-based: id 1 selects SUPPLY_VOLTAGE at
			// index 0, and getPoll adds the 1 back.
			srcBuiltin.getSelectionModel().select(p.id - 1);
		} else if (iselect.equals("Onboard I/O")) {
			if (!(poll.src instanceof PollOnboard)) {
				// A new onboard source defaults to the first available input pin.
				poll.src = new PollOnboard(Integer.valueOf(OnboardioUtil.getInputPorts()[0]));
			}
			PollOnboard p = (PollOnboard) poll.src;
			srcOnboard.setItems(FXCollections.observableArrayList(OnboardioUtil.getInputPorts()));
			srcOnboard.getSelectionModel().select(String.valueOf(p.pin));
		} else if (iselect.equals("External")) {
			if (!(poll.src instanceof PollExternal)) {
				poll.src = new PollExternal();
			}
			PollExternal p = (PollExternal) poll.src;
			srcReg.setItems(FXCollections.observableArrayList(new String[] { "Coils", "Status", "Inputs", "Holdings" }));
			// Each setValueFactory call starts the spinner at its own initial value, so the stored
			// values are applied only after all factories exist.
			srcSlvReg.setValueFactory(new IntegerSpinnerValueFactory(1, 65536, 1, 1));
			srcNumReg.setValueFactory(new IntegerSpinnerValueFactory(1, 32, 1, 1));
			// Register types 0 and 1 (Coils, Status) are single-bit and allow only length "1";
			// Inputs and Holdings allow "16" or "32".
			if ((p.reg == 0) || (p.reg == 1)) {
				srcRegLen.setItems(FXCollections.observableArrayList(new String[] { "1" }));
			} else {
				srcRegLen.setItems(FXCollections.observableArrayList(new String[] { "16", "32" }));
			}
			srcFc.setItems(FXCollections.observableArrayList(new String[] { "Read" }));
			srcRtuId.setValueFactory(new IntegerSpinnerValueFactory(1, 247, 1, 1));
			// The port range is 0 to 4 when the model reports Ethernet, and 0 to 1 otherwise.
			if (model.hasEthernet()) {
				srcPort.setValueFactory(new IntegerSpinnerValueFactory(0, 4, 1, 1));
			} else {
				srcPort.setValueFactory(new IntegerSpinnerValueFactory(0, 1, 1, 1));
			}
			srcTimeout.setValueFactory(new IntegerSpinnerValueFactory(1, 3600000, 5, 1));
			srcTries.setValueFactory(new IntegerSpinnerValueFactory(1, 10, 1, 1));
			// Function code is stored as a list index. For a source, the only choice is "Read" at
			// index 0.
			srcFc.getSelectionModel().select(p.fc);
			srcNumReg.getValueFactory().setValue(p.numReg);
			srcPort.getValueFactory().setValue(p.port);
			srcReg.getSelectionModel().select(p.reg);
			srcRegLen.getSelectionModel().select(Integer.toString(p.regLen));
			srcRtuId.getValueFactory().setValue(p.rtuId);
			srcSlvReg.getValueFactory().setValue(p.slvReg);
			srcTimeout.getValueFactory().setValue(p.timeout);
			srcTries.getValueFactory().setValue(p.tries);
		} else if (iselect.equals("Tag")) {
			if (!(poll.src instanceof PollTag)) {
				// A new tag source starts in analog mode only if the model holds any analog tag.
				poll.src = new PollTag();
				((PollTag) poll.src).analog = model.tag.hasAnalog();
			}
			setSrcTags();
		}
		// Hides every pane, then shows one by position. The stack's children must therefore be
		// ordered Builtin, Onboard I/O, External, Tag.
		for (int i = 0; i < srcStack.getChildren().size(); i++) {
			srcStack.getChildren().get(i).setVisible(false);
		}
		if (iselect.equals("Builtin")) {
			srcStack.getChildren().get(0).setVisible(true);
		} else if (iselect.equals("Onboard I/O")) {
			srcStack.getChildren().get(1).setVisible(true);
		} else if (iselect.equals("External")) {
			srcStack.getChildren().get(2).setVisible(true);
		} else if (iselect.equals("Tag")) {
			srcStack.getChildren().get(3).setVisible(true);
		}
	}

	/**
	 * Records analog mode on the source PollTag and rebuilds both lists to show tags of the new
	 * type.
	 */
	@FXML
	void onSrcAnalog(ActionEvent event) {
		PollTag src = (PollTag) poll.src;
		src.analog = true;
		setSrcTags();
	}

	@FXML
	void onSrcDigital(ActionEvent event) {
		PollTag src = (PollTag) poll.src;
		src.analog = false;
		setSrcTags();
	}

	/**
	 * Changing the register type replaces the length choices and resets the selection to that
	 * type's first length. For example, switching to Holdings selects "16".
	 */
	@FXML
	void onSrcReg(ActionEvent event) {
		if ((srcReg.getSelectionModel().getSelectedIndex() == 0) || (srcReg.getSelectionModel().getSelectedIndex() == 1)) {
			srcRegLen.setItems(FXCollections.observableArrayList(new String[] { "1" }));
			srcRegLen.getSelectionModel().select("1");
		} else {
			srcRegLen.setItems(FXCollections.observableArrayList(new String[] { "16", "32" }));
			srcRegLen.getSelectionModel().select("16");
		}
	}

	@FXML
	void onDstAnalog(ActionEvent event) {
		PollTag dst = (PollTag) poll.dst;
		dst.analog = true;
		setDstTags();
	}

	@FXML
	void onDstDigital(ActionEvent event) {
		PollTag dst = (PollTag) poll.dst;
		dst.analog = false;
		setDstTags();
	}

	/**
	 * Mirrors srcSelect, but a destination has no Builtin kind, so its stack has three panes
	 * ordered Onboard I/O, External, Tag.
	 */
	void dstSelect(String iselect) {
		if (iselect.equals("Onboard I/O")) {
			if (!(poll.dst instanceof PollOnboard)) {
				// A new onboard destination defaults to the first available output pin.
				poll.dst = new PollOnboard(Integer.valueOf(OnboardioUtil.getOutputPorts()[0]));
			}
			PollOnboard p = (PollOnboard) poll.dst;
			dstOnboard.setItems(FXCollections.observableArrayList(OnboardioUtil.getOutputPorts()));
			dstOnboard.getSelectionModel().select(String.valueOf(p.pin));
		} else if (iselect.equals("External")) {
			if (!(poll.dst instanceof PollExternal)) {
				poll.dst = new PollExternal();
			}
			PollExternal p = (PollExternal) poll.dst;
			dstReg.setItems(FXCollections.observableArrayList(new String[] { "Coils", "Status", "Inputs", "Holdings" }));
			dstSlvReg.setValueFactory(new IntegerSpinnerValueFactory(1, 65536, 1, 1));
			dstNumReg.setValueFactory(new IntegerSpinnerValueFactory(1, 32, 1, 1));
			if ((p.reg == 0) || (p.reg == 1)) {
				dstRegLen.setItems(FXCollections.observableArrayList(new String[] { "1" }));
			} else {
				dstRegLen.setItems(FXCollections.observableArrayList(new String[] { "16", "32" }));
			}
			// Destination function codes are stored as an index: 0 is "Write One" and 1 is "Write
			// Many".
			dstFc.setItems(FXCollections.observableArrayList(new String[] { "Write One", "Write Many" }));
			dstRtuId.setValueFactory(new IntegerSpinnerValueFactory(1, 247, 1, 1));
			if (model.hasEthernet()) {
				dstPort.setValueFactory(new IntegerSpinnerValueFactory(0, 4, 1, 1));
			} else {
				dstPort.setValueFactory(new IntegerSpinnerValueFactory(0, 1, 1, 1));
			}
			dstTimeout.setValueFactory(new IntegerSpinnerValueFactory(1, 3600000, 5, 1));
			dstTries.setValueFactory(new IntegerSpinnerValueFactory(1, 10, 1, 1));
			dstFc.getSelectionModel().select(p.fc);
			dstNumReg.getValueFactory().setValue(p.numReg);
			dstPort.getValueFactory().setValue(p.port);
			dstReg.getSelectionModel().select(p.reg);
			dstRegLen.getSelectionModel().select(Integer.toString(p.regLen));
			dstRtuId.getValueFactory().setValue(p.rtuId);
			dstSlvReg.getValueFactory().setValue(p.slvReg);
			dstTimeout.getValueFactory().setValue(p.timeout);
			dstTries.getValueFactory().setValue(p.tries);
		} else if (iselect.equals("Tag")) {
			if (!(poll.dst instanceof PollTag)) {
				poll.dst = new PollTag();
				((PollTag) poll.dst).analog = model.tag.hasAnalog();
			}
			setDstTags();
		}
		for (int i = 0; i < dstStack.getChildren().size(); i++) {
			dstStack.getChildren().get(i).setVisible(false);
		}
		if (iselect.equals("Onboard I/O")) {
			dstStack.getChildren().get(0).setVisible(true);
		} else if (iselect.equals("External")) {
			dstStack.getChildren().get(1).setVisible(true);
		} else if (iselect.equals("Tag")) {
			dstStack.getChildren().get(2).setVisible(true);
		}
	}

	@FXML
	void onDstReg(ActionEvent event) {
		if ((dstReg.getSelectionModel().getSelectedIndex() == 0) || (dstReg.getSelectionModel().getSelectedIndex() == 1)) {
			dstRegLen.setItems(FXCollections.observableArrayList(new String[] { "1" }));
			dstRegLen.getSelectionModel().select("1");
		} else {
			dstRegLen.setItems(FXCollections.observableArrayList(new String[] { "16", "32" }));
			dstRegLen.getSelectionModel().select("16");
		}
	}

	/**
	 * Must run after a pairing has been selected, because it branches on src and dst. It rebuilds
	 * fresh endpoint objects from the controls instead of editing the existing ones.
	 */
	public Poll getPoll() {
		poll.enable.set(enable.isSelected());

		if (startEnable.isSelected()) {
			// Hours, minutes and seconds are summed and converted to whole seconds. For example, 1
			// h 2 m 5 s gives 3,725,000 ms / 1000 = 3725.
			Duration d = Duration.ofHours(startHr.getValue()).plusMinutes(startMin.getValue())
					.plusSeconds(startSec.getValue());
			poll.startTime = (int) (d.toMillis() / 1000);
		} else {
			poll.startTime = -1;
		}
		if (pollEnable.isSelected()) {
			Duration d = Duration.ofHours(pollHr.getValue()).plusMinutes(pollMin.getValue())
					.plusSeconds(pollSec.getValue());
			poll.pollInterval = (int) (d.toMillis() / 1000);
		} else {
			poll.pollInterval = -1;
		}

		if (src.equals("Builtin")) {
			// Adds 1 back to the list index to restore the 1-based builtin id.
			poll.src = new PollBuiltin(srcBuiltin.getSelectionModel().getSelectedIndex() + 1);
		} else if (src.equals("Onboard I/O")) {
			// Onboard port entries are numeric strings, so the chosen pin is parsed back to an
			// Integer.
			poll.src = new PollOnboard(Integer.valueOf(srcOnboard.getSelectionModel().getSelectedItem()));
		} else if (src.equals("External")) {
			PollExternal p = new PollExternal();
			p.fc = srcFc.getSelectionModel().getSelectedIndex();
			p.numReg = srcNumReg.getValue();
			p.port = srcPort.getValue();
			p.reg = srcReg.getSelectionModel().getSelectedIndex();
			// Length is parsed from the chosen text, for example "32" becomes 32.
			p.regLen = Integer.valueOf(srcRegLen.getSelectionModel().getSelectedItem());
			p.rtuId = srcRtuId.getValue();
			p.slvReg = srcSlvReg.getValue();
			p.timeout = srcTimeout.getValue();
			p.tries = srcTries.getValue();
			poll.src = p;
		} else if (src.equals("Tag")) {
			PollTag p = new PollTag();
			p.analog = srcAnalog.isSelected();
			// Selected tag ids are saved in the order they appear in the "Tags Selected" list.
			for (TagEntry t : srcTagView.getTargetItems()) {
				p.tagId.add(t.tagId);
			}
			poll.src = p;
		}

		if (dst.equals("Onboard I/O")) {
			poll.dst = new PollOnboard(Integer.valueOf(dstOnboard.getSelectionModel().getSelectedItem()));
		} else if (dst.equals("External")) {
			PollExternal p = new PollExternal();
			p.fc = dstFc.getSelectionModel().getSelectedIndex();
			p.numReg = dstNumReg.getValue();
			p.port = dstPort.getValue();
			p.reg = dstReg.getSelectionModel().getSelectedIndex();
			p.regLen = Integer.valueOf(dstRegLen.getSelectionModel().getSelectedItem());
			p.rtuId = dstRtuId.getValue();
			p.slvReg = dstSlvReg.getValue();
			p.timeout = dstTimeout.getValue();
			p.tries = dstTries.getValue();
			poll.dst = p;
		} else if (dst.equals("Tag")) {
			PollTag p = new PollTag();
			p.analog = dstAnalog.isSelected();
			for (TagEntry t : dstTagView.getTargetItems()) {
				p.tagId.add(t.tagId);
			}
			poll.dst = p;
		}
		return poll;
	}

	/**
	 * Rebuilds both source lists from poll.src. "Available" holds model tags of the current type
	 * that are not yet chosen. "Selected" holds the chosen ids that still exist in the model, in
	 * stored order.
	 */
	void setSrcTags() {
		srcTagView.getSourceItems().clear();
		srcTagView.getTargetItems().clear();
		PollTag src = (PollTag) poll.src;
		// Keeps the radio buttons in step with the stored mode, since getPoll reads the mode back
		// from srcAnalog.
		srcAnalog.setSelected(src.analog);
		srcDigital.setSelected(!src.analog);
		// Analog mode skips "digital" tags and digital mode skips "analog" tags. Tags with any
		// other type string appear in both modes.
		for (Tag t : model.tag) {
			if ((src.analog && t.type.get().equals("digital"))
					|| (!src.analog && t.type.get().equals("analog"))) {
				continue;
			}
			boolean source = true;
			for (Integer tagId : src.tagId) {
				if (t.tagId.get() == tagId) {
					source = false;
					break;
				}
			}
			if (source) {
				srcTagView.getSourceItems().add(new TagEntry(t.name.get(), t.tagId.get()));
			}
		}
		// Chosen ids with no matching model tag get no entry. Because getPoll reads this list,
		// such ids are left out of the saved poll.
		for (Integer tagId : src.tagId) {
			boolean target = false;
			String name = "";
			for (Tag t : model.tag) {
				if (t.tagId.get() == tagId) {
					target = true;
					name = t.name.get();
					break;
				}
			}
			if (target) {
				srcTagView.getTargetItems().add(new TagEntry(name, tagId));
			}
		}
	}

	/**
	 * Same rebuild as setSrcTags, applied to the destination PollTag and the destination list
	 * view.
	 */
	void setDstTags() {
		dstTagView.getSourceItems().clear();
		dstTagView.getTargetItems().clear();
		PollTag dst = (PollTag) poll.dst;
		dstAnalog.setSelected(dst.analog);
		dstDigital.setSelected(!dst.analog);
		for (Tag t : model.tag) {
			if ((dst.analog && t.type.get().equals("digital"))
					|| (!dst.analog && t.type.get().equals("analog"))) {
				continue;
			}
			boolean source = true;
			for (Integer tagId : dst.tagId) {
				if (t.tagId.get() == tagId) {
					source = false;
					break;
				}
			}
			if (source) {
				dstTagView.getSourceItems().add(new TagEntry(t.name.get(), t.tagId.get()));
			}
		}
		// Stale destination ids are omitted the same way as on the source side.
		for (Integer tagId : dst.tagId) {
			boolean target = false;
			String name = "";
			for (Tag t : model.tag) {
				if (t.tagId.get() == tagId) {
					target = true;
					name = t.name.get();
					break;
				}
			}
			if (target) {
				dstTagView.getTargetItems().add(new TagEntry(name, tagId));
			}
		}
	}

	/**
	 * Pairs a tag's display name with its id, so the list views can show names while getPoll
	 * collects ids.
	 */
	public class TagEntry {
		String name;
		int tagId;

		public TagEntry(String name, int tagId) {
			this.name = name;
			this.tagId = tagId;
		}

		/**
		 * The list views show the tag name.
		 */
		public String toString() {
			return name;
		}
	}
}
