/*
 * Shows a modal, read-only Swing dialog with the details of one terminal and a live view of its
 * connection state. The constructor lays out label and field pairs on a four-column MigLayout
 * grid. set() then fills the fields from a Device and a Terminal record, offers only the device's
 * ports that have entries in ProxyClient.status, and starts an UpdateStatus thread for the
 * selected port. That thread refreshes the status, to-terminal and from-terminal fields once a
 * second. The port combo box redirects the running thread, and the OK button and window close stop
 * it.
 */
package com.velnedex.satscada.proxyclient;

import com.velnedex.satscada.common.SatCell;
import com.velnedex.satscada.jaxb.device.Device;
import com.velnedex.satscada.jaxb.terminal.Terminal;
import com.velnedex.satscada.proxy.Status;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps one non-editable text field per shown value. set() writes most of them once per call, and
 * the UpdateStatus thread rewrites txtStatus, txtToTerminal and txtFromTerminal on every pass of
 * its loop.
 */
public class TerminalDetails extends JDialog {
    private static final long serialVersionUID = -1603862340390976059L;
    private JTextField mmax;
    private JTextField macc;
    private JTextField dmax;
    private JTextField dacc;
    private JTextField hstart;
    private JTextField hduration;
    private JTextField updated;
    private JTextField terminalNum;
    private JTextField mobileId;
    private JTextField txtName;
    private JTextField mobile;
    private JTextField geoType;
    private JTextField lat;
    private JTextField lng;
    private JTextField gridType;
    private JTextField transfer;
    private JTextField grid;
    private JTextField subaccount;
    private JTextField voltage;
    private JTextField tempr;
    private JTextField uptime;
    private JTextField bypass;
    private JTextField alarm;
    private JTextField scan;
    private JTextField comm;
    private JTextField bandwidth;
    private JTextField callout;
    private JTextField appVersion;
    private JTextField sysVersion;
    /**
     * Raw combo box whose items are port numbers held as Strings. Both its action listener and
     * set() parse the selection with Integer.valueOf, so any item put here must be a decimal
     * integer string.
     */
    private JComboBox cmbxPorts;
    private JTextField txtToTerminal;
    private JTextField txtFromTerminal;
    /**
     * The poller currently writing the connection fields, or null when set() has not run or found
     * no active port. The combo listener, the OK button and the window-close handler all check it
     * for null before using it.
     */
    private UpdateStatus updateStatus;
    private static final Logger logger = LogManager.getLogger();
    private JTextField txtStatus;

    /**
     * Create the dialog.
     */
    public TerminalDetails() {
	// Detect window close events
	addWindowListener(new WindowAdapter() {
	    // Closing from the title bar bypasses the OK button, so the poller is stopped here as
	    // well; otherwise it would keep polling after the dialog is gone.
	    @Override
	    public void windowClosing(WindowEvent arg0) {
		if (updateStatus != null) {
		    updateStatus.terminate();
		}
	    }
	});
	// Because the dialog is modal, setVisible(true) blocks its caller until the dialog is
	// dismissed, so set() has to be called before the dialog is shown.
	setModal(true);
	setResizable(false);
	// The icon is loaded by name from the class path through this class's loader.
	setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("logo.gif")));
	setTitle("Terminal Details");
	setFont(new Font("Segoe UI", Font.PLAIN, 12));
	// The fixed size of 623 by 455 pixels is paired with setResizable(false), so the grid below is
	// laid out only for this size.
	setBounds(100, 100, 623, 455);
	// Columns 0 and 2 hold labels and columns 1 and 3 hold values, and only the value columns
	// grow. The seventeen empty row brackets match rows 0 to 16, which the cell constraints below
	// use.
	getContentPane().setLayout(new MigLayout("", "[][107.00,grow,left][81.00][101.00,grow]", "[][][][][][][][][][][][][][][][][]"));

	JLabel lblTerminal = new JLabel("Terminal #");
	lblTerminal.setToolTipText("<html>\r\n" +
	    "Terminal number that uniquely identifies<br>\r\n" +
	    "the terminals assigned to this user id.\r\n" +
	    "</html>");
	lblTerminal.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	getContentPane().add(lblTerminal, "cell 0 0");

	terminalNum = new JTextField();
	terminalNum.setToolTipText("");
	terminalNum.setPreferredSize(new Dimension(100, 20));
	terminalNum.setMinimumSize(new Dimension(100, 0));
	terminalNum.setMaximumSize(new Dimension(100, 20));
	terminalNum.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	terminalNum.setEditable(false);
	// flowx lets the Ports label and the port combo box, which are added later to the same cell 1
	// 0, flow horizontally to the right of the terminal number.
	getContentPane().add(terminalNum, "flowx,cell 1 0,growx");

	JLabel lblName = new JLabel("Name");
	lblName.setToolTipText("<html>\r\n" +
	    "Descriptive information about the terminal.<br>\r\n" +
	    "A well identifier or another similar location<br>\r\n" +
	    "definition is often used depending on the<br>\r\n" +
	    "application.\r\n" +
	    "</html>");
	lblName.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	getContentPane().add(lblName, "cell 2 0");

	txtName = new JTextField();
	txtName.setToolTipText("");
	txtName.setPreferredSize(new Dimension(220, 20));
	txtName.setMinimumSize(new Dimension(220, 0));
	txtName.setMaximumSize(new Dimension(220, 20));
	txtName.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	txtName.setEditable(false);
	getContentPane().add(txtName, "cell 3 0,growx");

	JLabel lblToTerminal = new JLabel("To Terminal");
	lblToTerminal.setToolTipText("<html>\r\n" +
	    "Mobile identifier that uniquely identifies<br>\r\n" +
	    "all the terminals that have been built.  A<br>\r\n" +
	    "serial number.\r\n" +
	    "</html>");
	lblToTerminal.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	getContentPane().add(lblToTerminal, "cell 0 1");

	txtToTerminal = new JTextField();
	txtToTerminal.setToolTipText("");
	txtToTerminal.setPreferredSize(new Dimension(220, 20));
	txtToTerminal.setMinimumSize(new Dimension(220, 0));
	txtToTerminal.setMaximumSize(new Dimension(220, 20));
	txtToTerminal.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	txtToTerminal.setEditable(false);
	getContentPane().add(txtToTerminal, "cell 1 1,growx");

	JLabel lblFromTerminal = new JLabel("From Terminal");
	lblFromTerminal.setToolTipText("<html>\r\n" +
	    "Mobile identifier that uniquely identifies<br>\r\n" +
	    "all the terminals that have been built.  A<br>\r\n" +
	    "serial number.\r\n" +
	    "</html>");
	lblFromTerminal.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	getContentPane().add(lblFromTerminal, "cell 2 1");

	txtFromTerminal = new JTextField();
	txtFromTerminal.setToolTipText("");
	txtFromTerminal.setPreferredSize(new Dimension(220, 20));
	txtFromTerminal.setMinimumSize(new Dimension(220, 0));
	txtFromTerminal.setMaximumSize(new Dimension(220, 20));
	txtFromTerminal.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	txtFromTerminal.setEditable(false);
	getContentPane().add(txtFromTerminal, "cell 3 1,growx");

	JLabel lblStatus = new JLabel("Status");
	lblStatus.setToolTipText("<html>\r\n" +
	    "Mobile identifier that uniquely identifies<br>\r\n" +
	    "all the terminals that have been built.  A<br>\r\n" +
	    "serial number.\r\n" +
	    "</html>");
	lblStatus.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	getContentPane().add(lblStatus, "cell 0 2");

	txtStatus = new JTextField();
	txtStatus.setToolTipText("");
	txtStatus.setPreferredSize(new Dimension(534, 20));
	txtStatus.setMinimumSize(new Dimension(534, 0));
	txtStatus.setMaximumSize(new Dimension(534, 20));
	txtStatus.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	txtStatus.setEditable(false);
	// The "cell 1 2 3 1" constraint spans three columns and one row, so the 534-pixel status text
	// reaches from the first value column to the right edge.
	getContentPane().add(txtStatus, "cell 1 2 3 1,growx");

	JLabel lblMobileId = new JLabel("Mobile ID");
	lblMobileId.setToolTipText("<html>\r\n" +
	    "Mobile identifier that uniquely identifies<br>\r\n" +
	    "all the terminals that have been built.  A<br>\r\n" +
	    "serial number.\r\n" +
	    "</html>");
	lblMobileId.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	getContentPane().add(lblMobileId, "cell 0 3");

	mobileId = new JTextField();
	mobileId.setToolTipText("");
	mobileId.setPreferredSize(new Dimension(220, 20));
	mobileId.setMinimumSize(new Dimension(220, 0));
	mobileId.setMaximumSize(new Dimension(220, 20));
	mobileId.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	mobileId.setEditable(false);
	getContentPane().add(mobileId, "cell 1 3,growx");

	JLabel lblUpdated = new JLabel("Updated");
	lblUpdated.setToolTipText("<html>\r\n" +
	    "Last date and time that any data has been<br>\r\n" +
	    "transferred from the terminal.\r\n" +
	    "</html>");
	lblUpdated.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	getContentPane().add(lblUpdated, "cell 2 3");

	updated = new JTextField();
	updated.setEditable(false);
	updated.setToolTipText("");
	// Setting null leaves the field empty; set() relies on the same behaviour to blank optional
	// values.
	updated.setText(null);
	updated.setPreferredSize(new Dimension(220, 20));
	updated.setMinimumSize(new Dimension(220, 0));
	updated.setMaximumSize(new Dimension(220, 20));
	updated.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	getContentPane().add(updated, "cell 3 3,growx");

	JLabel lblHealthStart = new JLabel("Health Start");
	lblHealthStart.setToolTipText("<html>\r\n" +
	    "Start of the health test interval.  In seconds<br>\r\n" +
	    "and measured from the start of day (UTC).<br>\r\n" +
	    "If not present then there is no health test<br>\r\n" +
	    "interval defined.\r\n" +
	    "</html>");
	lblHealthStart.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	getContentPane().add(lblHealthStart, "cell 0 4");

	hstart = new JTextField();
	hstart.setEditable(false);
	hstart.setToolTipText("");
	hstart.setText(null);
	hstart.setPreferredSize(new Dimension(220, 20));
	hstart.setMinimumSize(new Dimension(220, 0));
	hstart.setMaximumSize(new Dimension(220, 20));
	hstart.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	getContentPane().add(hstart, "cell 1 4,growx");

	JLabel lblHealthDuration = new JLabel("Health Duration");
	lblHealthDuration.setToolTipText("<html>\r\n" +
	    "Duration of the health test interval,<br>\r\n" +
	    "in seconds. If not present then there<br> \r\n" +
	    "is no health test interval defined.\r\n" +
	    "</html>");
	lblHealthDuration.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	getContentPane().add(lblHealthDuration, "cell 2 4");

	hduration = new JTextField();
	hduration.setEditable(false);
	hduration.setToolTipText("");
	hduration.setText(null);
	hduration.setPreferredSize(new Dimension(220, 20));
	hduration.setMinimumSize(new Dimension(220, 0));
	hduration.setMaximumSize(new Dimension(220, 20));
	hduration.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	getContentPane().add(hduration, "cell 3 4,growx");

	JLabel lblMobile = new JLabel("Mobile");
	lblMobile.setToolTipText("<html>\r\n" +
	    "Flag that indicates whether the terminal<br>\r\n" +
	    "is mobile or not.\r\n" +
	    "</html>");
	lblMobile.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	getContentPane().add(lblMobile, "cell 0 5");

	mobile = new JTextField();
	mobile.setToolTipText("");
	mobile.setPreferredSize(new Dimension(220, 20));
	mobile.setMinimumSize(new Dimension(220, 0));
	mobile.setMaximumSize(new Dimension(220, 20));
	mobile.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	mobile.setEditable(false);
	getContentPane().add(mobile, "cell 1 5,growx");

	JLabel lblSubaccount = new JLabel("Subaccount");
	lblSubaccount.setToolTipText("<html>\r\n" +
	    "Identifer used by call centre for this terminal.\r\n" +
	    "</html>");
	lblSubaccount.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	getContentPane().add(lblSubaccount, "cell 2 5");

	subaccount = new JTextField();
	subaccount.setToolTipText("");
	subaccount.setText(null);
	subaccount.setPreferredSize(new Dimension(220, 20));
	subaccount.setMinimumSize(new Dimension(220, 0));
	subaccount.setMaximumSize(new Dimension(220, 20));
	subaccount.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	subaccount.setEditable(false);
	getContentPane().add(subaccount, "cell 3 5,growx");

	JLabel lblGeoType = new JLabel("Geo Type");
	lblGeoType.setToolTipText("<html>\r\n" +
	    "Type of lat/lng.  None, Manual, GPS.\r\n" +
	    "</html>");
	lblGeoType.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	getContentPane().add(lblGeoType, "cell 0 6");

	geoType = new JTextField();
	geoType.setToolTipText("");
	geoType.setPreferredSize(new Dimension(220, 20));
	geoType.setMinimumSize(new Dimension(220, 0));
	geoType.setMaximumSize(new Dimension(220, 20));
	geoType.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	geoType.setEditable(false);
	getContentPane().add(geoType, "cell 1 6,growx");

	JLabel lblVoltage = new JLabel("Voltage");
	lblVoltage.setToolTipText("<html>\r\n" +
	    "External supply voltage of the terminal (V).\r\n" +
	    "</html>");
	lblVoltage.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	getContentPane().add(lblVoltage, "cell 2 6");

	voltage = new JTextField();
	voltage.setToolTipText("");
	voltage.setText(null);
	voltage.setPreferredSize(new Dimension(220, 20));
	voltage.setMinimumSize(new Dimension(220, 0));
	voltage.setMaximumSize(new Dimension(220, 20));
	voltage.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	voltage.setEditable(false);
	getContentPane().add(voltage, "cell 3 6,growx");

	JLabel lblLatitude = new JLabel("Latitude");
	lblLatitude.setToolTipText("<html>\r\n" +
	    "Latitude (deg).\r\n" +
	    "</html>");
	lblLatitude.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	getContentPane().add(lblLatitude, "cell 0 7");

	lat = new JTextField();
	lat.setToolTipText("");
	lat.setPreferredSize(new Dimension(220, 20));
	lat.setMinimumSize(new Dimension(220, 0));
	lat.setMaximumSize(new Dimension(220, 20));
	lat.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	lat.setEditable(false);
	getContentPane().add(lat, "cell 1 7,growx");

	JLabel lblTemperature = new JLabel("Temperature");
	lblTemperature.setToolTipText("<html>\r\n" +
	    "Temperature of the terminal (deg C).\r\n" +
	    "</html>");
	lblTemperature.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	getContentPane().add(lblTemperature, "cell 2 7");

	tempr = new JTextField();
	tempr.setToolTipText("");
	tempr.setText(null);
	tempr.setPreferredSize(new Dimension(220, 20));
	tempr.setMinimumSize(new Dimension(220, 0));
	tempr.setMaximumSize(new Dimension(220, 20));
	tempr.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	tempr.setEditable(false);
	getContentPane().add(tempr, "cell 3 7,growx");

	JLabel lblLongitude = new JLabel("Longitude");
	lblLongitude.setToolTipText("<html>\r\n" +
	    "Longitude (deg).\r\n" +
	    "</html>");
	lblLongitude.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	getContentPane().add(lblLongitude, "cell 0 8");

	lng = new JTextField();
	lng.setToolTipText("");
	lng.setPreferredSize(new Dimension(220, 20));
	lng.setMinimumSize(new Dimension(220, 0));
	lng.setMaximumSize(new Dimension(220, 20));
	lng.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	lng.setEditable(false);
	getContentPane().add(lng, "cell 1 8,growx");

	JLabel lblUptime = new JLabel("Up Time");
	lblUptime.setToolTipText("<html>\r\n" +
	    "Time duration since the terminal<br>\r\n" +
	    "firmware was last reset.\r\n" +
	    "</html>");
	lblUptime.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	getContentPane().add(lblUptime, "cell 2 8");

	uptime = new JTextField();
	uptime.setToolTipText("");
	uptime.setText(null);
	uptime.setPreferredSize(new Dimension(220, 20));
	uptime.setMinimumSize(new Dimension(220, 0));
	uptime.setMaximumSize(new Dimension(220, 20));
	uptime.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	uptime.setEditable(false);
	getContentPane().add(uptime, "cell 3 8,growx");

	JLabel lblGridType = new JLabel("Grid Type");
	lblGridType.setToolTipText("<html>\r\n" +
	    "Type of grid coordinates.  None, DLS, BCNTS, UWI.\r\n" +
	    "</html>");
	lblGridType.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	getContentPane().add(lblGridType, "cell 0 9");

	gridType = new JTextField();
	gridType.setToolTipText("");
	gridType.setPreferredSize(new Dimension(220, 20));
	gridType.setMinimumSize(new Dimension(220, 0));
	gridType.setMaximumSize(new Dimension(220, 20));
	gridType.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	gridType.setEditable(false);
	getContentPane().add(gridType, "cell 1 9,growx");

	JLabel lblBypass = new JLabel("Bypass");
	lblBypass.setToolTipText("<html>\r\n" +
	    "Set true if no data can be transferred<br>\r\n" +
	    "to or from the terminal.\r\n" +
	    "</html>");
	lblBypass.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	getContentPane().add(lblBypass, "cell 2 9");

	bypass = new JTextField();
	bypass.setToolTipText("");
	bypass.setText(null);
	bypass.setPreferredSize(new Dimension(220, 20));
	bypass.setMinimumSize(new Dimension(220, 0));
	bypass.setMaximumSize(new Dimension(220, 20));
	bypass.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	bypass.setEditable(false);
	getContentPane().add(bypass, "cell 3 9,growx");

	JLabel lblGrid = new JLabel("Grid");
	lblGrid.setToolTipText("<html>\r\n" +
	    "Grid coordinates.\r\n" +
	    "</html>");
	lblGrid.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	getContentPane().add(lblGrid, "cell 0 10");

	grid = new JTextField();
	grid.setToolTipText("");
	grid.setPreferredSize(new Dimension(220, 20));
	grid.setMinimumSize(new Dimension(220, 0));
	grid.setMaximumSize(new Dimension(220, 20));
	grid.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	grid.setEditable(false);
	getContentPane().add(grid, "cell 1 10,growx");

	JLabel lblAlarm = new JLabel("Alarm");
	lblAlarm.setToolTipText("<html>\r\n" +
	    "Set true if the terminal is operating normally but at least<br>\r\n" +
	    "one of the tags is in an alarm state.\r\n" +
	    "</html>");
	lblAlarm.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	getContentPane().add(lblAlarm, "cell 2 10");

	alarm = new JTextField();
	alarm.setToolTipText("");
	alarm.setText(null);
	alarm.setPreferredSize(new Dimension(220, 20));
	alarm.setMinimumSize(new Dimension(220, 0));
	alarm.setMaximumSize(new Dimension(220, 20));
	alarm.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	alarm.setEditable(false);
	getContentPane().add(alarm, "cell 3 10,growx");

	JLabel lblMoMax = new JLabel("Month Max");
	lblMoMax.setToolTipText("<html>\r\n" +
	    "Maximum number of bytes that can be<br>\r\n" +
	    "transferred to and from the terminal in<br>\r\n" +
	    "one month.\r\n" +
	    "</html>");
	lblMoMax.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	getContentPane().add(lblMoMax, "cell 0 11");

	mmax = new JTextField();
	mmax.setEditable(false);
	mmax.setMaximumSize(new Dimension(220, 20));
	mmax.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	mmax.setPreferredSize(new Dimension(220, 20));
	mmax.setToolTipText("");
	mmax.setMinimumSize(new Dimension(220, 0));
	getContentPane().add(mmax, "flowx,cell 1 11,growx");

	JLabel lblComm = new JLabel("Comm");
	lblComm.setToolTipText("<html>\r\n" +
	    "Set true if the communications channel to the terminal is broken.<br>\r\n" +
	    "The network or the terminal is unavailable.\r\n" +
	    "</html>");
	lblComm.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	getContentPane().add(lblComm, "cell 2 11");

	comm = new JTextField();
	comm.setToolTipText("");
	comm.setText(null);
	comm.setPreferredSize(new Dimension(220, 20));
	comm.setMinimumSize(new Dimension(220, 0));
	comm.setMaximumSize(new Dimension(220, 20));
	comm.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	comm.setEditable(false);
	getContentPane().add(comm, "cell 3 11,growx");

	JLabel lblMoAcc = new JLabel("Month Acc");
	lblMoAcc.setToolTipText("<html>\r\n" +
	    "Number of bytes transferred to and from<br>\r\n" +
	    "the terminal so far this month.\r\n" +
	    "</html>");
	lblMoAcc.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	getContentPane().add(lblMoAcc, "cell 0 12");

	macc = new JTextField();
	macc.setEditable(false);
	macc.setToolTipText("");
	macc.setPreferredSize(new Dimension(220, 20));
	macc.setMinimumSize(new Dimension(220, 0));
	macc.setMaximumSize(new Dimension(220, 20));
	macc.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	getContentPane().add(macc, "cell 1 12,growx");

	JLabel lblScan = new JLabel("Scan");
	lblScan.setToolTipText("<html>\r\n" +
	    "Set true if no data can be sent to the terminal<br>\r\n" +
	    "but call outs can be received.\r\n" +
	    "</html>");
	lblScan.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	getContentPane().add(lblScan, "cell 2 12");

	scan = new JTextField();
	scan.setToolTipText("");
	scan.setText(null);
	scan.setPreferredSize(new Dimension(220, 20));
	scan.setMinimumSize(new Dimension(220, 0));
	scan.setMaximumSize(new Dimension(220, 20));
	scan.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	scan.setEditable(false);
	getContentPane().add(scan, "cell 3 12,growx");

	JLabel lblDaMax = new JLabel("Daily Max");
	lblDaMax.setToolTipText("<html>\r\n" +
	    "Maximum number of bytes that can be<br>\r\n" +
	    "transferred to and from the terminal in<br>\r\n" +
	    "one day.\r\n" +
	    "</html>");
	lblDaMax.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	getContentPane().add(lblDaMax, "cell 0 13");

	dmax = new JTextField();
	dmax.setEditable(false);
	dmax.setToolTipText("");
	dmax.setText(null);
	dmax.setPreferredSize(new Dimension(220, 20));
	dmax.setMinimumSize(new Dimension(220, 0));
	dmax.setMaximumSize(new Dimension(220, 20));
	dmax.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	getContentPane().add(dmax, "cell 1 13,growx");

	JLabel lblBandwidth = new JLabel("Bandwidth");
	lblBandwidth.setToolTipText("<html>\r\n" +
	    "Set true if the daily or monthly bandwidth quota for the terminal<br>\r\n" +
	    "has been exceeded. No operations are permitted until the permitted<br>\r\n" +
	    "quota is updated by support or the next quota period occurs.\r\n" +
	    "</html>");
	lblBandwidth.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	getContentPane().add(lblBandwidth, "cell 2 13");

	bandwidth = new JTextField();
	bandwidth.setToolTipText("");
	bandwidth.setText(null);
	bandwidth.setPreferredSize(new Dimension(220, 20));
	bandwidth.setMinimumSize(new Dimension(220, 0));
	bandwidth.setMaximumSize(new Dimension(220, 20));
	bandwidth.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	bandwidth.setEditable(false);
	getContentPane().add(bandwidth, "cell 3 13,growx");

	JLabel lblDaAcc = new JLabel("Daily Acc");
	lblDaAcc.setToolTipText("<html>\r\n" +
	    "Number of bytes transferred to and from<br>\r\n" +
	    "the terminal so far today.\r\n" +
	    "</html>");
	lblDaAcc.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	getContentPane().add(lblDaAcc, "cell 0 14");

	dacc = new JTextField();
	dacc.setEditable(false);
	dacc.setToolTipText("");
	dacc.setText(null);
	dacc.setPreferredSize(new Dimension(220, 20));
	dacc.setMinimumSize(new Dimension(220, 0));
	dacc.setMaximumSize(new Dimension(220, 20));
	dacc.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	getContentPane().add(dacc, "cell 1 14,growx");

	JLabel lblTransfer = new JLabel("Transfer");
	lblTransfer.setToolTipText("<html>\r\n" +
	    "Tag data has not been transferred for some time<br>\r\n" +
	    "and is stale.\r\n" +
	    "</html>");
	lblTransfer.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	getContentPane().add(lblTransfer, "cell 2 14");

	transfer = new JTextField();
	transfer.setToolTipText("");
	transfer.setPreferredSize(new Dimension(220, 20));
	transfer.setMinimumSize(new Dimension(220, 0));
	transfer.setMaximumSize(new Dimension(220, 20));
	transfer.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	transfer.setEditable(false);
	getContentPane().add(transfer, "cell 3 14,growx");

	JLabel lblAppVersion = new JLabel("App Version");
	lblAppVersion.setToolTipText("<html>\r\n" +
	    "Application firmware version.\r\n" +
	    "</html>");
	lblAppVersion.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	getContentPane().add(lblAppVersion, "cell 0 15");

	appVersion = new JTextField();
	appVersion.setToolTipText("");
	appVersion.setText(null);
	appVersion.setPreferredSize(new Dimension(220, 20));
	appVersion.setMinimumSize(new Dimension(220, 0));
	appVersion.setMaximumSize(new Dimension(220, 20));
	appVersion.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	appVersion.setEditable(false);
	getContentPane().add(appVersion, "cell 1 15,growx");

	JLabel lblSysVersion = new JLabel("Sys Version");
	lblSysVersion.setToolTipText("<html>\r\n" +
	    "System firmware version.\r\n" +
	    "</html>");
	lblSysVersion.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	getContentPane().add(lblSysVersion, "cell 2 15");

	sysVersion = new JTextField();
	sysVersion.setToolTipText("");
	sysVersion.setText(null);
	sysVersion.setPreferredSize(new Dimension(220, 20));
	sysVersion.setMinimumSize(new Dimension(220, 0));
	sysVersion.setMaximumSize(new Dimension(220, 20));
	sysVersion.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	sysVersion.setEditable(false);
	getContentPane().add(sysVersion, "cell 3 15,growx");

	JLabel lblCallout = new JLabel("Callout");
	lblCallout.setToolTipText("<html>\r\n" +
	    "Date and time of last callout received<br>\r\n" +
	    "by the SatSCADA Server.\r\n" +
	    "</html>");
	lblCallout.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	getContentPane().add(lblCallout, "cell 0 16");

	callout = new JTextField();
	callout.setToolTipText("");
	callout.setText(null);
	callout.setPreferredSize(new Dimension(220, 20));
	callout.setMinimumSize(new Dimension(220, 0));
	callout.setMaximumSize(new Dimension(220, 20));
	callout.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	callout.setEditable(false);
	getContentPane().add(callout, "cell 1 16,growx");

	JButton btnOk = new JButton("OK");
	btnOk.setToolTipText("<html>\r\n" +
	    "Close this window.\r\n" +
	    "</html>");
	// The poller is stopped before dispose(). terminate() only raises a flag, so the thread may
	// still write these fields once more, up to about a second later.
	btnOk.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent arg0) {
		if (updateStatus != null) {
		    updateStatus.terminate();
		}
		dispose();
	    }
	});
	// Shares the last row with the callout field and sits right-aligned in the rightmost column.
	getContentPane().add(btnOk, "flowx,cell 3 16,alignx right");
	btnOk.setPreferredSize(new Dimension(60, 22));
	btnOk.setMinimumSize(new Dimension(60, 22));
	btnOk.setMaximumSize(new Dimension(1000, 22));
	btnOk.setFont(new Font("Segoe UI", Font.PLAIN, 12));

	JLabel lblPorts = new JLabel("Ports");
	lblPorts.setToolTipText("<html>\r\n" +
	    "Terminal number that uniquely identifies<br>\r\n" +
	    "the terminals assigned to this user id.\r\n" +
	    "</html>");
	lblPorts.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	// Added to cell 1 0, the cell already opened with flowx by the terminal number field, so the
	// label and the combo box follow that field in one row.
	getContentPane().add(lblPorts, "cell 1 0");

	cmbxPorts = new JComboBox();
	// Selections made while no poller exists are ignored. Otherwise the running poller is pointed
	// at the chosen port without being restarted, because its port field is volatile and read
	// again on each pass.
	cmbxPorts.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		if (updateStatus == null) {
		    return;
		}
		// The selected item is one of the port strings that set() put into the model.
		final int port = Integer.valueOf((String) cmbxPorts.getSelectedItem());
		updateStatus.setPort(port);
	    }
	});
	cmbxPorts.setToolTipText("");
	cmbxPorts.setPreferredSize(new Dimension(65, 20));
	cmbxPorts.setMinimumSize(new Dimension(65, 0));
	cmbxPorts.setMaximumSize(new Dimension(1000, 20));
	cmbxPorts.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	// Not editable, so only the listed active ports can be chosen and the Integer.valueOf parse
	// above sees only those strings.
	cmbxPorts.setEditable(false);
	getContentPane().add(cmbxPorts, "cell 1 0,growx");
    }

    /**
     * Copies every value from the device and terminal records into the fields, rebuilds the port
     * list, and replaces the poller. The combo box and updateStatus keep state between calls, so
     * it may be called again on the same dialog to show another terminal.
     */
    public void set(Device d, Terminal t) {
	// Both arrays are indexed directly by the integer codes from Device, with 0 meaning "None".
	// For example, geo type 2 shows "GPS" and grid type 1 shows "DLS".
	final String[] geoTypes = {"None", "Manual", "GPS"};
	final String[] gridTypes = {"None", "DLS", "BCNTS", "UWI", "UTM", "Street"};
	terminalNum.setText(Integer.toString(d.getDeviceNum()));
	try {
	    // The ports that SatCell.port gives for the device number are filtered down to those that
	    // currently have an entry in the shared ProxyClient.status map, and only those are offered
	    // for selection.
	    int ports[] = SatCell.port(d.getDeviceNum(), true, true);
	    ArrayList<String> actives = new ArrayList<>();
	    for (int port: ports) {
		if (ProxyClient.status.keySet().contains(port)) {
		    actives.add(String.valueOf(port));
		}
	    }
	    // A new DefaultComboBoxModel selects its first item, which becomes the poller's starting
	    // port below. When no port is active, the model is left as it was, so the combo box keeps
	    // whatever items it already had.
	    if (!actives.isEmpty()) {
		cmbxPorts.setModel(new DefaultComboBoxModel<>(actives.toArray()));
	    }
	} catch (Exception e) {
	    logger.trace("Error getting active ports", e);
	}
	mobileId.setText(d.getSerialNum());
	txtName.setText(d.getName());
	mobile.setText(d.isMobile() ? "Yes" : "No");
	geoType.setText(geoTypes[d.getGeoType()]);
	if (d.getLat() == null) {
	    lat.setText(null);
	} else {
	    // A fixed width keeps the decimals aligned. For example, 51.0447 becomes " 51.044700",
	    // which is nine characters padded to ten.
	    lat.setText(String.format("%10.6f", d.getLat()));
	}
	if (d.getLng() == null) {
	    lng.setText(null);
	} else {
	    // One column wider than latitude to allow for three-digit negative degrees. For example,
	    // -114.0719 becomes "-114.071900", which exactly fills eleven characters.
	    lng.setText(String.format("%11.6f", d.getLng()));
	}
	gridType.setText(gridTypes[d.getGridType()]);
	grid.setText(d.getGrid());
	// The byte quotas and the byte counts used so far are shown as plain integers without grouping
	// separators.
	mmax.setText(Integer.toString(t.getMonthMax()));
	macc.setText(Integer.toString(t.getMonthAcc()));
	dmax.setText(Integer.toString(t.getDayMax()));
	dacc.setText(Integer.toString(t.getDayAcc()));
	if (t.getStart() == null) {
	    hstart.setText(null);
	} else {
	    // The health start and duration are optional on the Terminal; an absent value blanks the
	    // field instead of showing 0.
	    hstart.setText(Integer.toString(t.getStart().intValue()));
	}
	if (t.getDuration() == null) {
	    hduration.setText(null);
	} else {
	    hduration.setText(Integer.toString(t.getDuration().intValue()));
	}
	// The display offset comes from the client properties, with defaults of -7 hours and 0
	// minutes, and is applied to both the Updated and the Callout timestamps.
	final int tzHr = ProxyClient.props.getInt("tzHr", -7);
	final int tzMin  = ProxyClient.props.getInt("tzMin", 0);
	if (d.getUpdated() != null) {
	    // The XML calendar value is turned into epoch milliseconds through GregorianCalendar and
	    // Date, so its own zone is dropped and only the instant is kept.
	    long milli = d.getUpdated().toGregorianCalendar().getTime().getTime();
	    ZonedDateTime dateTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(milli), ZoneOffset.ofHoursMinutes(tzHr, tzMin));
	    // With the default offset, an instant of 18:30:00 UTC is shown as 11:30:00 followed by
	    // "UTC-07:00". The pattern letters xxx always print a signed hours:minutes offset, such as
	    // +00:00 for zero, and MMM prints the month abbreviation of the default locale.
	    updated.setText(dateTime.format(DateTimeFormatter.ofPattern("yyyy-MMM-dd  HH:mm:ss  'UTC'xxx")));
	} else {
	    updated.setText(null);
	}
	if (t.getLastCallout() != null) {
	    long milli = t.getLastCallout().toGregorianCalendar().getTime().getTime();
	    ZonedDateTime dateTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(milli), ZoneOffset.ofHoursMinutes(tzHr, tzMin));
	    callout.setText(dateTime.format(DateTimeFormatter.ofPattern("yyyy-MMM-dd  HH:mm:ss  'UTC'xxx")));
	} else {
	    callout.setText(null);
	}
	subaccount.setText(t.getSubAccount());
	if (t.getVoltage() == null) {
	    voltage.setText(null);
	} else {
	    // One decimal place in a field of width five; for example, 12.34 is shown as " 12.3".
	    voltage.setText(String.format("%5.1f", t.getVoltage()));
	}
	if (t.getTemperature() == null) {
	    tempr.setText(null);
	} else {
	    tempr.setText(String.format("%5.1f", t.getTemperature()));
	}
	if (t.getUptime() == null) {
	    uptime.setText(null);
	} else {
	    // Up time arrives as a String and is shown as it is.
	    uptime.setText(t.getUptime());
	}
	// The Terminal's flags are shown as On or Off, while the mobile flag earlier is shown as Yes
	// or No.
	bypass.setText(t.isBypass() ? "On" : "Off");
	alarm.setText(t.isAlarm() ? "On" : "Off");
	comm.setText(t.isComm() ? "On" : "Off");
	scan.setText(t.isScan() ? "On" : "Off");
	bandwidth.setText(t.isBandwidth() ? "On" : "Off");
	appVersion.setText(t.getAppVersion());
	sysVersion.setText(t.getSysVersion());
	// The Transfer flag is read from the Device record rather than from the Terminal.
	transfer.setText(d.isTrans() ? "On" : "Off");
	// Any earlier poller is stopped first, so repeated calls to set() never leave two threads
	// writing the same three fields.
	if (updateStatus != null) {
	    updateStatus.terminate();
	}
	// A poller is started only when the combo box has at least one item, and its initial port is
	// the current selection. Its port is set before start() so that the first pass already reads
	// the right map entry.
	if (cmbxPorts.getItemCount() > 0) {
	    final int port = Integer.valueOf((String) cmbxPorts.getSelectedItem());
	    updateStatus = new UpdateStatus();
	    updateStatus.setPort(port);
	    updateStatus.start();
	} else {
	    // Leaving updateStatus null turns the combo listener, the OK button and the close handler
	    // into no-ops for the poller.
	    updateStatus = null;
	}
    }

    /**
     * An inner, non-static thread, so it can write the enclosing dialog's fields directly. set()
     * creates one instance per call and starts it exactly once.
     */
    public class UpdateStatus extends Thread {
	/**
	 * Both fields are volatile because terminate() and setPort() are called from the
	 * event-handling code while run() reads them on its own thread without locking.
	 */
	private volatile boolean stop = false;
	private volatile int port;

	public UpdateStatus() {
	}

	/**
	 * Only raises the flag and does not interrupt. The loop notices the flag after its next
	 * refresh, so it ends at most one sleep interval later.
	 */
	public void terminate() {
	    stop = true;
	}

	public void setPort(int port) {
	    this.port = port;
	}

	@Override
	public void run() {
	    Status s;
	    try {
		// Each pass reads the status for the current port, refreshes the three connection fields,
		// checks the stop flag, and then sleeps one second. Because the check comes after the
		// refresh, a poller stopped during its sleep still refreshes once more before it exits.
		while (true) {
		    logger.trace("update status loop " + port);
		    // Reads the shared map again on every pass, so it picks up both port changes made
		    // through setPort() and updates that other code stores in ProxyClient.status.
		    s = ProxyClient.status.get(port);
		    if (s != null) {
			txtToTerminal.setText(String.valueOf(s.toTerminal));
			txtFromTerminal.setText(String.valueOf(s.fromTerminal));
			if (s.connected) {
			    txtStatus.setText("Connected");
			} else {
			    if (s.err) {
				// The error message is lowercased after a comma; for example, an errmsg of
				// "Timeout" shows as "Not connected, timeout".
				txtStatus.setText("Not connected, " + s.errmsg.toLowerCase());
			    } else {
				txtStatus.setText("Not connected");
			    }
			}
		    } else {
			// A port with no status entry is shown with blank counters and as not connected, and
			// polling continues in case an entry appears later.
			txtToTerminal.setText(null);
			txtFromTerminal.setText(null);
			txtStatus.setText("Not connected");
		    }
		    if (stop) {
			break;
		    }
		    Thread.sleep(1000);
		}
	    } catch (InterruptedException e) {
		// An interrupt during the sleep ends the loop; it is logged only at trace level, and the
		// fields keep their last values.
		logger.trace("Terminal details update error", e);
	    }
	}
    }
}
