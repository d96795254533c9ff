/*
 * Modal editor for one analog tag. The constructor lays out labelled controls at fixed positions
 * and fills them from the TagAnalog at index in Tags when op is MODIFY and index is not negative;
 * otherwise it uses a fresh TagAnalog. op also decides the buttons: Update in MODIFY, Insert and
 * Append in ADD. Each of those calls update, which parses the controls into a new TagAnalog and
 * writes it into Tags by insert, append or replace, then closes; on any exception it reports to
 * StatusBar and stays open. Once the modal dialog returns, getIndex gives the row the tag ended
 * at.
 */
package com.velnedex.satscada.gui;

import com.velnedex.satscada.common.TagAnalog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 
 * Dialog box to edit an individual SatSCADA analog tag element.
 *
 */
public class AnalogForm extends JDialog {

	private final JPanel contentPanel = new JPanel();
	private static final Logger logger = LogManager.getLogger();
	/**
	 * These are the values for op, which controls both which buttons are visible and which branch
	 * update uses to store the tag.
	 */
	public static final int ADD    = 0;
	public static final int MODIFY = 1;
	private JTextField tag;
	private JTextField units;
	private JTextField loRaw;
	private JTextField hiRaw;
	private JTextField loEng;
	private JTextField hiEng;
	private JTextField lo;
	private JTextField hi;
	private JSpinner reg;
	private JSpinner dig;
	private JComboBox<String> format;
	private JComboBox<String> scale;
	private JSpinner dec;
	private JSpinner delay;
	private JCheckBox sup;
	private JComboBox<String> type;
	/**
	 * The mode is fixed at construction; update reads it to choose between adding a row and
	 * replacing one.
	 */
	private int op;
	/**
	 * Zero-based row in Tags; a negative value means no current row. update may move it, and
	 * getIndex returns it.
	 */
	private int index;
	// itag of the tag being edited.
	private int itag;
	private JTextField tagIndex;
	private JComboBox<String> enable;
	private JCheckBox isalarm;

	/**
	 * Create the dialog.
	 */
	public AnalogForm(int op, int index) {
		// The constructor follows a fixed order: build every control first, then load the tag
		// values into them, then set the index field, because the load step needs the controls to
		// exist.
		this.op = op;
		this.index = index;
		// Modal, so the caller's setVisible(true) returns only after dispose, at which point
		// getIndex holds its final value.
		setModal(true);
		setResizable(false);
		setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("logo.gif")));
		setTitle("Analog Tag");
		setFont(new Font("Segoe UI", Font.PLAIN, 12));
		setBounds(100, 100, 679, 269);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With a null layout each component is placed only by its setBounds; a new control added
		// without bounds stays zero-sized and cannot be seen.
		contentPanel.setLayout(null);
		{
			JLabel lblTagName = new JLabel("Tag Name");
			lblTagName.setToolTipText("<html>\r\n"
					+ "Name of the tag.\r\n"
					+ "</html>");
			lblTagName.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			lblTagName.setBounds(26, 11, 54, 16);
			contentPanel.add(lblTagName);
		}
		{
			tag = new JTextField();
			tag.setMinimumSize(new Dimension(110, 20));
			tag.setMaximumSize(new Dimension(110, 20));
			tag.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			tag.setBounds(90, 10, 110, 21);
			contentPanel.add(tag);
		}
		{
			JLabel lblRegister = new JLabel("Register");
			lblRegister.setToolTipText("<html>\r\n" + "Register number of the tag.\r\n"
					+ "</html>");
			lblRegister.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			lblRegister.setBounds(343, 11, 42, 16);
			contentPanel.add(lblRegister);
		}
		{
			reg = new JSpinner();
			// Register numbers range from 1 to 9999 in steps of 1, starting at 1.
			reg.setModel(new SpinnerNumberModel(1, 1, 9999, 1));
			reg.setToolTipText("");
			reg.setMinimumSize(new Dimension(50, 20));
			reg.setMaximumSize(new Dimension(50, 20));
			reg.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			reg.setBounds(395, 11, 50, 21);
			contentPanel.add(reg);
		}
		{
			// Units.
			JLabel lblUnits = new JLabel("Units");
			lblUnits.setToolTipText("<html>\r\n" + "Units of the tag.\r\n" + "</html>");
			lblUnits.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			lblUnits.setBounds(567, 61, 27, 16);
			contentPanel.add(lblUnits);
		}
		{
			units = new JTextField();
			units.setMinimumSize(new Dimension(50, 20));
			units.setMaximumSize(new Dimension(50, 20));
			units.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			units.setBounds(604, 58, 50, 21);
			contentPanel.add(units);
		}
		{
			JLabel lblDigits = new JLabel("Digits");
			lblDigits.setToolTipText("<html>\r\n" + "Number of decimal digits<br>\r\n" + "to display.\r\n" + "</html>");
			lblDigits.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			lblDigits.setBounds(26, 60, 30, 16);
			contentPanel.add(lblDigits);
		}
		{
			dig = new JSpinner();
			// Display digits range from 0 to 12.
			dig.setModel(new SpinnerNumberModel(0, 0, 12, 1));
			dig.setPreferredSize(new Dimension(35, 20));
			dig.setMinimumSize(new Dimension(35, 20));
			dig.setMaximumSize(new Dimension(35, 20));
			dig.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			dig.setBounds(66, 59, 35, 20);
			contentPanel.add(dig);
		}
		{
			// Register format.
			JLabel lblFormat = new JLabel("Format");
			lblFormat.setToolTipText("<html>\r\n"
					+ "Format of the internal register.<br>\r\n"
					+ "<b>16U</b> = 16 bit unsigned<br>\r\n"
					+ "<b>16S</b> = 16 bit signed<br>\r\n"
					+ "<b>16X2FPi</b> = two 16 bit registers, floating point, little endian (Intel)<br>\r\n"
					+ "<b>16X2FPm</b> = two 16 bit registers, floating point, big endian (Modicon)<br>\r\n"
					+ "<b>32U</b> = 32 bit unsigned<br>\r\n"
					+ "<b>32S</b> = 32 bit signed<br>\r\n"
					+ "<b>32FPi</b> = 32 bit floating point, little endian (Intel)<br>\r\n"
					+ "<b>32FPm</b> = 32 bit floating point, big endian (Modicon)\r\n"
					+ "</html>");
			lblFormat.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			lblFormat.setBounds(137, 62, 38, 16);
			contentPanel.add(lblFormat);
		}
		{
			format = new JComboBox<String>();
			format.setToolTipText("");
			format.setSize(new Dimension(0, 0));
			// update stores the selected position, not the string, in TagAnalog.format, and the
			// constructor selects by that number, so reordering these entries changes how every
			// saved tag is read.
			format.setModel(new DefaultComboBoxModel<String>(new String[] { "16U", "16S", "32Um", "32Ui", "32Sm", "32Si", "16X2FPm", "16X2FPi",
					"32FPm", "32FPi" }));
			format.setSelectedIndex(0);
			format.setMinimumSize(new Dimension(75, 20));
			format.setMaximumSize(new Dimension(75, 20));
			format.setMaximumRowCount(10);
			format.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			format.setBounds(185, 59, 75, 21);
			contentPanel.add(format);
		}
		{
			JLabel lblScaling = new JLabel("Scaling");
			lblScaling.setToolTipText("<html>\r\n"
					+ "Type of scalling to be applied.<br>\r\n"
					+ "<b>None</b> = no scaling<br>\r\n"
					+ "<b>Linear</b> = linear using raw and eng tie points<br>\r\n"
					+ "<b>Infer</b> = inferred decimal place<br>\r\n"
					+ "<b>Fixed</b> = fixed\r\n"
					+ "</html>");
			lblScaling.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			lblScaling.setBounds(295, 62, 38, 16);
			contentPanel.add(lblScaling);
		}
		{
			scale = new JComboBox<String>();
			scale.setToolTipText("");
			// As with format, the position is stored; position 1 (Linear) and 3 (Fixed) make
			// update parse the four tie-point fields.
			scale.setModel(new DefaultComboBoxModel<String>(new String[] { "None", "Linear", "Infer", "Fixed"}));
			scale.setSelectedIndex(0);
			scale.setMinimumSize(new Dimension(60, 20));
			scale.setMaximumSize(new Dimension(60, 20));
			scale.setMaximumRowCount(9);
			scale.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			scale.setBounds(343, 59, 60, 21);
			contentPanel.add(scale);
		}
		{
			JLabel lblDecimal = new JLabel("Decimal");
			lblDecimal.setToolTipText("<html>\r\n"
					+ "Number of decimal places for<br>\r\n"
					+ "'Infer' scaling.\r\n"
					+ "</html>");
			lblDecimal.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			lblDecimal.setBounds(442, 62, 43, 16);
			contentPanel.add(lblDecimal);
		}
		{
			// Number of decimal places.
			dec = new JSpinner();
			// Decimal places range from 0 to 10.
			dec.setModel(new SpinnerNumberModel(0, 0, 10, 1));
			dec.setMinimumSize(new Dimension(49, 20));
			dec.setMaximumSize(new Dimension(40, 20));
			dec.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			dec.setBounds(495, 60, 43, 21);
			contentPanel.add(dec);
		}
		{
			JLabel lblLoRaw = new JLabel("Lo Raw");
			lblLoRaw.setToolTipText("<html>\r\n"
					+ "Low raw value for linear interpolation.\r\n"
					+ "</html> ");
			lblLoRaw.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			lblLoRaw.setBounds(26, 112, 38, 16);
			contentPanel.add(lblLoRaw);
		}
		{
			loRaw = new JTextField();
			loRaw.setSize(new Dimension(80, 21));
			loRaw.setMinimumSize(new Dimension(40, 20));
			loRaw.setMaximumSize(new Dimension(40, 20));
			loRaw.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			loRaw.setBounds(74, 111, 80, 21);
			contentPanel.add(loRaw);
		}
		{
			JLabel lblHiRaw = new JLabel("Hi Raw");
			lblHiRaw.setToolTipText("<html>\r\n"
					+ "High raw value for linear interpolation.\r\n"
					+ "</html> ");
			lblHiRaw.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			lblHiRaw.setBounds(185, 112, 37, 16);
			contentPanel.add(lblHiRaw);
		}
		{
			hiRaw = new JTextField();
			hiRaw.setSize(new Dimension(80, 21));
			hiRaw.setPreferredSize(new Dimension(80, 20));
			hiRaw.setMinimumSize(new Dimension(80, 20));
			hiRaw.setMaximumSize(new Dimension(80, 20));
			hiRaw.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			hiRaw.setBounds(232, 109, 80, 21);
			contentPanel.add(hiRaw);
		}
		{
			JLabel lblLoEng = new JLabel("Lo Eng");
			lblLoEng.setToolTipText("<html>\r\n"
					+ "Low engineering value for linear interpolation.\r\n"
					+ "</html> ");
			lblLoEng.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			lblLoEng.setBounds(341, 112, 36, 16);
			contentPanel.add(lblLoEng);
		}
		{
			loEng = new JTextField();
			loEng.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			loEng.setBounds(387, 111, 80, 21);
			contentPanel.add(loEng);
		}
		{
			JLabel lblHiEng = new JLabel("Hi Eng");
			lblHiEng.setToolTipText("<html>\r\n"
					+ "High engineering value for linear interpolation.\r\n"
					+ "</html> ");
			lblHiEng.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			lblHiEng.setBounds(484, 114, 35, 16);
			contentPanel.add(lblHiEng);
		}
		{
			hiEng = new JTextField();
			hiEng.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			hiEng.setBounds(529, 111, 80, 21);
			contentPanel.add(hiEng);
		}
		{
			JLabel lblEnable = new JLabel("Enable");
			lblEnable.setToolTipText("<html>\r\n"
					+ "Enable event detection and set type<br>\r\n"
					+ "or disable event detection.\r\n"
					+ "</html>");
			lblEnable.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			lblEnable.setBounds(26, 168, 42, 16);
			contentPanel.add(lblEnable);
		}
		{
			JLabel lblLow = new JLabel("Lo");
			lblLow.setToolTipText("<html>\r\n"
					+ "Event will be generated if the register<br>\r\n"
					+ "value is less than this limit.\r\n"
					+ "</html>");
			lblLow.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			lblLow.setBounds(159, 168, 13, 16);
			contentPanel.add(lblLow);
		}
		{
			lo = new JTextField();
			lo.setToolTipText("");
			lo.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			lo.setBounds(185, 165, 80, 21);
			contentPanel.add(lo);
		}
		{
			JLabel lblHigh = new JLabel("Hi");
			lblHigh.setToolTipText("<html>\r\n"
					+ "Event will be generated if the register<br>\r\n"
					+ "value is greater than this limit.\r\n"
					+ "</html>");
			lblHigh.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			lblHigh.setBounds(295, 168, 12, 16);
			contentPanel.add(lblHigh);
		}
		{
			hi = new JTextField();
			hi.setToolTipText("");
			hi.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			hi.setBounds(317, 165, 80, 21);
			contentPanel.add(hi);
		}
		{
			JLabel lblDelay = new JLabel("Delay");
			lblDelay.setToolTipText("<html>\r\n"
					+ "Amout of time the register value must<br>\r\n"
					+ "be at the this value before event is<br>\r\n"
					+ "generated.  In seconds.\r\n"
					+ "</html>");
			lblDelay.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			lblDelay.setBounds(421, 159, 34, 32);
			contentPanel.add(lblDelay);
		}
		{
			delay = new JSpinner();
			// Delay ranges from 1 to 3600 in steps of 1, defaulting to 30.
			delay.setModel(new SpinnerNumberModel(30, 1, 3600, 1));
			delay.setMinimumSize(new Dimension(49, 20));
			delay.setMaximumSize(new Dimension(40, 20));
			delay.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			delay.setBounds(457, 165, 40, 21);
			contentPanel.add(delay);
		}
		{
			JLabel lblSup = new JLabel("Sup");
			lblSup.setToolTipText("<html>\r\n"
					+ "Check to suppress an event.  No<br> \r\n"
					+ "callout will be generated.\r\n"
					+ "</html>");
			lblSup.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			lblSup.setBounds(607, 167, 20, 16);
			contentPanel.add(lblSup);
		}
		{
			sup = new JCheckBox("");
			sup.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			sup.setBounds(633, 165, 21, 21);
			contentPanel.add(sup);
		}
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JLabel lblType = new JLabel("Type");
				lblType.setToolTipText("<html>\r\n" + "Type of register: holding or input.\r\n" + "</html>");
				lblType.setFont(new Font("Segoe UI", Font.PLAIN, 12));
				// Although built inside the button-pane block, the type label, type combo and
				// enable combo are added to contentPanel at absolute bounds.
				lblType.setBounds(210, 11, 35, 16);
				contentPanel.add(lblType);
			}
			{
				type = new JComboBox<String>();
				type.setToolTipText("");
				// Position 0 corresponds to TagAnalog.input true and position 1 to false, both
				// when loading and when saving.
				type.setModel(new DefaultComboBoxModel<String>(new String[] { "Input", "Holding" }));
				type.setSelectedIndex(0);
				type.setMinimumSize(new Dimension(60, 20));
				type.setMaximumSize(new Dimension(60, 20));
				type.setMaximumRowCount(9);
				type.setFont(new Font("Segoe UI", Font.PLAIN, 12));
				type.setBounds(242, 9, 70, 21);
				contentPanel.add(type);
			}
			{
				enable = new JComboBox<String>();
				enable.setToolTipText("");
				// Position 0 (Off) makes update clear TagAnalog.enable and 1 (Range) or 2 (Change)
				// set it; only position 1 makes update parse the lo and hi fields.
				enable.setModel(new DefaultComboBoxModel<String>(new String[] { "Off", "Range", "Change" }));
				enable.setSelectedIndex(0);
				enable.setMinimumSize(new Dimension(60, 20));
				enable.setMaximumSize(new Dimension(60, 20));
				enable.setMaximumRowCount(9);
				enable.setFont(new Font("Segoe UI", Font.PLAIN, 12));
				enable.setBounds(66, 166, 70, 21);
				contentPanel.add(enable);
			}
			{
				JButton btnUpdate = new JButton("Update");
				btnUpdate.setToolTipText("Update existing tag.");
				btnUpdate.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// update receives insert=true here, but in MODIFY mode the flag plays no
						// part and the row at index is replaced with set.
						update(true);
					}
				});
				buttonPane.add(btnUpdate);
				// Hidden when adding, because in ADD mode update never replaces an existing row.
				if (op == ADD) {
					btnUpdate.setVisible(false);
				}
			}
			{
				JButton btnAppend = new JButton("Append");
				btnAppend.setToolTipText("Append new tag after last tag.");
				btnAppend.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Passing insert=false sends update to the plain add branch, which puts
						// the tag last and moves index to that new last row.
						update(false);
					}
				});
				JButton btnInsert = new JButton("Insert");
				btnInsert.setToolTipText("Insert new tag before current tag.");
				btnInsert.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// With index >= 0 the tag goes in at index and the current row moves down
						// one; with a negative index update falls back to appending.
						update(true);
					}
				});
				buttonPane.add(btnInsert);
				buttonPane.add(btnAppend);
				if (op == MODIFY) {
					btnInsert.setVisible(false);
					btnAppend.setVisible(false);
				}
			}
			{
				JButton btnCancel = new JButton("Cancel");
				btnCancel.setToolTipText("Exit without making changes.");
				btnCancel.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						dispose();
					}
				});
				buttonPane.add(btnCancel);
				// Cancel is the default button, so pressing Enter closes the dialog without
				// touching Tags.
				getRootPane().setDefaultButton(btnCancel);
			}
		}
		{
			JLabel lblAlarm = new JLabel("Alarm");
			lblAlarm.setToolTipText("<html>\r\n"
					+ "The detected event will be an alarm.\r\n"
					+ "</html>");
			lblAlarm.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			lblAlarm.setBounds(529, 167, 38, 16);
			contentPanel.add(lblAlarm);
		}
		{
			// Alarm checkbox.
			isalarm = new JCheckBox("");
			isalarm.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			isalarm.setBounds(567, 165, 21, 21);
			contentPanel.add(isalarm);
		}
		// Set window variables from tag.
		TagAnalog t = new TagAnalog();
		// Only MODIFY loads an existing tag; ADD always starts from TagAnalog defaults, even when
		// index points at a row.
		if (index >= 0 && op == MODIFY) {
			t = (TagAnalog) Tags.get(index);
		}
		// itag should not change.
		itag = t.itag;
		tag.setText(t.name);
		// By default, start view showing start of string.
		tag.setCaretPosition(0);
		if (t.input) {
			type.setSelectedIndex(0);
		} else {
			type.setSelectedIndex(1);
		}
		tag.setToolTipText(t.name);
		reg.setValue(t.reg);
		units.setText(t.units);
		dig.setValue(t.digits);
		// JComboBox.setSelectedIndex throws IllegalArgumentException for an index below -1 or past
		// the list end. The stored format must therefore be 0 to 9, scaling 0 to 3 and almType 0
		// to 2.
		format.setSelectedIndex(t.format);
		scale.setSelectedIndex(t.scaling);
		dec.setValue(t.deci);
		enable.setSelectedIndex(t.almType);
		// Tie points and limits are shown whatever the scaling and detection types are, so values
		// saved earlier stay visible.
		loRaw.setText(String.valueOf(t.loRaw));
		hiRaw.setText(String.valueOf(t.hiRaw));
		loEng.setText(String.valueOf(t.loEng));
		hiEng.setText(String.valueOf(t.hiEng));
		lo.setText(String.valueOf(t.lo));
		hi.setText(String.valueOf(t.hi));
		delay.setValue(t.delay);
		// Both check boxes are copied straight through: update saves their states again without
		// any check.
		isalarm.setSelected(t.isAlarm);
		sup.setSelected(t.sup);
		{
			// Row index of the tag.
			JLabel lblTagIndex = new JLabel("Tag Index");
			lblTagIndex.setToolTipText("<html>\r\n" + "Row number of the tag in the<br>\r\n" + "Tags table.  Starting at 1.\r\n" +  "</html>");
			lblTagIndex.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			lblTagIndex.setBounds(484, 13, 54, 16);
			contentPanel.add(lblTagIndex);
		}
		{
			tagIndex = new JTextField();
			tagIndex.setEditable(false);
			tagIndex.setText("");
			tagIndex.setMinimumSize(new Dimension(50, 20));
			tagIndex.setMaximumSize(new Dimension(50, 20));
			tagIndex.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			tagIndex.setBounds(544, 10, 50, 21);
			// The field shows a one-based row, so index 4 displays 5; it is blank for ADD or a
			// negative index.
			if (index >= 0 && op != ADD) {
				tagIndex.setText(String.valueOf(index + 1));
			} else {
				tagIndex.setText("");
			}
			contentPanel.add(tagIndex);
		}
	}
	
	/**
     * Update tag list with dialog box fields.
     */
	private void update(boolean insert) {
		try {
    		// A fresh TagAnalog is filled instead of editing the stored one, so an exception
    		// part-way through leaves Tags unchanged.
    		TagAnalog t = new TagAnalog();
    		t.itag = itag;
    		t.name = tag.getText();
    		// An empty name aborts before any other field is read; the message reaches the status
    		// bar through the catch.
    		if (t.name.isEmpty()) {
    			throw new Exception("Tag name must have a value");
    		}
    		if (type.getSelectedIndex() == 0) {
    			t.input = true;
    		} else {
    			t.input = false;
    		}
    		// Commit typed spinner text so the value is current before reading it.
    		reg.commitEdit();
    		t.reg    = (Integer) reg.getValue();
    		t.units  = units.getText();
    		// A ParseException from any commitEdit, for example non-numeric text typed into a
    		// spinner, lands in the catch and leaves the dialog open.
    		dig.commitEdit();
    		t.digits = (Integer) dig.getValue();
    		t.format = format.getSelectedIndex();
    		t.scaling = scale.getSelectedIndex();
    		dec.commitEdit();
    		t.deci = (Integer) dec.getValue();
    		// Linear and fixed scaling use the raw and eng tie points.
    		if (t.scaling == 1 || t.scaling == 3) {
    			// Float.parseFloat throws NumberFormatException on blank or badly formed text such
    			// as "" or "1,5", which aborts the whole save.
    			t.loRaw = Float.parseFloat(loRaw.getText());
    			t.hiRaw = Float.parseFloat(hiRaw.getText());
    			t.loEng = Float.parseFloat(loEng.getText());
    			t.hiEng = Float.parseFloat(hiEng.getText());
    		} else if (op == MODIFY && index >= 0) {
    			// When scaling needs no tie points and an existing row is being edited, they are
    			// copied from the stored tag rather than re-read; when adding they keep the
    			// TagAnalog defaults.
    			TagAnalog old = (TagAnalog) Tags.get(index);
    			t.loRaw = old.loRaw;
    			t.hiRaw = old.hiRaw;
    			t.loEng = old.loEng;
    			t.hiEng = old.hiEng;
    		}
    		t.almType = enable.getSelectedIndex();
    		if (t.almType != 0) {
    			t.enable = true;
    		} else {
    			t.enable = false;
    		}
    		// Range detection uses the lo and hi limits.
    		if (t.almType == 1) {
    			// Only Range detection parses the limits, with the same NumberFormatException rule
    			// as the tie points.
    			t.lo = Float.parseFloat(lo.getText());
    			t.hi = Float.parseFloat(hi.getText());
    		} else if (op == MODIFY && index >= 0) {
    			// For Off or Change while editing, the stored limits are kept so switching
    			// detection type back later restores them.
    			TagAnalog old = (TagAnalog) Tags.get(index);
    			t.lo = old.lo;
    			t.hi = old.hi;
    		}
    		delay.commitEdit();
    		t.delay = (Integer) delay.getValue();
    		t.isAlarm = isalarm.isSelected();
    		t.sup = sup.isSelected();
    		// ADD with index >= 0 and insert puts t at index, so index 2 makes it the third row.
    		// ADD otherwise appends and points index at the new last row, and MODIFY replaces the
    		// row at index. MODIFY with a negative index stores nothing but still closes.
    		if (op == ADD && index >= 0 && insert) {
				Tags.add(index, t);
			} else if (op == ADD) {
				Tags.add(t);
				index = Tags.size() - 1;
			} else if (op == MODIFY && index >= 0) {
				Tags.set(index, t);
			}
			// dispose is reached only after a successful store, so any error keeps the dialog open
			// with the user's input intact.
			dispose();
		} catch (Exception e) {
			// The message goes to the status bar as an error for the user, while the full stack
			// trace is logged only at trace level.
			StatusBar.set(StatusBar.ERR, e.getMessage());
			logger.trace(e.getMessage(), e);
		}
	}
	
	/** 
	 * Get index of tag.
	 * @return
	 *  Index of the tag in the tag list.
	 * 
	 */
	public int getIndex() {
		// Zero-based row of the tag: after Cancel, insert or modify it is the value passed to the
		// constructor, and after an append it is Tags.size() - 1.
		return index;
	}

}
