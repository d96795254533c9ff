/*
 * A Swing panel that edits settings for two serial ports (COM0, COM1) and three Ethernet ports
 * (COM2 to COM4), kept in static arrays on Serial. Callers run set() to load the widgets from
 * those arrays and get() to write the widgets back. Settings are mostly carried as list positions
 * rather than literal values: combo box indices are stored directly, and baud rates pass through
 * BaudRate.index and BaudRate.code in each direction. set() first calls updateVariant, which
 * enables or disables the whole Ethernet group from General's variant and application version.
 * Showing the panel also sets the static help page path on SatScadaUI.
 */
package com.velnedex.satscada.gui;

import com.velnedex.satscada.common.ApplicationVersion;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.ParseException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

/**
 * The outer panel is positioned absolutely, and two MigLayout sub-panels hold one row per port.
 * Widget suffix _1 is COM0 and _2 is COM1 for the serial fields. The Ethernet fields port_N,
 * ipaddress_N and protocol_N use _1 for COM2, _2 for COM3 and _3 for COM4. The Ethernet timeouts
 * are timeout_3, timeout_4 and timeout_5 for COM2, COM3 and COM4.
 */
public class SerialPanel extends JPanel {
	
	private static final long serialVersionUID = 2752465412942977362L;
	private JLabel lblCom0;
	private JComboBox <String> baudRate_1;
	private JComboBox <String> stop_1;
	private JComboBox <String> parity_1;
	private JComboBox <String> data_1;
	private JLabel lblBaudRate;
	private JLabel lblParity;
	private JLabel lblData;
	private JLabel lblStop; 
	private JComboBox <String> stop_2;
	private JLabel lblCom1;
	private JComboBox <String> baudRate_2;
	private JComboBox <String> parity_2;
	private JComboBox <String> data_2;
	private JSpinner timeout_1;
	private JLabel lblTimeout;
	private JSpinner timeout_2;
	private JPanel ethernet;
	private JLabel lblCom2;
	private JLabel lblIpAddress;
	private JLabel lblPort;
	private JLabel lblEthTimeout;
	private JSpinner timeout_3;
	private JSpinner port_1;
	private JTextField ipaddress_1;
	private JLabel lblCom3;
	private JLabel lblCom4;
	private JTextField ipaddress_2;
	private JTextField ipaddress_3;
	private JSpinner port_2;
	private JSpinner port_3;
	private JSpinner timeout_5;
	private JSpinner timeout_4;
	private JLabel lblProtocol;
	private JComboBox <String> protocol_1;
	private JComboBox <String> protocol_2;
	private JComboBox<String> protocol_3;

	/**
	 * Create the panel.
	 */
	public SerialPanel() {
		// Each time the panel becomes visible, the shared help path is pointed at this panel's
		// page, so help opened afterwards matches the screen in view.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				SatScadaUI.help = "gui/serial.html";
			}
		});
		setFont(new Font("Segoe UI", Font.PLAIN, 12));
		// With no layout manager, the child panels are sized only by their setBounds calls;
		// without those calls they would stay at zero size and not appear.
		setLayout(null);
		
		JPanel serial = new JPanel();
		serial.setBorder(new TitledBorder(null, "Serial", TitledBorder.LEADING, TitledBorder.TOP, new Font("Segoe UI", Font.PLAIN, 12), null));
		serial.setBounds(10, 11, 341, 103);
		add(serial);
		// Column 0 holds the port names, and columns 1 to 5 hold baud rate, parity, data bits,
		// stop bits and timeout. Row 0 holds the headers, and rows 1 and 2 hold COM0 and COM1.
		serial.setLayout(new MigLayout("", "[][][][][][]", "[][][]"));
		
		lblBaudRate = new JLabel("Baud Rate");
		serial.add(lblBaudRate, "cell 1 0,alignx center");
		lblBaudRate.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		lblBaudRate.setToolTipText("<html>\r\nBaud rate in bits per second (bps).<br>\r\nMost common is 9600 bps.\r\n</html>");
		
		lblParity = new JLabel("Parity");
		serial.add(lblParity, "cell 2 0,alignx center");
		lblParity.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		lblParity.setToolTipText("<html>\r\nType of parity.<br>\r\n<b>N</b> = no parity<br>\r\n<b>O</b> = odd parity<br>\r\n<b>E</b> = even parity<br>\r\nMost common is 'N'.\r\n</html>");
		
		lblData = new JLabel("Data");
		serial.add(lblData, "cell 3 0,alignx center");
		lblData.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		lblData.setToolTipText("<html>\r\nNumber of data bits.<br>\r\nMost common is 8.\r\n</html>");
		
		lblStop = new JLabel("Stop");
		serial.add(lblStop, "cell 4 0,alignx center");
		lblStop.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		lblStop.setToolTipText("<html>\r\nNumber of stop bits.<br>\r\nMost common is 1.\r\n</html>");
		
		lblTimeout = new JLabel("Timeout");
		serial.add(lblTimeout, "cell 5 0,alignx center");
		lblTimeout.setToolTipText("<html>\r\nMilliseconds to wait until the start of message.  If no<br>\r\ndata is received in this amount of time the read<br>\r\noperation is cancelled.\r\n</html> ");
		lblTimeout.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		lblCom0 = new JLabel("COM0");
		serial.add(lblCom0, "cell 0 1");
		lblCom0.setToolTipText("RS-232 port.");
		lblCom0.setMaximumSize(new Dimension(45, 20));
		lblCom0.setMinimumSize(new Dimension(45, 20));
		lblCom0.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		
		baudRate_1 = new JComboBox<String>();
		serial.add(baudRate_1, "cell 1 1");
		baudRate_1.setMaximumRowCount(9);
		baudRate_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		baudRate_1.setMaximumSize(new Dimension(70, 20));
		baudRate_1.setToolTipText("");
		baudRate_1.setMinimumSize(new Dimension(70, 20));
		// The nine rates in ascending order; setMaximumRowCount(9) above lets the whole list drop
		// down without scrolling. The position in this list is what BaudRate.index and
		// BaudRate.code translate, so reordering or adding entries changes the meaning of stored
		// values.
		baudRate_1.setModel(new DefaultComboBoxModel<String>(new String[] {"1200", "2400", "4800", "9600", "14400", "19200", "38400", "57600", "115200"}));
		// Index 3 is "9600", the initial selection before set() loads stored values.
		baudRate_1.setSelectedIndex(3);
		
		parity_1 = new JComboBox<String>();
		serial.add(parity_1, "cell 2 1");
		parity_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		parity_1.setToolTipText("");
		parity_1.setMinimumSize(new Dimension(40, 20));
		// No explicit selection is made, so parity starts at index 0, "N". The stored parity value
		// is this index: 0 = N, 1 = E, 2 = O.
		parity_1.setModel(new DefaultComboBoxModel<String>(new String[] {"N", "E", "O"}));
		parity_1.setMaximumSize(new Dimension(40, 20));
		
		data_1 = new JComboBox<String>();
		serial.add(data_1, "cell 3 1");
		data_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		data_1.setMaximumSize(new Dimension(40, 20));
		data_1.setToolTipText("");
		data_1.setMinimumSize(new Dimension(40, 20));
		// The stored data-bits value is the index, not the bit count: 0 means "7" and 1 means "8".
		// Index 1 is selected next as the default.
		data_1.setModel(new DefaultComboBoxModel<String>(new String[] {"7", "8"}));
		data_1.setSelectedIndex(1);
		
		stop_1 = new JComboBox<String>();
		serial.add(stop_1, "cell 4 1");
		stop_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		stop_1.setToolTipText("");
		stop_1.setMinimumSize(new Dimension(40, 20));
		// Stored stop-bits value is the index: 0 means 1 stop bit, 1 means 2 stop bits.
		stop_1.setModel(new DefaultComboBoxModel<String>(new String[] {"1", "2"}));
		stop_1.setMaximumSize(new Dimension(40, 20));
		
		timeout_1 = new JSpinner();
		serial.add(timeout_1, "cell 5 1");
		timeout_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		// Starts at 500 ms and is limited to 100 to 30000 ms, and each arrow click moves by 10,
		// for example 500 to 510.
		timeout_1.setModel(new SpinnerNumberModel(500, 100, 30000, 10));
		timeout_1.setMinimumSize(new Dimension(60, 20));
		timeout_1.setMaximumSize(new Dimension(60, 20));
		
		lblCom1 = new JLabel("COM1");
		serial.add(lblCom1, "cell 0 2");
		lblCom1.setToolTipText("RS-485 port.");
		lblCom1.setMaximumSize(new Dimension(45, 20));
		lblCom1.setMinimumSize(new Dimension(45, 20));
		lblCom1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		baudRate_2 = new JComboBox<String>();
		serial.add(baudRate_2, "cell 1 2");
		baudRate_2.setMaximumRowCount(9);
		// Same list and same index mapping as COM0, so both rows share BaudRate's conversion.
		baudRate_2.setModel(new DefaultComboBoxModel<String>(new String[] {"1200", "2400", "4800", "9600", "14400", "19200", "38400", "57600", "115200"}));
		baudRate_2.setSelectedIndex(3);
		baudRate_2.setMinimumSize(new Dimension(70, 20));
		baudRate_2.setMaximumSize(new Dimension(70, 20));
		baudRate_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		parity_2 = new JComboBox<String>();
		serial.add(parity_2, "cell 2 2");
		parity_2.setModel(new DefaultComboBoxModel<String>(new String[] {"N", "E", "O"}));
		parity_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		parity_2.setMinimumSize(new Dimension(40, 20));
		parity_2.setMaximumSize(new Dimension(40, 20));
		
		data_2 = new JComboBox<String>();
		serial.add(data_2, "cell 3 2");
		data_2.setModel(new DefaultComboBoxModel<String>(new String[] {"7", "8"}));
		data_2.setSelectedIndex(1);
		data_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		data_2.setMinimumSize(new Dimension(40, 20));
		data_2.setMaximumSize(new Dimension(40, 20));
		
		stop_2 = new JComboBox<String>();
		serial.add(stop_2, "cell 4 2");
		stop_2.setModel(new DefaultComboBoxModel<String>(new String[] {"1", "2"}));
		stop_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		stop_2.setMinimumSize(new Dimension(40, 20));
		stop_2.setMaximumSize(new Dimension(40, 20));
		
		timeout_2 = new JSpinner();
		serial.add(timeout_2, "cell 5 2");
		timeout_2.setModel(new SpinnerNumberModel(500, 100, 30000, 10));
		timeout_2.setMinimumSize(new Dimension(60, 20));
		timeout_2.setMaximumSize(new Dimension(60, 20));
		timeout_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		ethernet = new JPanel();
		ethernet.setBorder(new TitledBorder(null, "Ethernet", TitledBorder.LEADING, TitledBorder.TOP, new Font("Segoe UI", Font.PLAIN, 12), null));
		ethernet.setBounds(10, 136, 383, 127);
		add(ethernet);
		// Column 2 is fixed at 116 px and left aligned for the IP field. Row 0 ("pref!") is held
		// at its preferred height so the header row does not stretch.
		ethernet.setLayout(new MigLayout("", "[][][116.00,left][][]", "[pref!][][][]"));
		
		lblProtocol = new JLabel("Protocol");
		lblProtocol.setToolTipText("<html>\r\nType of modbus and transport method to use.\r\n</html>");
		lblProtocol.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ethernet.add(lblProtocol, "cell 1 0,alignx center");
		
		lblIpAddress = new JLabel("IP Address");
		lblIpAddress.setToolTipText("<html>\r\nIP address in form x.x.x.x where<br>\r\nx is in range 0 to 255.\r\n</html>");
		lblIpAddress.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ethernet.add(lblIpAddress, "cell 2 0,alignx center");
		
		lblPort = new JLabel("Port #");
		lblPort.setToolTipText("<html>\r\nIP port number in range 0 to 65535.\r\n</html>");
		lblPort.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ethernet.add(lblPort, "cell 3 0,alignx center");
		
		lblEthTimeout = new JLabel("Timeout");
		lblEthTimeout.setToolTipText("<html>\r\nMilliseconds to wait until the start of message.  If no<br>\r\ndata is received in this amount of time the read<br>\r\noperation is cancelled.  In range 100 to 30000 milliseconds.\r\n</html>");
		lblEthTimeout.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ethernet.add(lblEthTimeout, "cell 4 0,alignx center");
		
		lblCom2 = new JLabel("COM2");
		lblCom2.setToolTipText("");
		lblCom2.setMinimumSize(new Dimension(45, 20));
		lblCom2.setMaximumSize(new Dimension(45, 20));
		lblCom2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ethernet.add(lblCom2, "cell 0 1");
		
		protocol_1 = new JComboBox<String>();
		// The stored protocol value is the index: 0 = "TCP", 1 = "MTCP".
		protocol_1.setModel(new DefaultComboBoxModel<String>(new String[] {"TCP", "MTCP"}));
		protocol_1.setMinimumSize(new Dimension(60, 20));
		protocol_1.setMaximumSize(new Dimension(60, 20));
		protocol_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ethernet.add(protocol_1, "cell 1 1,growx");
		
		ipaddress_1 = new JTextField();
		// Placeholder text only; set() replaces it with the stored address.
		ipaddress_1.setText("0.0.0.0");
		ipaddress_1.setPreferredSize(new Dimension(70, 20));
		ipaddress_1.setMinimumSize(new Dimension(70, 20));
		// The wide maximum lets "growx" stretch the field across its 116 px column. The fixed 20
		// px height keeps every row the same height.
		ipaddress_1.setMaximumSize(new Dimension(1000, 20));
		ipaddress_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ethernet.add(ipaddress_1, "cell 2 1,growx");
		
		port_1 = new JSpinner();
		// The port spinner starts at 0 and accepts 0 to 65535 in steps of 1, which matches the
		// range in the header tooltip.
		port_1.setModel(new SpinnerNumberModel(0, 0, 65535, 1));
		port_1.setMinimumSize(new Dimension(60, 20));
		port_1.setMaximumSize(new Dimension(60, 20));
		port_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ethernet.add(port_1, "cell 3 1");
		
		timeout_3 = new JSpinner();
		// Uses the same 100 to 30000 ms range and 500 ms start as the serial timeouts; the
		// Ethernet header tooltip states this range.
		timeout_3.setModel(new SpinnerNumberModel(500, 100, 30000, 10));
		timeout_3.setMinimumSize(new Dimension(60, 20));
		timeout_3.setMaximumSize(new Dimension(60, 20));
		timeout_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ethernet.add(timeout_3, "cell 4 1");
		
		lblCom3 = new JLabel("COM3");
		lblCom3.setToolTipText("");
		lblCom3.setMinimumSize(new Dimension(45, 20));
		lblCom3.setMaximumSize(new Dimension(45, 20));
		lblCom3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ethernet.add(lblCom3, "cell 0 2");
		
		protocol_2 = new JComboBox<String>();
		protocol_2.setModel(new DefaultComboBoxModel<String>(new String[] {"TCP", "MTCP"}));
		protocol_2.setMinimumSize(new Dimension(60, 20));
		protocol_2.setMaximumSize(new Dimension(60, 20));
		protocol_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ethernet.add(protocol_2, "cell 1 2,growx");
		
		ipaddress_2 = new JTextField();
		ipaddress_2.setText("0.0.0.0");
		ipaddress_2.setPreferredSize(new Dimension(70, 20));
		ipaddress_2.setMinimumSize(new Dimension(70, 20));
		ipaddress_2.setMaximumSize(new Dimension(1000, 20));
		ipaddress_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ethernet.add(ipaddress_2, "cell 2 2,growx");
		
		port_2 = new JSpinner();
		port_2.setModel(new SpinnerNumberModel(0, 0, 65535, 1));
		port_2.setMinimumSize(new Dimension(60, 20));
		port_2.setMaximumSize(new Dimension(60, 20));
		port_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ethernet.add(port_2, "cell 3 2");
		
		timeout_4 = new JSpinner();
		timeout_4.setModel(new SpinnerNumberModel(500, 100, 30000, 10));
		timeout_4.setMinimumSize(new Dimension(60, 20));
		timeout_4.setMaximumSize(new Dimension(60, 20));
		timeout_4.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ethernet.add(timeout_4, "cell 4 2");
		
		lblCom4 = new JLabel("COM4");
		lblCom4.setToolTipText("");
		lblCom4.setMinimumSize(new Dimension(45, 20));
		lblCom4.setMaximumSize(new Dimension(45, 20));
		lblCom4.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ethernet.add(lblCom4, "cell 0 3");
		
		protocol_3 = new JComboBox<String>();
		protocol_3.setModel(new DefaultComboBoxModel<String>(new String[] {"TCP", "MTCP"}));
		protocol_3.setMinimumSize(new Dimension(60, 20));
		protocol_3.setMaximumSize(new Dimension(60, 20));
		protocol_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ethernet.add(protocol_3, "cell 1 3,growx");
		
		ipaddress_3 = new JTextField();
		ipaddress_3.setText("0.0.0.0");
		ipaddress_3.setPreferredSize(new Dimension(70, 20));
		ipaddress_3.setMinimumSize(new Dimension(70, 20));
		ipaddress_3.setMaximumSize(new Dimension(1000, 20));
		ipaddress_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ethernet.add(ipaddress_3, "cell 2 3,growx");
		
		port_3 = new JSpinner();
		port_3.setModel(new SpinnerNumberModel(0, 0, 65535, 1));
		port_3.setMinimumSize(new Dimension(60, 20));
		port_3.setMaximumSize(new Dimension(60, 20));
		port_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ethernet.add(port_3, "cell 3 3");
		
		timeout_5 = new JSpinner();
		timeout_5.setModel(new SpinnerNumberModel(500, 100, 30000, 10));
		timeout_5.setMinimumSize(new Dimension(60, 20));
		timeout_5.setMaximumSize(new Dimension(60, 20));
		timeout_5.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ethernet.add(timeout_5, "cell 4 3");

	}
	
	/**
	 * The Ethernet group is enabled only when the variant number is 4 and the application version
	 * compares at or above 1.4.3; any other combination disables it. For example, variant 4 at
	 * version 1.4.2 stays disabled. Disabling a JPanel does not disable its children, so each
	 * contained component is switched separately by the loops. The values in disabled fields are
	 * still read and written by set() and get().
	 */
	private void updateVariant() {

		if (General.variant.getVariant() == 4 && General.appVersion.compareTo(new ApplicationVersion(1,4,3)) >= 0) {
			ethernet.setEnabled(true);
			for (Component cp : ethernet.getComponents()) {
				cp.setEnabled(true);
			}
		} else {
			ethernet.setEnabled(false);
			for (Component cp : ethernet.getComponents()) {
				cp.setEnabled(false);
			}
		}

	}
	
	/**
	 * Copies every stored setting into its widget; this must run before the panel is shown so the
	 * widgets reflect the current configuration. updateVariant runs first so the Ethernet group's
	 * enabled state is current whenever values are loaded.
	 */
	public void set() {
		
		updateVariant();
		// BaudRate.index turns the stored baud value into a position in the rate list. A result of
		// 3, for example, selects "9600".
		baudRate_1.setSelectedIndex(BaudRate.index(Serial.baudRate[0]));
		baudRate_2.setSelectedIndex(BaudRate.index(Serial.baudRate[1]));
		// The stored value is used directly as an index, so it must lie within the combo's range
		// (0 to 2 here) or setSelectedIndex will reject it.
		parity_1.setSelectedIndex(Serial.parity[0]);
		parity_2.setSelectedIndex(Serial.parity[1]);
		data_1.setSelectedIndex(Serial.dataBits[0]);
		data_2.setSelectedIndex(Serial.dataBits[1]);
		stop_1.setSelectedIndex(Serial.stopBits[0]);
		stop_2.setSelectedIndex(Serial.stopBits[1]);
		timeout_1.setValue(Serial.timeout[0]);
		timeout_2.setValue(Serial.timeout[1]);
		// Each address field is followed by moving the caret to position 0. An address longer than
		// the field then shows its start rather than its end.
		ipaddress_1.setText(Serial.ipAddress[0]);
		ipaddress_1.setCaretPosition(0);
		ipaddress_2.setText(Serial.ipAddress[1]);
		ipaddress_2.setCaretPosition(0);
		ipaddress_3.setText(Serial.ipAddress[2]);
		ipaddress_3.setCaretPosition(0);
		// Spinners receive the stored ints directly; the models compare them as numbers against
		// their bounds.
		port_1.setValue(Serial.ipPort[0]);
		port_2.setValue(Serial.ipPort[1]);
		port_3.setValue(Serial.ipPort[2]);
		timeout_3.setValue(Serial.ethTimeout[0]);
		timeout_4.setValue(Serial.ethTimeout[1]);
		timeout_5.setValue(Serial.ethTimeout[2]);
		// Each protocol index must be 0 or 1 to match the two entries, "TCP" and "MTCP".
		protocol_1.setSelectedIndex(Serial.protocol[0]);
		protocol_2.setSelectedIndex(Serial.protocol[1]);
		protocol_3.setSelectedIndex(Serial.protocol[2]);
		
	}
	
	/**
	 * Does the reverse of set(): it reads every widget back into Serial's arrays, using the same
	 * index conventions. The combo boxes and text fields are read before the spinners. The
	 * spinners are committed first so that text typed but not yet confirmed is included.
	 */
	public void get() {

		// BaudRate.code turns a list position back into the stored baud value; it must stay the
		// inverse of BaudRate.index so that set() followed by get() leaves the value unchanged.
		Serial.baudRate[0] = BaudRate.code(baudRate_1.getSelectedIndex());
		Serial.baudRate[1] = BaudRate.code(baudRate_2.getSelectedIndex());
		Serial.parity[0] = parity_1.getSelectedIndex();
		Serial.parity[1] = parity_2.getSelectedIndex();
		Serial.dataBits[0] = data_1.getSelectedIndex();
		Serial.dataBits[1] = data_2.getSelectedIndex();
		Serial.stopBits[0] = stop_1.getSelectedIndex();
		Serial.stopBits[1] = stop_2.getSelectedIndex();
		// The address text is stored exactly as typed, with no format or range check here.
		Serial.ipAddress[0] = ipaddress_1.getText();
		Serial.ipAddress[1] = ipaddress_2.getText();
		Serial.ipAddress[2] = ipaddress_3.getText();
		// commitEdit parses each spinner's text into its model. If one entry cannot be parsed, the
		// exception ends the block: that spinner keeps its last valid value, and the spinners
		// listed after it are not committed on this call.
		try {
			timeout_1.commitEdit();
			timeout_2.commitEdit();
			timeout_3.commitEdit();
			timeout_4.commitEdit();
			timeout_5.commitEdit();
			port_1.commitEdit();
			port_2.commitEdit();
			port_3.commitEdit();
		} catch (ParseException e) {
		}

		// SpinnerNumberModel built from int arguments holds Integer values, so the cast unboxes
		// them. The value read here is the last committed model value, not any uncommitted text.
		Serial.timeout[0] = (int) timeout_1.getValue();
		Serial.timeout[1] = (int) timeout_2.getValue();
		Serial.ethTimeout[0] = (int) timeout_3.getValue();
		Serial.ethTimeout[1] = (int) timeout_4.getValue();
		Serial.ethTimeout[2] = (int) timeout_5.getValue();
		Serial.ipPort[0] = (int) port_1.getValue();
		Serial.ipPort[1] = (int) port_2.getValue();
		Serial.ipPort[2] = (int) port_3.getValue();
		// Protocol is stored as the combo index: 0 for TCP, 1 for MTCP.
		Serial.protocol[0] = protocol_1.getSelectedIndex();
		Serial.protocol[1] = protocol_2.getSelectedIndex();
		Serial.protocol[2] = protocol_3.getSelectedIndex();
		
	}
}
