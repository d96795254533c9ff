/*
 * Shows and edits one page of eight poll entries, where each widget row mirrors one slot of Poll's
 * parallel arrays. The constructor builds a header row and eight identical widget rows in a
 * MigLayout grid. It then hooks each register-type box so that a change resets the length box on
 * the same row. set(page) copies slots page*8 through page*8+7 from Poll into the widgets and
 * repaints their status fields through setStatus; get(page) commits any typed spinner text and
 * writes those same eight slots back. The widgets hold only one page at a time, so edits not
 * written back by get are lost from the widgets once set loads another page.
 */
package com.velnedex.satscada.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

public class PollPanel extends JPanel {
	
	/**
	 * Fixed serialization version for this JPanel subclass. Swing components are Serializable, so
	 * a constant value keeps the serialized form stable when the class is recompiled.
	 */
	private static final long serialVersionUID = 2752465412942977362L;
	/**
	 * Row 1's spinner under the Int Reg header. For every widget field ending in _1 to _8, the
	 * suffix is the layout row, and it maps to slot page*8 + suffix - 1 in Poll's arrays.
	 */
	private JSpinner mstreg_1;
	/**
	 * Header labels like this one sit only in row 0. Neither set nor get reads or writes them.
	 */
	private JLabel lblRegister;
	/**
	 * Row check boxes whose selected state is copied to and from Poll.enable. They carry no text,
	 * and the checkbox column has no header label.
	 */
	private JCheckBox enable_2;
	private JCheckBox enable_3;
	private JCheckBox enable_4;
	/**
	 * Register-type boxes. The value stored in Poll.reg is the selected index, 0 for None through
	 * 4 for Holdings, not the item text.
	 */
	private JComboBox<String> reg_1;
	/**
	 * RTU ID spinners, limited by their models to 1 through 247.
	 */
	private JSpinner rtu_1;
	private JLabel lblRtuId;
	private JSpinner mstreg_2;
	private JSpinner mstreg_3;
	private JSpinner mstreg_4;
	private JComboBox<String> reg_2;
	private JComboBox<String> reg_3;
	private JComboBox<String> reg_4;
	private JSpinner rtu_2;
	private JSpinner rtu_3;
	private JSpinner rtu_4;
	private JCheckBox enable_5;
	private JCheckBox enable_6;
	private JCheckBox enable_7;
	private JCheckBox enable_8;
	private JSpinner mstreg_5;
	private JSpinner mstreg_6;
	private JSpinner mstreg_7;
	private JSpinner mstreg_8;
	private JComboBox<String> reg_5;
	private JComboBox<String> reg_6;
	private JComboBox<String> reg_7;
	private JComboBox<String> reg_8;
	private JSpinner rtu_5;
	private JSpinner rtu_6;
	private JSpinner rtu_7;
	private JSpinner rtu_8;
	private JCheckBox enable_1;
	/**
	 * Num Reg spinners, limited to 1 through 32 and stored in Poll.numReg.
	 */
	private JSpinner nreg_1;
	private JSpinner nreg_2;
	private JSpinner nreg_3;
	private JSpinner nreg_4;
	private JSpinner nreg_5;
	private JSpinner nreg_6;
	private JSpinner nreg_7;
	private JSpinner nreg_8;
	private JLabel lblType;
	private JLabel lblCount;
	/**
	 * Reg Len boxes. Poll.regLen holds the index rather than the bit count, so a 32-bit row stores
	 * 2, a 16-bit row stores 1 and a 1-bit row stores 0.
	 */
	private JComboBox<String> reglen_1;
	private JLabel lblLength;
	private JComboBox<String> reglen_2;
	private JComboBox<String> reglen_3;
	private JComboBox<String> reglen_4;
	private JComboBox<String> reglen_5;
	private JComboBox<String> reglen_6;
	private JComboBox<String> reglen_7;
	private JComboBox<String> reglen_8;
	/**
	 * Function boxes, stored as an index: 0 for Read, 1 for Write One, 2 for Write Many.
	 */
	private JComboBox<String> fc_1;
	private JComboBox<String> fc_2;
	private JComboBox<String> fc_3;
	private JComboBox<String> fc_4;
	private JComboBox<String> fc_5;
	private JComboBox<String> fc_6;
	private JComboBox<String> fc_7;
	private JComboBox<String> fc_8;
	private JLabel lblFunction;
	private JLabel lblSlvReg;
	/**
	 * Slv Reg spinners, limited to 1 through 65536 and copied to Poll.slvReg.
	 */
	private JSpinner slvreg_1;
	private JSpinner slvreg_2;
	private JSpinner slvreg_3;
	private JSpinner slvreg_4;
	private JSpinner slvreg_5;
	private JSpinner slvreg_6;
	private JSpinner slvreg_7;
	private JSpinner slvreg_8;
	/**
	 * Read-only status fields painted by setStatus from Poll.status. get never writes them back,
	 * so they only reflect Poll and never feed it.
	 */
	private JTextField status_1;
	private JLabel lblStatus;
	private JTextField status_2;
	private JTextField status_3;
	private JTextField status_4;
	private JTextField status_5;
	private JTextField status_6;
	private JTextField status_7;
	private JTextField status_8;
	private JLabel lblComPort;
	private JLabel lblDelay;
	/**
	 * Com Port spinners, limited to 0 through 4.
	 */
	private JSpinner port_1;
	/**
	 * Delay spinners, in tenths of a second per the Delay tooltip. The default 10 is one second
	 * and the maximum 36000 is one hour.
	 */
	private JSpinner delay_1;
	private JSpinner port_2;
	private JSpinner port_3;
	private JSpinner port_4;
	private JSpinner port_5;
	private JSpinner port_6;
	private JSpinner port_7;
	private JSpinner port_8;
	private JSpinner delay_2;
	private JSpinner delay_3;
	private JSpinner delay_4;
	private JSpinner delay_5;
	private JSpinner delay_6;
	private JSpinner delay_7;
	private JSpinner delay_8;
	private JLabel lblTries;
	/**
	 * Fail Tries spinners, limited to 1 through 10 attempts.
	 */
	private JSpinner tries_1;
	private JSpinner tries_2;
	private JSpinner tries_3;
	private JSpinner tries_4;
	private JSpinner tries_5;
	private JSpinner tries_6;
	private JSpinner tries_7;
	private JSpinner tries_8;
	private JLabel lblTimeout;
	/**
	 * Timeout spinners, also in tenths of a second. The default 100 is ten seconds, and the
	 * maximum 3600000 is 360000 seconds, or 100 hours.
	 */
	private JSpinner timeout_1;
	private JSpinner timeout_2;
	private JSpinner timeout_3;
	private JSpinner timeout_4;
	private JSpinner timeout_5;
	private JSpinner timeout_6;
	private JSpinner timeout_7;
	private JSpinner timeout_8;
	
	/**
	 * Builds the whole grid at once. Widgets start at their model defaults, so until set loads a
	 * page the panel shows those defaults rather than anything held in Poll.
	 */
	public PollPanel(){
		
		// Panel font. Each child below is given the same font explicitly, so changing the look
		// means changing every setFont call, not just this one.
		setFont(new Font("Segoe UI", Font.PLAIN, 12));
		// Thirteen columns: column 0 holds the check boxes and twelve centered columns hold the
		// field widgets. Nine rows: row 0 for the headers and rows 1 to 8 for the entries. Only
		// the first three rows carry a 20-pixel minimum height; the rest use defaults.
		setLayout(new MigLayout("", "[][center][center][center][center][center][center][center][center][center][center][center][center]", "[20:11.00px][20:20px][20:20px][][][][][][]"));
		
		// Header labels go in row 0, one per data column from 1 to 12. Each label's column number
		// must match the column its widgets use in the rows below.
		lblType = new JLabel("Reg");
		// Tooltips are wrapped in html so that the <br> tags produce line breaks. The embedded CR
		// LF pairs are collapsed to spaces by HTML rendering and have no visible effect.
		lblType.setToolTipText("<html>\r\nType of register.\r\n</html>");
		lblType.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		// Column 1, above the register-type boxes.
		add(lblType, "cell 1 0");
		
		lblRegister = new JLabel("Int Reg");
		lblRegister.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		lblRegister.setToolTipText("<html>\r\nInternal register number.\r\n</html>");
		add(lblRegister, "cell 2 0");
		
		lblSlvReg = new JLabel("Slv Reg");
		lblSlvReg.setToolTipText("<html>\r\nSlave register number.\r\n</html>");
		lblSlvReg.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblSlvReg, "cell 3 0");
		
		lblCount = new JLabel("Num Reg");
		// Per this tooltip, the count is in registers of the chosen length, not 16-bit words. For
		// example, one 32-bit value with Reg Len 32 takes Num Reg 1, not 2.
		lblCount.setToolTipText("<html>\r\nNumber of registers to transfer. <br>\r\nFor example, for a 32 bit value this<br>\r\nis set to 1 to transfer one 32 bit register.\r\n</html>");
		lblCount.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblCount, "cell 4 0");
		
		lblLength = new JLabel("Reg Len");
		lblLength.setToolTipText("<html>\r\nNumber of bits in a register value.\r\n</html>");
		lblLength.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblLength, "cell 5 0");
		
		lblFunction = new JLabel("Function");
		// The Function and RTU ID tooltips say these two columns feed the generated modbus
		// request.
		lblFunction.setToolTipText("<html>\r\nFunction code of the generated<br>\r\nmodbus request.\r\n</html>");
		lblFunction.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblFunction, "cell 6 0");
		
		lblRtuId = new JLabel("RTU ID");
		lblRtuId.setToolTipText("<html>\r\nSlave identifier of the generated<br>\r\nmodbus request.\r\n</html>");
		lblRtuId.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblRtuId, "cell 7 0");
		
		lblComPort = new JLabel("Com Port");
		lblComPort.setToolTipText("<html>\r\nCom port to access<br>\r\nattached RTUs.\r\n</html>");
		lblComPort.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblComPort, "cell 8 0");
		
		lblDelay = new JLabel("Delay");
		// Its unit, tenths of a second, applies to the delay spinners, so a typed 25 means two and
		// a half seconds.
		lblDelay.setToolTipText("<html>\r\nTime to wait to the next poll (.1 sec).\r\n</html>");
		lblDelay.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblDelay, "cell 9 0");
		
		lblTimeout = new JLabel("Timeout");
		// Same unit as Delay: a timeout of 30 waits three seconds for a response.
		lblTimeout.setToolTipText("<html>\r\nNo response timeout (.1 sec).\r\n</html>");
		lblTimeout.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblTimeout, "cell 10 0");
		
		lblTries = new JLabel("Fail Tries");
		// The tooltip counts every attempt, not extra retries, so the minimum of 1 means a poll is
		// tried once before giving up.
		lblTries.setToolTipText("<html>\r\nNumber of attempts before<br>\r\ngiving up this poll.\r\n</html>");
		lblTries.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblTries, "cell 11 0");
		
		lblStatus = new JLabel("Status");
		// setStatus produces the three looks listed here: red with FAIL, green with OK, and blank
		// for any other status value.
		lblStatus.setToolTipText("<html>\r\nOK and green if the last poll worked. FAIL and red<br>\r\nif the last poll did not work. Blank if the Get Status<br>\r\nbutton was not clicked. Blank if the Clear Status<br>\r\nbutton was clicked.\r\n</html>");
		lblStatus.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblStatus, "cell 12 0");
		
		// Row 1 starts here. Rows 2 to 8 below repeat the same twelve widgets with the same models
		// and sizes, differing only in field and row number. A change to one row's model, range or
		// width must be repeated on all eight rows to keep them consistent.
		enable_1 = new JCheckBox("");
		enable_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(enable_1, "cell 0 1");
		
		// Register-type box. The order of its items matters because both the listener and the
		// values stored in Poll.reg rely on the index.
		reg_1 = new JComboBox<>();
		reg_1.setToolTipText("");
		reg_1.setModel(new DefaultComboBoxModel<String>(new String[] {"None", "Coils", "Status", "Inputs", "Holdings"}));
		reg_1.setMinimumSize(new Dimension(75, 20));
		reg_1.setMaximumSize(new Dimension(75, 20));
		// The popup can show up to nine entries without scrolling, more than the five types
		// listed, so no scroll bar appears.
		reg_1.setMaximumRowCount(9);
		reg_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		// growx lets the box fill its column, within its 75-pixel maximum.
		add(reg_1, "cell 1 1,growx");
		// This selection happens before the listener is attached at the end of the constructor.
		// reglen_1 therefore keeps its own default, index 0, rather than the 16-bit index the
		// listener would pick for None.
		reg_1.setSelectedIndex(0);
		
		mstreg_1 = new JSpinner();
		// Model with initial value 100, minimum 100, maximum 131 and step 1, allowing 32 values:
		// 100 through 131.
		mstreg_1.setModel(new SpinnerNumberModel(100, 100, 131, 1));
		mstreg_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		mstreg_1.setToolTipText("");
		mstreg_1.setMinimumSize(new Dimension(50, 20));
		mstreg_1.setMaximumSize(new Dimension(50, 20));
		// flowx lets any further components in this cell lay out side by side. The Int Reg cells
		// on the other rows are placed without it.
		add(mstreg_1, "flowx,cell 2 1");
		
		slvreg_1 = new JSpinner();
		// Preferred, minimum and maximum widths are all fixed at 55 pixels. This column's values
		// run to five digits, wider than the 50-pixel spinners beside it.
		slvreg_1.setPreferredSize(new Dimension(55, 20));
		// Starts at 1 rather than 0, so the lowest slave register that can be entered is 1 and the
		// highest is 65536.
		slvreg_1.setModel(new SpinnerNumberModel(1, 1, 65536, 1));
		slvreg_1.setToolTipText("");
		slvreg_1.setMinimumSize(new Dimension(55, 20));
		slvreg_1.setMaximumSize(new Dimension(55, 20));
		slvreg_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(slvreg_1, "cell 3 1");
		
		nreg_1 = new JSpinner();
		// Register count 1 through 32, default 1.
		nreg_1.setModel(new SpinnerNumberModel(1, 1, 32, 1));
		nreg_1.setToolTipText("");
		nreg_1.setMinimumSize(new Dimension(50, 20));
		nreg_1.setMaximumSize(new Dimension(50, 20));
		nreg_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(nreg_1, "cell 4 1");
		
		reglen_1 = new JComboBox<>();
		reglen_1.setToolTipText("");
		// The items are bit widths as text. get stores the index, so reordering these three
		// changes the meaning of every stored Poll.regLen value.
		reglen_1.setModel(new DefaultComboBoxModel<String>(new String[] {"1", "16", "32"}));
		// The initial selection is the 1-bit width. The type listener replaces it only when the
		// register type changes.
		reglen_1.setSelectedIndex(0);
		reglen_1.setMinimumSize(new Dimension(40, 20));
		reglen_1.setMaximumSize(new Dimension(40, 20));
		reglen_1.setMaximumRowCount(9);
		reglen_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(reglen_1, "cell 5 1,growx");
		
		fc_1 = new JComboBox<>();
		fc_1.setToolTipText("");
		// Three function choices. get stores the index, so reordering these items changes what
		// existing Poll.fc values mean.
		fc_1.setModel(new DefaultComboBoxModel<String>(new String[] {"Read", "Write One", "Write Many"}));
		fc_1.setSelectedIndex(0);
		fc_1.setMinimumSize(new Dimension(90, 20));
		fc_1.setMaximumSize(new Dimension(90, 20));
		fc_1.setMaximumRowCount(9);
		fc_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		// The box fills its cell, capped at its 90-pixel maximum.
		add(fc_1, "cell 6 1,growx");
		
		rtu_1 = new JSpinner();
		// Slave identifiers 1 through 247. The minimum keeps 0 out.
		rtu_1.setModel(new SpinnerNumberModel(1, 1, 247, 1));
		rtu_1.setMinimumSize(new Dimension(49, 20));
		rtu_1.setMaximumSize(new Dimension(40, 20));
		rtu_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(rtu_1, "cell 7 1");
		
		port_1 = new JSpinner();
		// Port numbers 0 through 4, default 0.
		port_1.setModel(new SpinnerNumberModel(0, 0, 4, 1));
		port_1.setMinimumSize(new Dimension(55, 20));
		port_1.setMaximumSize(new Dimension(70, 20));
		port_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(port_1, "cell 8 1");
		
		delay_1 = new JSpinner();
		// The minimum of 1 keeps the delay above zero. The step of 1 means each arrow click adds a
		// tenth of a second.
		delay_1.setModel(new SpinnerNumberModel(10, 1, 36000, 1));
		delay_1.setMinimumSize(new Dimension(55, 20));
		delay_1.setMaximumSize(new Dimension(70, 20));
		delay_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(delay_1, "cell 9 1");
		
		timeout_1 = new JSpinner();
		// The minimum of 1 keeps the timeout above zero. The default 100 gives ten seconds before
		// a poll counts as unanswered.
		timeout_1.setModel(new SpinnerNumberModel(100, 1, 3600000, 1));
		timeout_1.setMinimumSize(new Dimension(55, 20));
		timeout_1.setMaximumSize(new Dimension(70, 20));
		timeout_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(timeout_1, "cell 10 1");
		
		tries_1 = new JSpinner();
		// At least one attempt, at most ten, default one.
		tries_1.setModel(new SpinnerNumberModel(1, 1, 10, 1));
		tries_1.setMinimumSize(new Dimension(45, 20));
		tries_1.setMaximumSize(new Dimension(70, 20));
		tries_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(tries_1, "cell 11 1");
		
		// The status field stays blank until setStatus paints it.
		status_1 = new JTextField();
		status_1.setMinimumSize(new Dimension(50, 20));
		status_1.setMaximumSize(new Dimension(60, 20));
		status_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		// Not editable, so the user cannot type a status; only setStatus changes its text and
		// color.
		status_1.setEditable(false);
		// Column 12 is the last column, under the Status header.
		add(status_1, "cell 12 1,growx");
		
		// Row 2, layout row 2, which maps to slot page*8 + 1.
		enable_2 = new JCheckBox("");
		enable_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(enable_2, "cell 0 2");
		
		reg_2 = new JComboBox<>();
		reg_2.setToolTipText("");
		reg_2.setModel(new DefaultComboBoxModel<String>(new String[] {"None", "Coils", "Status", "Inputs", "Holdings"}));
		reg_2.setMinimumSize(new Dimension(75, 20));
		reg_2.setMaximumSize(new Dimension(75, 20));
		reg_2.setMaximumRowCount(9);
		reg_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(reg_2, "cell 1 2,growx");
		// As in row 1, this selection comes before the listener is attached, so reglen_2 keeps
		// index 0.
		reg_2.setSelectedIndex(0);
		
		mstreg_2 = new JSpinner();
		mstreg_2.setModel(new SpinnerNumberModel(100, 100, 131, 1));
		mstreg_2.setToolTipText("");
		mstreg_2.setMinimumSize(new Dimension(50, 20));
		mstreg_2.setMaximumSize(new Dimension(50, 20));
		mstreg_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(mstreg_2, "cell 2 2");
		
		slvreg_2 = new JSpinner();
		slvreg_2.setPreferredSize(new Dimension(55, 20));
		slvreg_2.setModel(new SpinnerNumberModel(1, 1, 65536, 1));
		slvreg_2.setToolTipText("");
		slvreg_2.setMinimumSize(new Dimension(55, 20));
		slvreg_2.setMaximumSize(new Dimension(55, 20));
		slvreg_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(slvreg_2, "cell 3 2");
		
		nreg_2 = new JSpinner();
		nreg_2.setModel(new SpinnerNumberModel(1, 1, 32, 1));
		nreg_2.setToolTipText("");
		nreg_2.setMinimumSize(new Dimension(50, 20));
		nreg_2.setMaximumSize(new Dimension(50, 20));
		nreg_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(nreg_2, "cell 4 2");
		
		reglen_2 = new JComboBox<>();
		reglen_2.setToolTipText("");
		reglen_2.setModel(new DefaultComboBoxModel<String>(new String[] {"1", "16", "32"}));
		reglen_2.setSelectedIndex(0);
		reglen_2.setMinimumSize(new Dimension(40, 20));
		reglen_2.setMaximumSize(new Dimension(40, 20));
		reglen_2.setMaximumRowCount(9);
		reglen_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(reglen_2, "cell 5 2,growx");
		
		fc_2 = new JComboBox<>();
		fc_2.setToolTipText("");
		fc_2.setModel(new DefaultComboBoxModel<String>(new String[] {"Read", "Write One", "Write Many"}));
		fc_2.setSelectedIndex(0);
		fc_2.setMinimumSize(new Dimension(90, 20));
		fc_2.setMaximumSize(new Dimension(90, 20));
		fc_2.setMaximumRowCount(9);
		fc_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(fc_2, "cell 6 2,growx");
		
		rtu_2 = new JSpinner();
		rtu_2.setModel(new SpinnerNumberModel(1, 1, 247, 1));
		rtu_2.setMinimumSize(new Dimension(49, 20));
		rtu_2.setMaximumSize(new Dimension(40, 20));
		rtu_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(rtu_2, "cell 7 2");
		
		port_2 = new JSpinner();
		port_2.setModel(new SpinnerNumberModel(0, 0, 4, 1));
		port_2.setMinimumSize(new Dimension(55, 20));
		port_2.setMaximumSize(new Dimension(70, 20));
		port_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(port_2, "cell 8 2");
		
		delay_2 = new JSpinner();
		delay_2.setModel(new SpinnerNumberModel(10, 1, 36000, 1));
		delay_2.setMinimumSize(new Dimension(55, 20));
		delay_2.setMaximumSize(new Dimension(70, 20));
		delay_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(delay_2, "cell 9 2");
		
		timeout_2 = new JSpinner();
		timeout_2.setModel(new SpinnerNumberModel(100, 1, 3600000, 1));
		timeout_2.setMinimumSize(new Dimension(55, 20));
		timeout_2.setMaximumSize(new Dimension(70, 20));
		timeout_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(timeout_2, "cell 10 2");
		
		tries_2 = new JSpinner();
		tries_2.setModel(new SpinnerNumberModel(1, 1, 10, 1));
		tries_2.setMinimumSize(new Dimension(45, 20));
		tries_2.setMaximumSize(new Dimension(70, 20));
		tries_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(tries_2, "cell 11 2");
		
		status_2 = new JTextField();
		status_2.setMinimumSize(new Dimension(50, 20));
		status_2.setMaximumSize(new Dimension(60, 20));
		status_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		status_2.setEditable(false);
		add(status_2, "cell 12 2,growx");
		
		// Row 3, layout row 3, which maps to slot page*8 + 2.
		enable_3 = new JCheckBox("");
		enable_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(enable_3, "cell 0 3");
		
		reg_3 = new JComboBox<>();
		reg_3.setToolTipText("");
		reg_3.setModel(new DefaultComboBoxModel<String>(new String[] {"None", "Coils", "Status", "Inputs", "Holdings"}));
		reg_3.setMinimumSize(new Dimension(75, 20));
		reg_3.setMaximumSize(new Dimension(75, 20));
		reg_3.setMaximumRowCount(9);
		reg_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(reg_3, "cell 1 3,growx");
		reg_3.setSelectedIndex(0);
		
		mstreg_3 = new JSpinner();
		mstreg_3.setModel(new SpinnerNumberModel(100, 100, 131, 1));
		mstreg_3.setToolTipText("");
		mstreg_3.setMinimumSize(new Dimension(50, 20));
		mstreg_3.setMaximumSize(new Dimension(50, 20));
		mstreg_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(mstreg_3, "cell 2 3");
		
		slvreg_3 = new JSpinner();
		slvreg_3.setPreferredSize(new Dimension(55, 20));
		slvreg_3.setModel(new SpinnerNumberModel(1, 1, 65536, 1));
		slvreg_3.setToolTipText("");
		slvreg_3.setMinimumSize(new Dimension(55, 20));
		slvreg_3.setMaximumSize(new Dimension(55, 20));
		slvreg_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(slvreg_3, "cell 3 3");
		
		nreg_3 = new JSpinner();
		nreg_3.setModel(new SpinnerNumberModel(1, 1, 32, 1));
		nreg_3.setToolTipText("");
		nreg_3.setMinimumSize(new Dimension(50, 20));
		nreg_3.setMaximumSize(new Dimension(50, 20));
		nreg_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(nreg_3, "cell 4 3");
		
		reglen_3 = new JComboBox<>();
		reglen_3.setToolTipText("");
		reglen_3.setModel(new DefaultComboBoxModel<String>(new String[] {"1", "16", "32"}));
		reglen_3.setSelectedIndex(0);
		reglen_3.setMinimumSize(new Dimension(40, 20));
		reglen_3.setMaximumSize(new Dimension(40, 20));
		reglen_3.setMaximumRowCount(9);
		reglen_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(reglen_3, "cell 5 3,growx");
		
		fc_3 = new JComboBox<>();
		fc_3.setToolTipText("");
		fc_3.setModel(new DefaultComboBoxModel<String>(new String[] {"Read", "Write One", "Write Many"}));
		fc_3.setSelectedIndex(0);
		fc_3.setMinimumSize(new Dimension(90, 20));
		fc_3.setMaximumSize(new Dimension(90, 20));
		fc_3.setMaximumRowCount(9);
		fc_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(fc_3, "cell 6 3,growx");
		
		rtu_3 = new JSpinner();
		rtu_3.setModel(new SpinnerNumberModel(1, 1, 247, 1));
		rtu_3.setMinimumSize(new Dimension(49, 20));
		rtu_3.setMaximumSize(new Dimension(40, 20));
		rtu_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(rtu_3, "cell 7 3");
		
		port_3 = new JSpinner();
		port_3.setModel(new SpinnerNumberModel(0, 0, 4, 1));
		port_3.setMinimumSize(new Dimension(55, 20));
		port_3.setMaximumSize(new Dimension(70, 20));
		port_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(port_3, "cell 8 3");
		
		delay_3 = new JSpinner();
		delay_3.setModel(new SpinnerNumberModel(10, 1, 36000, 1));
		delay_3.setMinimumSize(new Dimension(55, 20));
		delay_3.setMaximumSize(new Dimension(70, 20));
		delay_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(delay_3, "cell 9 3");
		
		timeout_3 = new JSpinner();
		timeout_3.setModel(new SpinnerNumberModel(100, 1, 3600000, 1));
		timeout_3.setMinimumSize(new Dimension(55, 20));
		timeout_3.setMaximumSize(new Dimension(70, 20));
		timeout_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(timeout_3, "cell 10 3");
		
		tries_3 = new JSpinner();
		tries_3.setModel(new SpinnerNumberModel(1, 1, 10, 1));
		tries_3.setMinimumSize(new Dimension(45, 20));
		tries_3.setMaximumSize(new Dimension(70, 20));
		tries_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(tries_3, "cell 11 3");
		
		status_3 = new JTextField();
		status_3.setMinimumSize(new Dimension(50, 20));
		status_3.setMaximumSize(new Dimension(60, 20));
		status_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		status_3.setEditable(false);
		add(status_3, "cell 12 3,growx");
		
		// Row 4, layout row 4, which maps to slot page*8 + 3.
		enable_4 = new JCheckBox("");
		enable_4.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(enable_4, "cell 0 4");
		
		reg_4 = new JComboBox<>();
		reg_4.setToolTipText("");
		reg_4.setModel(new DefaultComboBoxModel<String>(new String[] {"None", "Coils", "Status", "Inputs", "Holdings"}));
		reg_4.setMinimumSize(new Dimension(75, 20));
		reg_4.setMaximumSize(new Dimension(75, 20));
		reg_4.setMaximumRowCount(9);
		reg_4.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(reg_4, "cell 1 4,growx");
		reg_4.setSelectedIndex(0);
		
		mstreg_4 = new JSpinner();
		mstreg_4.setModel(new SpinnerNumberModel(100, 100, 131, 1));
		mstreg_4.setToolTipText("");
		mstreg_4.setMinimumSize(new Dimension(50, 20));
		mstreg_4.setMaximumSize(new Dimension(50, 20));
		mstreg_4.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(mstreg_4, "cell 2 4");
		
		slvreg_4 = new JSpinner();
		slvreg_4.setPreferredSize(new Dimension(55, 20));
		slvreg_4.setModel(new SpinnerNumberModel(1, 1, 65536, 1));
		slvreg_4.setToolTipText("");
		slvreg_4.setMinimumSize(new Dimension(55, 20));
		slvreg_4.setMaximumSize(new Dimension(55, 20));
		slvreg_4.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(slvreg_4, "cell 3 4");
		
		nreg_4 = new JSpinner();
		nreg_4.setModel(new SpinnerNumberModel(1, 1, 32, 1));
		nreg_4.setToolTipText("");
		nreg_4.setMinimumSize(new Dimension(50, 20));
		nreg_4.setMaximumSize(new Dimension(50, 20));
		nreg_4.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(nreg_4, "cell 4 4");
		
		reglen_4 = new JComboBox<>();
		reglen_4.setToolTipText("");
		reglen_4.setModel(new DefaultComboBoxModel<String>(new String[] {"1", "16", "32"}));
		reglen_4.setSelectedIndex(0);
		reglen_4.setMinimumSize(new Dimension(40, 20));
		reglen_4.setMaximumSize(new Dimension(40, 20));
		reglen_4.setMaximumRowCount(9);
		reglen_4.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(reglen_4, "cell 5 4,growx");
		
		fc_4 = new JComboBox<>();
		fc_4.setToolTipText("");
		fc_4.setModel(new DefaultComboBoxModel<String>(new String[] {"Read", "Write One", "Write Many"}));
		fc_4.setSelectedIndex(0);
		fc_4.setMinimumSize(new Dimension(90, 20));
		fc_4.setMaximumSize(new Dimension(90, 20));
		fc_4.setMaximumRowCount(9);
		fc_4.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(fc_4, "cell 6 4,growx");
		
		rtu_4 = new JSpinner();
		rtu_4.setModel(new SpinnerNumberModel(1, 1, 247, 1));
		rtu_4.setMinimumSize(new Dimension(49, 20));
		rtu_4.setMaximumSize(new Dimension(40, 20));
		rtu_4.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(rtu_4, "cell 7 4");
		
		port_4 = new JSpinner();
		port_4.setModel(new SpinnerNumberModel(0, 0, 4, 1));
		port_4.setMinimumSize(new Dimension(55, 20));
		port_4.setMaximumSize(new Dimension(70, 20));
		port_4.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(port_4, "cell 8 4");
		
		delay_4 = new JSpinner();
		delay_4.setModel(new SpinnerNumberModel(10, 1, 36000, 1));
		delay_4.setMinimumSize(new Dimension(55, 20));
		delay_4.setMaximumSize(new Dimension(70, 20));
		delay_4.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(delay_4, "cell 9 4");
		
		timeout_4 = new JSpinner();
		timeout_4.setModel(new SpinnerNumberModel(100, 1, 3600000, 1));
		timeout_4.setMinimumSize(new Dimension(55, 20));
		timeout_4.setMaximumSize(new Dimension(70, 20));
		timeout_4.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(timeout_4, "cell 10 4");
		
		tries_4 = new JSpinner();
		tries_4.setModel(new SpinnerNumberModel(1, 1, 10, 1));
		tries_4.setMinimumSize(new Dimension(45, 20));
		tries_4.setMaximumSize(new Dimension(70, 20));
		tries_4.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(tries_4, "cell 11 4");
		
		status_4 = new JTextField();
		status_4.setMinimumSize(new Dimension(50, 20));
		status_4.setMaximumSize(new Dimension(60, 20));
		status_4.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		status_4.setEditable(false);
		add(status_4, "cell 12 4,growx");
		
		// Row 5, layout row 5, which maps to slot page*8 + 4.
		enable_5 = new JCheckBox("");
		enable_5.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(enable_5, "cell 0 5");
		
		reg_5 = new JComboBox<>();
		reg_5.setToolTipText("");
		reg_5.setModel(new DefaultComboBoxModel<String>(new String[] {"None", "Coils", "Status", "Inputs", "Holdings"}));
		reg_5.setMinimumSize(new Dimension(75, 20));
		reg_5.setMaximumSize(new Dimension(75, 20));
		reg_5.setMaximumRowCount(9);
		reg_5.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(reg_5, "cell 1 5,growx");
		reg_5.setSelectedIndex(0);
		
		mstreg_5 = new JSpinner();
		mstreg_5.setModel(new SpinnerNumberModel(100, 100, 131, 1));
		mstreg_5.setToolTipText("");
		mstreg_5.setMinimumSize(new Dimension(50, 20));
		mstreg_5.setMaximumSize(new Dimension(50, 20));
		mstreg_5.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(mstreg_5, "cell 2 5");
		
		slvreg_5 = new JSpinner();
		slvreg_5.setPreferredSize(new Dimension(55, 20));
		slvreg_5.setModel(new SpinnerNumberModel(1, 1, 65536, 1));
		slvreg_5.setToolTipText("");
		slvreg_5.setMinimumSize(new Dimension(55, 20));
		slvreg_5.setMaximumSize(new Dimension(55, 20));
		slvreg_5.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(slvreg_5, "cell 3 5");
		
		nreg_5 = new JSpinner();
		nreg_5.setModel(new SpinnerNumberModel(1, 1, 32, 1));
		nreg_5.setToolTipText("");
		nreg_5.setMinimumSize(new Dimension(50, 20));
		nreg_5.setMaximumSize(new Dimension(50, 20));
		nreg_5.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(nreg_5, "cell 4 5");
		
		reglen_5 = new JComboBox<>();
		reglen_5.setToolTipText("");
		reglen_5.setModel(new DefaultComboBoxModel<String>(new String[] {"1", "16", "32"}));
		reglen_5.setSelectedIndex(0);
		reglen_5.setMinimumSize(new Dimension(40, 20));
		reglen_5.setMaximumSize(new Dimension(40, 20));
		reglen_5.setMaximumRowCount(9);
		reglen_5.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(reglen_5, "cell 5 5,growx");
		
		fc_5 = new JComboBox<>();
		fc_5.setToolTipText("");
		fc_5.setModel(new DefaultComboBoxModel<String>(new String[] {"Read", "Write One", "Write Many"}));
		fc_5.setSelectedIndex(0);
		fc_5.setMinimumSize(new Dimension(90, 20));
		fc_5.setMaximumSize(new Dimension(90, 20));
		fc_5.setMaximumRowCount(9);
		fc_5.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(fc_5, "cell 6 5,growx");
		
		rtu_5 = new JSpinner();
		rtu_5.setModel(new SpinnerNumberModel(1, 1, 247, 1));
		rtu_5.setMinimumSize(new Dimension(49, 20));
		rtu_5.setMaximumSize(new Dimension(40, 20));
		rtu_5.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(rtu_5, "cell 7 5");
		
		port_5 = new JSpinner();
		port_5.setModel(new SpinnerNumberModel(0, 0, 4, 1));
		port_5.setMinimumSize(new Dimension(55, 20));
		port_5.setMaximumSize(new Dimension(70, 20));
		port_5.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(port_5, "cell 8 5");
		
		delay_5 = new JSpinner();
		delay_5.setModel(new SpinnerNumberModel(10, 1, 36000, 1));
		delay_5.setMinimumSize(new Dimension(55, 20));
		delay_5.setMaximumSize(new Dimension(70, 20));
		delay_5.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(delay_5, "cell 9 5");
		
		timeout_5 = new JSpinner();
		timeout_5.setModel(new SpinnerNumberModel(100, 1, 3600000, 1));
		timeout_5.setMinimumSize(new Dimension(55, 20));
		timeout_5.setMaximumSize(new Dimension(70, 20));
		timeout_5.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(timeout_5, "cell 10 5");
		
		tries_5 = new JSpinner();
		tries_5.setModel(new SpinnerNumberModel(1, 1, 10, 1));
		tries_5.setMinimumSize(new Dimension(45, 20));
		tries_5.setMaximumSize(new Dimension(70, 20));
		tries_5.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(tries_5, "cell 11 5");
		
		status_5 = new JTextField();
		status_5.setMinimumSize(new Dimension(50, 20));
		status_5.setMaximumSize(new Dimension(60, 20));
		status_5.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		status_5.setEditable(false);
		add(status_5, "cell 12 5,growx");
		
		// Row 6, layout row 6, which maps to slot page*8 + 5.
		enable_6 = new JCheckBox("");
		enable_6.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(enable_6, "cell 0 6");
		
		reg_6 = new JComboBox<>();
		reg_6.setToolTipText("");
		reg_6.setModel(new DefaultComboBoxModel<String>(new String[] {"None", "Coils", "Status", "Inputs", "Holdings"}));
		reg_6.setMinimumSize(new Dimension(75, 20));
		reg_6.setMaximumSize(new Dimension(75, 20));
		reg_6.setMaximumRowCount(9);
		reg_6.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(reg_6, "cell 1 6,growx");
		reg_6.setSelectedIndex(0);
		
		mstreg_6 = new JSpinner();
		mstreg_6.setModel(new SpinnerNumberModel(100, 100, 131, 1));
		mstreg_6.setToolTipText("");
		mstreg_6.setMinimumSize(new Dimension(50, 20));
		mstreg_6.setMaximumSize(new Dimension(50, 20));
		mstreg_6.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(mstreg_6, "cell 2 6");
		
		slvreg_6 = new JSpinner();
		slvreg_6.setPreferredSize(new Dimension(55, 20));
		slvreg_6.setModel(new SpinnerNumberModel(1, 1, 65536, 1));
		slvreg_6.setToolTipText("");
		slvreg_6.setMinimumSize(new Dimension(55, 20));
		slvreg_6.setMaximumSize(new Dimension(55, 20));
		slvreg_6.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(slvreg_6, "cell 3 6");
		
		nreg_6 = new JSpinner();
		nreg_6.setModel(new SpinnerNumberModel(1, 1, 32, 1));
		nreg_6.setToolTipText("");
		nreg_6.setMinimumSize(new Dimension(50, 20));
		nreg_6.setMaximumSize(new Dimension(50, 20));
		nreg_6.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(nreg_6, "cell 4 6");
		
		reglen_6 = new JComboBox<>();
		reglen_6.setToolTipText("");
		reglen_6.setModel(new DefaultComboBoxModel<String>(new String[] {"1", "16", "32"}));
		reglen_6.setSelectedIndex(0);
		reglen_6.setMinimumSize(new Dimension(40, 20));
		reglen_6.setMaximumSize(new Dimension(40, 20));
		reglen_6.setMaximumRowCount(9);
		reglen_6.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(reglen_6, "cell 5 6,growx");
		
		fc_6 = new JComboBox<>();
		fc_6.setToolTipText("");
		fc_6.setModel(new DefaultComboBoxModel<String>(new String[] {"Read", "Write One", "Write Many"}));
		fc_6.setSelectedIndex(0);
		fc_6.setMinimumSize(new Dimension(90, 20));
		fc_6.setMaximumSize(new Dimension(90, 20));
		fc_6.setMaximumRowCount(9);
		fc_6.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(fc_6, "cell 6 6,growx");
		
		rtu_6 = new JSpinner();
		rtu_6.setModel(new SpinnerNumberModel(1, 1, 247, 1));
		rtu_6.setMinimumSize(new Dimension(49, 20));
		rtu_6.setMaximumSize(new Dimension(40, 20));
		rtu_6.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(rtu_6, "cell 7 6");
		
		port_6 = new JSpinner();
		port_6.setModel(new SpinnerNumberModel(0, 0, 4, 1));
		port_6.setMinimumSize(new Dimension(55, 20));
		port_6.setMaximumSize(new Dimension(70, 20));
		port_6.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(port_6, "cell 8 6");
		
		delay_6 = new JSpinner();
		delay_6.setModel(new SpinnerNumberModel(10, 1, 36000, 1));
		delay_6.setMinimumSize(new Dimension(55, 20));
		delay_6.setMaximumSize(new Dimension(70, 20));
		delay_6.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(delay_6, "cell 9 6");
		
		timeout_6 = new JSpinner();
		timeout_6.setModel(new SpinnerNumberModel(100, 1, 3600000, 1));
		timeout_6.setMinimumSize(new Dimension(55, 20));
		timeout_6.setMaximumSize(new Dimension(70, 20));
		timeout_6.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(timeout_6, "cell 10 6");
		
		tries_6 = new JSpinner();
		tries_6.setModel(new SpinnerNumberModel(1, 1, 10, 1));
		tries_6.setMinimumSize(new Dimension(45, 20));
		tries_6.setMaximumSize(new Dimension(70, 20));
		tries_6.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(tries_6, "cell 11 6");
		
		status_6 = new JTextField();
		status_6.setMinimumSize(new Dimension(50, 20));
		status_6.setMaximumSize(new Dimension(60, 20));
		status_6.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		status_6.setEditable(false);
		add(status_6, "cell 12 6,growx");
		
		// Row 7, layout row 7, which maps to slot page*8 + 6.
		enable_7 = new JCheckBox("");
		enable_7.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(enable_7, "cell 0 7");
		
		reg_7 = new JComboBox<>();
		reg_7.setToolTipText("");
		reg_7.setModel(new DefaultComboBoxModel<String>(new String[] {"None", "Coils", "Status", "Inputs", "Holdings"}));
		reg_7.setMinimumSize(new Dimension(75, 20));
		reg_7.setMaximumSize(new Dimension(75, 20));
		reg_7.setMaximumRowCount(9);
		reg_7.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(reg_7, "cell 1 7,growx");
		reg_7.setSelectedIndex(0);
		
		mstreg_7 = new JSpinner();
		mstreg_7.setModel(new SpinnerNumberModel(100, 100, 131, 1));
		mstreg_7.setToolTipText("");
		mstreg_7.setMinimumSize(new Dimension(50, 20));
		mstreg_7.setMaximumSize(new Dimension(50, 20));
		mstreg_7.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(mstreg_7, "cell 2 7");
		
		slvreg_7 = new JSpinner();
		slvreg_7.setPreferredSize(new Dimension(55, 20));
		slvreg_7.setModel(new SpinnerNumberModel(1, 1, 65536, 1));
		slvreg_7.setToolTipText("");
		slvreg_7.setMinimumSize(new Dimension(55, 20));
		slvreg_7.setMaximumSize(new Dimension(55, 20));
		slvreg_7.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(slvreg_7, "cell 3 7");
		
		nreg_7 = new JSpinner();
		nreg_7.setModel(new SpinnerNumberModel(1, 1, 32, 1));
		nreg_7.setToolTipText("");
		nreg_7.setMinimumSize(new Dimension(50, 20));
		nreg_7.setMaximumSize(new Dimension(50, 20));
		nreg_7.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(nreg_7, "cell 4 7");
		
		reglen_7 = new JComboBox<>();
		reglen_7.setToolTipText("");
		reglen_7.setModel(new DefaultComboBoxModel<String>(new String[] {"1", "16", "32"}));
		reglen_7.setSelectedIndex(0);
		reglen_7.setMinimumSize(new Dimension(40, 20));
		reglen_7.setMaximumSize(new Dimension(40, 20));
		reglen_7.setMaximumRowCount(9);
		reglen_7.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(reglen_7, "cell 5 7,growx");
		
		fc_7 = new JComboBox<>();
		fc_7.setToolTipText("");
		fc_7.setModel(new DefaultComboBoxModel<String>(new String[] {"Read", "Write One", "Write Many"}));
		fc_7.setSelectedIndex(0);
		fc_7.setMinimumSize(new Dimension(90, 20));
		fc_7.setMaximumSize(new Dimension(90, 20));
		fc_7.setMaximumRowCount(9);
		fc_7.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(fc_7, "cell 6 7,growx");
		
		rtu_7 = new JSpinner();
		rtu_7.setModel(new SpinnerNumberModel(1, 1, 247, 1));
		rtu_7.setMinimumSize(new Dimension(49, 20));
		rtu_7.setMaximumSize(new Dimension(40, 20));
		rtu_7.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(rtu_7, "cell 7 7");
		
		port_7 = new JSpinner();
		port_7.setModel(new SpinnerNumberModel(0, 0, 4, 1));
		port_7.setMinimumSize(new Dimension(55, 20));
		port_7.setMaximumSize(new Dimension(70, 20));
		port_7.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(port_7, "cell 8 7");
		
		delay_7 = new JSpinner();
		delay_7.setModel(new SpinnerNumberModel(10, 1, 36000, 1));
		delay_7.setMinimumSize(new Dimension(55, 20));
		delay_7.setMaximumSize(new Dimension(70, 20));
		delay_7.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(delay_7, "cell 9 7");
		
		timeout_7 = new JSpinner();
		timeout_7.setModel(new SpinnerNumberModel(100, 1, 3600000, 1));
		timeout_7.setMinimumSize(new Dimension(55, 20));
		timeout_7.setMaximumSize(new Dimension(70, 20));
		timeout_7.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(timeout_7, "cell 10 7");
		
		tries_7 = new JSpinner();
		tries_7.setModel(new SpinnerNumberModel(1, 1, 10, 1));
		tries_7.setMinimumSize(new Dimension(45, 20));
		tries_7.setMaximumSize(new Dimension(70, 20));
		tries_7.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(tries_7, "cell 11 7");
		
		status_7 = new JTextField();
		status_7.setMinimumSize(new Dimension(50, 20));
		status_7.setMaximumSize(new Dimension(60, 20));
		status_7.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		status_7.setEditable(false);
		add(status_7, "cell 12 7,growx");
		
		// Row 8, the last layout row, which maps to slot page*8 + 7 and ends the page.
		enable_8 = new JCheckBox("");
		enable_8.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(enable_8, "cell 0 8");
		
		reg_8 = new JComboBox<>();
		reg_8.setToolTipText("");
		reg_8.setModel(new DefaultComboBoxModel<String>(new String[] {"None", "Coils", "Status", "Inputs", "Holdings"}));
		reg_8.setMinimumSize(new Dimension(75, 20));
		reg_8.setMaximumSize(new Dimension(75, 20));
		reg_8.setMaximumRowCount(9);
		reg_8.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(reg_8, "cell 1 8,growx");
		reg_8.setSelectedIndex(0);
		
		mstreg_8 = new JSpinner();
		mstreg_8.setModel(new SpinnerNumberModel(100, 100, 131, 1));
		mstreg_8.setToolTipText("");
		mstreg_8.setMinimumSize(new Dimension(50, 20));
		mstreg_8.setMaximumSize(new Dimension(50, 20));
		mstreg_8.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(mstreg_8, "cell 2 8");
		
		slvreg_8 = new JSpinner();
		slvreg_8.setPreferredSize(new Dimension(55, 20));
		slvreg_8.setModel(new SpinnerNumberModel(1, 1, 65536, 1));
		slvreg_8.setToolTipText("");
		slvreg_8.setMinimumSize(new Dimension(55, 20));
		slvreg_8.setMaximumSize(new Dimension(55, 20));
		slvreg_8.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(slvreg_8, "cell 3 8");
		
		nreg_8 = new JSpinner();
		nreg_8.setModel(new SpinnerNumberModel(1, 1, 32, 1));
		nreg_8.setToolTipText("");
		nreg_8.setMinimumSize(new Dimension(50, 20));
		nreg_8.setMaximumSize(new Dimension(50, 20));
		nreg_8.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(nreg_8, "cell 4 8");
		
		reglen_8 = new JComboBox<>();
		reglen_8.setToolTipText("");
		reglen_8.setModel(new DefaultComboBoxModel<String>(new String[] {"1", "16", "32"}));
		reglen_8.setSelectedIndex(0);
		reglen_8.setMinimumSize(new Dimension(40, 20));
		reglen_8.setMaximumSize(new Dimension(40, 20));
		reglen_8.setMaximumRowCount(9);
		reglen_8.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(reglen_8, "cell 5 8,growx");
		
		fc_8 = new JComboBox<>();
		fc_8.setToolTipText("");
		fc_8.setModel(new DefaultComboBoxModel<String>(new String[] {"Read", "Write One", "Write Many"}));
		fc_8.setSelectedIndex(0);
		fc_8.setMinimumSize(new Dimension(90, 20));
		fc_8.setMaximumSize(new Dimension(90, 20));
		fc_8.setMaximumRowCount(9);
		fc_8.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(fc_8, "cell 6 8,growx");
		
		rtu_8 = new JSpinner();
		rtu_8.setModel(new SpinnerNumberModel(1, 1, 247, 1));
		rtu_8.setMinimumSize(new Dimension(49, 20));
		rtu_8.setMaximumSize(new Dimension(40, 20));
		rtu_8.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(rtu_8, "cell 7 8");
		
		port_8 = new JSpinner();
		port_8.setModel(new SpinnerNumberModel(0, 0, 4, 1));
		port_8.setMinimumSize(new Dimension(55, 20));
		port_8.setMaximumSize(new Dimension(70, 20));
		port_8.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(port_8, "cell 8 8");
		
		delay_8 = new JSpinner();
		delay_8.setModel(new SpinnerNumberModel(10, 1, 36000, 1));
		delay_8.setMinimumSize(new Dimension(55, 20));
		delay_8.setMaximumSize(new Dimension(70, 20));
		delay_8.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(delay_8, "cell 9 8");
		
		timeout_8 = new JSpinner();
		timeout_8.setModel(new SpinnerNumberModel(100, 1, 3600000, 1));
		timeout_8.setMinimumSize(new Dimension(55, 20));
		timeout_8.setMaximumSize(new Dimension(70, 20));
		timeout_8.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(timeout_8, "cell 10 8");
		
		tries_8 = new JSpinner();
		tries_8.setModel(new SpinnerNumberModel(1, 1, 10, 1));
		tries_8.setMinimumSize(new Dimension(45, 20));
		tries_8.setMaximumSize(new Dimension(70, 20));
		tries_8.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(tries_8, "cell 11 8");
		
		status_8 = new JTextField();
		status_8.setMinimumSize(new Dimension(50, 20));
		status_8.setMaximumSize(new Dimension(60, 20));
		status_8.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		status_8.setEditable(false);
		// The last widget placed. After this the grid is complete, and only the register-type
		// listeners remain to be attached.
		add(status_8, "cell 12 8,growx");
		
		// Coils and Status are single bits; other register types default to 16 bits.
		reg_1.addActionListener(new ActionListener() {
			// Runs on every action event from reg_1. This includes both a user's pick and the
			// setSelectedIndex call that set makes when loading a page.
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// The index, not the item text, decides the length, so renaming an item leaves
				// this rule unchanged, but reordering the items breaks it.
				int reg = reg_1.getSelectedIndex();
				// Indices 1 and 2 are Coils and Status. For example, choosing Coils selects reglen
				// index 0, the 1-bit item.
				if (reg == 1 || reg == 2) {
					reglen_1.setSelectedIndex(0);
				} else {
					// Every other index, including 0 for None, selects reglen index 1, the 16-bit
					// item. The 32-bit item is reached only by picking it by hand or by loading it
					// through set.
					reglen_1.setSelectedIndex(1);
				}
			}
		});
		
		// Same rule for row 2. All eight listeners differ only in which type box drives which
		// length box.
		reg_2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Reads its own box, reg_2, so it never affects another row's length.
				int reg = reg_2.getSelectedIndex();
				if (reg == 1 || reg == 2) {
					reglen_2.setSelectedIndex(0);
				} else {
					reglen_2.setSelectedIndex(1);
				}				
			}
		});
		
		// Row 3: reg_3 drives reglen_3.
		reg_3.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				int reg = reg_3.getSelectedIndex();
				if (reg == 1 || reg == 2) {
					reglen_3.setSelectedIndex(0);
				} else {
					reglen_3.setSelectedIndex(1);
				}				
			}
		});
		
		// Row 4: reg_4 drives reglen_4.
		reg_4.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				int reg = reg_4.getSelectedIndex();
				if (reg == 1 || reg == 2) {
					reglen_4.setSelectedIndex(0);
				} else {
					reglen_4.setSelectedIndex(1);
				}
			}
		});
		
		// Row 5: reg_5 drives reglen_5.
		reg_5.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				int reg = reg_5.getSelectedIndex();
				if (reg == 1 || reg == 2) {
					reglen_5.setSelectedIndex(0);
				} else {
					reglen_5.setSelectedIndex(1);
				}
			}
		});
		
		// Row 6: reg_6 drives reglen_6.
		reg_6.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				int reg = reg_6.getSelectedIndex();
				if (reg == 1 || reg == 2) {
					reglen_6.setSelectedIndex(0);
				} else {
					reglen_6.setSelectedIndex(1);
				}
			}
		});
		
		// Row 7: reg_7 drives reglen_7.
		reg_7.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				int reg = reg_7.getSelectedIndex();
				if (reg == 1 || reg == 2) {
					reglen_7.setSelectedIndex(0);
				} else {
					reglen_7.setSelectedIndex(1);
				}
			}
		});
		
		// Row 8: reg_8 drives reglen_8.
		reg_8.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				int reg = reg_8.getSelectedIndex();
				if (reg == 1 || reg == 2) {
					reglen_8.setSelectedIndex(0);
				} else {
					reglen_8.setSelectedIndex(1);
				}
			}
		});
			
	}
	
	/**
	 * Loads page i into the widgets from slots i*8 through i*8+7 of each Poll array. For example,
	 * i = 2 reads slots 16 to 23, with slot 16 going to the _1 widgets. Every array must have at
	 * least i*8+8 entries, or the reads throw ArrayIndexOutOfBoundsException.
	 */
	public void set(int i){
		// Called before i is scaled, because setStatus multiplies by 8 itself. Passing the scaled
		// value for page 2 would read slot 128 instead of 16.
		setStatus(i);
		// From here on, i is a slot index, not a page number.
		i *= 8;
		// Check boxes take the stored booleans as they are; no listener is attached to them.
		enable_1.setSelected(Poll.enable[i]);
		enable_2.setSelected(Poll.enable[i+1]);
		enable_3.setSelected(Poll.enable[i+2]);
		enable_4.setSelected(Poll.enable[i+3]);
		enable_5.setSelected(Poll.enable[i+4]);
		enable_6.setSelected(Poll.enable[i+5]);
		enable_7.setSelected(Poll.enable[i+6]);
		enable_8.setSelected(Poll.enable[i+7]);
		
		// Each setSelectedIndex runs the row's listener, which rewrites its reglen box. The stored
		// lengths are therefore loaded further down, after every type. Stored type indices must
		// lie between -1 and 4, or setSelectedIndex throws IllegalArgumentException.
		reg_1.setSelectedIndex(Poll.reg[i]);
		reg_2.setSelectedIndex(Poll.reg[i+1]);
		reg_3.setSelectedIndex(Poll.reg[i+2]);
		reg_4.setSelectedIndex(Poll.reg[i+3]);
		reg_5.setSelectedIndex(Poll.reg[i+4]);
		reg_6.setSelectedIndex(Poll.reg[i+5]);
		reg_7.setSelectedIndex(Poll.reg[i+6]);
		reg_8.setSelectedIndex(Poll.reg[i+7]);
		
		// Each spinner takes its stored value directly. No listener is attached to the spinners,
		// so the order of these spinner groups does not matter.
		mstreg_1.setValue(Poll.mstReg[i]);
		mstreg_2.setValue(Poll.mstReg[i+1]);
		mstreg_3.setValue(Poll.mstReg[i+2]);
		mstreg_4.setValue(Poll.mstReg[i+3]);
		mstreg_5.setValue(Poll.mstReg[i+4]);
		mstreg_6.setValue(Poll.mstReg[i+5]);
		mstreg_7.setValue(Poll.mstReg[i+6]);
		mstreg_8.setValue(Poll.mstReg[i+7]);
		
		// Slave register for each of the eight rows.
		slvreg_1.setValue(Poll.slvReg[i]);
		slvreg_2.setValue(Poll.slvReg[i+1]);
		slvreg_3.setValue(Poll.slvReg[i+2]);
		slvreg_4.setValue(Poll.slvReg[i+3]);
		slvreg_5.setValue(Poll.slvReg[i+4]);
		slvreg_6.setValue(Poll.slvReg[i+5]);
		slvreg_7.setValue(Poll.slvReg[i+6]);
		slvreg_8.setValue(Poll.slvReg[i+7]);
		
		// Register counts for each row.
		nreg_1.setValue(Poll.numReg[i]);
		nreg_2.setValue(Poll.numReg[i+1]);
		nreg_3.setValue(Poll.numReg[i+2]);
		nreg_4.setValue(Poll.numReg[i+3]);
		nreg_5.setValue(Poll.numReg[i+4]);
		nreg_6.setValue(Poll.numReg[i+5]);
		nreg_7.setValue(Poll.numReg[i+6]);
		nreg_8.setValue(Poll.numReg[i+7]);
		
		// Must follow the type block above, because loading here overrides the length the type
		// listener picked. For example, a stored 32-bit Holdings row keeps index 2 instead of
		// being reset to 16. Indices must lie between -1 and 2.
		reglen_1.setSelectedIndex(Poll.regLen[i]);
		reglen_2.setSelectedIndex(Poll.regLen[i+1]);
		reglen_3.setSelectedIndex(Poll.regLen[i+2]);
		reglen_4.setSelectedIndex(Poll.regLen[i+3]);
		reglen_5.setSelectedIndex(Poll.regLen[i+4]);
		reglen_6.setSelectedIndex(Poll.regLen[i+5]);
		reglen_7.setSelectedIndex(Poll.regLen[i+6]);
		reglen_8.setSelectedIndex(Poll.regLen[i+7]);
		
		// Function indices. The box accepts -1 through 2; anything else throws
		// IllegalArgumentException.
		fc_1.setSelectedIndex(Poll.fc[i]);
		fc_2.setSelectedIndex(Poll.fc[i+1]);
		fc_3.setSelectedIndex(Poll.fc[i+2]);
		fc_4.setSelectedIndex(Poll.fc[i+3]);
		fc_5.setSelectedIndex(Poll.fc[i+4]);
		fc_6.setSelectedIndex(Poll.fc[i+5]);
		fc_7.setSelectedIndex(Poll.fc[i+6]);
		fc_8.setSelectedIndex(Poll.fc[i+7]);
		
		// RTU identifiers for each row.
		rtu_1.setValue(Poll.rtuId[i]);
		rtu_2.setValue(Poll.rtuId[i+1]);
		rtu_3.setValue(Poll.rtuId[i+2]);
		rtu_4.setValue(Poll.rtuId[i+3]);
		rtu_5.setValue(Poll.rtuId[i+4]);
		rtu_6.setValue(Poll.rtuId[i+5]);
		rtu_7.setValue(Poll.rtuId[i+6]);
		rtu_8.setValue(Poll.rtuId[i+7]);
		
		// Port numbers for each row.
		port_1.setValue(Poll.pollPort[i]);
		port_2.setValue(Poll.pollPort[i+1]);
		port_3.setValue(Poll.pollPort[i+2]);
		port_4.setValue(Poll.pollPort[i+3]);
		port_5.setValue(Poll.pollPort[i+4]);
		port_6.setValue(Poll.pollPort[i+5]);
		port_7.setValue(Poll.pollPort[i+6]);
		port_8.setValue(Poll.pollPort[i+7]);
		
		// Delays, in tenths of a second.
		delay_1.setValue(Poll.pollDelay[i]);
		delay_2.setValue(Poll.pollDelay[i+1]);
		delay_3.setValue(Poll.pollDelay[i+2]);
		delay_4.setValue(Poll.pollDelay[i+3]);
		delay_5.setValue(Poll.pollDelay[i+4]);
		delay_6.setValue(Poll.pollDelay[i+5]);
		delay_7.setValue(Poll.pollDelay[i+6]);
		delay_8.setValue(Poll.pollDelay[i+7]);
		
		// Timeouts, in tenths of a second.
		timeout_1.setValue(Poll.pollTimeout[i]);
		timeout_2.setValue(Poll.pollTimeout[i+1]);
		timeout_3.setValue(Poll.pollTimeout[i+2]);
		timeout_4.setValue(Poll.pollTimeout[i+3]);
		timeout_5.setValue(Poll.pollTimeout[i+4]);
		timeout_6.setValue(Poll.pollTimeout[i+5]);
		timeout_7.setValue(Poll.pollTimeout[i+6]);
		timeout_8.setValue(Poll.pollTimeout[i+7]);
		
		// Attempt counts. This is the last group, so after it every editable widget on the page
		// reflects Poll.
		tries_1.setValue(Poll.pollTries[i]);
		tries_2.setValue(Poll.pollTries[i+1]);
		tries_3.setValue(Poll.pollTries[i+2]);
		tries_4.setValue(Poll.pollTries[i+3]);
		tries_5.setValue(Poll.pollTries[i+4]);
		tries_6.setValue(Poll.pollTries[i+5]);
		tries_7.setValue(Poll.pollTries[i+6]);
		tries_8.setValue(Poll.pollTries[i+7]);
	}
	
	/**
	 * Paints the eight status fields of page i from Poll.status slots i*8 through i*8+7. Unlike
	 * the body of set, i here is the page number. It can be called on its own to refresh the
	 * status column without reloading the editable widgets.
	 */
	public void setStatus(int i){
		// The local array lets one loop map j to field status_(j+1) and to slot i*8 + j.
		JTextField status[] = {status_1, status_2, status_3, status_4, status_5, status_6, status_7, status_8};
		// Exactly eight passes, one per row.
		for (int j = 0; j < status.length; j++) {
			// For example, page 1 with j = 3 reads Poll.status[11] and paints status_4.
			if (Poll.status[i * 8 + j] == Poll.FAIL){
				// FAIL gets the red shade described in the Status tooltip, with matching text.
				status[j].setBackground(new Color(16764108));
				status[j].setText("FAIL");
			} else if (Poll.status[i * 8 + j] == Poll.OK){
				// OK gets the green shade, with matching text.
				status[j].setBackground(new Color(13434828));
				status[j].setText("OK");
			} else {
				// Any other status value blanks the text.
				status[j].setText(null);
				// A null background makes the field inherit its parent's background again,
				// clearing any earlier red or green.
				status[j].setBackground(null);
			}
		}
	}
	
	/**
	 * Writes the widgets back into page i of Poll, slots i*8 through i*8+7, which is the reverse
	 * of set. Status fields are not saved. For example, i = 3 writes slots 24 to 31.
	 */
	public void get(int i){
		// Scaled once here; every index below is a slot.
		i *= 8;
		// Typed spinner text reaches the model only when committed. Without these calls, a value
		// still being edited would be missed, and getValue would return the previous value.
		try {
			// All 64 commits share one try block. The first ParseException skips every commit
			// after it, and those spinners keep their last committed values.
			mstreg_1.commitEdit();
			mstreg_2.commitEdit();
			mstreg_3.commitEdit();
			mstreg_4.commitEdit();
			mstreg_5.commitEdit();
			mstreg_6.commitEdit();
			mstreg_7.commitEdit();
			mstreg_8.commitEdit();
			
			// Slave register commits.
			slvreg_1.commitEdit();
			slvreg_2.commitEdit();
			slvreg_3.commitEdit();
			slvreg_4.commitEdit();
			slvreg_5.commitEdit();
			slvreg_6.commitEdit();
			slvreg_7.commitEdit();
			slvreg_8.commitEdit();
			
			// Register count commits.
			nreg_1.commitEdit();
			nreg_2.commitEdit();
			nreg_3.commitEdit();
			nreg_4.commitEdit();
			nreg_5.commitEdit();
			nreg_6.commitEdit();
			nreg_7.commitEdit();
			nreg_8.commitEdit();
			
			// RTU ID commits. Check boxes and combo boxes need no commit, since their selection
			// already is their model state.
			rtu_1.commitEdit();
			rtu_2.commitEdit();
			rtu_3.commitEdit();
			rtu_4.commitEdit();
			rtu_5.commitEdit();
			rtu_6.commitEdit();
			rtu_7.commitEdit();
			rtu_8.commitEdit();
			
			// Port commits.
			port_1.commitEdit();
			port_2.commitEdit();
			port_3.commitEdit();
			port_4.commitEdit();
			port_5.commitEdit();
			port_6.commitEdit();
			port_7.commitEdit();
			port_8.commitEdit();
			
			// Delay commits.
			delay_1.commitEdit();
			delay_2.commitEdit();
			delay_3.commitEdit();
			delay_4.commitEdit();
			delay_5.commitEdit();
			delay_6.commitEdit();
			delay_7.commitEdit();
			delay_8.commitEdit();
			
			// Timeout commits.
			timeout_1.commitEdit();
			timeout_2.commitEdit();
			timeout_3.commitEdit();
			timeout_4.commitEdit();
			timeout_5.commitEdit();
			timeout_6.commitEdit();
			timeout_7.commitEdit();
			timeout_8.commitEdit();
			
			// Attempt-count commits, the last in the block.
			tries_1.commitEdit();
			tries_2.commitEdit();
			tries_3.commitEdit();
			tries_4.commitEdit();
			tries_5.commitEdit();
			tries_6.commitEdit();
			tries_7.commitEdit();
			tries_8.commitEdit();
		} catch (ParseException e) { }
		
		// The commits run before any array is written, so the values below include whatever was
		// typed and accepted.
		Poll.enable[i] = enable_1.isSelected();
		Poll.enable[i+1] = enable_2.isSelected();
		Poll.enable[i+2] = enable_3.isSelected();
		Poll.enable[i+3] = enable_4.isSelected();
		Poll.enable[i+4] = enable_5.isSelected();
		Poll.enable[i+5] = enable_6.isSelected();
		Poll.enable[i+6] = enable_7.isSelected();
		Poll.enable[i+7] = enable_8.isSelected();
		
		// Stored as the box index, from 0 for None to 4 for Holdings.
		Poll.reg[i] = reg_1.getSelectedIndex();
		Poll.reg[i+1] = reg_2.getSelectedIndex();
		Poll.reg[i+2] = reg_3.getSelectedIndex();
		Poll.reg[i+3] = reg_4.getSelectedIndex();
		Poll.reg[i+4] = reg_5.getSelectedIndex();
		Poll.reg[i+5] = reg_6.getSelectedIndex();
		Poll.reg[i+6] = reg_7.getSelectedIndex();
		Poll.reg[i+7] = reg_8.getSelectedIndex();
		
		// These casts hold because every spinner model was built from int arguments and so yields
		// Integer values.
		Poll.mstReg[i] = (Integer)mstreg_1.getValue();
		Poll.mstReg[i+1] = (Integer)mstreg_2.getValue();
		Poll.mstReg[i+2] = (Integer)mstreg_3.getValue();
		Poll.mstReg[i+3] = (Integer)mstreg_4.getValue();
		Poll.mstReg[i+4] = (Integer)mstreg_5.getValue();
		Poll.mstReg[i+5] = (Integer)mstreg_6.getValue();
		Poll.mstReg[i+6] = (Integer)mstreg_7.getValue();
		Poll.mstReg[i+7] = (Integer)mstreg_8.getValue();
		
		// Slave registers, 1 to 65536.
		Poll.slvReg[i] = (Integer)slvreg_1.getValue();
		Poll.slvReg[i+1] = (Integer)slvreg_2.getValue();
		Poll.slvReg[i+2] = (Integer)slvreg_3.getValue();
		Poll.slvReg[i+3] = (Integer)slvreg_4.getValue();
		Poll.slvReg[i+4] = (Integer)slvreg_5.getValue();
		Poll.slvReg[i+5] = (Integer)slvreg_6.getValue();
		Poll.slvReg[i+6] = (Integer)slvreg_7.getValue();
		Poll.slvReg[i+7] = (Integer)slvreg_8.getValue();
		
		// Register counts, 1 to 32.
		Poll.numReg[i] = (Integer)nreg_1.getValue();
		Poll.numReg[i+1] = (Integer)nreg_2.getValue();
		Poll.numReg[i+2] = (Integer)nreg_3.getValue();
		Poll.numReg[i+3] = (Integer)nreg_4.getValue();
		Poll.numReg[i+4] = (Integer)nreg_5.getValue();
		Poll.numReg[i+5] = (Integer)nreg_6.getValue();
		Poll.numReg[i+6] = (Integer)nreg_7.getValue();
		Poll.numReg[i+7] = (Integer)nreg_8.getValue();
		
		// Length index 0 to 2, not the bit width.
		Poll.regLen[i] = reglen_1.getSelectedIndex();
		Poll.regLen[i+1] = reglen_2.getSelectedIndex();
		Poll.regLen[i+2] = reglen_3.getSelectedIndex();
		Poll.regLen[i+3] = reglen_4.getSelectedIndex();
		Poll.regLen[i+4] = reglen_5.getSelectedIndex();
		Poll.regLen[i+5] = reglen_6.getSelectedIndex();
		Poll.regLen[i+6] = reglen_7.getSelectedIndex();
		Poll.regLen[i+7] = reglen_8.getSelectedIndex();

		// Function index 0 to 2.
		Poll.fc[i] = fc_1.getSelectedIndex();
		Poll.fc[i+1] = fc_2.getSelectedIndex();
		Poll.fc[i+2] = fc_3.getSelectedIndex();
		Poll.fc[i+3] = fc_4.getSelectedIndex();
		Poll.fc[i+4] = fc_5.getSelectedIndex();
		Poll.fc[i+5] = fc_6.getSelectedIndex();
		Poll.fc[i+6] = fc_7.getSelectedIndex();
		Poll.fc[i+7] = fc_8.getSelectedIndex();
		
		// RTU identifiers, 1 to 247.
		Poll.rtuId[i] = (Integer)rtu_1.getValue();
		Poll.rtuId[i+1] = (Integer)rtu_2.getValue();
		Poll.rtuId[i+2] = (Integer)rtu_3.getValue();
		Poll.rtuId[i+3] = (Integer)rtu_4.getValue();
		Poll.rtuId[i+4] = (Integer)rtu_5.getValue();
		Poll.rtuId[i+5] = (Integer)rtu_6.getValue();
		Poll.rtuId[i+6] = (Integer)rtu_7.getValue();
		Poll.rtuId[i+7] = (Integer)rtu_8.getValue();
		
		// Ports, 0 to 4.
		Poll.pollPort[i] = (Integer)port_1.getValue();
		Poll.pollPort[i+1] = (Integer)port_2.getValue();
		Poll.pollPort[i+2] = (Integer)port_3.getValue();
		Poll.pollPort[i+3] = (Integer)port_4.getValue();
		Poll.pollPort[i+4] = (Integer)port_5.getValue();
		Poll.pollPort[i+5] = (Integer)port_6.getValue();
		Poll.pollPort[i+6] = (Integer)port_7.getValue();
		Poll.pollPort[i+7] = (Integer)port_8.getValue();
		
		// Delays, in tenths of a second.
		Poll.pollDelay[i] = (Integer)delay_1.getValue();
		Poll.pollDelay[i+1] = (Integer)delay_2.getValue();
		Poll.pollDelay[i+2] = (Integer)delay_3.getValue();
		Poll.pollDelay[i+3] = (Integer)delay_4.getValue();
		Poll.pollDelay[i+4] = (Integer)delay_5.getValue();
		Poll.pollDelay[i+5] = (Integer)delay_6.getValue();
		Poll.pollDelay[i+6] = (Integer)delay_7.getValue();
		Poll.pollDelay[i+7] = (Integer)delay_8.getValue();
		
		// Timeouts, in tenths of a second.
		Poll.pollTimeout[i] = (Integer)timeout_1.getValue();
		Poll.pollTimeout[i+1] = (Integer)timeout_2.getValue();
		Poll.pollTimeout[i+2] = (Integer)timeout_3.getValue();
		Poll.pollTimeout[i+3] = (Integer)timeout_4.getValue();
		Poll.pollTimeout[i+4] = (Integer)timeout_5.getValue();
		Poll.pollTimeout[i+5] = (Integer)timeout_6.getValue();
		Poll.pollTimeout[i+6] = (Integer)timeout_7.getValue();
		Poll.pollTimeout[i+7] = (Integer)timeout_8.getValue();		
		
		// Attempt counts, the last group written. After this, slots i through i+7 of each array
		// written here match the page.
		Poll.pollTries[i] = (Integer)tries_1.getValue();
		Poll.pollTries[i+1] = (Integer)tries_2.getValue();
		Poll.pollTries[i+2] = (Integer)tries_3.getValue();
		Poll.pollTries[i+3] = (Integer)tries_4.getValue();
		Poll.pollTries[i+4] = (Integer)tries_5.getValue();
		Poll.pollTries[i+5] = (Integer)tries_6.getValue();
		Poll.pollTries[i+6] = (Integer)tries_7.getValue();
		Poll.pollTries[i+7] = (Integer)tries_8.getValue();	
	}	
}
