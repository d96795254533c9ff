/*
 * Shows a read-only summary of a connected terminal's identity, firmware, power, battery, cellular
 * and position values, and lets the user refresh it, request a GPS fix, convert the position to a
 * grid reference, or map it. The constructor lays out labelled fields in a two-pair MigLayout grid
 * and wires the buttons. The Get button starts a ReadInfo thread, which asks SatScadaUI.device for
 * a batch of numbered properties, then converts the returned values into the text fields and
 * stores the decimal position in latlng. The grid combo box and the Map button both work from that
 * stored latlng string, and clear() resets every field, latlng and the grid selection, and raises
 * the stop flag of both worker threads.
 */
package com.velnedex.satscada.gui;

import com.velnedex.satscada.common.WayPoint;

import com.velnedex.satscada.common.HardwareVariant;
import com.velnedex.satscada.common.Properties;
import com.velnedex.satscada.common.ServerConnect;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.Interval;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

/**
 * Panel with one non-editable text field per terminal value, filled by ReadInfo and setMobileInfo
 * and emptied by clear().
 */
public class InfoPanel extends JPanel
{
	private static final long serialVersionUID = -1603862340390976059L;
	private static final Logger logger = LogManager.getLogger();
	private JFormattedTextField txtDateTime;
	private JTextField txtApp;
	private JTextField txtUpTime;
	/**
	 * Strict formatter handed to the date/time field; ReadInfo writes that field's text directly
	 * with a Joda formatter instead.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	private JTextField txtVoltage;
	private JTextField txtTemperature;
	private JTextField txtLatLng;
	private JTextField txtMobileId;
	private JTextField txtSiteName;
	private JTextField txtAlt;
	private JTextField txtSystem;
	/**
	 * Starts as an idle, never-started thread so isAlive() and clear() can be called on it before
	 * the first Get; each Get replaces it, because a Thread can be started only once.
	 */
	private ReadInfo readInfo = new ReadInfo();
	/**
	 * Same idle placeholder pattern as readInfo, replaced on each GPS request.
	 */
	private GpsFix gpsFix = new GpsFix();
	private JTextField txtDevice;
	private JTextField txtBattVoltage;
	private JTextField txtBattTemperature;
	private JTextField txtBattConfig;
	private JTextField txtBattCharger;
	private JTextField txtTerminal;
	private JTextField txtRssi;
	private JTextField txtConnected;
	private JTextField txtIccid;
	/**
	 * Last decimal position as "lat,lng", formatted with '.' decimals so it can be split on the
	 * comma; empty means no position is known, which the Map button and grid combo box both check
	 * first.
	 */
	private String latlng = "";
	private JComboBox<String> cmbxGrid;
	private JTextField txtCellPower;
	
	/**
	 * Create the panel.
	 */
	public InfoPanel()
	{
		// Whenever the panel becomes visible, points the shared SatScadaUI.help path at this
		// panel's help page.
		this.addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentShown(ComponentEvent e)
			{
				SatScadaUI.help = "gui/info.html";
			}
		});

		// Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
		// into the next unit.
		sdf.setLenient(false);
		StatusBar.clear();
		
		setFont(new Font("Segoe UI", Font.PLAIN, 12));
		// Five columns: label, growing field, 10px spacer, label, growing field; each row holds
		// two label/field pairs, and the buttons share the last row in column 4.
		setLayout(new MigLayout("", "[left][260.00px,grow][10px][left][260px,grow]", "[][][][][][24.00][9.00][24][][20px][]"));
		
		JLabel lblTerminal = new JLabel("Terminal #");
		lblTerminal.setToolTipText("<html>\r\nTerminal number.\r\n</html>\r\n");
		lblTerminal.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblTerminal, "cell 0 0");
		txtTerminal = new JTextField();
		txtTerminal.setToolTipText("");
		txtTerminal.setText("");
		txtTerminal.setPreferredSize(new Dimension(200, 20));
		txtTerminal.setMinimumSize(new Dimension(200, 20));
		txtTerminal.setMaximumSize(new Dimension(1000, 20));
		txtTerminal.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		txtTerminal.setEditable(false);
		add(txtTerminal, "cell 1 0,growx");
		
		JLabel lblSiteName = new JLabel("Site Name");
		lblSiteName.setToolTipText("<html>\r\nName of the site or other information<br>\r\nwhere the terminal is installed.\r\n</html>");
		lblSiteName.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblSiteName, "cell 3 0");
		txtSiteName = new JTextField();
		txtSiteName.setToolTipText("");
		txtSiteName.setText("");
		txtSiteName.setPreferredSize(new Dimension(200, 20));
		txtSiteName.setMinimumSize(new Dimension(200, 20));
		txtSiteName.setMaximumSize(new Dimension(1000, 20));
		txtSiteName.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		txtSiteName.setEditable(false);
		add(txtSiteName, "cell 4 0,growx");
		
		JLabel lblMobileId = new JLabel("Mobile ID");
		lblMobileId.setToolTipText("<html>\r\nMobile identifer of the terminal.\r\n</html>\r\n");
		lblMobileId.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblMobileId, "cell 0 1");
		txtMobileId = new JTextField();
		txtMobileId.setToolTipText("");
		txtMobileId.setText("");
		txtMobileId.setPreferredSize(new Dimension(200, 20));
		txtMobileId.setMinimumSize(new Dimension(200, 20));
		txtMobileId.setMaximumSize(new Dimension(1000, 20));
		txtMobileId.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		txtMobileId.setEditable(false);
		add(txtMobileId, "cell 1 1,growx");
		
		JLabel lblVariant = new JLabel("Hardware Variant");
		lblVariant.setToolTipText("<html>\r\nType of satellite terminal.\r\n</html>");
		lblVariant.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblVariant, "cell 3 1,alignx left");
		txtDevice = new JTextField();
		txtDevice.setToolTipText("");
		txtDevice.setPreferredSize(new Dimension(200, 20));
		txtDevice.setMinimumSize(new Dimension(60, 20));
		txtDevice.setMaximumSize(new Dimension(1000, 20));
		txtDevice.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		txtDevice.setEditable(false);
		add(txtDevice, "cell 4 1,growx");
		
		JLabel lblApp = new JLabel("Application Version");
		lblApp.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		lblApp.setToolTipText("<html>\r\nApplication firmware version.\r\n</html>\r\n");
		add(lblApp, "cell 0 2");
		txtApp = new JTextField();
		txtApp.setEditable(false);
		txtApp.setMaximumSize(new Dimension(1000, 20));
		txtApp.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		txtApp.setPreferredSize(new Dimension(200, 20));
		txtApp.setToolTipText("");
		txtApp.setMinimumSize(new Dimension(200, 20));
		add(txtApp, "flowx,cell 1 2,growx");
		
		JLabel lblUpTime = new JLabel("Up Time");
		lblUpTime.setToolTipText("<html>\r\nTime duration since the terminal firmware was last reset.\r\n</html>");
		lblUpTime.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblUpTime, "cell 3 2");
		txtUpTime = new JTextField();
		txtUpTime.setToolTipText("");
		txtUpTime.setPreferredSize(new Dimension(200, 20));
		txtUpTime.setMinimumSize(new Dimension(60, 20));
		txtUpTime.setMaximumSize(new Dimension(1000, 20));
		txtUpTime.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		txtUpTime.setEditable(false);
		add(txtUpTime, "flowx,cell 4 2,growx");
		
		JLabel lblSystem = new JLabel("System Version");
		lblSystem.setToolTipText("<html>\r\nSystem firmware version.\r\n</html>\r\n");
		lblSystem.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblSystem, "cell 0 3");
		txtSystem = new JTextField();
		txtSystem.setToolTipText("");
		txtSystem.setText("");
		txtSystem.setPreferredSize(new Dimension(200, 20));
		txtSystem.setMinimumSize(new Dimension(200, 20));
		txtSystem.setMaximumSize(new Dimension(1000, 20));
		txtSystem.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		txtSystem.setEditable(false);
		add(txtSystem, "cell 1 3,growx");
		
		JLabel lblDatetime = new JLabel("Device Date/Time");
		lblDatetime.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		lblDatetime.setToolTipText("<html>\r\nDate and time of the terminal.\r\n</html>\r\n");
		add(lblDatetime, "cell 3 3");
		// Formatted field built from the strict sdf; being non-editable, it only ever shows the
		// text ReadInfo sets.
		txtDateTime = new JFormattedTextField(sdf);
		txtDateTime.setEditable(false);
		txtDateTime.setMaximumSize(new Dimension(1000, 20));
		txtDateTime.setMinimumSize(new Dimension(60, 20));
		txtDateTime.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		txtDateTime.setPreferredSize(new Dimension(200, 20));
		add(txtDateTime, "flowx,cell 4 3,growx");
		txtDateTime.setToolTipText("");
		txtDateTime.setText("");
		
		JLabel lblVoltage = new JLabel("Supply Voltage");
		lblVoltage.setToolTipText("<html>\r\nExternal supply voltage of the terminal (V).\r\n</html>");
		lblVoltage.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblVoltage, "cell 0 4");
		txtVoltage = new JTextField();
		txtVoltage.setEditable(false);
		txtVoltage.setToolTipText("");
		txtVoltage.setPreferredSize(new Dimension(200, 20));
		txtVoltage.setMinimumSize(new Dimension(40, 20));
		txtVoltage.setMaximumSize(new Dimension(1000, 20));
		txtVoltage.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(txtVoltage, "flowx,cell 1 4,growx");
		
		JLabel lblBatteryConfig = new JLabel("Battery Config");
		lblBatteryConfig.setToolTipText("<html>\r\nBattery configuration of the terminal. <br>\r\nNone, Primary, or NiMH.  Primary is <br>\r\nnon-rechargeable.  NiMH is rechargeable.\r\n</html>");
		lblBatteryConfig.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblBatteryConfig, "cell 3 4");
		txtBattConfig = new JTextField();
		txtBattConfig.setToolTipText("");
		txtBattConfig.setPreferredSize(new Dimension(200, 20));
		txtBattConfig.setMinimumSize(new Dimension(40, 20));
		txtBattConfig.setMaximumSize(new Dimension(1000, 20));
		txtBattConfig.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		txtBattConfig.setEditable(false);
		add(txtBattConfig, "cell 4 4,growx");
		
		JLabel lblTemperature = new JLabel("Device Temperature");
		lblTemperature.setToolTipText("<html>\r\nTemperature of the terminal (deg C).\r\n</html>\r\n");
		lblTemperature.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblTemperature, "cell 0 5");
		txtTemperature = new JTextField();
		txtTemperature.setToolTipText("");
		txtTemperature.setPreferredSize(new Dimension(200, 20));
		txtTemperature.setMinimumSize(new Dimension(200, 20));
		txtTemperature.setMaximumSize(new Dimension(1000, 20));
		txtTemperature.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		txtTemperature.setEditable(false);
		add(txtTemperature, "cell 1 5,growx");
		
		JLabel lblBatteryVoltage = new JLabel("Battery Voltage");
		lblBatteryVoltage.setToolTipText("<html>\r\nBattery voltage of the terminal (V).<br>\r\nOnly available if Battery Config is<br>\r\nPrimary or NiMH.\r\n</html>");
		lblBatteryVoltage.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblBatteryVoltage, "cell 3 5");
		txtBattVoltage = new JTextField();
		txtBattVoltage.setToolTipText("");
		txtBattVoltage.setPreferredSize(new Dimension(200, 20));
		txtBattVoltage.setMinimumSize(new Dimension(40, 20));
		txtBattVoltage.setMaximumSize(new Dimension(1000, 20));
		txtBattVoltage.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		txtBattVoltage.setEditable(false);
		add(txtBattVoltage, "cell 4 5,growx");
		
		JLabel lblLat = new JLabel("Location");
		lblLat.setToolTipText("<html>\r\nLatitude and longitude, in degrees, of the<br>\r\nlocation of the terminal or DLS or BCNTS<br>\r\ngrid coordinate depending on drop down<br>\r\nselection.\r\n</html>\r\n");
		lblLat.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblLat, "cell 0 6");
		txtLatLng = new JTextField();
		txtLatLng.setToolTipText("");
		txtLatLng.setPreferredSize(new Dimension(200, 20));
		txtLatLng.setMinimumSize(new Dimension(50, 20));
		txtLatLng.setMaximumSize(new Dimension(1000, 20));
		txtLatLng.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		txtLatLng.setEditable(false);
		add(txtLatLng, "flowx,cell 1 6,growx");
		
		JLabel lblBatteryTemperature = new JLabel("Battery Temperature");
		lblBatteryTemperature.setToolTipText("<html>\r\nRechargeable battery termperature (deg C).<br>\r\nOnly measured if Battery Config is NiMH.\r\n</html>\r\n");
		lblBatteryTemperature.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblBatteryTemperature, "cell 3 6,alignx trailing");
		txtBattTemperature = new JTextField();
		txtBattTemperature.setToolTipText("");
		txtBattTemperature.setPreferredSize(new Dimension(200, 20));
		txtBattTemperature.setMinimumSize(new Dimension(200, 20));
		txtBattTemperature.setMaximumSize(new Dimension(1000, 20));
		txtBattTemperature.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		txtBattTemperature.setEditable(false);
		add(txtBattTemperature, "cell 4 6,growx");
		
		JLabel lblBatteryCharger = new JLabel("Battery Charger");
		lblBatteryCharger.setToolTipText("<html>\r\nCurrent state of the charger.<br>\r\nOnly available if Battery Config is NiMH.\r\n</html>");
		lblBatteryCharger.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblBatteryCharger, "cell 3 7");
		txtBattCharger = new JTextField();
		txtBattCharger.setToolTipText("");
		txtBattCharger.setPreferredSize(new Dimension(200, 20));
		txtBattCharger.setMinimumSize(new Dimension(40, 20));
		txtBattCharger.setMaximumSize(new Dimension(1000, 20));
		txtBattCharger.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		txtBattCharger.setEditable(false);
		add(txtBattCharger, "cell 4 7,growx");
		
		JLabel lblAltitude = new JLabel("Altitude");
		lblAltitude.setToolTipText("<html>\r\nAltitude of the terminal, in meters<br>\r\nabove sea level.\r\n</html>\r\n");
		lblAltitude.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblAltitude, "cell 0 7");
		txtAlt = new JTextField();
		txtAlt.setToolTipText("");
		txtAlt.setText(null);
		txtAlt.setPreferredSize(new Dimension(200, 20));
		txtAlt.setMinimumSize(new Dimension(200, 20));
		txtAlt.setMaximumSize(new Dimension(1000, 20));
		txtAlt.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		txtAlt.setEditable(false);
		add(txtAlt, "cell 1 7,growx");
		
		JLabel lblRssi = new JLabel("Cell RSSI");
		lblRssi.setToolTipText("<html>\r\nReceived Signal Strength Indicator for cell in dBm\r\n</html>");
		lblRssi.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblRssi, "cell 3 8");
		txtRssi = new JTextField();
		txtRssi.setToolTipText("");
		txtRssi.setPreferredSize(new Dimension(200, 20));
		txtRssi.setMinimumSize(new Dimension(40, 20));
		txtRssi.setMaximumSize(new Dimension(1000, 20));
		txtRssi.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		txtRssi.setEditable(false);
		add(txtRssi, "cell 4 8,growx");
		
		JLabel lblApnConnected = new JLabel("APN Connection");
		lblApnConnected.setToolTipText("<html>\r\nReports whether the cellular module<br>\r\nis currently connected to the APN.\r\n</html>");
		lblApnConnected.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblApnConnected, "cell 0 8");
		
		txtConnected = new JTextField();
		txtConnected.setToolTipText("");
		txtConnected.setPreferredSize(new Dimension(200, 20));
		txtConnected.setMinimumSize(new Dimension(40, 20));
		txtConnected.setMaximumSize(new Dimension(1000, 20));
		txtConnected.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		txtConnected.setEditable(false);
		add(txtConnected, "cell 1 8,growx");

		JButton btnGet = new JButton("Get");
		btnGet.setToolTipText("<html>\r\nGet info values from<br>\r\nthe terminal.\r\n</html>");
		// Refuses to read without a connected device, and refuses to start a second read while one
		// is still running, so two threads never query the device at once.
		btnGet.addActionListener(e ->
		{
			if (SatScadaUI.device == null)
			{
				StatusBar.set(StatusBar.ERR, "You need to connect to the terminal before getting info");
				return;
			}

			if (readInfo.isAlive())
			{
				StatusBar.set(StatusBar.OK, "Wait a moment until previous read info has stopped");
				return;
			}

			// clear() empties all fields first, so values that this read does not supply (for
			// example the battery fields for an unknown configuration) stay blank rather than
			// showing old data.
			clear();
			// Flushes the device before the new read so nothing left from an earlier exchange is
			// taken as part of this one.
			SatScadaUI.device.flush();
			readInfo = new ReadInfo();
			readInfo.start();
		});
		
		JLabel lblCellPower = new JLabel("Cell Power");
		lblCellPower.setToolTipText("<html>\r\nReports whether the cellular module<br>\r\nis currently powered.\r\n</html>");
		lblCellPower.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblCellPower, "cell 0 9");
		
		txtCellPower = new JTextField();
		txtCellPower.setToolTipText("");
		txtCellPower.setPreferredSize(new Dimension(200, 20));
		txtCellPower.setMinimumSize(new Dimension(40, 20));
		txtCellPower.setMaximumSize(new Dimension(1000, 20));
		txtCellPower.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		txtCellPower.setEditable(false);
		add(txtCellPower, "cell 1 9,growx");
		
		JLabel lblIccid = new JLabel("Cell ICCID");
		lblIccid.setToolTipText("<html>\r\nIntegrated Circuit Card Identifier.  Also known<br>\r\nas the SIM card identifier.  Should be printed<br>\r\non the SIM card body.\r\n</html>");
		lblIccid.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblIccid, "cell 3 9");
		txtIccid = new JTextField();
		txtIccid.setToolTipText("");
		txtIccid.setPreferredSize(new Dimension(200, 20));
		txtIccid.setMinimumSize(new Dimension(40, 20));
		txtIccid.setMaximumSize(new Dimension(1000, 20));
		txtIccid.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		txtIccid.setEditable(false);
		add(txtIccid, "cell 4 9,growx");
		btnGet.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		btnGet.setMinimumSize(new Dimension(70, 22));
		btnGet.setMaximumSize(new Dimension(70, 22));
		btnGet.setPreferredSize(new Dimension(70, 22));
		add(btnGet, "flowx,cell 4 10,alignx left");
		
		JButton btnClear = new JButton("Clear");
		btnClear.addActionListener(e -> clear());
		btnClear.setToolTipText("<html>\r\nClear this form.\r\n</html>");
		btnClear.setPreferredSize(new Dimension(70, 22));
		btnClear.setMinimumSize(new Dimension(70, 22));
		btnClear.setMaximumSize(new Dimension(70, 22));
		btnClear.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(btnClear, "cell 4 10,alignx left");
		
		JButton btnGps = new JButton("GPS");
		// Same device and busy checks as Get, but a click while a fix request is running is
		// ignored silently; the fields are not cleared, since the request only asks the terminal
		// for a fix.
		btnGps.addActionListener(e ->
		{
			if (SatScadaUI.device == null)
			{
				StatusBar.set(StatusBar.ERR, "You need to connect to the terminal before requesting a GPS fix");
				return;
			}

			if (gpsFix.isAlive())
				return;
			
			SatScadaUI.device.flush();
			StatusBar.set(StatusBar.OK, "Requesting GPS fix ...");
			gpsFix = new GpsFix();
			gpsFix.start();
		});
		btnGps.setToolTipText("<html>\r\nRequest a GPS fix and<br> \r\ndisplay lat/lng.\r\n</html>");
		btnGps.setPreferredSize(new Dimension(70, 22));
		btnGps.setMinimumSize(new Dimension(70, 22));
		btnGps.setMaximumSize(new Dimension(70, 22));
		btnGps.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(btnGps, "cell 4 10,alignx left");
		
		JButton btnMap = new JButton("Map");
		// Maps the stored latlng as a single waypoint named after the site; nothing is mapped when
		// latlng is empty.
		btnMap.addActionListener(ae ->
		{
			GoogleMap gm = new GoogleMap();
			if (latlng.isEmpty())
			{
				StatusBar.set(StatusBar.ERR, "No lat/lng to map");
				return;
			}
			// latlng is always "lat,lng" with '.' decimals (Locale.ROOT), so the split yields the
			// two numbers; for example "45.000000,75.500000" gives 45.0 and 75.5.
			String[] latlngs = latlng.split(",");
			WayPoint wpt = new WayPoint();
			wpt.setLat(Double.valueOf(latlngs[0]));
			// The second value is negated before it becomes the waypoint longitude, so 75.5
			// becomes -75.5.
			wpt.setLng(-Double.valueOf(latlngs[1]));
			wpt.setName(txtSiteName.getText());
			// When a grid view (index 1 or 2) is selected, the grid text currently shown is
			// attached to the waypoint as its comment.
			if (cmbxGrid.getSelectedIndex() != 0)
				wpt.setComment(txtLatLng.getText());
			gm.add(wpt);
			try
			{
				gm.display();
			}
			catch (Exception e)
			{
				StatusBar.set(StatusBar.ERR, e.getMessage());
			}
		});
		
		cmbxGrid = new JComboBox<>();
		// Runs on each selection: index 0 shows the plain latlng, while indexes 1 and 2 ask the
		// locator server to convert latlng and show its plain-text reply; with no stored position
		// it blanks the field and forces index 0.
		cmbxGrid.addActionListener(ae ->
		{
			if (latlng.isEmpty())
			{
				txtLatLng.setText(null);
				cmbxGrid.setSelectedIndex(0);
				return;
			}

			if (cmbxGrid.getSelectedIndex() == 0)
			{
				txtLatLng.setText(latlng);
				return;
			}

			// Index 1 builds the DLS path and index 2 the BCNTS path; latlng is appended as the
			// query value.
			String url = "";
			if (cmbxGrid.getSelectedIndex() == 1) 
				url = "/locator/dls?latlng=" + latlng;
			else if (cmbxGrid.getSelectedIndex() == 2)
				url = "/locator/bcnts?latlng=" + latlng;
			
			String s = "";
			try
			{
				ServerConnect server = new ServerConnect("locator.example", 443, "user", "PASSWORD");
				// Requests a text/plain reply, passing 5 as the last argument to get(); the reply
				// body is kept in s so it can be shown or used in an error message.
				s = server.get(url, "text/plain", 5);
				// Any status other than 200 becomes an exception: 401 reads "Unauthorized", 400
				// adds the server's body after "Bad request, ", and any other status reads "No
				// connection to server".
				if (server.getStatus() != 200)
				{
					if (server.getStatus() == 401)
						s = "Unauthorized";
					else if (server.getStatus() == 400)
						s = "Bad request, " + s;
					else
						s = "No connection to server";
					throw new Exception(s);
				}
				txtLatLng.setText(s);
			}
			catch (Exception e)
			{
				// If get() itself threw, s is still empty, so a connection message is used; the
				// selection then returns to index 0 so the field is not left showing a grid view
				// without a grid value.
				if (s.isEmpty()) s = "No connection to server";
				logger.trace(s, e);
				StatusBar.set(StatusBar.ERR, s);
				cmbxGrid.setSelectedIndex(0);
			}
		});
		cmbxGrid.setToolTipText("");
		// Item order must match the indexes used above: 0 is plain lat/lng, 1 is DLS, 2 is BCNTS.
		cmbxGrid.setModel(new DefaultComboBoxModel<String>(new String[] {"LAT/LNG", "DLS", "BCNTS"}));
		cmbxGrid.setSelectedIndex(0);
		cmbxGrid.setPreferredSize(new Dimension(75, 20));
		cmbxGrid.setMinimumSize(new Dimension(75, 20));
		cmbxGrid.setMaximumSize(new Dimension(75, 20));
		cmbxGrid.setMaximumRowCount(9);
		cmbxGrid.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(cmbxGrid, "cell 1 6");
		
		btnMap.setToolTipText("<html>\r\nDisplay the location on<br>\r\nGoogle Maps.\r\n</html>");
		btnMap.setPreferredSize(new Dimension(60, 22));
		btnMap.setMinimumSize(new Dimension(60, 22));
		btnMap.setMaximumSize(new Dimension(60, 22));
		btnMap.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(btnMap, "cell 1 6");
	}
	
	/**
	 * Stops both workers and blanks every field filled by ReadInfo; the terminal number and site
	 * name fields, set by setMobileInfo, are left as they are.
	 */
	public void clear()
	{
		// Raises the stop flags; ReadInfo checks its flag after the property request and GpsFix
		// after the position request, so a call already in progress still runs to its end.
		readInfo.stop = true;
		gpsFix.stop = true;
		
		txtAlt.setText(null);
		txtApp.setText(null);
		txtDateTime.setText(null);
		txtLatLng.setText(null);
		// latlng is emptied before the selection reset so that the combo box listener, if it runs,
		// takes its empty branch and makes no server request.
		latlng = "";
		cmbxGrid.setSelectedIndex(0);
		txtMobileId.setText(null);
		txtSystem.setText(null);
		txtTemperature.setText(null);
		txtUpTime.setText(null);
		txtVoltage.setText(null);
		txtBattCharger.setText(null);
		txtBattConfig.setText(null);
		txtBattTemperature.setText(null);
		txtBattVoltage.setText(null);
		txtDevice.setText(null);
		txtRssi.setText(null);
		txtConnected.setText(null);
		txtIccid.setText(null);
		txtCellPower.setText(null);
		
		StatusBar.clear();
	}
	
	/**
	 * Background read of terminal information: the first stage requests a list of properties from
	 * the device, the second converts the returned values into the panel fields; a failure in
	 * either stage stops the thread and reports on the status bar.
	 */
	public class ReadInfo extends Thread
	{
		/**
		 * Set by clear(); checked once, after getProperties returns, so the results of a stopped
		 * read are never shown.
		 */
		public boolean stop = false;
		
		@Override
		public void run()
		{
			try
			{
				StatusBar.set(StatusBar.OK, "Reading info from terminal ...");
				Properties p = new Properties();
				// Each add(a, b) names one property by two numbers; the same pairs are read back
				// with p.get in the second stage, so a value added here must match the pair used
				// there.
				p.add(27, 3);
				// Variant 4 asks for the three system version parts instead of the pair read later
				// as temperature and supply voltage.
				if (General.variant.getVariant() == 4)
				{
					p.add(210, 19);
					p.add(210, 20);
					p.add(210, 21);
				}
				else
				{
					p.add(25, 58);
					p.add(25, 51);
				}
				p.add(210, 27);
				p.add(204, 85);
				p.add(204, 86);
				p.add(204, 87);
				p.add(20, 6);
				p.add(20, 7);
				p.add(20, 8);
				// The four cellular values are requested only for variants with a cell module; the
				// second stage checks hasCell() the same way before reading them.
				if (General.variant.hasCell())
				{
					p.add(29, 18);
					p.add(29, 25);
					p.add(29, 40);
					p.add(29, 42);
				}
				p.add(204, 83);
				p.add(204, 84);
				p.add(210, 22);
				p.add(210, 23);
				p.add(210, 24);
				p.add(210, 25);
				p.add(210, 30);
				SatScadaUI.device.flush();
				SatScadaUI.device.getProperties(p);
				if (stop)
				{
					StatusBar.set(StatusBar.OK, "Read info has stopped");
					return;
				}
			}
			catch (Exception e)
			{
				// Uses the exception's message in lower case, or the exception's own text when it
				// has no message.
				StatusBar.set(StatusBar.ERR, "Couldn't read info from terminal, " + (e.getMessage() != null ? e.getMessage().toLowerCase() : e.toString()));
				logger.fatal("Couldn't read info from terminal", e);
				return;
			}
			
			try
			{
				// Results come from the device's stored property values rather than from the
				// request object; null is turned into an exception so the error path runs.
				Properties p = SatScadaUI.device.propertyValues();
				if (p == null)
					throw new Exception();

				// mobile id
				txtMobileId.setText(p.get(27, 3));
				// system version
				String packageVersion = p.get(210, 30, "");
				// When (210, 30) is missing or empty on variant 4, the version is rebuilt from its
				// parts, for example 2, 1 and 7 giving "2.1.7"; other variants show the empty
				// string.
				if (General.variant.getVariant() == 4 && packageVersion.isEmpty())
				{
					String sysMajor = p.get(210, 19);
					String sysMinor = p.get(210, 20);
					String sysPatch = p.get(210, 21);
					packageVersion = sysMajor+"."+sysMinor+"."+sysPatch;
				}
				txtSystem.setText(packageVersion);
				// app version
				String appMajor = p.get(210, 22);
				String appMinor = p.get(210, 23);
				String appPatch = p.get(210, 24);
				txtApp.setText(appMajor+"."+appMinor+"."+appPatch);
				// device
				int variant = HardwareVariant.fromRaw(Integer.valueOf(p.get(210, 25)));
				txtDevice.setText(HardwareVariant.getString(variant));

				// Temperature and supply voltage are shown only for variants other than 4,
				// matching what the first stage requested; the voltage is scaled by 0.001, so
				// 12000 shows as "12.00".
				if (General.variant.getVariant() != 4)
				{
					// internal temperature
					txtTemperature.setText(p.get(25, 51));
					// external supply voltage
					txtVoltage.setText(String.format( "%5.2f", Float.valueOf(p.get(25, 58)) * 0.001));
				}

				// Without a cell module the cellular fields are blanked; the ICCID field is not
				// touched here and keeps what clear() left.
				if (!General.variant.hasCell())
				{
					txtRssi.setText(null);
					txtConnected.setText(null);
					txtCellPower.setText(null);
				}
				else
				{
					// is connected to cell?
					if (Boolean.parseBoolean(p.get(29, 18)))
					{
						// RSSI and ICCID are shown only while connected; when not connected both
						// are blanked even though their values were requested.
						txtConnected.setText("Connected");
						txtRssi.setText(rssiToDbm(p.get(29, 40)));
						txtIccid.setText(p.get(29, 25));
					}
					else
					{
						txtConnected.setText("Not Connected");
						txtRssi.setText(null);
						txtIccid.setText(null);
					}
					// Power state is shown on its own, so "Off" can appear next to either
					// connection state.
					txtCellPower.setText(Boolean.parseBoolean(p.get(29, 42)) ? "On" : "Off");
				}
				
				// battery configuration
				var battery = new Battery(Integer.valueOf(p.get(210, 27)));
				// Shows the configuration's text, then fills only the fields that apply to it; a
				// value other than the three handled cases leaves the charger, temperature and
				// voltage fields as clear() left them.
				txtBattConfig.setText(battery.toString());
				switch (battery.getConfig())
				{
				case Battery.NONE:
					txtBattCharger.setText(null);
					txtBattTemperature.setText(null);
					txtBattVoltage.setText(null);
					break;
				case Battery.PRIMARY:
					txtBattCharger.setText(null);
					txtBattTemperature.setText(null);
					// Battery voltage uses the same 0.001 scale as the supply voltage, so 3600
					// shows as " 3.60" (padded to width 5).
					txtBattVoltage.setText(String.format("%5.2f", Float.valueOf(p.get(204, 86)) * 0.001));
					break;
				case Battery.NIMH:
					var charger = new BatteryCharger(Integer.valueOf(p.get(204, 85)));
					txtBattCharger.setText(charger.toString());
					txtBattTemperature.setText(p.get(204, 87));
					txtBattVoltage.setText(String.format("%5.2f", Float.valueOf(p.get(204, 86)) * 0.001));
					break;
				}
			
				// latitude/longitude
				if (p.get(20, 6).equals("5400000"))
				{
					// A raw latitude equal to this exact string is treated as no position: latlng
					// is emptied so the grid and Map actions report that nothing is available.
					latlng = "";
					txtLatLng.setText(null);
					txtAlt.setText(null);
				}
				else
				{
					// Raw latitude and longitude are divided by 1000 and then by 60 to give
					// degrees, for example 2700000 giving 45.000000; Locale.ROOT keeps '.' as the
					// decimal mark so the comma separates only the two numbers.
					txtLatLng.setText(String.format(Locale.ROOT, "%.6f,%.6f", 
							Float.valueOf(p.get(20, 6)) * 0.001 / 60,
							Float.valueOf(p.get(20, 7)) * 0.001 / 60));
					// The trimmed text becomes latlng, the string the grid lookup and Map button
					// use.
					latlng = txtLatLng.getText().trim();
					txtLatLng.setText(latlng);
					// altitude
					txtAlt.setText(String.format("%6.1f", Float.valueOf(p.get(20, 8)) * 0.1));
				}
				
				// up time
				Interval upInterval = new Interval(null, new Duration(1000L * Long.valueOf(p.get(204, 83))));
				// The uptime in seconds becomes a duration, an interval of that length ending now,
				// then a period split into days, hours, minutes and seconds.
				Period upPeriod = upInterval.toPeriod(PeriodType.dayTime());
				// Every unit prints even when zero, singular only for a value of 1, so 90061
				// seconds shows as "1 day, 1 hour, 1 minute, 1 second" and 0 as "0 days, 0 hours,
				// 0 minutes, 0 seconds".
				PeriodFormatter formatter = new PeriodFormatterBuilder()
					.printZeroAlways()
					.appendDays()
					.appendSuffix(" day, ", " days, ")
					.printZeroAlways()
					.appendHours()
					.appendSuffix(" hour, ", " hours, ")
					.printZeroAlways()
					.appendMinutes()
					.appendSuffix(" minute, ", " minutes, ")
					.printZeroAlways()
					.appendSeconds()
					.appendSuffix(" second", " seconds")
					.toFormatter();
				txtUpTime.setText(formatter.print(upPeriod));
				// device date/time
				DateTimeZone local = DateTimeZone.forOffsetHoursMinutes(General.timeZoneHr, General.timeZoneMin);
				// Device time arrives as epoch seconds and is shown in the fixed offset from
				// General.timeZoneHr and General.timeZoneMin rather than the computer's own zone.
				DateTime deviceTime = new DateTime(1000L * Long.valueOf(p.get(204, 84)), local);
				DateTimeFormatter fmt = DateTimeFormat.forPattern("YYYY-MMM-dd  HH:mm:ss  'UTC'z");
				txtDateTime.setText(fmt.print(deviceTime));
			}
			catch (Exception e)
			{
				StatusBar.set(StatusBar.ERR, "Couldn't read info from terminal");
				logger.fatal("Couldn't read info from terminal", e);
				return;
			}

			// Reached only when both stages completed without an exception.
			StatusBar.set(StatusBar.OK, "Completed reading info from terminal");
		}
		
		// Received Signal Strength Indicator (0 - 31, 99 if unknown)
		private String rssiToDbm(String s) throws Exception
		{
			// The value is parsed as a float and rounded first, so "12.6" is treated as 13.
			int rssi = Math.round(Float.valueOf(s));
			if (rssi == 0)
				return "-113 dBm or less";
			else if (rssi == 1)
				return "-111 dBm";
			else if (rssi > 1 && rssi < 31)
			{
				// Values 2 to 30 map linearly in 2 dB steps: 56 * (rssi - 2) is divisible by 28,
				// so 2 gives -109, 15 gives -83 and 30 gives -53 dBm.
				rssi = Math.round(-109 + 56 * (rssi - 2) / 28);
				return String.valueOf(rssi) + " dBm";
			}
			else if (rssi >= 31 && rssi != 99)
				return "-51 dBm or greater";
			else if (rssi == 99)
				return "not known";
			else
				return "";
		}
	}
	
	/**
	 * Background request asking the terminal for a position fix; the new position is not read
	 * here, only the request is sent and its outcome reported.
	 */
	public class GpsFix extends Thread
	{
		/**
		 * Set by clear(); once it is raised, the status bar is left untouched whether the request
		 * succeeds or fails.
		 */
		public boolean stop = false;
		
		@Override
		public void run()
		{
			try
			{
				SatScadaUI.device.getPosition();
				if (stop)
					return;
				// The request returns before the fix is available, so the user is told to wait and
				// then use Get to see the new position.
				StatusBar.set(StatusBar.OK, "GPS fix has been requested, wait 3 minutes ...");
			}
			catch (Exception e)
			{
				if (stop)
					return;
				StatusBar.set(StatusBar.ERR, "Request failed, " + e.getMessage().toLowerCase());
				logger.fatal("Couldn't request GPS fix", e);
			}
		}
	}
	
	/**
	 * Fills the terminal number and site name from General, showing the terminal number only when
	 * it is not zero.
	 */
	public void setMobileInfo()
	{
		if (General.terminalNum != 0)
			txtTerminal.setText(String.valueOf(General.terminalNum));
		else
			txtTerminal.setText(null);
		
		txtSiteName.setText(General.siteName);
	}
}
