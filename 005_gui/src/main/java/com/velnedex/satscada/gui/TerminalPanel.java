/*
 * Shows up to eight terminal devices at a time as rows in a grid, each row holding a check box, a
 * device number, a mobile ID and a site name. The constructor builds a fixed header row and eight
 * empty rows, all laid out by MigLayout cell coordinates. Each call to set fills those rows from
 * one page of a Devices list. Rows past the end of the list are cleared and disabled. The public
 * row array is created only by set, so it stays null until set has been called at least once.
 */
package com.velnedex.satscada.gui;

import com.velnedex.satscada.jaxb.device.Device;
import com.velnedex.satscada.jaxb.device.Devices;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class TerminalPanel extends JPanel {

	private static final long serialVersionUID = 3394539408487089L;
	
	private JTextField num_1;
	private JTextField id_1;
	private JTextField num_2;
	private JTextField num_3;
	private JTextField num_4;
	private JTextField num_5;
	private JTextField num_6;
	private JTextField num_7;
	private JTextField num_8;
	private JTextField id_2;
	private JTextField id_3;
	private JTextField id_4;
	private JTextField id_5;
	private JTextField id_6;
	private JTextField id_7;
	private JTextField id_8;
	
	private JCheckBox row_1;
	private JCheckBox row_2;
	private JCheckBox row_3;
	private JCheckBox row_4;
	private JCheckBox row_5;
	private JCheckBox row_6;
	private JCheckBox row_7;
	private JCheckBox row_8;
	
	private JLabel lblSiteName;
	private JTextField dsc_1;
	private JTextField dsc_2;
	private JTextField dsc_3;
	private JTextField dsc_4;
	private JTextField dsc_5;
	private JTextField dsc_6;
	private JTextField dsc_7;
	private JTextField dsc_8;
	private JLabel lblFlowThrough;
	
	public JCheckBox row[];

	/**
	 * Create the panel.
	 */
	public TerminalPanel() {
		setMinimumSize(new Dimension(130, 20));
		setMaximumSize(new Dimension(130, 20));
		// Four columns: the check box, a 30 px number column, the mobile ID and a growing site
		// name column. The nine row slots are the header in row 0 plus device rows 1 to 8.
		setLayout(new MigLayout("", "[center][30px,center][center][grow,center]", "[][][][][][][][][]"));
		
		// This header sits over the check box column but has no text. Only its tooltip tells the
		// user what a tick in that column means.
		lblFlowThrough = new JLabel("");
		lblFlowThrough.setToolTipText("<html>\r\nChecked if flow through mode is enabled.<br>\r\nMessages can be sent directly to the terminal<br>\r\nvia the TCP/IP sockets that are opened by the<br>\r\nclient.\r\n</html>");
		lblFlowThrough.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblFlowThrough, "cell 0 0");
		
		JLabel lblNum = new JLabel("Num");
		lblNum.setToolTipText("<html>\r\nTerminal number that uniquely identifies<br>\r\nthe terminals assigned to this user id.\r\n</html>");
		lblNum.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblNum, "cell 1 0");
		
		JLabel lblMobileId = new JLabel("Mobile ID");
		lblMobileId.setToolTipText("<html>\r\nMobile identifier that uniquely identifies<br>\r\nall the terminals that have been built.\r\n</html>");
		lblMobileId.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblMobileId, "cell 2 0");
		
		lblSiteName = new JLabel("Site Name");
		lblSiteName.setToolTipText("<html>\r\nDescriptive information about the terminal.<br>\r\nA well identifier or another similar location<br>\r\ndefinition is often used depending on the<br>\r\napplication.\r\n</html>");
		lblSiteName.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblSiteName, "cell 3 0");
		
		// Each device row repeats the same four widgets at "cell x n" for n from 1 to 8. Screen
		// row n matches index n-1 of the arrays built in set, so any added row needs a matching
		// field, array entry and layout row.
		row_1 = new JCheckBox("");
		add(row_1, "cell 0 1");
		
		// The number and mobile ID fields are read-only, with minimum and maximum size both fixed.
		// Only the site name column is given grow in the column constraints.
		num_1 = new JTextField();
		num_1.setEditable(false);
		num_1.setMinimumSize(new Dimension(30, 20));
		num_1.setMaximumSize(new Dimension(30, 20));
		num_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(num_1, "cell 1 1,growx");
		
		id_1 = new JTextField();
		id_1.setHorizontalAlignment(SwingConstants.CENTER);
		id_1.setEditable(false);
		id_1.setMinimumSize(new Dimension(105, 20));
		id_1.setMaximumSize(new Dimension(105, 20));
		id_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(id_1, "cell 2 1,growx");
		
		// The site name field may stretch from 200 to 1000 px as column 3 grows. Like the other
		// text fields, it is read-only and is filled only by set.
		dsc_1 = new JTextField();
		dsc_1.setMinimumSize(new Dimension(200, 20));
		dsc_1.setMaximumSize(new Dimension(1000, 20));
		dsc_1.setHorizontalAlignment(SwingConstants.LEFT);;
		dsc_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		dsc_1.setEditable(false);
		add(dsc_1, "cell 3 1,growx");
		
		row_2 = new JCheckBox("");
		add(row_2, "cell 0 2");
		
		num_2 = new JTextField();
		num_2.setEditable(false);
		num_2.setMinimumSize(new Dimension(30, 20));
		num_2.setMaximumSize(new Dimension(30, 20));
		num_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(num_2, "cell 1 2,growx");
		
		id_2 = new JTextField();
		id_2.setHorizontalAlignment(SwingConstants.CENTER);
		id_2.setEditable(false);
		id_2.setMinimumSize(new Dimension(105, 20));
		id_2.setMaximumSize(new Dimension(105, 20));
		id_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(id_2, "cell 2 2,growx");
		
		dsc_2 = new JTextField();
		dsc_2.setMinimumSize(new Dimension(200, 20));
		dsc_2.setMaximumSize(new Dimension(1000, 20));
		dsc_2.setHorizontalAlignment(SwingConstants.LEFT);;
		dsc_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		dsc_2.setEditable(false);
		add(dsc_2, "cell 3 2,growx");
		
		row_3 = new JCheckBox("");
		add(row_3, "cell 0 3");
		
		num_3 = new JTextField();
		num_3.setEditable(false);
		num_3.setMinimumSize(new Dimension(30, 20));
		num_3.setMaximumSize(new Dimension(30, 20));
		num_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(num_3, "cell 1 3,growx");
		
		id_3 = new JTextField();
		id_3.setHorizontalAlignment(SwingConstants.CENTER);
		id_3.setEditable(false);
		id_3.setMinimumSize(new Dimension(105, 20));
		id_3.setMaximumSize(new Dimension(105, 20));
		id_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(id_3, "cell 2 3,growx");
		
		dsc_3 = new JTextField();
		dsc_3.setMinimumSize(new Dimension(200, 20));
		dsc_3.setMaximumSize(new Dimension(1000, 20));
		dsc_3.setHorizontalAlignment(SwingConstants.LEFT);;
		dsc_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		dsc_3.setEditable(false);
		add(dsc_3, "cell 3 3,growx");
		
		row_4 = new JCheckBox("");
		add(row_4, "cell 0 4");
		
		num_4 = new JTextField();
		num_4.setEditable(false);
		num_4.setMinimumSize(new Dimension(30, 20));
		num_4.setMaximumSize(new Dimension(30, 20));
		num_4.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(num_4, "cell 1 4,growx");
		
		id_4 = new JTextField();
		id_4.setHorizontalAlignment(SwingConstants.CENTER);
		id_4.setEditable(false);
		id_4.setMinimumSize(new Dimension(105, 20));
		id_4.setMaximumSize(new Dimension(105, 20));
		id_4.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(id_4, "cell 2 4,growx");
		
		dsc_4 = new JTextField();
		dsc_4.setMinimumSize(new Dimension(200, 20));
		dsc_4.setMaximumSize(new Dimension(1000, 20));
		dsc_4.setHorizontalAlignment(SwingConstants.LEFT);;
		dsc_4.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		dsc_4.setEditable(false);
		add(dsc_4, "cell 3 4,growx");
		
		row_5 = new JCheckBox("");
		add(row_5, "cell 0 5");
		
		num_5 = new JTextField();
		num_5.setEditable(false);
		num_5.setMinimumSize(new Dimension(30, 20));
		num_5.setMaximumSize(new Dimension(30, 20));
		num_5.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(num_5, "cell 1 5,growx");
		
		id_5 = new JTextField();
		id_5.setHorizontalAlignment(SwingConstants.CENTER);
		id_5.setEditable(false);
		id_5.setMinimumSize(new Dimension(105, 20));
		id_5.setMaximumSize(new Dimension(105, 20));
		id_5.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(id_5, "cell 2 5,growx");
		
		dsc_5 = new JTextField();
		dsc_5.setMinimumSize(new Dimension(200, 20));
		dsc_5.setMaximumSize(new Dimension(1000, 20));
		dsc_5.setHorizontalAlignment(SwingConstants.LEFT);;
		dsc_5.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		dsc_5.setEditable(false);
		add(dsc_5, "cell 3 5,growx");
		
		row_6 = new JCheckBox("");
		add(row_6, "cell 0 6");
		
		num_6 = new JTextField();
		num_6.setEditable(false);
		num_6.setMinimumSize(new Dimension(30, 20));
		num_6.setMaximumSize(new Dimension(30, 20));
		num_6.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(num_6, "cell 1 6,growx");
		
		id_6 = new JTextField();
		id_6.setHorizontalAlignment(SwingConstants.CENTER);
		id_6.setEditable(false);
		id_6.setMinimumSize(new Dimension(105, 20));
		id_6.setMaximumSize(new Dimension(105, 20));
		id_6.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(id_6, "cell 2 6,growx");
		
		dsc_6 = new JTextField();
		dsc_6.setMinimumSize(new Dimension(200, 20));
		dsc_6.setMaximumSize(new Dimension(1000, 20));
		dsc_6.setHorizontalAlignment(SwingConstants.LEFT);;
		dsc_6.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		dsc_6.setEditable(false);
		add(dsc_6, "cell 3 6,growx");
		
		row_7 = new JCheckBox("");
		add(row_7, "cell 0 7");
		
		num_7 = new JTextField();
		num_7.setEditable(false);
		num_7.setMinimumSize(new Dimension(30, 20));
		num_7.setMaximumSize(new Dimension(30, 20));
		num_7.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(num_7, "cell 1 7,growx");
		
		id_7 = new JTextField();
		id_7.setHorizontalAlignment(SwingConstants.CENTER);
		id_7.setEditable(false);
		id_7.setMinimumSize(new Dimension(105, 20));
		id_7.setMaximumSize(new Dimension(105, 20));
		id_7.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(id_7, "cell 2 7,growx");
		
		dsc_7 = new JTextField();
		dsc_7.setMinimumSize(new Dimension(200, 20));
		dsc_7.setMaximumSize(new Dimension(1000, 20));
		dsc_7.setHorizontalAlignment(SwingConstants.LEFT);;
		dsc_7.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		dsc_7.setEditable(false);
		add(dsc_7, "cell 3 7,growx");
		
		row_8 = new JCheckBox("");
		add(row_8, "cell 0 8");
		
		num_8 = new JTextField();
		num_8.setEditable(false);
		num_8.setMinimumSize(new Dimension(30, 20));
		num_8.setMaximumSize(new Dimension(30, 20));
		num_8.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(num_8, "cell 1 8,growx");
		
		id_8 = new JTextField();
		id_8.setHorizontalAlignment(SwingConstants.CENTER);
		id_8.setEditable(false);
		id_8.setMinimumSize(new Dimension(105, 20));
		id_8.setMaximumSize(new Dimension(105, 20));
		id_8.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(id_8, "cell 2 8,growx");
		
		dsc_8 = new JTextField();
		dsc_8.setMinimumSize(new Dimension(200, 20));
		dsc_8.setMaximumSize(new Dimension(1000, 20));
		dsc_8.setHorizontalAlignment(SwingConstants.LEFT);;
		dsc_8.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		dsc_8.setEditable(false);
		add(dsc_8, "cell 3 8,growx");
	}
	
	/**
	 * Fills the eight rows with page ix of the device list, eight devices per page. For example,
	 * with ix = 2 and 19 devices, k = 16, so rows 0 to 2 show devices 16 to 18 and rows 3 to 7 are
	 * blanked. ix must be zero or more. A negative ix makes i + k negative, which passes the size
	 * test, and then get throws IndexOutOfBoundsException.
	 */
	public void set(Devices terminals, int ix) {
		
		// The check box array is rebuilt and published on every call from the current row fields.
		// Code that reads row before the first set call finds it null.
		row = new JCheckBox[] {row_1, row_2, row_3, row_4,
				   row_5, row_6, row_7, row_8};
		
		// These local arrays run parallel to row, so index i addresses the same screen row in all
		// four arrays.
		JTextField num[] = {num_1, num_2, num_3, num_4,
				   num_5, num_6, num_7, num_8}; 
		
		JTextField id[] = {id_1, id_2, id_3, id_4,
				  id_5, id_6, id_7, id_8};
		
		JTextField dsc[] = {dsc_1, dsc_2, dsc_3, dsc_4,
				   dsc_5, dsc_6, dsc_7, dsc_8};
		// k is the list index of the first device on this page. The page holds list indexes k to k
		// + 7.
		int k = 8*ix;
		for (int i = 0; i < 8; i++) {
			// The list size is read on every pass, so a page that runs past the end fills only the
			// rows that exist. An empty list blanks all eight rows.
			if (i+k < terminals.getDevice().size()) {
				Device terminal = terminals.getDevice().get(i + k);
				// The check box starts unticked on each page, so a tick made on one page does not
				// carry over to a different device on the same row after paging.
				row[i].setSelected(false);
				// The box is enabled again here because an earlier, shorter page may have disabled
				// this row.
				row[i].setEnabled(true);
				
				// The device number is shown as plain decimal text, for example 7 becomes "7".
				num[i].setText(Integer.toString(terminal.getDeviceNum()));
				id[i].setText(terminal.getSerialNum());
				dsc[i].setText(terminal.getName());
			}
			else {
				// For a row with no device, the box is unticked and disabled so nothing can be
				// selected against an empty slot. Passing null to setText clears whatever an
				// earlier page left in the field.
				row[i].setSelected(false);
				row[i].setEnabled(false);
				num[i].setText(null);
				id[i].setText(null);
				dsc[i].setText(null);
			}
		}
	}

}
