/*
 * Shows one page of up to eight terminals in a fixed grid of read-only fields and checkboxes, and
 * keeps recolouring each row's port fields by connection state. The constructor builds a header
 * row and eight widget rows, gathers each column's widgets into arrays indexed by row, and then
 * starts a background UpdateStatus thread. Callers page through the terminal list with set, which
 * fills or clears each row from a Devices list and a parallel Terminals list. The status thread
 * reads the callout text that set wrote, maps it back to ports through SatCell, and looks each
 * port up in ProxyClient.status until terminate raises its stop flag.
 */
package com.velnedex.satscada.proxyclient;

import com.velnedex.satscada.common.SatCell;
import com.velnedex.satscada.jaxb.device.Device;
import com.velnedex.satscada.jaxb.device.Devices;
import com.velnedex.satscada.jaxb.terminal.Terminal;
import com.velnedex.satscada.jaxb.terminal.Terminals;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The row-indexed arrays, not the numbered fields, are what set and the status thread work with;
 * the numbered fields only let the constructor create and place each widget.
 */
public class TerminalPanel extends JPanel {

	private static final long serialVersionUID = 3394539408487089L;

	/**
	 * Only the status thread logs, and only at trace level when its loop ends on an exception.
	 */
	private static final Logger logger = LogManager.getLogger();

	/**
	 * Widgets are named column_row, where the suffix 1 to 8 is the grid row, so num_3 sits in grid
	 * row 3 and at index 2 of the num array.
	 */
	private JTextField num_1;
	private JTextField id_1;
	private JTextField cout_1;
	private JTextField ota1_1;
	private JTextField ota2_1;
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
	private JTextField cout_2;
	private JTextField cout_3;
	private JTextField cout_4;
	private JTextField cout_5;
	private JTextField cout_6;
	private JTextField cout_7;
	private JTextField cout_8;
	private JTextField ota1_2;
	private JTextField ota1_3;
	private JTextField ota1_4;
	private JTextField ota1_5;
	private JTextField ota1_6;
	private JTextField ota1_7;
	private JTextField ota1_8;
	private JTextField ota2_2;
	private JTextField ota2_3;
	private JTextField ota2_4;
	private JTextField ota2_5;
	private JTextField ota2_6;
	private JTextField ota2_7;
	private JTextField ota2_8;
	private JCheckBox row_1;
	private JCheckBox row_2;
	private JCheckBox row_3;
	private JCheckBox row_4;
	private JCheckBox row_5;
	private JCheckBox row_6;
	private JCheckBox row_7;
	private JCheckBox row_8;
	/**
	 * Header label for grid column 3, which shows the name set takes from each Device.
	 */
	private JLabel lblDescription;
	private JTextField dsc_1;
	private JTextField dsc_2;
	private JTextField dsc_3;
	private JTextField dsc_4;
	private JTextField dsc_5;
	private JTextField dsc_6;
	private JTextField dsc_7;
	private JTextField dsc_8;
	private JTextField ota3_1;
	private JTextField ota3_2;
	private JTextField ota3_3;
	private JTextField ota3_4;
	private JTextField ota3_5;
	private JTextField ota3_6;
	private JTextField ota3_7;
	private JTextField ota3_8;
	private JLabel lblOta2;
	private JLabel lblOta3;
	private JCheckBox sat_1;
	private JCheckBox cell_1;
	private JLabel lblSat;
	private JLabel lblCell;
	private JCheckBox sat_2;
	private JCheckBox cell_2;
	private JCheckBox sat_3;
	private JCheckBox sat_4;
	private JCheckBox sat_5;
	private JCheckBox sat_6;
	private JCheckBox sat_7;
	private JCheckBox sat_8;
	private JCheckBox cell_3;
	private JCheckBox cell_4;
	private JCheckBox cell_5;
	private JCheckBox cell_6;
	private JCheckBox cell_7;
	private JCheckBox cell_8;
	private JCheckBox web_1;
	private JLabel lblWeb;
	private JCheckBox web_2;
	private JCheckBox web_3;
	private JCheckBox web_4;
	private JCheckBox web_5;
	private JCheckBox web_6;
	private JCheckBox web_7;
	private JCheckBox web_8;

	/**
	 * Field initializers run before the constructor body, while every numbered widget field is
	 * still null, so each array here starts out holding eight nulls. The constructor replaces all
	 * of them after creating the widgets. row is the only public array and gives other code access
	 * to the row checkboxes.
	 */
	public JCheckBox[] row = { row_1, row_2, row_3, row_4, row_5, row_6, row_7, row_8 };

	private JTextField[] num = { num_1, num_2, num_3, num_4, num_5, num_6, num_7, num_8 };

	private JTextField[] id = { id_1, id_2, id_3, id_4, id_5, id_6, id_7, id_8 };

	private JTextField[] dsc = { dsc_1, dsc_2, dsc_3, dsc_4, dsc_5, dsc_6, dsc_7, dsc_8 };

	private JTextField[] cout = { cout_1, cout_2, cout_3, cout_4, cout_5, cout_6, cout_7, cout_8 };

	private JTextField[] ota1 = { ota1_1, ota1_2, ota1_3, ota1_4, ota1_5, ota1_6, ota1_7, ota1_8 };

	private JTextField[] ota2 = { ota2_1, ota2_2, ota2_3, ota2_4, ota2_5, ota2_6, ota2_7, ota2_8 };

	private JTextField[] ota3 = { ota3_1, ota3_2, ota3_3, ota3_4, ota3_5, ota3_6, ota3_7, ota3_8 };

	private JCheckBox[] sat = { sat_1, sat_2, sat_3, sat_4, sat_5, sat_6, sat_7, sat_8 };

	private JCheckBox[] cell = { cell_1, cell_2, cell_3, cell_4, cell_5, cell_6, cell_7, cell_8 };

	private JCheckBox[] web = { web_1, web_2, web_3, web_4, web_5, web_6, web_7, web_8 };

	/**
	 * Polling thread created and started at the end of the constructor and stopped through
	 * terminate; each panel owns its own thread.
	 */
	private UpdateStatus updateStatus;

	/**
	 * Builds the header and eight rows, then rebuilds the arrays and starts the status thread
	 * last. This order means the thread never sees the null-filled arrays from the field
	 * initializers.
	 */
	public TerminalPanel() {
		// The 740-pixel minimum width roughly fits the fixed widths of the fields across one row.
		setMinimumSize(new Dimension(740, 100));
		// Eleven column specs and nine row specs. Column 0 holds the row checkbox, and columns 1
		// to 10 hold Num, Mobile ID, Site Name, Callout, OTA #1 to #3, Sat, Cell and Web. Grid row
		// 0 is the header, and grid rows 1 to 8 hold the terminals.
		setLayout(new MigLayout("", "[center][30px,center][center][center][52.00,center][center][25.00,center][center][][][]", "[][][][][][][][][]"));
		// Header labels go in grid row 0, one per column from 1 to 10, each with a tooltip that
		// explains its column.
		JLabel lblNum = new JLabel("Num");
		lblNum.setToolTipText("<html>\r\nMobile number that uniquely identifies<br>\r\nthe terminals assigned to this user id.\r\n</html>");
		lblNum.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblNum, "cell 1 0");

		JLabel lblMobileId = new JLabel("Mobile ID");
		lblMobileId.setToolTipText("<html>\r\nMobile identifier that uniquely identifies<br>\r\nall the terminals that have been built.\r\n</html>");
		lblMobileId.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblMobileId, "cell 2 0");

		lblDescription = new JLabel("Site Name");
		lblDescription.setToolTipText("<html>\r\nDescriptive information about the terminal.<br>\r\nThe UWI or other similar location identifier is<br>\r\noften used.\r\n</html>");
		lblDescription.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblDescription, "cell 3 0");

		JLabel lblCallout = new JLabel("Callout");
		lblCallout.setToolTipText("<html>\r\nIP port number used to access<br>\r\nretained callouts.\r\n</html>");
		lblCallout.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblCallout, "cell 4 0,alignx center");

		JLabel lblOta1 = new JLabel("OTA #1");
		lblOta1.setToolTipText("<html>\r\nIP port number used to access first<br>\r\nterminal port over-the-air.\r\n</html>");
		lblOta1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		// flowx lets the next component share cell 5 0 with this label, laid out beside it on the
		// same line.
		add(lblOta1, "flowx,cell 5 0,alignx center");

		// Empty label placed into the same cell as the OTA #1 header through the flowx above; it
		// has no text of its own.
		JLabel label_3 = new JLabel("");
		label_3.setToolTipText("<html>\r\nUnits of the point.\r\n</html>");
		label_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(label_3, "cell 5 0");

		lblOta2 = new JLabel("OTA #2");
		lblOta2.setToolTipText("<html>\r\nIP port number used to access second<br>\r\nterminal port over-the-air.\r\n</html>");
		lblOta2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblOta2, "cell 6 0");

		lblOta3 = new JLabel("OTA #3");
		lblOta3.setToolTipText("<html>\r\nIP port number used to access third<br>\r\nterminal port over-the-air.\r\n</html>");
		lblOta3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblOta3, "cell 7 0");

		// The Sat, Cell and Web headers label columns 8 to 10, whose checkboxes only mirror the
		// flags of the matching Terminal entry.
		lblSat = new JLabel("Sat");
		lblSat.setToolTipText("<html>\r\nSatellite access is permitted.\r\n</html>");
		lblSat.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblSat, "cell 8 0");

		lblCell = new JLabel("Cell");
		lblCell.setToolTipText("<html>\r\nCell access is permitted.\r\n</html>");
		lblCell.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblCell, "cell 9 0");

		lblWeb = new JLabel("Web");
		lblWeb.setToolTipText("<html>\r\nIf checked cell access is via the web<br>\r\notherwise via a socket connection.\r\n</html>");
		lblWeb.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblWeb, "cell 10 0");

		// Grid row 1, array index 0. The row checkbox starts disabled; set enables it only when
		// the row has a device, and the status thread skips disabled rows.
		row_1 = new JCheckBox("");
		row_1.setEnabled(false);
		add(row_1, "cell 0 1");

		// Equal minimum and maximum sizes pin the Num field to 30 by 20 pixels, so growx cannot
		// widen it past 30.
		num_1 = new JTextField();
		num_1.setEditable(false);
		num_1.setMinimumSize(new Dimension(30, 20));
		num_1.setMaximumSize(new Dimension(30, 20));
		num_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(num_1, "cell 1 1,growx");

		// Mobile ID holds the device's serial number, centred in a field pinned to 105 pixels.
		id_1 = new JTextField();
		id_1.setHorizontalAlignment(SwingConstants.CENTER);
		id_1.setEditable(false);
		id_1.setMinimumSize(new Dimension(105, 20));
		id_1.setMaximumSize(new Dimension(105, 20));
		id_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(id_1, "cell 2 1,growx");

		// Site Name is the widest field, pinned at 200 pixels and left-aligned.
		dsc_1 = new JTextField();
		dsc_1.setMinimumSize(new Dimension(200, 20));
		dsc_1.setMaximumSize(new Dimension(200, 20));
		dsc_1.setHorizontalAlignment(SwingConstants.LEFT);
		dsc_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		dsc_1.setEditable(false);
		add(dsc_1, "cell 3 1,growx");

		// set writes the callout port number here, and the status thread parses this text back
		// into a number. An enabled row must therefore hold only digits in this field; any other
		// text makes the thread's Integer.valueOf throw and ends the thread.
		cout_1 = new JTextField();
		cout_1.setEditable(false);
		cout_1.setPreferredSize(new Dimension(60, 20));
		cout_1.setHorizontalAlignment(SwingConstants.TRAILING);
		cout_1.setMinimumSize(new Dimension(60, 20));
		cout_1.setMaximumSize(new Dimension(60, 20));
		cout_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(cout_1, "cell 4 1");

		// The three OTA fields are right-aligned and 60 pixels wide. The status thread paints
		// their background to show the state of that channel's port.
		ota1_1 = new JTextField();
		ota1_1.setHorizontalAlignment(SwingConstants.TRAILING);
		ota1_1.setEditable(false);
		ota1_1.setMinimumSize(new Dimension(60, 20));
		ota1_1.setMaximumSize(new Dimension(60, 20));
		ota1_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(ota1_1, "cell 5 1,growx");

		ota2_1 = new JTextField();
		ota2_1.setHorizontalAlignment(SwingConstants.TRAILING);
		ota2_1.setEditable(false);
		ota2_1.setMinimumSize(new Dimension(60, 20));
		ota2_1.setMaximumSize(new Dimension(60, 20));
		ota2_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(ota2_1, "cell 6 1,growx");

		ota3_1 = new JTextField();
		ota3_1.setHorizontalAlignment(SwingConstants.TRAILING);
		ota3_1.setMinimumSize(new Dimension(60, 20));
		ota3_1.setMaximumSize(new Dimension(60, 20));
		ota3_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ota3_1.setEditable(false);
		add(ota3_1, "cell 7 1,growx");

		// The Sat, Cell and Web checkboxes are never enabled anywhere in this class; set only
		// changes their selection, so they are display only.
		sat_1 = new JCheckBox("");
		sat_1.setEnabled(false);
		add(sat_1, "cell 8 1");

		cell_1 = new JCheckBox("");
		cell_1.setEnabled(false);
		add(cell_1, "cell 9 1");

		web_1 = new JCheckBox("");
		web_1.setEnabled(false);
		add(web_1, "cell 10 1");

		// Grid row 2, array index 1. Grid rows 2 to 8 repeat row 1's widgets, with the row number
		// in both the field suffix and the second coordinate of each cell constraint.
		row_2 = new JCheckBox("");
		row_2.setEnabled(false);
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
		dsc_2.setMaximumSize(new Dimension(200, 20));
		dsc_2.setHorizontalAlignment(SwingConstants.LEFT);
		dsc_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		dsc_2.setEditable(false);
		add(dsc_2, "cell 3 2,growx");

		cout_2 = new JTextField();
		cout_2.setPreferredSize(new Dimension(60, 20));
		cout_2.setHorizontalAlignment(SwingConstants.TRAILING);
		cout_2.setEditable(false);
		cout_2.setMinimumSize(new Dimension(60, 20));
		cout_2.setMaximumSize(new Dimension(60, 20));
		cout_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(cout_2, "cell 4 2");

		ota1_2 = new JTextField();
		ota1_2.setHorizontalAlignment(SwingConstants.TRAILING);
		ota1_2.setEditable(false);
		ota1_2.setMinimumSize(new Dimension(60, 20));
		ota1_2.setMaximumSize(new Dimension(60, 20));
		ota1_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(ota1_2, "cell 5 2,growx");

		ota2_2 = new JTextField();
		ota2_2.setHorizontalAlignment(SwingConstants.TRAILING);
		ota2_2.setEditable(false);
		ota2_2.setMinimumSize(new Dimension(60, 20));
		ota2_2.setMaximumSize(new Dimension(60, 20));
		ota2_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(ota2_2, "cell 6 2,growx");

		ota3_2 = new JTextField();
		ota3_2.setHorizontalAlignment(SwingConstants.TRAILING);
		ota3_2.setMinimumSize(new Dimension(60, 20));
		ota3_2.setMaximumSize(new Dimension(60, 20));
		ota3_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ota3_2.setEditable(false);
		add(ota3_2, "cell 7 2,growx");

		sat_2 = new JCheckBox("");
		sat_2.setEnabled(false);
		add(sat_2, "cell 8 2");

		cell_2 = new JCheckBox("");
		cell_2.setEnabled(false);
		add(cell_2, "cell 9 2");

		web_2 = new JCheckBox("");
		web_2.setEnabled(false);
		add(web_2, "cell 10 2");

		// Grid row 3, array index 2; on page ix 0 set fills it with terminal entry 2.
		row_3 = new JCheckBox("");
		row_3.setEnabled(false);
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
		dsc_3.setMaximumSize(new Dimension(200, 20));
		dsc_3.setHorizontalAlignment(SwingConstants.LEFT);
		dsc_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		dsc_3.setEditable(false);
		add(dsc_3, "cell 3 3,growx");

		// From grid row 3 on, the callout field is added with growx, unlike rows 1 and 2; every
		// row gives it the same 60 by 20 minimum, preferred and maximum size.
		cout_3 = new JTextField();
		cout_3.setPreferredSize(new Dimension(60, 20));
		cout_3.setHorizontalAlignment(SwingConstants.TRAILING);
		cout_3.setEditable(false);
		cout_3.setMinimumSize(new Dimension(60, 20));
		cout_3.setMaximumSize(new Dimension(60, 20));
		cout_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(cout_3, "cell 4 3,growx");

		ota1_3 = new JTextField();
		ota1_3.setHorizontalAlignment(SwingConstants.TRAILING);
		ota1_3.setEditable(false);
		ota1_3.setMinimumSize(new Dimension(60, 20));
		ota1_3.setMaximumSize(new Dimension(60, 20));
		ota1_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(ota1_3, "cell 5 3,growx");

		ota2_3 = new JTextField();
		ota2_3.setHorizontalAlignment(SwingConstants.TRAILING);
		ota2_3.setEditable(false);
		ota2_3.setMinimumSize(new Dimension(60, 20));
		ota2_3.setMaximumSize(new Dimension(60, 20));
		ota2_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(ota2_3, "cell 6 3,growx");

		ota3_3 = new JTextField();
		ota3_3.setHorizontalAlignment(SwingConstants.TRAILING);
		ota3_3.setMinimumSize(new Dimension(60, 20));
		ota3_3.setMaximumSize(new Dimension(60, 20));
		ota3_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ota3_3.setEditable(false);
		add(ota3_3, "cell 7 3,growx");

		sat_3 = new JCheckBox("");
		sat_3.setEnabled(false);
		add(sat_3, "cell 8 3");

		cell_3 = new JCheckBox("");
		cell_3.setEnabled(false);
		add(cell_3, "cell 9 3");

		web_3 = new JCheckBox("");
		web_3.setEnabled(false);
		add(web_3, "cell 10 3");

		// Grid row 4, array index 3; on page ix 1 set fills it with entry 8 plus 3, which is 11.
		row_4 = new JCheckBox("");
		row_4.setEnabled(false);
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
		dsc_4.setMaximumSize(new Dimension(200, 20));
		dsc_4.setHorizontalAlignment(SwingConstants.LEFT);
		dsc_4.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		dsc_4.setEditable(false);
		add(dsc_4, "cell 3 4,growx");

		cout_4 = new JTextField();
		cout_4.setPreferredSize(new Dimension(60, 20));
		cout_4.setHorizontalAlignment(SwingConstants.TRAILING);
		cout_4.setEditable(false);
		cout_4.setMinimumSize(new Dimension(60, 20));
		cout_4.setMaximumSize(new Dimension(60, 20));
		cout_4.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(cout_4, "cell 4 4,growx");

		ota1_4 = new JTextField();
		ota1_4.setHorizontalAlignment(SwingConstants.TRAILING);
		ota1_4.setEditable(false);
		ota1_4.setMinimumSize(new Dimension(60, 20));
		ota1_4.setMaximumSize(new Dimension(60, 20));
		ota1_4.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(ota1_4, "cell 5 4,growx");

		ota2_4 = new JTextField();
		ota2_4.setHorizontalAlignment(SwingConstants.TRAILING);
		ota2_4.setEditable(false);
		ota2_4.setMinimumSize(new Dimension(60, 20));
		ota2_4.setMaximumSize(new Dimension(60, 20));
		ota2_4.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(ota2_4, "cell 6 4,growx");

		ota3_4 = new JTextField();
		ota3_4.setHorizontalAlignment(SwingConstants.TRAILING);
		ota3_4.setMinimumSize(new Dimension(60, 20));
		ota3_4.setMaximumSize(new Dimension(60, 20));
		ota3_4.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ota3_4.setEditable(false);
		add(ota3_4, "cell 7 4,growx");

		sat_4 = new JCheckBox("");
		sat_4.setEnabled(false);
		add(sat_4, "cell 8 4");

		cell_4 = new JCheckBox("");
		cell_4.setEnabled(false);
		add(cell_4, "cell 9 4");

		web_4 = new JCheckBox("");
		web_4.setEnabled(false);
		add(web_4, "cell 10 4");

		// Grid row 5, array index 4; on page ix 2 it shows entry 20 if the device list is long
		// enough.
		row_5 = new JCheckBox("");
		row_5.setEnabled(false);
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
		dsc_5.setMaximumSize(new Dimension(200, 20));
		dsc_5.setHorizontalAlignment(SwingConstants.LEFT);
		dsc_5.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		dsc_5.setEditable(false);
		add(dsc_5, "cell 3 5,growx");

		cout_5 = new JTextField();
		cout_5.setPreferredSize(new Dimension(60, 20));
		cout_5.setHorizontalAlignment(SwingConstants.TRAILING);
		cout_5.setEditable(false);
		cout_5.setMinimumSize(new Dimension(60, 20));
		cout_5.setMaximumSize(new Dimension(60, 20));
		cout_5.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(cout_5, "cell 4 5,growx");

		ota1_5 = new JTextField();
		ota1_5.setHorizontalAlignment(SwingConstants.TRAILING);
		ota1_5.setEditable(false);
		ota1_5.setMinimumSize(new Dimension(60, 20));
		ota1_5.setMaximumSize(new Dimension(60, 20));
		ota1_5.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(ota1_5, "cell 5 5,growx");

		ota2_5 = new JTextField();
		ota2_5.setHorizontalAlignment(SwingConstants.TRAILING);
		ota2_5.setEditable(false);
		ota2_5.setMinimumSize(new Dimension(60, 20));
		ota2_5.setMaximumSize(new Dimension(60, 20));
		ota2_5.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(ota2_5, "cell 6 5,growx");

		ota3_5 = new JTextField();
		ota3_5.setHorizontalAlignment(SwingConstants.TRAILING);
		ota3_5.setMinimumSize(new Dimension(60, 20));
		ota3_5.setMaximumSize(new Dimension(60, 20));
		ota3_5.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ota3_5.setEditable(false);
		add(ota3_5, "cell 7 5,growx");

		sat_5 = new JCheckBox("");
		sat_5.setEnabled(false);
		add(sat_5, "cell 8 5");

		cell_5 = new JCheckBox("");
		cell_5.setEnabled(false);
		add(cell_5, "cell 9 5");

		web_5 = new JCheckBox("");
		web_5.setEnabled(false);
		add(web_5, "cell 10 5");

		// Grid row 6, array index 5; with only 13 devices on page ix 1, entry 13 does not exist,
		// so set clears this row.
		row_6 = new JCheckBox("");
		row_6.setEnabled(false);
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
		dsc_6.setMaximumSize(new Dimension(200, 20));
		dsc_6.setHorizontalAlignment(SwingConstants.LEFT);
		dsc_6.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		dsc_6.setEditable(false);
		add(dsc_6, "cell 3 6,growx");

		cout_6 = new JTextField();
		cout_6.setPreferredSize(new Dimension(60, 20));
		cout_6.setHorizontalAlignment(SwingConstants.TRAILING);
		cout_6.setEditable(false);
		cout_6.setMinimumSize(new Dimension(60, 20));
		cout_6.setMaximumSize(new Dimension(60, 20));
		cout_6.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(cout_6, "cell 4 6,growx");

		ota1_6 = new JTextField();
		ota1_6.setHorizontalAlignment(SwingConstants.TRAILING);
		ota1_6.setEditable(false);
		ota1_6.setMinimumSize(new Dimension(60, 20));
		ota1_6.setMaximumSize(new Dimension(60, 20));
		ota1_6.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(ota1_6, "cell 5 6,growx");

		ota2_6 = new JTextField();
		ota2_6.setHorizontalAlignment(SwingConstants.TRAILING);
		ota2_6.setEditable(false);
		ota2_6.setMinimumSize(new Dimension(60, 20));
		ota2_6.setMaximumSize(new Dimension(60, 20));
		ota2_6.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(ota2_6, "cell 6 6,growx");

		ota3_6 = new JTextField();
		ota3_6.setHorizontalAlignment(SwingConstants.TRAILING);
		ota3_6.setMinimumSize(new Dimension(60, 20));
		ota3_6.setMaximumSize(new Dimension(60, 20));
		ota3_6.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ota3_6.setEditable(false);
		add(ota3_6, "cell 7 6,growx");

		sat_6 = new JCheckBox("");
		sat_6.setEnabled(false);
		add(sat_6, "cell 8 6");

		cell_6 = new JCheckBox("");
		cell_6.setEnabled(false);
		add(cell_6, "cell 9 6");

		web_6 = new JCheckBox("");
		web_6.setEnabled(false);
		add(web_6, "cell 10 6");

		// Grid row 7, array index 6.
		row_7 = new JCheckBox("");
		row_7.setEnabled(false);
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
		dsc_7.setMaximumSize(new Dimension(200, 20));
		dsc_7.setHorizontalAlignment(SwingConstants.LEFT);
		dsc_7.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		dsc_7.setEditable(false);
		add(dsc_7, "cell 3 7,growx");

		cout_7 = new JTextField();
		cout_7.setPreferredSize(new Dimension(60, 20));
		cout_7.setHorizontalAlignment(SwingConstants.TRAILING);
		cout_7.setEditable(false);
		cout_7.setMinimumSize(new Dimension(60, 20));
		cout_7.setMaximumSize(new Dimension(60, 20));
		cout_7.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(cout_7, "cell 4 7,growx");

		ota1_7 = new JTextField();
		ota1_7.setHorizontalAlignment(SwingConstants.TRAILING);
		ota1_7.setEditable(false);
		ota1_7.setMinimumSize(new Dimension(60, 20));
		ota1_7.setMaximumSize(new Dimension(60, 20));
		ota1_7.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(ota1_7, "cell 5 7,growx");

		ota2_7 = new JTextField();
		ota2_7.setHorizontalAlignment(SwingConstants.TRAILING);
		ota2_7.setEditable(false);
		ota2_7.setMinimumSize(new Dimension(60, 20));
		ota2_7.setMaximumSize(new Dimension(60, 20));
		ota2_7.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(ota2_7, "cell 6 7,growx");

		ota3_7 = new JTextField();
		ota3_7.setHorizontalAlignment(SwingConstants.TRAILING);
		ota3_7.setMinimumSize(new Dimension(60, 20));
		ota3_7.setMaximumSize(new Dimension(60, 20));
		ota3_7.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ota3_7.setEditable(false);
		add(ota3_7, "cell 7 7,growx");

		sat_7 = new JCheckBox("");
		sat_7.setEnabled(false);
		add(sat_7, "cell 8 7");

		cell_7 = new JCheckBox("");
		cell_7.setEnabled(false);
		add(cell_7, "cell 9 7");

		web_7 = new JCheckBox("");
		web_7.setEnabled(false);
		add(web_7, "cell 10 7");

		// Grid row 8, array index 7, the last index that set's loop and the status thread's loop
		// visit.
		row_8 = new JCheckBox("");
		row_8.setEnabled(false);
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
		dsc_8.setMaximumSize(new Dimension(200, 20));
		dsc_8.setHorizontalAlignment(SwingConstants.LEFT);
		dsc_8.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		dsc_8.setEditable(false);
		add(dsc_8, "cell 3 8,growx");

		cout_8 = new JTextField();
		cout_8.setPreferredSize(new Dimension(60, 20));
		cout_8.setHorizontalAlignment(SwingConstants.TRAILING);
		cout_8.setEditable(false);
		cout_8.setMinimumSize(new Dimension(60, 20));
		cout_8.setMaximumSize(new Dimension(60, 20));
		cout_8.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(cout_8, "cell 4 8,growx");

		ota1_8 = new JTextField();
		ota1_8.setHorizontalAlignment(SwingConstants.TRAILING);
		ota1_8.setEditable(false);
		ota1_8.setMinimumSize(new Dimension(60, 20));
		ota1_8.setMaximumSize(new Dimension(60, 20));
		ota1_8.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(ota1_8, "cell 5 8,growx");

		ota2_8 = new JTextField();
		ota2_8.setHorizontalAlignment(SwingConstants.TRAILING);
		ota2_8.setEditable(false);
		ota2_8.setMinimumSize(new Dimension(60, 20));
		ota2_8.setMaximumSize(new Dimension(60, 20));
		ota2_8.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(ota2_8, "cell 6 8,growx");

		ota3_8 = new JTextField();
		ota3_8.setHorizontalAlignment(SwingConstants.TRAILING);
		ota3_8.setMinimumSize(new Dimension(60, 20));
		ota3_8.setMaximumSize(new Dimension(60, 20));
		ota3_8.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ota3_8.setEditable(false);
		add(ota3_8, "cell 7 8,growx");

		sat_8 = new JCheckBox("");
		sat_8.setEnabled(false);
		add(sat_8, "cell 8 8");

		cell_8 = new JCheckBox("");
		cell_8.setEnabled(false);
		add(cell_8, "cell 9 8");

		web_8 = new JCheckBox("");
		web_8.setEnabled(false);
		add(web_8, "cell 10 8");

		// Rebuilt here because the initializers captured nulls. Each array lists its widgets in
		// row order, so index i is grid row i plus 1 in every array, which is what lets set and
		// the status thread address one row by a single index.
		row = new JCheckBox[] { row_1, row_2, row_3, row_4, row_5, row_6, row_7, row_8 };
		num = new JTextField[] { num_1, num_2, num_3, num_4, num_5, num_6, num_7, num_8 };
		id = new JTextField[] { id_1, id_2, id_3, id_4, id_5, id_6, id_7, id_8 };
		dsc = new JTextField[] { dsc_1, dsc_2, dsc_3, dsc_4, dsc_5, dsc_6, dsc_7, dsc_8 };
		cout = new JTextField[] { cout_1, cout_2, cout_3, cout_4, cout_5, cout_6, cout_7, cout_8 };
		ota1 = new JTextField[] { ota1_1, ota1_2, ota1_3, ota1_4, ota1_5, ota1_6, ota1_7, ota1_8 };
		ota2 = new JTextField[] { ota2_1, ota2_2, ota2_3, ota2_4, ota2_5, ota2_6, ota2_7, ota2_8 };
		ota3 = new JTextField[] { ota3_1, ota3_2, ota3_3, ota3_4, ota3_5, ota3_6, ota3_7, ota3_8 };
		sat = new JCheckBox[] { sat_1, sat_2, sat_3, sat_4, sat_5, sat_6, sat_7, sat_8 };
		cell = new JCheckBox[] { cell_1, cell_2, cell_3, cell_4, cell_5, cell_6, cell_7, cell_8 };
		web = new JCheckBox[] { web_1, web_2, web_3, web_4, web_5, web_6, web_7, web_8 };

		// Started last so that its first sweep sees complete arrays. It runs until terminate or an
		// exception, and nothing in this class waits for it to end.
		updateStatus = new UpdateStatus();
		updateStatus.start();
	}

	/**
	 * Only raises the stop flag and returns at once. The thread finishes any sweep in progress,
	 * and if it is asleep it wakes after up to five seconds, runs one more sweep and then returns.
	 */
	public void terminate() {
		updateStatus.terminate();
	}

	/**
	 * Shows page ix of the terminal list: row i gets entry 8*ix+i of both lists, and rows past the
	 * end of terminals are cleared. details must hold an entry at every index that terminals
	 * holds, in the same order, or its get call throws. Example: with 10 devices and ix 1, rows 0
	 * and 1 show entries 8 and 9, and rows 2 to 7 are cleared.
	 */
	public void set(Devices terminals, Terminals details, int ix) {
		int k = 8 * ix;
		for (int i = 0; i < 8; i++) {
			if ((i + k) < terminals.getDevice().size()) {
				Device terminal = terminals.getDevice().get(i + k);
				Terminal detail = details.getTerminal().get(i + k);
				// Enabling the row lets the user tick it and lets the status thread colour it. The
				// tick itself is not touched here; only the clearing branch resets it.
				row[i].setEnabled(true);
				num[i].setText(Integer.toString(terminal.getDeviceNum()));
				id[i].setText(terminal.getSerialNum());
				dsc[i].setText(terminal.getName());

				// The callout port is 5000 plus the device number, so device 12 gives 5012; the
				// status thread turns this text back into a device through SatCell.device.
				cout[i].setText(Integer.toString(5000 + terminal.getDeviceNum()));
				// Each OTA label is the channel digit, an x and the device number padded to three
				// digits, so device 7 gives 1x007, 2x007 and 3x007; a device number of 1000 or
				// more prints all its digits.
				ota1[i].setText(String.format("1x%03d", terminal.getDeviceNum()));
				ota2[i].setText(String.format("2x%03d", terminal.getDeviceNum()));
				ota3[i].setText(String.format("3x%03d", terminal.getDeviceNum()));
				// The Sat, Cell and Web flags come from the Terminal entry at the same index, not
				// from the Device.
				sat[i].setSelected(detail.isSat());
				cell[i].setSelected(detail.isCell());
				web[i].setSelected(detail.isWeb());
			} else {
				// Clearing resets every checkbox and empties every text field. setText(null)
				// leaves a field empty, so getText then returns an empty string, which the status
				// thread's length check treats as an unused row.
				row[i].setEnabled(false);
				row[i].setSelected(false);
				num[i].setText(null);
				id[i].setText(null);
				dsc[i].setText(null);
				cout[i].setText(null);
				ota1[i].setText(null);
				ota2[i].setText(null);
				ota3[i].setText(null);
				sat[i].setSelected(false);
				cell[i].setSelected(false);
				web[i].setSelected(false);
			}
		}
	}

	/**
	 * Inner thread class, so it reaches the panel's arrays directly. It reads the shared
	 * ProxyClient.status map, keyed by port number, whose entries carry connected and err flags.
	 */
	public class UpdateStatus extends Thread {

		/**
		 * volatile so that the write made by terminate from another thread is seen by the loop's
		 * next check.
		 */
		private volatile boolean stop = false;

		public void terminate() {
			stop = true;
		}

		// Every five seconds, colours each row's port fields by connection state.
		public void run() {

			// Any exception, including an interrupt during the sleep or a NumberFormatException
			// from non-numeric callout text, leaves the loop and ends the thread; nothing in this
			// class starts it again.
			try {
				for (;;) {

					// Each sweep visits all eight rows, but only enabled rows with callout text
					// are recoloured.
					for (int i = 0; i < 8; i++) {
						if (row[i].isEnabled() && cout[i].getText().length() != 0) {
							// Setting each background to null first means a port that has no
							// status entry in this sweep shows no state colour instead of its
							// colour from an earlier sweep.
							cout[i].setBackground(null);
							ota1[i].setBackground(null);
							ota2[i].setBackground(null);
							ota3[i].setBackground(null);
							// Turns the callout port from set back into a device number, then asks
							// SatCell for that device's ports; each port returned is sorted below
							// into the callout field or one of the three OTA fields.
							int device = SatCell.device(Integer.valueOf(cout[i].getText()));
							int[] ports = SatCell.port(device, true, true);
							for (int port : ports) {
								// A port without a status entry is skipped, and its field keeps
								// the null background set above.
								if (ProxyClient.status.containsKey(port)) {
									// Colour precedence: connected gives green even if err is also
									// set, err alone gives red, and an entry with neither flag set
									// gives yellow.
									Color color = Color.YELLOW;
									if (ProxyClient.status.get(port).connected)
										color = Color.GREEN;
									else if (ProxyClient.status.get(port).err)
										color = Color.RED;
									// A satcell value of CALLOUT marks the callout port. Otherwise the
									// channel picks OTA #1 to #3, and any other channel value
									// colours nothing.
									if (SatCell.satcell(port) == SatCell.CALLOUT)
										cout[i].setBackground(color);
									else {
										int channel = SatCell.channel(port);
										if (channel == 1)
											ota1[i].setBackground(color);
										else if (channel == 2)
											ota2[i].setBackground(color);
										else if (channel == 3)
											ota3[i].setBackground(color);
									}
								}
							}
						}
					}
					// The stop flag is checked only after a full sweep, so a sweep that has begun
					// always finishes before the thread returns.
					if (stop)
						return;
					// Sweeps run about every five seconds plus the time a sweep takes; an
					// interrupt here throws and ends the thread.
					Thread.sleep(5 * 1000);
				}
			} catch (Exception e) {

				// Logged only at trace level, so at higher log levels the thread ends without any
				// visible message.
				logger.trace("update status error ", e);
			}
		}
		
	}

}
