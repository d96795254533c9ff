/*
 * Swing panel that edits settings for two virtual serial server entries, one grid row each, backed
 * by the static arrays in VsServer (index 0 for the "_1" widgets, index 1 for the "_2" widgets).
 * The constructor builds a seven-column MigLayout grid with headers in row 0 and the entries in
 * rows 1 and 2. set() copies the VsServer arrays into the widgets, and get() copies the widget
 * values back, so set() should run before the panel is shown and get() after the user edits. Each
 * override checkbox enables or disables the duration spinner in its row.
 */
package com.velnedex.satscada.gui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.ParseException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

/**
 * Each "_1"/"_2" field pair holds the same setting for array index 0 and 1 respectively; the
 * JLabel fields are column headers only.
 */
public class VsServerPanel extends JPanel {

	private static final long serialVersionUID = 4436712924640433343L;
	private JCheckBox enable_1;
	private JSpinner ethPort_1;
	private JSpinner comPort_1;
	private JLabel lblIpPort;
	private JLabel lblComPort;
	private JCheckBox enable_2;
	private JSpinner ethPort_2;
	private JSpinner comPort_2;
	private JLabel lblOtaPort;
	private JSpinner ota_1;
	private JSpinner ota_2;
	private JCheckBox override_1;
	private JCheckBox override_2;
	private JSpinner duration_1;
	private JSpinner duration_2;
	private JLabel lblDuration;
	private JLabel label;
	private JComboBox<String> routing_1;
	private JComboBox<String> routing_2;
	private JLabel lblRouting;

	/**
	 * Create the panel.
	 */
	public VsServerPanel() {
		// When the panel becomes visible it points SatScadaUI.help at this panel's help page, so
		// the help shown matches the visible panel.
		this.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {SatScadaUI.help = "gui/vser.html";}
		});
		setBorder(null);
		// Every add() below names an explicit "cell column row", so placement depends on these
		// cells and not on the order of the add() calls.
		setLayout(new MigLayout("", "[][center][60.00,center][61.00,center][center][center][center]", "[5.00][5.00][]"));
		
		lblOtaPort = new JLabel("OTA Port");
		lblOtaPort.setToolTipText("<html>\r\nOver-the-air port number.<br>\r\nIn the range 1 to 2.\r\n</html>");
		lblOtaPort.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblOtaPort, "cell 1 0");
		
		lblIpPort = new JLabel("IP Port");
		lblIpPort.setToolTipText("<html>\r\nIP port number.<br>\r\n</html>");
		lblIpPort.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblIpPort, "cell 2 0");
		
		lblComPort = new JLabel("Com Port");
		lblComPort.setToolTipText("<html>\r\nSerial port number in the range 0 to 1.\r\n</html>");
		lblComPort.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblComPort, "cell 3 0");
		
		lblRouting = new JLabel("Routing");
		lblRouting.setToolTipText("<html>\r\nChannel to be used for the data transfer: cell only<br>\r\nsatellite/cell fail over, or satellite only.\r\n</html>");
		lblRouting.setMinimumSize(new Dimension(60, 14));
		lblRouting.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblRouting, "cell 4 0");
		
		// An empty header sits above column 5, which holds the override checkboxes, while the
		// "Override" header sits above the duration spinners in column 6.
		label = new JLabel("");
		label.setToolTipText("");
		label.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(label, "cell 5 0");
		
		lblDuration = new JLabel("Override");
		lblDuration.setToolTipText("<html>\r\nIf override flag is checked virtual serial transfers take precedence<br>\r\nover any other use of the serial port.   Spinner sets duration of<br>\r\noverride after last virtual serial transfer (msec). If unchecked<br>\r\nonly virtual serial transfers are permitted.\r\n</html>");
		lblDuration.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblDuration, "cell 6 0");
		
		enable_1 = new JCheckBox("");
		enable_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(enable_1, "cell 0 1");
		
		ota_1 = new JSpinner();
		// The OTA spinner is limited to 1..2; row 1 defaults to 1 and row 2 defaults to 2.
		ota_1.setModel(new SpinnerNumberModel(1, 1, 2, 1));
		ota_1.setPreferredSize(new Dimension(40, 20));
		ota_1.setMinimumSize(new Dimension(40, 20));
		ota_1.setMaximumSize(new Dimension(40, 20));
		ota_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(ota_1, "cell 1 1");
		
		ethPort_1 = new JSpinner();
		ethPort_1.setPreferredSize(new Dimension(70, 20));
		// IP port spinner covering the full 16-bit port range 0..65535, defaulting to 20000 (row 2
		// uses 30000).
		ethPort_1.setModel(new SpinnerNumberModel(20000, 0, 65535, 1));
		ethPort_1.setMinimumSize(new Dimension(70, 20));
		ethPort_1.setMaximumSize(new Dimension(70, 20));
		ethPort_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(ethPort_1, "cell 2 1");
		
		comPort_1 = new JSpinner();
		comPort_1.setModel(new SpinnerNumberModel(0, 0, 1, 1));
		comPort_1.setMinimumSize(new Dimension(45, 20));
		comPort_1.setMaximumSize(new Dimension(45, 20));
		comPort_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(comPort_1, "cell 3 1");
		
			override_1 = new JCheckBox("");
			// The listener reads the duration_1 field only when the box is clicked, so it can be
			// registered before duration_1 is created further down.
			override_1.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					duration_1.setEnabled(override_1.isSelected());
				}
			});
			
			routing_1 = new JComboBox<>();
			routing_1.setToolTipText("");
			// Routing is stored as the list index: 0 = "Cell", 1 = "Sat/Cell", 2 = "Sat", with 1
			// as the default.
			routing_1.setModel(new DefaultComboBoxModel<String>(new String[] {"Cell", "Sat/Cell", "Sat"}));
			routing_1.setSelectedIndex(1);
			routing_1.setPreferredSize(new Dimension(100, 20));
			routing_1.setMinimumSize(new Dimension(100, 20));
			routing_1.setMaximumSize(new Dimension(100, 20));
			routing_1.setMaximumRowCount(9);
			routing_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			add(routing_1, "cell 4 1,growx");
		
		override_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(override_1, "cell 5 1");
		
		duration_1 = new JSpinner();
		// Duration in milliseconds, 0 to 3600000 (one hour), default 300, stepping by 10; the row
		// 2 spinner steps by 1.
		duration_1.setModel(new SpinnerNumberModel(300, 0, 3600000, 10));
		duration_1.setPreferredSize(new Dimension(70, 20));
		duration_1.setMinimumSize(new Dimension(70, 20));
		duration_1.setMaximumSize(new Dimension(70, 20));
		duration_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(duration_1, "cell 6 1");
		
		enable_2 = new JCheckBox("");
		enable_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(enable_2, "cell 0 2");
		
		ota_2 = new JSpinner();
		ota_2.setModel(new SpinnerNumberModel(2, 1, 2, 1));
		ota_2.setPreferredSize(new Dimension(40, 20));
		ota_2.setMinimumSize(new Dimension(40, 20));
		ota_2.setMaximumSize(new Dimension(40, 20));
		ota_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(ota_2, "cell 1 2");
		
		ethPort_2 = new JSpinner();
		ethPort_2.setModel(new SpinnerNumberModel(30000, 0, 65535, 1));
		ethPort_2.setPreferredSize(new Dimension(70, 20));
		ethPort_2.setMinimumSize(new Dimension(70, 20));
		ethPort_2.setMaximumSize(new Dimension(70, 20));
		ethPort_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(ethPort_2, "cell 2 2");
		
		comPort_2 = new JSpinner();
		comPort_2.setModel(new SpinnerNumberModel(0, 0, 1, 1));
		comPort_2.setMinimumSize(new Dimension(45, 20));
		comPort_2.setMaximumSize(new Dimension(45, 20));
		comPort_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(comPort_2, "cell 3 2");
		
			override_2 = new JCheckBox("");
			override_2.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					duration_2.setEnabled(override_2.isSelected());
				}
			});
			
			routing_2 = new JComboBox<String>();
			routing_2.setToolTipText("");
			routing_2.setModel(new DefaultComboBoxModel<String>(new String[] {"Cell", "Sat/Cell", "Sat"}));
			routing_2.setSelectedIndex(1);
			routing_2.setPreferredSize(new Dimension(100, 20));
			routing_2.setMinimumSize(new Dimension(100, 20));
			routing_2.setMaximumSize(new Dimension(100, 20));
			routing_2.setMaximumRowCount(9);
			routing_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			add(routing_2, "cell 4 2,growx");
		
		override_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(override_2, "cell 5 2");
		
		duration_2 = new JSpinner();
		duration_2.setModel(new SpinnerNumberModel(300, 0, 3600000, 1));
		duration_2.setPreferredSize(new Dimension(70, 20));
		duration_2.setMinimumSize(new Dimension(70, 20));
		duration_2.setMaximumSize(new Dimension(70, 20));
		duration_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(duration_2, "cell 6 2");
	}

	public void set(){
		// Each setter copies a value into the widgets from VsServer, which must already hold at
		// least two entries per array.
		enable_1.setSelected(VsServer.enable[0]);
		ota_1.setValue(VsServer.otaPort[0]);
		ethPort_1.setValue(VsServer.ethPort[0]);
		comPort_1.setValue(VsServer.comPort[0]);
		// JComboBox.setSelectedIndex throws IllegalArgumentException for indexes below -1 or at or
		// above the item count, so routing values must be 0..2 (or -1 for no selection).
		routing_1.setSelectedIndex(VsServer.routing[0]);
		override_1.setSelected(VsServer.override[0]);
		duration_1.setValue(VsServer.duration[0]);
		// setSelected() called from code does not fire ActionEvents, so the override listener does
		// not run here; the duration spinner's enabled state has to be set directly to match.
		duration_1.setEnabled(VsServer.override[0]);
		enable_2.setSelected(VsServer.enable[1]);
		ota_2.setValue(VsServer.otaPort[1]);
		ethPort_2.setValue(VsServer.ethPort[1]);
		comPort_2.setValue(VsServer.comPort[1]);
		routing_2.setSelectedIndex(VsServer.routing[1]);
		override_2.setSelected(VsServer.override[1]);
		duration_2.setValue(VsServer.duration[1]);
		duration_2.setEnabled(VsServer.override[1]);
	}
	
	public void get(){
		// The checkbox states are copied first; they need no parsing.
		VsServer.enable[0] = enable_1.isSelected();
		VsServer.enable[1] = enable_2.isSelected();
		VsServer.override[0] = override_1.isSelected();
		VsServer.override[1] = override_2.isSelected();
		// commitEdit() parses any text still being typed in a spinner into its model, so
		// getValue() below sees it. If one spinner's text cannot be parsed, the exception skips
		// the commits that follow in this block, and those spinners keep their last committed
		// values.
		try {
			ota_1.commitEdit();
			ethPort_1.commitEdit();
			comPort_1.commitEdit();
			duration_1.commitEdit();
			ota_2.commitEdit();
			ethPort_2.commitEdit();
			comPort_2.commitEdit();
			duration_2.commitEdit();
		} catch (ParseException e) {}
		// The (int) casts unbox Integers, which is what these SpinnerNumberModels hold because
		// they were built from int arguments.
		VsServer.otaPort[0] = (int) ota_1.getValue();
		VsServer.ethPort[0] = (int) ethPort_1.getValue();
		VsServer.comPort[0] = (int) comPort_1.getValue();
		// The selected list index is stored as the routing code, using the mapping from the model
		// at construction (0 Cell, 1 Sat/Cell, 2 Sat).
		VsServer.routing[0] = routing_1.getSelectedIndex();
		VsServer.duration[0] = (int) duration_1.getValue();
		VsServer.otaPort[1] = (int) ota_2.getValue();
		VsServer.ethPort[1] = (int) ethPort_2.getValue();
		VsServer.comPort[1] = (int) comPort_2.getValue();
		VsServer.routing[1] = routing_2.getSelectedIndex();
		VsServer.duration[1] = (int) duration_2.getValue();
	}

}
