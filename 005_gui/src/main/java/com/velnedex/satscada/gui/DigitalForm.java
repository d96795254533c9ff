/*
 * Builds a modal dialog that edits one digital tag and writes it into the shared Tags list. The
 * constructor lays out fixed-position fields. It then fills them from the tag at index when op is
 * MODIFY, or from a new TagDigital otherwise. Append, Insert and Update all funnel into update,
 * which rebuilds a TagDigital from the fields, checks the name, and adds, inserts or replaces it
 * in Tags according to op, index and the insert flag. After the modal dialog returns, the caller
 * can read getIndex to find where the tag landed.
 */
package com.velnedex.satscada.gui;

import com.velnedex.satscada.common.TagDigital;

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

/*
 * A dialog to display and edit a digital tag.
 */
public class DigitalForm extends JDialog {
	private final JPanel contentPanel = new JPanel();
	private static final Logger logger = LogManager.getLogger();	
	/**
	 * Values for op. ADD shows Insert and Append and hides Update, while MODIFY shows only Update,
	 * so each mode offers just the buttons whose branch in update can apply.
	 */
	public static final int ADD = 0;
	public static final int MODIFY = 1;
	private JTextField tag;
	private JTextField state0;
	private JTextField state1;
	private JSpinner reg;
	private JCheckBox enable;
	private JSpinner aval;
	private JSpinner delay;
	private JCheckBox sup;
	private JComboBox<String> type;
	private int op;
	/**
	 * Row in Tags being edited, or the insert position, with a negative value meaning there is no
	 * current row; update overwrites it after an append so that getIndex reports the new row.
	 */
	private int index;
	private JTextField tagIndex;
	private JCheckBox isalarm;
	
	public DigitalForm(int op, int index) {
		this.op = op;
		this.index = index;
		setModal(true);
		setResizable(false);
		
		setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("logo.gif")));
		setTitle("Digital Tag");
		setFont(new Font("Segoe UI", Font.PLAIN, 12));
		setBounds(100, 100, 449, 213);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With a null layout every component below is placed only by its setBounds call, so
		// resizing one field means moving its neighbours by hand.
		contentPanel.setLayout(null);
		
		contentPanel.setLayout(null);
		
		JLabel lblTagName = new JLabel("Tag Name");
		lblTagName.setToolTipText("<html>\r\nName of the tag.\r\n</html>");
		lblTagName.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		lblTagName.setBounds(10, 11, 54, 16);
		contentPanel.add(lblTagName);
		
		tag = new JTextField();
		tag.setMinimumSize(new Dimension(110, 20));
		tag.setMaximumSize(new Dimension(110, 20));
		tag.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		tag.setBounds(74, 10, 110, 20);
		contentPanel.add(tag);
		
		JLabel lblRegister = new JLabel("Register");
		lblRegister.setToolTipText("<html>\r\nRegister number of the tag.\r\n</html>");
		lblRegister.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		lblRegister.setBounds(312, 11, 42, 16);
		contentPanel.add(lblRegister);
		
		reg = new JSpinner();
		// Register numbers are limited by the model to 1..9999, starting at 1 until the tag's own
		// value replaces it.
		reg.setModel(new SpinnerNumberModel(1, 1, 9999, 1));
		reg.setToolTipText("");
		reg.setMinimumSize(new Dimension(60, 20));
		reg.setMaximumSize(new Dimension(60, 20));
		reg.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		reg.setBounds(364, 9, 60, 20);
		contentPanel.add(reg);
		
		JLabel lblStateName = new JLabel("0 State Name");
		lblStateName.setToolTipText("<html>\r\nName of tag's 0 value.\r\n</html>");
		lblStateName.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		lblStateName.setBounds(10, 53, 70, 32);
		contentPanel.add(lblStateName);
		
		state0 = new JTextField();
		state0.setMinimumSize(new Dimension(50, 20));
		state0.setMaximumSize(new Dimension(50, 20));
		state0.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		state0.setBounds(90, 60, 50, 20);
		contentPanel.add(state0);
		
		JLabel lblStateName_1 = new JLabel("1 State Name");
		lblStateName_1.setToolTipText("<html>\r\nName of tag's 1 value.\r\n</html>");
		lblStateName_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		lblStateName_1.setBounds(150, 53, 70, 32);
		contentPanel.add(lblStateName_1);
		
		state1 = new JTextField();
		state1.setMinimumSize(new Dimension(50, 20));
		state1.setMaximumSize(new Dimension(50, 20));
		state1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		state1.setBounds(230, 59, 50, 20);
		contentPanel.add(state1);
		
		JLabel lblEnable = new JLabel("Enable");
		lblEnable.setToolTipText("<html>\r\nCheck to enable event detection.\r\n</html>");
		lblEnable.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		lblEnable.setBounds(10, 109, 43, 16);
		contentPanel.add(lblEnable);
		
		enable = new JCheckBox("");
		enable.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		enable.setBounds(47, 107, 21, 21);
		contentPanel.add(enable);
		
		JLabel lblValue = new JLabel("Value");
		lblValue.setToolTipText("<html>\r\nValue that causes event to occur.\r\n</html>");
		lblValue.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		lblValue.setBounds(81, 101, 39, 32);
		contentPanel.add(lblValue);
		
		aval = new JSpinner();
		// The event value is a single bit, so the model allows only 0 or 1.
		aval.setModel(new SpinnerNumberModel(0, 0, 1, 1));
		aval.setToolTipText("");
		aval.setMinimumSize(new Dimension(60, 20));
		aval.setMaximumSize(new Dimension(60, 20));
		aval.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		aval.setBounds(117, 107, 60, 20);
		contentPanel.add(aval);
		
		JLabel lblDelay = new JLabel("Delay");
		lblDelay.setToolTipText("<html>\r\nAmout of time the register value must<br>\r\nbe at the specified value before an event is<br>\r\ngenerated.  In seconds.\r\n</html>");
		lblDelay.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		lblDelay.setBounds(194, 101, 33, 32);
		contentPanel.add(lblDelay);
		
		delay = new JSpinner();
		// Delay in seconds, limited to 1..3600, with 30 shown until the tag's own value replaces
		// it below.
		delay.setModel(new SpinnerNumberModel(30, 1, 3600, 1));
		delay.setToolTipText("");
		delay.setMinimumSize(new Dimension(60, 20));
		delay.setMaximumSize(new Dimension(60, 20));
		delay.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		delay.setBounds(230, 107, 60, 20);
		contentPanel.add(delay);
		
		JLabel lblAlarm = new JLabel("Alarm");
		lblAlarm.setToolTipText("<html>\r\nThe detected event is an alarm.\r\n</html>");
		lblAlarm.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		lblAlarm.setBounds(311, 109, 43, 16);
		contentPanel.add(lblAlarm);
		
		isalarm = new JCheckBox("");
		isalarm.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		isalarm.setBounds(348, 107, 21, 21);
		contentPanel.add(isalarm);
		
		JLabel lblSup = new JLabel("Sup");
		lblSup.setToolTipText("<html>\r\nCheck to suppress an alarm.  No<br> \r\ncallout will be generated.\r\n</html>");
		lblSup.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		lblSup.setBounds(382, 109, 20, 16);
		contentPanel.add(lblSup);
		
		sup = new JCheckBox("");
		sup.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		sup.setBounds(408, 107, 21, 21);
		contentPanel.add(sup);
		
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		
		JLabel lblType = new JLabel("Type");
		lblType.setToolTipText("<html>\r\nType of register: coil or status.\r\n</html>");
		lblType.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		lblType.setBounds(194, 13, 42, 16);
		contentPanel.add(lblType);
		
		type = new JComboBox<String>();
		type.setToolTipText("");
		// Item order matters: the constructor and update treat position 0 as a coil (input false)
		// and position 1 as a status (input true).
		type.setModel(new DefaultComboBoxModel<String>(new String[] {"Coil", "Status"}));
		type.setSelectedIndex(0);
		type.setMinimumSize(new Dimension(60, 20));
		type.setMaximumSize(new Dimension(60, 20));
		type.setMaximumRowCount(9);
		
		
		type.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		type.setBounds(228, 10, 70, 21);
		contentPanel.add(type);
		
		JButton btnAppend = new JButton("Append");
		btnAppend.setToolTipText("Append new tag after last tag.");
		btnAppend.addActionListener(
			new ActionListener() {
				// Passes insert as false, so with op ADD the tag always goes to the end of the
				// list.
				public void actionPerformed(ActionEvent event) {
					update(false);
				}
			}
		);
			
		JButton btnUpdate = new JButton("Update");
		btnUpdate.setToolTipText("Update existing tag.");
		btnUpdate.addActionListener(
			new ActionListener() {
				// With op MODIFY update ignores the insert flag and replaces the row at index.
				public void actionPerformed(ActionEvent e) {
					update(true);
				}
			}
		);
		
		buttonPane.add(btnUpdate);
				
		if (op == ADD)
			btnUpdate.setVisible(false);
		
		JButton btnInsert = new JButton("Insert");
		btnInsert.setToolTipText("Insert new tag before current tag.");
		btnInsert.addActionListener(
			new ActionListener() {
				// Passes insert as true, so with op ADD and a non-negative index the new tag goes
				// before the current row; with a negative index update falls back to appending.
				public void actionPerformed(ActionEvent e) {
					update(true);
				}
			}
		);
		buttonPane.add(btnInsert);
		
		buttonPane.add(btnAppend);
		
		if (op == MODIFY) {
			btnInsert.setVisible(false);
			btnAppend.setVisible(false);
		}
			
		{
			JButton btnCancel = new JButton("Cancel");
			btnCancel.setToolTipText("Exit without making changes.");
			btnCancel.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						dispose();
					}
				}
			);
			buttonPane.add(btnCancel);
			// Making Cancel the default button means pressing Enter closes the dialog without
			// saving, rather than committing the edit.
			getRootPane().setDefaultButton(btnCancel);
		}
		
		// A fresh TagDigital supplies the shown defaults for ADD, and also for MODIFY when index
		// is negative.
		TagDigital t = new TagDigital();
		
		if (index >= 0 && op == MODIFY)
			t = (TagDigital) Tags.get(index);
		
		tag.setText(t.name);
		tag.setCaretPosition(0);
		
		// Maps the tag's input flag back onto the combo positions used by update: true selects
		// Status and false selects Coil.
		if (t.input)
			type.setSelectedIndex(1);
		else
			type.setSelectedIndex(0);
			
		reg.setValue(t.reg);
		state0.setText(t.state0);
		state1.setText(t.state1);
		enable.setSelected(t.enable);
		aval.setValue(t.aval);
		delay.setValue(t.delay);
		isalarm.setSelected(t.isAlarm);
		sup.setSelected(t.sup);
		
		JLabel lblTagIndex = new JLabel("Tag Index");
		lblTagIndex.setToolTipText("<html>\r\nRow number of the tag in the<br>\r\nTags table.  Starting at 1.\r\n</html>");
		lblTagIndex.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		lblTagIndex.setBounds(300, 61, 54, 16);
		contentPanel.add(lblTagIndex);
		
		tagIndex = new JTextField();
		tagIndex.setText("");
		tagIndex.setMinimumSize(new Dimension(50, 20));
		tagIndex.setMaximumSize(new Dimension(50, 20));
		tagIndex.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		tagIndex.setEditable(false);
		tagIndex.setBounds(364, 60, 50, 21);
		
		// The read-only index is shown one-based, so row 0 displays as 1 and row 4 as 5; in ADD
		// mode the field stays empty.
		if (index >= 0 && op != ADD)
			tagIndex.setText(String.valueOf(index + 1));
		else
			tagIndex.setText("");
		
		contentPanel.add(tagIndex);
	}

	/* 
	 * Update tag.
	 */
	private void update(boolean insert) {
		// Any exception raised here skips dispose, so the dialog stays open and the message goes
		// to the status bar. This includes the empty-name check and a ParseException from
		// commitEdit on spinner text that cannot be accepted.
		try {
			TagDigital t = new TagDigital();
			
			t.name = tag.getText();
			
			if (t.name.isEmpty())
				throw new Exception("Tag name must have a value");
			
			if (type.getSelectedIndex() == 0)
				t.input = false;  //Coil
			else
				t.input = true;	 //Status

			// commitEdit pushes text still being typed in a spinner into its model before getValue
			// reads it; without it, a value typed but not yet committed would be lost and the
			// previous value stored.
			reg.commitEdit(); t.reg = (int) reg.getValue();
			t.state0 = state0.getText();
			t.state1 = state1.getText();
			t.enable = enable.isSelected();
			aval.commitEdit(); t.aval = (int) aval.getValue();
			delay.commitEdit(); t.delay = (int) delay.getValue();
			t.isAlarm = isalarm.isSelected();
			t.sup = sup.isSelected();
			
			// There are three outcomes. With ADD, insert set and index 2, the tag goes to row 2
			// and the old row 2 moves to row 3. Any other ADD appends and records the new last row
			// in index. MODIFY with index 2 overwrites row 2. MODIFY with a negative index stores
			// nothing but still closes the dialog.
			if (op == ADD && index >= 0 && insert) 
				Tags.add(index, t);	// Insert before current index
			else if (op == ADD) {
				Tags.add(t);		// Add to end of list
				index = Tags.size() - 1;
			} else if (op == MODIFY && index >= 0)
				Tags.set(index, t);	//Replace existing
			
			dispose();
		} catch (Exception e) {
			StatusBar.set(StatusBar.ERR, e.getMessage());
			logger.trace(e.getMessage(), e);
		}
	}
	
	/**
	 * Returns the row the tag was written to, or the constructor's index if no append changed it.
	 * It is meaningful only after the modal dialog has returned.
	 */
	public int getIndex() {
		return index;
	}
}
