/*
 * Builds the Swing form for the general terminal settings and moves values between its widgets and
 * the static fields of General. set() loads General into the widgets and calls updateVariant to
 * enable or lock groups by hardware variant index. get() commits any spinner text still being
 * edited and writes every widget back into General. The variant and application version combos
 * drive Config: their action listeners pass both current selections to Config.set and, when it
 * returns true, reload SatScadaUI.configPanel and run Config.validate. The fireVariant and
 * fireVersion flags let set() change those two selections without their listeners acting.
 */
package com.velnedex.satscada.gui;

import com.velnedex.satscada.common.ApplicationVersion;
import com.velnedex.satscada.common.HardwareVariant;
import com.velnedex.satscada.common.JTextFieldLimit;
import com.velnedex.satscada.common.PowerMode;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GeneralPanel extends JPanel 
{
    private static final long serialVersionUID = 1L;

    private static final Logger logger = LogManager.getLogger();

    /**
     * Hour and minute parts of the UTC offset are kept in two spinners and stored as two separate
     * General fields.
     */
    private JSpinner timeZoneHr;
    private JSpinner timeZoneMin;
    private JLabel lblDeviceVariant;
    /**
     * Public static, so all panels share one binding: building a second GeneralPanel rebinds this
     * and appVersion, and the listeners of any earlier panel then read the newer combos.
     */
    public static JComboBox<String> deviceVariant;
    private JPanel pnlAccel;
    private JLabel lblEnable;
    private JLabel lblThreshold;
    private JLabel lblCheck;
    private JLabel lblDebounce;
    private JSpinner threshold;
    private JSpinner checkInterval;
    private JSpinner debounceCount;
    private JCheckBox enableAccel;
    private JLabel lblLedOn;
    private JCheckBox ledEnable;
    private JPanel pnlCell;
    private JLabel lblCellEnable;
    private JCheckBox enableCell;
    private JLabel lblApn;
    private JComboBox apn;
    private JLabel lblAddress;
    private JLabel lblPort;
    private JTextField address;
    private JSpinner port;
    private JLabel lblWakeupInterval;
    /**
     * Holds a selection index, not a duration: get() stores wakeup.getSelectedIndex() in
     * General.wakeup and set() restores it by index.
     */
    private JComboBox<String> wakeup;
    private JLabel lblBufferTimeout;
    private JSpinner timeout;
    private JLabel lblAppVersion;
    /**
     * Editable, so its selected item may be typed text that is not in the list; the listeners and
     * get() read it as a String.
     */
    public static JComboBox<String> appVersion;
    private JButton btnGet;
    private JLabel lblDelay;
    private JSpinner delay;
    private JPanel pnlFtp;
    private JLabel lblFtpEnable;
    private JCheckBox enableFtp;
    private JLabel lblHost;
    private JTextField ftpHost;
    private JLabel lblUsername;
    private JTextField ftpUsername;
    private JLabel lblPassword;
    private JPasswordField ftpPassword;
    private JLabel lblFtpDelay;
    private JSpinner ftpDelay;
    private JPanel pnlTerminal;
    private JLabel lblTerminalEnable;
    private JSpinner terminalDelay;
    private JCheckBox enableTerminal;
    private JComboBox<String> ftpRouting;
    private JCheckBox autoScroll;
    
    /**
     * When false, the next action event from deviceVariant is ignored and the flag is set back to
     * true, so one programmatic selection made by set() passes without reaching Config.set.
     */
    private boolean fireVariant = true;
    /**
     * The same one-shot skip as fireVariant, applied to action events from appVersion.
     */
    private boolean fireVersion = true;
    private JComboBox<String> powerMode;
    private JSpinner gpsUpdate;
    private JCheckBox restart;
    private JSpinner interval;
    private JCheckBox enableSat;
    private JLabel lblEnableSatellite;
    private JCheckBox powerSave;

    public GeneralPanel() 
    {     
        setFont(new Font("Segoe UI", Font.PLAIN, 12));
        // componentShown runs each time this panel is made visible, and each time it overwrites
        // SatScadaUI.help with the path of the general page.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) 
            {
                SatScadaUI.help = "gui/general.html";
            }
        });
        // With no layout manager, children added directly to this panel are placed only by their
        // setBounds calls, and their preferred, minimum and maximum sizes have no effect here.
        // Those sizes do matter for widgets inside the four MigLayout sub-panels.
        setLayout(null);
        
        lblDeviceVariant = new JLabel("Hardware Variant");
        lblDeviceVariant.setBounds(7, 15, 91, 16);
        lblDeviceVariant.setToolTipText(
    		"<html>\r\n" + 
    		"The type of terminal the config applies to.  Can be UNKNOWN, SAT100, SAT110, SAT120, or SAT130.<br>\r\n" + 
    		"If SAT110 is selected then the Onboard I/O form will display only three pins.\r\n" + 
    		"</html>");
        lblDeviceVariant.setMinimumSize(new Dimension(60, 14));
        lblDeviceVariant.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        add(lblDeviceVariant);
        
        deviceVariant = new JComboBox<String>();
        deviceVariant.setBounds(112, 13, 100, 20);
        deviceVariant.setPreferredSize(new Dimension(100, 20));
        deviceVariant.setToolTipText("");
        deviceVariant.setMinimumSize(new Dimension(100, 20));
        deviceVariant.setMaximumSize(new Dimension(100, 20));
        deviceVariant.setMaximumRowCount(9);
        deviceVariant.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        add(deviceVariant);
      
        lblAppVersion = new JLabel("App Version");
        lblAppVersion.setBounds(238, 15, 64, 16);
        lblAppVersion.setToolTipText(
    		"<html>\r\n" + 
    		"The firmware application version.  If not specified either read config from<br>\r\n" + 
    		"terminal, read config from server, open a config.xml file, or click get button<br>\r\n" + 
    		"to read version from  the terminal.  If 0.0.0 the version is not known.\r\n" + 
    		"</html>");
        lblAppVersion.setMinimumSize(new Dimension(60, 14));
        lblAppVersion.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        add(lblAppVersion);
        
        // The ASCII terminal group sits in the top right corner, beside the top-level rows at
        // fixed positions.
        pnlTerminal = new JPanel();
        pnlTerminal.setToolTipText("Parameters for controlling ASCII terminal usage.");
        pnlTerminal.setBounds(489, 13, 228, 103);
        pnlTerminal.setBorder(new TitledBorder(null, "ASCII Terminal", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        add(pnlTerminal);
        // The first column is fixed at 60 pixels for the labels, with one row for each of the
        // three label and control pairs.
        pnlTerminal.setLayout(new MigLayout("", "[60px][]", "[16px][][]"));
        
        lblTerminalEnable = new JLabel("Enable");
        lblTerminalEnable.setToolTipText(
    		"<html>\r\n" + 
    		"If checked the ASCII terminal is enabled on the RS-232 port.\r\n" + 
    		"</html>");
        lblTerminalEnable.setMinimumSize(new Dimension(60, 14));
        lblTerminalEnable.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        pnlTerminal.add(lblTerminalEnable, "cell 0 0,growx,aligny top");
        
        // The terminal controls start disabled and are enabled only by updateVariant, which does
        // so for variant indices 1 to 4.
        enableTerminal = new JCheckBox("");
        enableTerminal.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        enableTerminal.setEnabled(false);
        pnlTerminal.add(enableTerminal, "cell 1 0");
        
        JLabel lblTerminalDelay = new JLabel("Delay");
        lblTerminalDelay.setToolTipText(
    		"<html>\r\n" + 
    		"Time between diplay updates (.1 sec).\r\n" + 
    		"</html>");
        lblTerminalDelay.setMinimumSize(new Dimension(60, 14));
        lblTerminalDelay.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        pnlTerminal.add(lblTerminalDelay, "cell 0 1");
        
        terminalDelay = new JSpinner();
        // Delay is in tenths of a second, as its label's tooltip states: the default 10 is 1 s,
        // and the range 1 to 600 spans 0.1 s to 60 s.
        terminalDelay.setModel(new SpinnerNumberModel(10, 1, 600, 1));
        terminalDelay.setPreferredSize(new Dimension(130, 20));
        terminalDelay.setMinimumSize(new Dimension(130, 20));
        terminalDelay.setMaximumSize(new Dimension(130, 20));
        terminalDelay.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        terminalDelay.setEnabled(false);
        pnlTerminal.add(terminalDelay, "cell 1 1");
        
        JLabel lblAutoScroll = new JLabel("Auto Scroll");
        lblAutoScroll.setToolTipText(
    		"<html>\r\n" + 
    		"If checked the ascii terminal automatically scrolls<br>\r\n" + 
    		"to the next tag every 'delay' amount of time.\r\n" + 
    		"</html>");
        lblAutoScroll.setMinimumSize(new Dimension(60, 14));
        lblAutoScroll.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        pnlTerminal.add(lblAutoScroll, "cell 0 2");
        
        autoScroll = new JCheckBox("");
        autoScroll.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        autoScroll.setEnabled(false);
        pnlTerminal.add(autoScroll, "cell 1 2");
        
        JLabel lblTimeZone = new JLabel("Time Zone");
        lblTimeZone.setBounds(7, 44, 60, 16);
        lblTimeZone.setToolTipText(
    		"<html>\r\n" + 
    		"Offset from UTC in the standard format<br>\r\n" + 
    		"\u00b1[hh]:[mm] where hh is hours and mm<br>\r\n" + 
    		"is minutes.\r\n" + 
    		"</html>");
        lblTimeZone.setMinimumSize(new Dimension(60, 14));
        lblTimeZone.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        add(lblTimeZone);
        
        timeZoneHr = new JSpinner();
        timeZoneHr.setBounds(112, 42, 40, 20);
        timeZoneHr.setPreferredSize(new Dimension(40, 20));
        // The hour offset ranges from -12 to +14 and starts at -7. Integer values keep getValue()
        // returning Integer, which the casts in get() rely on.
        timeZoneHr.setModel(new SpinnerNumberModel(new Integer(-7), new Integer(-12), new Integer(14), new Integer(1)));
        timeZoneHr.setMinimumSize(new Dimension(40, 20));
        timeZoneHr.setMaximumSize(new Dimension(40, 20));
        timeZoneHr.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        add(timeZoneHr);
        
        timeZoneMin = new JSpinner();
        timeZoneMin.setBounds(156, 42, 35, 20);
        timeZoneMin.setPreferredSize(new Dimension(35, 20));
        // Minutes run from 0 to 59 with no negative values, so only the hour spinner can carry a
        // sign. A step of 15 moves 0, 15, 30, 45, and a further up press stays at 45 because 60 is
        // beyond the maximum.
        timeZoneMin.setModel(new SpinnerNumberModel(new Integer(0), new Integer(0), new Integer(59), new Integer(15)));
        timeZoneMin.setMinimumSize(new Dimension(35, 20));
        timeZoneMin.setMaximumSize(new Dimension(35, 20));
        timeZoneMin.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        add(timeZoneMin);

        // The five variant names come from HardwareVariant.getString in index order. A combo index
        // therefore equals the code passed to new HardwareVariant(...) in get() and the indices
        // tested in updateVariant.
        DefaultComboBoxModel<String> model = new DefaultComboBoxModel<String>();
        model.addElement(HardwareVariant.getString(0));
        model.addElement(HardwareVariant.getString(1));
        model.addElement(HardwareVariant.getString(2));
        model.addElement(HardwareVariant.getString(3));
        model.addElement(HardwareVariant.getString(4));
        deviceVariant.setModel(model);
        // Index 0 is refused by the variant listener, so the form starts on index 1. This runs
        // before that listener is attached at the end of the constructor, so it triggers no
        // Config.set.
        deviceVariant.setSelectedIndex(1);
        
        lblWakeupInterval = new JLabel("Wakeup Interval");
        lblWakeupInterval.setBounds(238, 44, 85, 16);
        lblWakeupInterval.setToolTipText(
    		"<html>\r\n" + 
    		"The interval between modem wake ups<br>\r\n" + 
    		"for receiving satellite messages.\r\n" + 
    		"</html>");
        lblWakeupInterval.setMinimumSize(new Dimension(60, 14));
        lblWakeupInterval.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        add(lblWakeupInterval);
        
        lblLedOn = new JLabel("LED Enable");
        lblLedOn.setBounds(7, 69, 60, 16);
        lblLedOn.setToolTipText(
    		"<html>\r\n" + 
    		"If checked the terminal LED is used.  For battery or solar<br>\r\n" + 
    		"powered terminals it is best to keep this off.\r\n" + 
    		"</html>");
        lblLedOn.setMinimumSize(new Dimension(60, 14));
        lblLedOn.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        add(lblLedOn);
        
        ledEnable = new JCheckBox("");
        ledEnable.setBounds(112, 66, 21, 21);
        ledEnable.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        add(ledEnable);
     
        lblBufferTimeout = new JLabel("Buffer Timeout");
        lblBufferTimeout.setBounds(238, 69, 79, 16);
        lblBufferTimeout.setToolTipText(
    		"<html>\r\n" + 
    		"Outbound over-the-air buffer<br>\r\n" + 
    		"timeout in 1/10 of a second units.\r\n" + 
    		"</html>");
        lblBufferTimeout.setMinimumSize(new Dimension(60, 14));
        lblBufferTimeout.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        add(lblBufferTimeout);
        
        pnlAccel = new JPanel();
        pnlAccel.setBounds(489, 127, 227, 132);
        pnlAccel.setToolTipText("Parameters for accelerometer.");
        pnlAccel.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        // The same titled-border style, built from the look and feel's border and a black title,
        // is used for the accelerometer, cell and FTP panels.
        pnlAccel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Accelerometer", TitledBorder.LEADING, TitledBorder.TOP, new Font("Segoe UI", Font.PLAIN, 12), new Color(0, 0, 0)));
        add(pnlAccel);
        pnlAccel.setLayout(new MigLayout("", "[][72.00]", "[][][][]"));
        
        lblEnable = new JLabel("Enable");
        lblEnable.setToolTipText(
    		"<html>\r\n" + 
    		"If checked the accelerometer is enabled. If motion detection<br>\r\n" + 
    		"is not needed uncheck this flag to save power.\r\n" + 
    		"</html>");
        lblEnable.setMinimumSize(new Dimension(60, 14));
        lblEnable.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        pnlAccel.add(lblEnable, "cell 0 0");
        
        enableAccel = new JCheckBox("");
        // The accelerometer controls start disabled; updateVariant enables the group for variant
        // indices 2 and 3 and disables it for 1 and 4.
        enableAccel.setEnabled(false);
        enableAccel.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        pnlAccel.add(enableAccel, "cell 1 0");
        
        lblThreshold = new JLabel("Threshold");
        lblThreshold.setToolTipText(
    		"<html>\r\n" + 
    		"If the magnitude of the acceleration exceeds this limit for<br>\r\n" + 
    		"'debounce count' number of contiguous check intervals the terminal is<br>\r\n" + 
    		"vibrating (milli G).\r\n" + 
    		"</html>");
        lblThreshold.setMinimumSize(new Dimension(60, 14));
        lblThreshold.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        pnlAccel.add(lblThreshold, "cell 0 1");
        
        threshold = new JSpinner();
        threshold.setEnabled(false);
        // The threshold is in milli G, as its tooltip states, with a default of 25 and steps of 5
        // up to 10000.
        threshold.setModel(new SpinnerNumberModel(25, 0, 10000, 5));
        threshold.setPreferredSize(new Dimension(80, 20));
        threshold.setMinimumSize(new Dimension(80, 20));
        threshold.setMaximumSize(new Dimension(80, 20));
        threshold.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        pnlAccel.add(threshold, "cell 1 1");
        
        lblCheck = new JLabel("Check Interval");
        lblCheck.setToolTipText(
    		"<html>\r\n" + 
    		"The number of seconds in a time interval where the terminal<br>\r\n" + 
    		"acceleration is checked to see if it is above the threshold.\r\n" + 
    		"</html>");
        lblCheck.setMinimumSize(new Dimension(60, 14));
        lblCheck.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        pnlAccel.add(lblCheck, "cell 0 2");
        
        checkInterval = new JSpinner();
        checkInterval.setEnabled(false);
        checkInterval.setModel(new SpinnerNumberModel(5, 1, 3600, 1));
        checkInterval.setPreferredSize(new Dimension(80, 20));
        checkInterval.setMinimumSize(new Dimension(80, 20));
        checkInterval.setMaximumSize(new Dimension(80, 20));
        checkInterval.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        pnlAccel.add(checkInterval, "cell 1 2");
        
        lblDebounce = new JLabel("Debounce Count");
        lblDebounce.setToolTipText(
    		"<html>\r\n" + 
    		"The number of contiguous check intervals where if<br>\r\n" + 
    		"the threshold is exceeded the terminal is vibrating.\r\n" + 
    		"</html>");
        lblDebounce.setMinimumSize(new Dimension(60, 14));
        lblDebounce.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        pnlAccel.add(lblDebounce, "cell 0 3");
        
        debounceCount = new JSpinner();
        debounceCount.setEnabled(false);
        // The debounce count multiplies the check interval: with the defaults of 3 counts and 5
        // seconds, motion must stay above the threshold for 3 × 5 = 15 seconds to count as
        // vibration.
        debounceCount.setModel(new SpinnerNumberModel(3, 1, 10000, 1));
        debounceCount.setPreferredSize(new Dimension(80, 20));
        debounceCount.setMinimumSize(new Dimension(80, 20));
        debounceCount.setMaximumSize(new Dimension(80, 20));
        debounceCount.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        pnlAccel.add(debounceCount, "cell 1 3");
        
        pnlCell = new JPanel();
        pnlCell.setBounds(7, 127, 228, 180);
        pnlCell.setToolTipText("Parameters for cell access.");
        pnlCell.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Cell", TitledBorder.LEADING, TitledBorder.TOP, new Font("Segoe UI", Font.PLAIN, 12), new Color(0, 0, 0)));
        add(pnlCell);
        // Six rows hold enable, APN, address, port, delay, and restart with its interval; the
        // second column grows to the panel width.
        pnlCell.setLayout(new MigLayout("", "[46.00][grow]", "[][][][][][]"));
        
        lblCellEnable = new JLabel("Enable");
        lblCellEnable.setToolTipText(
    		"<html>\r\n" + 
    		"If checked cell access is enabled.\r\n" + 
    		"</html>");
        lblCellEnable.setMinimumSize(new Dimension(50, 14));
        lblCellEnable.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        pnlCell.add(lblCellEnable, "cell 0 0");
        
        enableCell = new JCheckBox("");
        pnlCell.add(enableCell, "cell 1 0");
        // The cell controls start disabled; updateVariant enables the whole panel for indices 3
        // and 4 and disables it for 1 and 2.
        enableCell.setEnabled(false);
        enableCell.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        
        lblApn = new JLabel("APN");
        lblApn.setToolTipText(
    		"<html>\r\n" + 
    		"Access Point Name used to connect to an<br>\r\n" + 
    		"IP network using the SIM.\r\n" + 
    		"</html>");
        lblApn.setMinimumSize(new Dimension(50, 14));
        lblApn.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        pnlCell.add(lblApn, "cell 0 1");
        
        apn = new JComboBox();
        // The first entry is an empty string and is selected below, so a fresh form has no APN.
        // Because the combo is editable, a name that is not listed can also be entered.
        apn.setModel(new DefaultComboBoxModel(new String[] {"", "wrmstatic.bell.ca.ioe", "staticipwest.telus.com"}));
        apn.setSelectedIndex(0);
        apn.setEditable(true);
        apn.setEnabled(false);
        apn.setPreferredSize(new Dimension(180, 20));
        apn.setMinimumSize(new Dimension(130, 20));
        apn.setMaximumSize(new Dimension(180, 20));
        apn.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        pnlCell.add(apn, "cell 1 1");
        
        lblAddress = new JLabel("Address");
        lblAddress.setToolTipText(
    		"<html>\r\n" + 
    		"The name, or IP address, of a server to<br>\r\n" + 
    		"connect to for sending messages.\r\n" + 
    		"</html>");
        lblAddress.setMinimumSize(new Dimension(50, 14));
        lblAddress.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        pnlCell.add(lblAddress, "cell 0 2");
        
        address = new JTextField();
        address.setEnabled(false);
        address.setPreferredSize(new Dimension(180, 20));
        address.setMinimumSize(new Dimension(130, 20));
        address.setMaximumSize(new Dimension(180, 20));
        address.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        // setDocument swaps in a JTextFieldLimit built with 64, while ftpHost and ftpUsername
        // below keep the standard document.
        address.setDocument(new JTextFieldLimit(64));
        pnlCell.add(address, "cell 1 2,growx");
        
        lblPort = new JLabel("Port");
        lblPort.setToolTipText(
    		"<html>\r\n" + 
    		"The port number on server to connect<br>\r\n" + 
    		"to for sending messages.\r\n" + 
    		"</html>");
        lblPort.setMinimumSize(new Dimension(50, 14));
        lblPort.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        pnlCell.add(lblPort, "cell 0 3");
        
        port = new JSpinner();
        port.setEnabled(false);
        // 0 to 65535 is the full range of a 16-bit port number; the default is 10000.
        port.setModel(new SpinnerNumberModel(10000, 0, 65535, 1));
        port.setPreferredSize(new Dimension(180, 20));
        port.setMinimumSize(new Dimension(130, 20));
        port.setMaximumSize(new Dimension(180, 20));
        port.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        pnlCell.add(port, "cell 1 3,growx");
        
        lblDelay = new JLabel("Delay");
        lblDelay.setToolTipText(
    		"<html>\r\n" + 
    		"Time to delay after a disconnection before<br>\r\n" + 
    		"another reconnection attempt is made (.1 sec).<br>\r\n" + 
    		"Currently only used with VS Server mode.\r\n" + 
    		"</html>");
        lblDelay.setMinimumSize(new Dimension(50, 14));
        lblDelay.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        pnlCell.add(lblDelay, "cell 0 4");
        
        delay = new JSpinner();
        // In tenths of a second: the default 100 is 10 s, and the range 10 to 36000 spans 1 s to
        // 3600 s.
        delay.setModel(new SpinnerNumberModel(100, 10, 36000, 1));
        delay.setPreferredSize(new Dimension(180, 20));
        delay.setMinimumSize(new Dimension(130, 20));
        delay.setMaximumSize(new Dimension(180, 20));
        delay.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        delay.setEnabled(false);
        pnlCell.add(delay, "cell 1 4");
        
        JLabel lblRestart = new JLabel("Restart");
        lblRestart.setToolTipText(
    		"<html>\r\n" + 
    		"If checked and if the terminal is not connected via cell for the<br> \r\n" + 
    		"specified time, then the terminal will do a restart.  Time is<br>\r\n" + 
    		"specified in .1 sec units.\r\n" + 
    		"</html>");
        lblRestart.setMinimumSize(new Dimension(50, 14));
        lblRestart.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        pnlCell.add(lblRestart, "cell 0 5");
        
        restart = new JCheckBox("");
        // Checked by default. updateVariant presets it per variant, and set() then replaces that
        // preset with General.restart.
        restart.setSelected(true);
        restart.setEnabled(false);
        restart.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        // flowx makes restart and the interval spinner share cell 1 5, laid out side by side.
        pnlCell.add(restart, "flowx,cell 1 5");
        
        interval = new JSpinner();
        // The restart time is in tenths of a second: the default 3000 is 300 s, the maximum 18000
        // is 1800 s, and each step of 10 is one second.
        interval.setModel(new SpinnerNumberModel(3000, 1, 18000, 10));
        interval.setPreferredSize(new Dimension(180, 20));
        interval.setMinimumSize(new Dimension(105, 20));
        interval.setMaximumSize(new Dimension(180, 20));
        interval.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        interval.setEnabled(false);
        pnlCell.add(interval, "cell 1 5");
        
        timeout = new JSpinner();
        timeout.setBounds(331, 67, 100, 20);
        // In tenths of a second: 10 to 1200 spans 1 s to 120 s in steps of 0.5 s.
        timeout.setModel(new SpinnerNumberModel(10, 10, 1200, 5));
        timeout.setPreferredSize(new Dimension(100, 20));
        timeout.setMinimumSize(new Dimension(100, 20));
        timeout.setMaximumSize(new Dimension(100, 20));
        timeout.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        add(timeout);
        
        wakeup = new JComboBox<String>();
        wakeup.setBounds(331, 42, 100, 20);
        wakeup.setToolTipText("");
        // Eleven entries give indices 0 to 10; for example "10 minutes" is index 6. General.wakeup
        // must stay in that range, because set() selects it by index.
        wakeup.setModel(new DefaultComboBoxModel<String>(new String[] {"5 seconds", "30 seconds", "1 minute", "2 minutes", "3 minutes", "5 minutes", "10 minutes", "15 minutes", "20 minutes", "30 minutes", "60 minutes"}));
        wakeup.setSelectedIndex(0);
        wakeup.setPreferredSize(new Dimension(100, 20));
        wakeup.setMinimumSize(new Dimension(100, 20));
        wakeup.setMaximumSize(new Dimension(100, 20));
        wakeup.setMaximumRowCount(9);
        wakeup.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        add(wakeup);
        
        appVersion = new JComboBox<String>();
        appVersion.setBounds(331, 13, 100, 20);
        // Attached before the model and initial selection are set, so setSelectedIndex(0) at the
        // end of this block already runs this handler once during construction, with deviceVariant
        // on index 1.
        appVersion.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                // set() clears fireVersion just before changing the selection, so this return
                // consumes that one event and re-arms the flag.
                if (!fireVersion)
                {
                    fireVersion = true;
                    return;
                }
                StatusBar.clear();
                try
                {
                    // Config.set receives the variant index and the raw version text. Only a true
                    // result makes the config panel reload and clear its info before
                    // Config.validate runs; on false the displayed config is left as it was.
                    if (Config.set(
                        deviceVariant.getSelectedIndex(), 
                        (String) appVersion.getSelectedItem()))
                    {
                        SatScadaUI.configPanel.set();
                        SatScadaUI.configPanel.info.clear();
                        Config.validate();
                    }
                }
                catch (Exception ex)
                {
                    // Every exception in the block is reported as an invalid version, including
                    // one raised by the panel reload or by validation, and it is not logged here.
                    StatusBar.set(StatusBar.ERR, "Invalid application version");
                }
            }
        });
        // Focus moving into this combo does not wait on the input verifier of the component that
        // is losing focus.
        appVersion.setVerifyInputWhenFocusTarget(false);
        appVersion.setEditable(true);
        appVersion.setToolTipText("");
        // The last entry, 0.0.0, is the value that the tooltip describes as an unknown version.
        appVersion.setModel(
        	new DefaultComboBoxModel<String>(
    			new String[] {
					"1.4.5", "1.4.4", "1.4.3", "1.4.2", "1.4.1", "1.4.0", "1.3.9", 
					"1.3.8", "1.3.6", "1.3.5", "1.2.12", "1.2.11", "1.2.9", "0.0.0"}));
        appVersion.setPreferredSize(new Dimension(100, 20));
        appVersion.setMinimumSize(new Dimension(100, 20));
        appVersion.setMaximumSize(new Dimension(100, 20));
        appVersion.setMaximumRowCount(9);
        appVersion.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        appVersion.setSelectedIndex(0);
        add(appVersion);
        
        btnGet = new JButton("Get");
        btnGet.setBounds(435, 12, 50, 22);
        btnGet.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent event) 
            {
                // With no connected device there is nothing to read, so the handler reports on the
                // status bar and returns before SatScadaUI.device is used.
                if (SatScadaUI.device == null)
                {
                    StatusBar.set(StatusBar.ERR,
                        "You need to connect to the terminal before getting version");
                    return;
                }
                
                SatScadaUI.device.flush();
               
                // ReadVersion is started after the flush, and its outcome is not checked by this
                // handler.
                new ReadVersion().start();
            }
        });
        btnGet.setToolTipText(
    		"<html>\r\n" + 
    		"Read the hardware variant and application<br>\r\n" + 
    		"firmware version from the terminal.\r\n" + 
    		"</html>");
        btnGet.setPreferredSize(new Dimension(50, 22));
        btnGet.setMinimumSize(new Dimension(50, 22));
        btnGet.setMaximumSize(new Dimension(50, 22));
        btnGet.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        add(btnGet);
        
        pnlFtp = new JPanel();
        pnlFtp.setBounds(238, 127, 228, 180);
        pnlFtp.setToolTipText("Parameters for ftp access via satellite and cell.");
        pnlFtp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "FTP", TitledBorder.LEADING, TitledBorder.TOP, new Font("Segoe UI", Font.PLAIN, 12), new Color(0, 0, 0)));
        add(pnlFtp);
        pnlFtp.setLayout(new MigLayout("", "[][grow]", "[][][][][][]"));
        
        lblFtpEnable = new JLabel("Enable");
        lblFtpEnable.setToolTipText(
    		"<html>\r\n" + 
    		"If checked ftp is enabled.\r\n" + 
    		"</html>");
        lblFtpEnable.setMinimumSize(new Dimension(60, 14));
        lblFtpEnable.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        pnlFtp.add(lblFtpEnable, "cell 0 0");
        
        enableFtp = new JCheckBox("");
        enableFtp.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        // The FTP inputs start disabled except ftpRouting, which is never disabled at creation.
        // updateVariant enables the group for indices 1, 3 and 4 and disables it for 2.
        enableFtp.setEnabled(false);
        pnlFtp.add(enableFtp, "cell 1 0");
        
        lblHost = new JLabel("Host");
        lblHost.setToolTipText(
    		"<html>\r\n" + 
    		"Host name or ip address of an ftp server used to receive<br>\r\n" + 
    		"files from the terminal.\r\n" + 
    		"</html>");
        lblHost.setMinimumSize(new Dimension(60, 14));
        lblHost.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        pnlFtp.add(lblHost, "cell 0 1");
        
        ftpHost = new JTextField();
        ftpHost.setPreferredSize(new Dimension(130, 20));
        ftpHost.setMinimumSize(new Dimension(130, 20));
        ftpHost.setMaximumSize(new Dimension(130, 20));
        ftpHost.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        ftpHost.setEnabled(false);
        pnlFtp.add(ftpHost, "cell 1 1,growx");
        
        lblUsername = new JLabel("Username");
        lblUsername.setToolTipText(
    		"<html>\r\n" + 
    		"Username of the ftp server account where files<br>\r\n" + 
    		"will be posted.\r\n" + 
    		"</html>");
        lblUsername.setMinimumSize(new Dimension(60, 14));
        lblUsername.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        pnlFtp.add(lblUsername, "cell 0 2");
        
        ftpUsername = new JTextField();
        ftpUsername.setPreferredSize(new Dimension(130, 20));
        ftpUsername.setMinimumSize(new Dimension(130, 20));
        ftpUsername.setMaximumSize(new Dimension(130, 20));
        ftpUsername.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        ftpUsername.setEnabled(false);
        pnlFtp.add(ftpUsername, "cell 1 2,growx");
     
        lblPassword = new JLabel("Password");
        lblPassword.setToolTipText(
    		"<html>\r\n" + 
    		"Password of the ftp server account.\r\n" + 
    		"</html>");
        lblPassword.setMinimumSize(new Dimension(60, 14));
        lblPassword.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        pnlFtp.add(lblPassword, "cell 0 3");
        
        // A password field hides the typed characters; get() copies them out with getPassword.
        ftpPassword = new JPasswordField();
        ftpPassword.setPreferredSize(new Dimension(130, 20));
        ftpPassword.setMinimumSize(new Dimension(130, 20));
        ftpPassword.setMaximumSize(new Dimension(130, 20));
        ftpPassword.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        ftpPassword.setEnabled(false);
        pnlFtp.add(ftpPassword, "cell 1 3,growx");
        
        lblFtpDelay = new JLabel("Delay");
        lblFtpDelay.setToolTipText(
    		"<html>\r\n" + 
    		"Time to delay between scans when checking for<br>\r\n" + 
    		"new files in the terminal's watched folder (.1 sec).\r\n" + 
    		"</html>");
        lblFtpDelay.setMinimumSize(new Dimension(60, 14));
        lblFtpDelay.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        pnlFtp.add(lblFtpDelay, "cell 0 4");
        
        ftpDelay = new JSpinner();
        // In tenths of a second: the default 50 is 5 s, and steps of 10 move by whole seconds
        // between 1 s and 3600 s.
        ftpDelay.setModel(new SpinnerNumberModel(50, 10, 36000, 10));
        ftpDelay.setPreferredSize(new Dimension(130, 20));
        ftpDelay.setMinimumSize(new Dimension(130, 20));
        ftpDelay.setMaximumSize(new Dimension(130, 20));
        ftpDelay.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        ftpDelay.setEnabled(false);
        pnlFtp.add(ftpDelay, "cell 1 4");
        
        JLabel lblRouting = new JLabel("Routing");
        lblRouting.setToolTipText(
    		"<html>\r\n" + 
    		"Channel to be used for the data transfer: cell only<br>\r\n" + 
    		"satellite/cell fail over, or satellite only.\r\n" + 
    		"</html>");
        lblRouting.setMinimumSize(new Dimension(60, 14));
        lblRouting.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        pnlFtp.add(lblRouting, "cell 0 5");
        
        ftpRouting = new JComboBox<String>();
        ftpRouting.setToolTipText("");
        ftpRouting.setModel(new DefaultComboBoxModel<String>(new String[] {"Cell", "Sat/Cell", "Sat"}));
        // Indices 0, 1 and 2 mean Cell, Sat/Cell and Sat. The index, not the text, is what get()
        // stores in General.ftpRouting, so set() must receive a value from 0 to 2.
        ftpRouting.setSelectedIndex(1);
        ftpRouting.setPreferredSize(new Dimension(100, 20));
        ftpRouting.setMinimumSize(new Dimension(100, 20));
        ftpRouting.setMaximumSize(new Dimension(100, 20));
        ftpRouting.setMaximumRowCount(9);
        ftpRouting.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        pnlFtp.add(ftpRouting, "cell 1 5,growx");
        
        JLabel lblPowerMode = new JLabel("Power Mode");
        lblPowerMode.setToolTipText(
    		"<html>\r\n" + 
    		"The modem's main power operating mode.\r\n" + 
    		"</html>");
        lblPowerMode.setMinimumSize(new Dimension(60, 14));
        lblPowerMode.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        lblPowerMode.setBounds(7, 96, 91, 16);
        add(lblPowerMode);
        
        powerMode = new JComboBox<String>();
        powerMode.setToolTipText("");
        powerMode.setModel(new DefaultComboBoxModel<String>(PowerMode.list()));
        // Starts on index 1, so PowerMode.list() must supply at least two names or this call
        // throws IllegalArgumentException.
        powerMode.setSelectedIndex(1);
        powerMode.setPreferredSize(new Dimension(120, 20));
        powerMode.setMinimumSize(new Dimension(120, 20));
        powerMode.setMaximumSize(new Dimension(120, 20));
        powerMode.setMaximumRowCount(9);
        powerMode.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        powerMode.setBounds(87, 94, 141, 20);
        add(powerMode);
        
        JLabel lblGpsUpdate = new JLabel("GPS Update");
        lblGpsUpdate.setToolTipText(
    		"<html>\r\n" + 
    		"The update frequency, in seconds, for the<br>\r\n" + 
    		"position information.   Setting it to 0 disables<br>\r\n" + 
    		"automatic updating.   For most low power<br>\r\n" + 
    		"applications, the default is the desired setting.\r\n" + 
    		"</html>");
        lblGpsUpdate.setMinimumSize(new Dimension(60, 14));
        lblGpsUpdate.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        lblGpsUpdate.setBounds(238, 94, 79, 16);
        add(lblGpsUpdate);
        
        gpsUpdate = new JSpinner();
        // Whole seconds from 0 to 30, where 0 turns automatic position updates off, as the tooltip
        // states.
        gpsUpdate.setModel(new SpinnerNumberModel(0, 0, 30, 1));
        gpsUpdate.setPreferredSize(new Dimension(100, 20));
        gpsUpdate.setMinimumSize(new Dimension(100, 20));
        gpsUpdate.setMaximumSize(new Dimension(100, 20));
        gpsUpdate.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        gpsUpdate.setBounds(331, 93, 100, 20);
        add(gpsUpdate);
        
        lblEnableSatellite = new JLabel("Enable Satellite");
        lblEnableSatellite.setToolTipText(
    		"<html>\r\n" + 
    		"If checked satellite access is enabled.  Always enabled<br>\r\n" + 
    		"for SAT100/SAT110.  Can be disabled for SAT120/SAT130<br> \r\n" + 
    		"but only when cell is enabled.\r\n" + 
    		"</html>");
        lblEnableSatellite.setMinimumSize(new Dimension(60, 14));
        lblEnableSatellite.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        lblEnableSatellite.setBounds(499, 270, 81, 16);
        add(lblEnableSatellite);
        
        enableSat = new JCheckBox("");
        // Checked by default; updateVariant locks it checked for indices 1 and 2 and unlocks it
        // for 3 and 4.
        enableSat.setSelected(true);
        enableSat.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        enableSat.setBounds(583, 268, 21, 21);
        add(enableSat);
        
        JLabel lblPowerSave = new JLabel("Power Save");
        lblPowerSave.setToolTipText(
    		"<html>\r\n" + 
    		"If checked, enables  the terminal power saving (low power) feature.\r\n" + 
    		"</html>");
        lblPowerSave.setMinimumSize(new Dimension(60, 14));
        lblPowerSave.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        lblPowerSave.setBounds(615, 270, 64, 16);
        add(lblPowerSave);
        
        powerSave = new JCheckBox("");
        // Power save is not touched by updateVariant; only set() and get() move its value.
        powerSave.setSelected(true);
        powerSave.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        powerSave.setBounds(679, 268, 21, 21);
        add(powerSave);
        
        // Added last, after the construction-time setSelectedIndex(1), so building the panel never
        // runs this handler.
        deviceVariant.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                // The same one-shot skip as the version handler, used by set().
                if (!fireVariant)
                {
                    fireVariant = true;
                    return;
                }
                // Index 0 is meant to come only from a device read. A user choice of it is
                // answered with an error, and the selection is moved to index 1.
                if (deviceVariant.getSelectedIndex() == 0)
                {
                    StatusBar.set(StatusBar.ERR,
                        "You can't select UNKNOWN as an option - only used when reading from device");
                    fireVariant = true;
                    // This nested selection raises another action event, which runs the handler
                    // with index 1 and applies it through Config.set. When that nested call
                    // returns, this call goes on and applies index 1 again below.
                    deviceVariant.setSelectedIndex(1);
                }
                // Any exception from Config.set or the panel refresh is logged and reported on the
                // status bar, as the version listener does.
                try
                {
                    // The new variant index is paired with whatever text the version combo
                    // currently holds.
                    if (Config.set(
                        deviceVariant.getSelectedIndex(), 
                        (String) appVersion.getSelectedItem()))
                    {
                        SatScadaUI.configPanel.set();
                        SatScadaUI.configPanel.info.clear();
                        Config.validate();
                    }
                }
                catch (Exception ex)
                {
                    logger.error("Unable to apply hardware variant", ex);
                    StatusBar.set(StatusBar.ERR, "Unable to apply hardware variant");
                }
            }
        });
    }
        
    /**
     * Enables, disables and presets widget groups for the selected variant index. Indices other
     * than 1 to 4, such as 0, leave every widget as it was. JPanel.setEnabled does not reach child
     * components, so each group is also walked through getComponents, which covers its labels and
     * inputs alike. When called from set(), the check-box and routing choices made here are then
     * replaced by General's stored values, so what lasts from this method is which widgets are
     * enabled.
     */
    private void updateVariant()
    {
        if (deviceVariant.getSelectedIndex() == 1)
        {
            // Index 1: no accelerometer or cell, satellite forced on and locked, and FTP available
            // with routing preset to index 2, Sat.
            pnlAccel.setEnabled(false);
            for (Component cp : pnlAccel.getComponents())
                cp.setEnabled(false);
            enableAccel.setSelected(false);
            
            pnlCell.setEnabled(false);
            for (Component cp : pnlCell.getComponents())
                cp.setEnabled(false);
            enableCell.setSelected(false);
            
            enableSat.setSelected(true);
            lblEnableSatellite.setEnabled(false);
            enableSat.setEnabled(false);
            
            restart.setSelected(false);
            
            enableFtp.setSelected(false);
            ftpRouting.setSelectedIndex(2);
            pnlFtp.setEnabled(true);
            for (Component cp : pnlFtp.getComponents())
                cp.setEnabled(true);
            
            // The terminal group is enabled in the same way in all four branches; only its state
            // at construction is disabled.
            enableTerminal.setEnabled(true);
            terminalDelay.setEnabled(true);
            autoScroll.setEnabled(true);
        }
        else if (deviceVariant.getSelectedIndex() == 2)
        {
            // Index 2: accelerometer enabled and checked, cell and FTP disabled and cleared, and
            // satellite locked on.
            pnlAccel.setEnabled(true);
            for (Component cp : pnlAccel.getComponents())
                cp.setEnabled(true);
            enableAccel.setSelected(true);
            
            pnlCell.setEnabled(false);
            for (Component cp : pnlCell.getComponents())
                cp.setEnabled(false);
            enableCell.setSelected(false);
            
            lblEnableSatellite.setEnabled(false);
            enableSat.setSelected(true);
            enableSat.setEnabled(false);
            
            restart.setSelected(false);
            
            pnlFtp.setEnabled(false);
            for (Component cp : pnlFtp.getComponents())
                cp.setEnabled(false);
            enableFtp.setSelected(false);
            
            enableTerminal.setEnabled(true);
            terminalDelay.setEnabled(true);
            autoScroll.setEnabled(true);
        }
        else if (deviceVariant.getSelectedIndex() == 3)
        {
            // Index 3: every group enabled, cell and restart checked, and the satellite box
            // unlocked so that it can be cleared.
            enableAccel.setSelected(false);
            pnlAccel.setEnabled(true);
            for (Component cp : pnlAccel.getComponents())
                cp.setEnabled(true);
            
            enableCell.setSelected(true);
            enableSat.setEnabled(true);
            lblEnableSatellite.setEnabled(true);
            restart.setSelected(true);
            pnlCell.setEnabled(true);
            for (Component cp : pnlCell.getComponents())
                cp.setEnabled(true);
            
            enableFtp.setSelected(false);
            pnlFtp.setEnabled(true);
            for (Component cp : pnlFtp.getComponents())
                cp.setEnabled(true);
            
            enableTerminal.setEnabled(true);
            terminalDelay.setEnabled(true);
            autoScroll.setEnabled(true);
        }
        else if (deviceVariant.getSelectedIndex() == 4)
        {
            // Index 4: like index 3, except that the accelerometer group is disabled and restart
            // is cleared.
            enableAccel.setSelected(false);
            pnlAccel.setEnabled(false);
            for (Component cp : pnlAccel.getComponents())
                cp.setEnabled(false);
            
            enableCell.setSelected(true);
            lblEnableSatellite.setEnabled(true);
            enableSat.setEnabled(true);
            restart.setSelected(false);
            pnlCell.setEnabled(true);
            for (Component cp : pnlCell.getComponents())
                cp.setEnabled(true);
            
            enableFtp.setSelected(false);
            pnlFtp.setEnabled(true);
            for (Component cp : pnlFtp.getComponents())
                cp.setEnabled(true);
            
            enableTerminal.setEnabled(true);
            terminalDelay.setEnabled(true);
            autoScroll.setEnabled(true);
        }
    }
    
    /**
     * Copies General into the form. Each flag is cleared just before its combo changes, because a
     * JComboBox selection fires an action event even when the index stays the same; the handler
     * swallows that one event instead of calling Config.set. Combo indices taken from General must
     * fit their lists, for example 0 to 10 for wakeup and 0 to 2 for ftpRouting, or
     * setSelectedIndex throws IllegalArgumentException.
     */
    public void set()
    {
        fireVariant = false;
        deviceVariant.setSelectedIndex(General.variant.getVariant());
        updateVariant();
        fireVersion = false;
        // The version is selected by its full text. Because the combo is editable, a version that
        // is missing from the list is still shown as given.
        appVersion.setSelectedItem(General.appVersion.getFullVersion());
        // This replaces whatever enable(b) last set on the version combo, based only on whether a
        // device is connected.
        if (SatScadaUI.device == null)
            appVersion.setEnabled(true);
        else
            appVersion.setEnabled(false);
        // Spinner values are set without a range check by the model, so a stored value outside a
        // spinner's bounds is shown as is.
        timeZoneHr.setValue(General.timeZoneHr);
        timeZoneMin.setValue(General.timeZoneMin);
        ledEnable.setSelected(General.ledOn);
        wakeup.setSelectedIndex(General.wakeup);
        timeout.setValue(General.bufferTimeout);
        powerMode.setSelectedIndex(General.powerMode);
        gpsUpdate.setValue(General.gpsUpdate);
        enableAccel.setSelected(General.enableAccel);
        threshold.setValue(General.threshold);
        checkInterval.setValue(General.checkInterval);
        debounceCount.setValue(General.debounceCount);
        enableCell.setSelected(General.enableCell);
        enableSat.setSelected(General.enableSat);
        powerSave.setSelected(General.powerSave);
        apn.setSelectedItem(General.apn);
        address.setText(General.address);
        // setText leaves the caret at the end; moving it to 0 shows a long value from its start.
        address.setCaretPosition(0);
        port.setValue(General.port);
        delay.setValue(General.delay);
        restart.setSelected(General.restart);
        interval.setValue(General.interval);
        enableFtp.setSelected(General.enableFtp);
        ftpHost.setText(General.ftpHost);
        ftpHost.setCaretPosition(0);
        ftpUsername.setText(General.ftpUsername);
        ftpUsername.setCaretPosition(0);
        ftpPassword.setText(General.ftpPassword);
        ftpPassword.setCaretPosition(0);
        ftpDelay.setValue(General.ftpDelay);
        ftpRouting.setSelectedIndex(General.ftpRouting);
        enableTerminal.setSelected(General.enableTerminal);
        terminalDelay.setValue(General.terminalDelay);
        autoScroll.setSelected(General.autoScroll);
        // Both flags are re-armed here as well, so the next user selection reaches Config.set.
        fireVariant = true;
        fireVersion = true;
    }
    
    /**
     * Writes the form back into General. Spinner text is committed first, because getValue returns
     * the last committed value, not text still sitting unparsed in the editor. A bad version
     * string is reported, and the remaining fields are still copied because the catch falls
     * through.
     */
    public void get()
    {
        // Commit any values still being edited in the spinners
        try
        {
            // commitEdit throws if the text typed into a spinner cannot be parsed. Each spinner
            // is committed on its own, so a failure is reported and that spinner keeps its last
            // committed value while the remaining commits still run.
            commit(timeZoneHr); 
            commit(timeZoneMin); 
            commit(threshold);
            commit(checkInterval);
            commit(debounceCount);
            commit(gpsUpdate);
            commit(port);
            commit(delay);
            commit(timeout); 
            commit(interval);
            commit(ftpDelay); 
            commit(terminalDelay); 
            // commit deals with its own failures, so this catch is reached through the
            // ApplicationVersion construction; if that constructor throws, setAppVersion is
            // skipped.
            General.setAppVersion(new ApplicationVersion((String) appVersion.getSelectedItem()));
        }
        catch (Exception e)
        {
            logger.error("Invalid application version", e);
            StatusBar.set(StatusBar.ERR, "Invalid application version");
        }

        // The Integer casts hold because every spinner model here was built from int values.
        General.timeZoneHr = (Integer) timeZoneHr.getValue();
        General.timeZoneMin = (Integer) timeZoneMin.getValue(); 
        // A new HardwareVariant is built from the combo index, so index 0 can be stored if set()
        // loaded it from General.
        General.variant = new HardwareVariant(deviceVariant.getSelectedIndex());
        General.ledOn = ledEnable.isSelected();
        General.wakeup = wakeup.getSelectedIndex();
        General.bufferTimeout = (Integer) timeout.getValue(); 
        General.powerMode = powerMode.getSelectedIndex();
        General.gpsUpdate = (Integer) gpsUpdate.getValue(); 
        General.enableAccel = enableAccel.isSelected();
        General.threshold = (Integer) threshold.getValue();
        General.checkInterval = (Integer) checkInterval.getValue();
        General.debounceCount = (Integer) debounceCount.getValue();
        General.enableCell = enableCell.isSelected();
        General.enableSat = enableSat.isSelected();
        General.powerSave = powerSave.isSelected();
        General.apn = (String) apn.getSelectedItem();
        General.address = address.getText(); 
        General.port = (Integer) port.getValue();
        General.delay = (Integer) delay.getValue();
        General.restart = restart.isSelected();
        General.interval = (Integer) interval.getValue();
        General.enableFtp = enableFtp.isSelected();
        General.ftpHost = ftpHost.getText(); 
        General.ftpUsername = ftpUsername.getText(); 
        // getPassword returns a char array, copied here into the String that General holds.
        General.ftpPassword = new String(ftpPassword.getPassword());
        General.ftpDelay = (Integer) ftpDelay.getValue(); 
        General.ftpRouting = ftpRouting.getSelectedIndex(); 
        General.enableTerminal = enableTerminal.isSelected();
        General.terminalDelay = (Integer) terminalDelay.getValue(); 
        General.autoScroll = autoScroll.isSelected();
    }
    
    /**
     * Commits one spinner's editor text. A ParseException from commitEdit leaves the spinner's
     * value as it was, and the failure is logged with its stack trace and shown on the status bar
     * without being rethrown.
     */
    private void commit(JSpinner spinner)
    {
        try
        {
            spinner.commitEdit();
        }
        catch (Exception e)
        {
            logger.warn("Spinner value could not be parsed", e);
            StatusBar.set(StatusBar.ERR, "Invalid value entered; previous value kept");
        }
    }
    
    /**
     * Only the variant and version combos are switched. A later set() call decides the version
     * combo again from whether SatScadaUI.device is null.
     */
    public void enable(boolean b)
    {
        appVersion.setEnabled(b);
        deviceVariant.setEnabled(b);
    }
}
