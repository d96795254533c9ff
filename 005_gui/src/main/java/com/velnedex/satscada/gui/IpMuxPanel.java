/*
 * Swing settings panel that edits three over-the-air channel rows and three Ethernet channel rows.
 * Each row has an enable box, a TCP/MTCP protocol choice, a port, a com port and an optional RTU
 * ID, and Ethernet rows also have a poll delay. The widgets hold no state of their own between
 * uses: set() fills them from the static arrays in IpMux and get() writes them back, with suffix
 * _1.._3 mapping to array index 0..2. set() first runs updateVariant, which enables or disables
 * the whole Ethernet group from General's variant and application version. Showing the panel also
 * points SatScadaUI.help at this panel's help page.
 */
package com.velnedex.satscada.gui;

import com.velnedex.satscada.common.ApplicationVersion;

import java.awt.Component;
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
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings({"serial"})
public class IpMuxPanel extends JPanel {
	
	// Channel enable boxes for the three over-the-air rows, stored by set()/get() in
	// IpMux.enable[0..2].
	private JCheckBox enable_1;
	private JCheckBox enable_2;
	private JCheckBox enable_3;

	// Over-the-air row widgets; each enableRtu box gates its rtuId spinner both in its listener
	// and in set(), and each protocol box exchanges its selected index (0 = TCP, 1 = MTCP) with
	// IpMux.protocol.
	private JCheckBox enableRtu_1;
	private JCheckBox enableRtu_2;
	private JCheckBox enableRtu_3;
	private JSpinner otaPort_1;
	private JSpinner otaPort_2;
	private JSpinner otaPort_3;
	private JComboBox<String> protocol_1;
	private JComboBox<String> protocol_2;
	private JComboBox<String> protocol_3;
	
	private JLabel lblRtuId;
	private JLabel lblComPort;
	private JLabel lblOtaPort;
	private JLabel lblProtocol;
	
	// Over-the-air com port (0..4) and RTU ID (0..247) spinners; their Integer values are read
	// back by get() after commitEdit.
	private JSpinner otaComPort_1;
	private JSpinner otaComPort_2;
	private JSpinner otaComPort_3;
	private JSpinner rtuId_1;
	private JSpinner rtuId_2;
	private JSpinner rtuId_3;
	private static final long serialVersionUID = -7854486267381705341L;
	// Absolutely placed group containers; ipPanel is the one updateVariant switches on and off,
	// and set() reads its enabled flag to decide the Ethernet RTU ID spinners.
	private JPanel otaPanel;
	private JPanel ipPanel;
	// Ethernet row widgets mirror the over-the-air ones but map to the IpMux eth* arrays, and add
	// a delay column that has no over-the-air counterpart.
	private JCheckBox ethEnable_1;
	private JCheckBox ethEnable_2;
	private JCheckBox ethEnable_3;
	private JLabel lblEthProtocol;
	private JLabel lblIpPort;
	private JLabel lblEthComPort;
	private JLabel lblEthRtuId;
	private JCheckBox ethEnableRtu_1;
	private JCheckBox ethEnableRtu_2;
	private JCheckBox ethEnableRtu_3;
	private JComboBox<String> ethProtocol_1;
	private JComboBox<String> ethProtocol_2;
	private JComboBox<String> ethProtocol_3;
	private JSpinner ethPort_1;
	private JSpinner ethPort_2;
	private JSpinner ethPort_3;
	private JSpinner ethComPort_1;
	private JSpinner ethComPort_2;
	private JSpinner ethComPort_3;
	private JSpinner ethRtuId_1;
	private JSpinner ethRtuId_2;
	private JSpinner ethRtuId_3;
	// Delay column header and its three spinners, stored in IpMux.delay[0..2].
	private JLabel lblDelay;
	private JSpinner delay_1;
	private JSpinner delay_2;
	private JSpinner delay_3;

	// Builds both groups in full; the listeners added here read spinner fields only when clicked,
	// so wiring enableRtu_1 before rtuId_1 is assigned is fine as long as the constructor finishes
	// first.
	public IpMuxPanel() {
		
		// componentShown fires when this panel's visibility is switched on, not when it is merely
		// added, so the help page follows whichever panel is currently shown.
		addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent e) {
				SatScadaUI.help = "gui/ipmux.html";
			}
		});
		
		setBorder(null);
		
		// With a null layout the two group panels keep the fixed bounds set below: the
		// over-the-air box spans y 7..137 and the Ethernet box starts at y 141, leaving a 4 pixel
		// gap.
		setLayout(null);
		otaPanel=new JPanel();
		otaPanel.setBounds(7, 7, 294, 130);
		otaPanel.setBorder(new TitledBorder(null, "Over-the-Air", TitledBorder.LEADING, TitledBorder.TOP, new Font("Segoe UI", Font.PLAIN, 12), null));
		add(otaPanel);
		// Six MigLayout columns: 0 enable box, 1 protocol, 2 OTA port, 3 com port, 4 RTU enable
		// box, 5 RTU ID; row 0 holds the headers and rows 1 to 3 the channels.
		otaPanel.setLayout(new MigLayout("", "[][center][center][center][][center]", "[][][][]"));
		
		lblProtocol = new JLabel("Protocol");
		otaPanel.add(lblProtocol, "cell 1 0,alignx center");
		lblProtocol.setToolTipText("<html>\r\nType of modbus and transport method to use.\r\n</html>");
		lblProtocol.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		lblOtaPort = new JLabel("OTA Port");
		otaPanel.add(lblOtaPort, "cell 2 0,alignx center");
		lblOtaPort.setToolTipText("<html>\r\nOver-the-air port number.<br>\r\nIn the range 1 to 3.\r\n</html>");
		lblOtaPort.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		lblComPort = new JLabel("Com Port");
		otaPanel.add(lblComPort, "cell 3 0,alignx center");
		lblComPort.setToolTipText("<html>\r\nCom port number in the range 0 to 4.\r\n</html>");
		lblComPort.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		lblRtuId = new JLabel("RTU ID");
		otaPanel.add(lblRtuId, "cell 5 0,alignx center");
		lblRtuId.setToolTipText("<html>\r\nModbus address in the range 0..247.<br>\r\nIf 0 the message is broadcast.\r\n</html>");
		lblRtuId.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		enable_1 = new JCheckBox("");
		otaPanel.add(enable_1, "cell 0 1");
		enable_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		protocol_1 = new JComboBox<>();
		otaPanel.add(protocol_1, "cell 1 1");
		protocol_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		protocol_1.setMinimumSize(new Dimension(60, 20));
		protocol_1.setMaximumSize(new Dimension(60, 20));
		// The order of this model fixes the meaning of IpMux.protocol: index 0 is TCP and 1 is
		// MTCP, and set() passes a stored index straight to setSelectedIndex, which throws
		// IllegalArgumentException for anything outside -1..1.
		protocol_1.setModel(new DefaultComboBoxModel<>(new String[] {"TCP", "MTCP"}));
		protocol_1.setSelectedIndex(0);
		
		otaPort_1 = new JSpinner();
		otaPanel.add(otaPort_1, "cell 2 1");
		// OTA port model: initial 1, range 1..3, step 1, matching the header tooltip.
		otaPort_1.setModel(new SpinnerNumberModel(1, 1, 3, 1));
		otaPort_1.setPreferredSize(new Dimension(40, 20));
		otaPort_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		otaPort_1.setMaximumSize(new Dimension(40, 20));
		otaPort_1.setMinimumSize(new Dimension(40, 20));
		
		otaComPort_1 = new JSpinner();
		otaPanel.add(otaComPort_1, "cell 3 1");
		// Com port model: initial 0, range 0..4, step 1.
		otaComPort_1.setModel(new SpinnerNumberModel(0, 0, 4, 1));
		otaComPort_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		otaComPort_1.setMinimumSize(new Dimension(40, 20));
		otaComPort_1.setMaximumSize(new Dimension(40, 20));
		
		enableRtu_1 = new JCheckBox("");
		otaPanel.add(enableRtu_1, "cell 4 1");
		// Keeps the RTU ID spinner editable only while its box is ticked; this only reacts to user
		// clicks, since setSelected in set() does not fire action events, which is why set() also
		// sets the spinner's enabled state directly.
		enableRtu_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				rtuId_1.setEnabled(enableRtu_1.isSelected());
			}
		});
		enableRtu_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		rtuId_1 = new JSpinner();
		otaPanel.add(rtuId_1, "cell 5 1");
		// Starts disabled to match the unticked enableRtu_1 box; set() later overrides this from
		// IpMux.enableRtu.
		rtuId_1.setEnabled(false);
		// RTU ID model: initial 1, range 0..247, so 0 (broadcast per the tooltip) is selectable on
		// over-the-air rows.
		rtuId_1.setModel(new SpinnerNumberModel(1, 0, 247, 1));
		rtuId_1.setMinimumSize(new Dimension(50, 20));
		rtuId_1.setMaximumSize(new Dimension(45, 20));
		rtuId_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		// Rows 2 and 3 repeat row 1's widgets and models, differing only in the MigLayout row and
		// the IpMux index they map to.
		enable_2 = new JCheckBox("");
		otaPanel.add(enable_2, "cell 0 2");
		enable_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		protocol_2 = new JComboBox<>();
		otaPanel.add(protocol_2, "cell 1 2");
		protocol_2.setModel(new DefaultComboBoxModel<>(new String[] {"TCP", "MTCP"}));
		protocol_2.setSelectedIndex(0);
		protocol_2.setPreferredSize(new Dimension(60,18));
		protocol_2.setMinimumSize(new Dimension(60, 20));
		protocol_2.setMaximumSize(new Dimension(60, 20));
		protocol_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		otaPort_2 = new JSpinner();
		otaPanel.add(otaPort_2, "cell 2 2");
		otaPort_2.setModel(new SpinnerNumberModel(1, 1, 3, 1));
		otaPort_2.setPreferredSize(new Dimension(40, 20));
		otaPort_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		otaPort_2.setMinimumSize(new Dimension(40, 20));
		otaPort_2.setMaximumSize(new Dimension(40, 20));
		
		otaComPort_2 = new JSpinner();
		otaPanel.add(otaComPort_2, "cell 3 2");
		otaComPort_2.setModel(new SpinnerNumberModel(0, 0, 4, 1));
		otaComPort_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		otaComPort_2.setMinimumSize(new Dimension(40, 20));
		otaComPort_2.setMaximumSize(new Dimension(40, 20));
		
		enableRtu_2 = new JCheckBox("");
		otaPanel.add(enableRtu_2, "cell 4 2");
		enableRtu_2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				rtuId_2.setEnabled(enableRtu_2.isSelected());
			}
		});
		enableRtu_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		rtuId_2 = new JSpinner();
		otaPanel.add(rtuId_2, "cell 5 2");
		rtuId_2.setEnabled(false);
		rtuId_2.setModel(new SpinnerNumberModel(1, 0, 247, 1));
		rtuId_2.setMinimumSize(new Dimension(50, 20));
		rtuId_2.setMaximumSize(new Dimension(45, 20));
		rtuId_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		enable_3 = new JCheckBox("");
		otaPanel.add(enable_3, "cell 0 3");
		enable_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		protocol_3 = new JComboBox<>();
		otaPanel.add(protocol_3, "cell 1 3");
		protocol_3.setModel(new DefaultComboBoxModel<>(new String[] {"TCP", "MTCP"}));
		protocol_3.setSelectedIndex(0);
		protocol_3.setMinimumSize(new Dimension(60, 20));
		protocol_3.setMaximumSize(new Dimension(60, 20));
		protocol_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		otaPort_3 = new JSpinner();
		otaPanel.add(otaPort_3, "cell 2 3");
		otaPort_3.setModel(new SpinnerNumberModel(1, 1, 3, 1));
		otaPort_3.setPreferredSize(new Dimension(40, 20));
		otaPort_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		otaPort_3.setMinimumSize(new Dimension(40, 20));
		otaPort_3.setMaximumSize(new Dimension(40, 20));
		
		otaComPort_3 = new JSpinner();
		otaPanel.add(otaComPort_3, "cell 3 3");
		otaComPort_3.setModel(new SpinnerNumberModel(0, 0, 4, 1));
		otaComPort_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		otaComPort_3.setMinimumSize(new Dimension(40, 20));
		otaComPort_3.setMaximumSize(new Dimension(40, 20));
		
		enableRtu_3 = new JCheckBox("");
		otaPanel.add(enableRtu_3, "cell 4 3");
		enableRtu_3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				rtuId_3.setEnabled(enableRtu_3.isSelected());
			}
		});
		enableRtu_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		rtuId_3 = new JSpinner();
		otaPanel.add(rtuId_3, "cell 5 3");
		rtuId_3.setEnabled(false);
		rtuId_3.setModel(new SpinnerNumberModel(1, 0, 247, 1));
		rtuId_3.setMinimumSize(new Dimension(50, 20));
		rtuId_3.setMaximumSize(new Dimension(45, 20));
		rtuId_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		// The Ethernet group is placed under the over-the-air group and is 353 pixels wide against
		// 294, to fit its extra delay column.
		ipPanel=new JPanel();
		ipPanel.setBounds(7, 141, 353, 130);
		ipPanel.setBorder(new TitledBorder(null, "Ethernet", TitledBorder.LEADING, TitledBorder.TOP, new Font("Segoe UI", Font.PLAIN, 12), null));
		add(ipPanel);
		// Seven columns: the same six as the over-the-air grid plus column 6 for the poll delay.
		ipPanel.setLayout(new MigLayout("", "[][center][center][center][][center][]", 
				"[][][][]"));
		
		lblEthProtocol = new JLabel("Protocol");
		lblEthProtocol.setToolTipText("<html>\r\nType of modbus and transport method to use.\r\n</html>");
		lblEthProtocol.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ipPanel.add(lblEthProtocol, "cell 1 0");
		
		lblIpPort = new JLabel("IP Port");
		lblIpPort.setToolTipText("<html>\r\nIP port number in the range 501 to 503.\r\n</html>");
		lblIpPort.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ipPanel.add(lblIpPort, "cell 2 0");
		
		lblEthComPort = new JLabel("Com Port");
		lblEthComPort.setToolTipText("<html>\r\nCom port number in the range 0 to 4.\r\n</html>");
		lblEthComPort.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ipPanel.add(lblEthComPort, "cell 3 0");
		
		lblEthRtuId = new JLabel("RTU ID");
		lblEthRtuId.setToolTipText("<html>\r\nModbus address in the range 0..247.<br>\r\nIf 0 the message is broadcast.\r\n</html>");
		lblEthRtuId.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ipPanel.add(lblEthRtuId, "cell 5 0");
		
		lblDelay = new JLabel("Delay");
		// The tooltip gives the delay unit as 0.1 s, so the spinner default of 50 means 5 s.
		lblDelay.setToolTipText("<html>\r\nTime to wait to the next poll (.1 sec).\r\n</html>");
		lblDelay.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ipPanel.add(lblDelay, "cell 6 0,alignx center");
			
		ethEnable_1 = new JCheckBox("");
		ethEnable_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ipPanel.add(ethEnable_1, "cell 0 1");
		
		ethProtocol_1 = new JComboBox<>();
		ethProtocol_1.setModel(new DefaultComboBoxModel<>(new String[] {"TCP", "MTCP"}));
		ethProtocol_1.setSelectedIndex(0);
		ethProtocol_1.setMinimumSize(new Dimension(60, 20));
		ethProtocol_1.setMaximumSize(new Dimension(60, 20));
		ethProtocol_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ipPanel.add(ethProtocol_1, "cell 1 1,growx");
		
		ethPort_1 = new JSpinner();
		// IP port model: initial 501, range 501..503, step 1, so exactly three ports can be
		// chosen.
		ethPort_1.setModel(new SpinnerNumberModel(501, 501, 503, 1));
		ethPort_1.setPreferredSize(new Dimension(50, 20));
		ethPort_1.setMinimumSize(new Dimension(50, 20));
		ethPort_1.setMaximumSize(new Dimension(50, 20));
		ethPort_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ipPanel.add(ethPort_1, "cell 2 1");
		
		ethComPort_1 = new JSpinner();
		ethComPort_1.setModel(new SpinnerNumberModel(0, 0, 4, 1));
		ethComPort_1.setMinimumSize(new Dimension(40, 20));
		ethComPort_1.setMaximumSize(new Dimension(40, 20));
		ethComPort_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ipPanel.add(ethComPort_1, "cell 3 1");
		
		ethEnableRtu_1 = new JCheckBox("");
		ethEnableRtu_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		// Same gating as the over-the-air rows, but set() additionally requires ipPanel to be
		// enabled before turning the spinner on.
		ethEnableRtu_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				ethRtuId_1.setEnabled(ethEnableRtu_1.isSelected());
			}
		});
		ipPanel.add(ethEnableRtu_1, "cell 4 1");
		
		ethRtuId_1 = new JSpinner();
		// Ethernet RTU ID model starts at 1 and allows 1..247, so 0 cannot be picked here, unlike
		// the over-the-air spinners.
		ethRtuId_1.setModel(new SpinnerNumberModel(1, 1, 247, 1));
		ethRtuId_1.setMinimumSize(new Dimension(50, 20));
		ethRtuId_1.setMaximumSize(new Dimension(45, 20));
		ethRtuId_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ethRtuId_1.setEnabled(false);
		ipPanel.add(ethRtuId_1, "cell 5 1");
		
		delay_1 = new JSpinner();
		// Delay model: initial 50, range 10..36000, step 10; in 0.1 s units that is 1 s to 3600 s
		// in 1 s steps.
		delay_1.setModel(new SpinnerNumberModel(50, 10, 36000, 10));
		delay_1.setMinimumSize(new Dimension(55, 20));
		delay_1.setMaximumSize(new Dimension(70, 20));
		delay_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ipPanel.add(delay_1, "cell 6 1");
		
		ethEnable_2 = new JCheckBox("");
		ethEnable_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ipPanel.add(ethEnable_2, "cell 0 2");
		
		ethProtocol_2 = new JComboBox<>();
		ethProtocol_2.setModel(new DefaultComboBoxModel<>(new String[] {"TCP", "MTCP"}));
		ethProtocol_2.setSelectedIndex(0);
		ethProtocol_2.setPreferredSize(new Dimension(60,18));
		ethProtocol_2.setMinimumSize(new Dimension(60, 20));
		ethProtocol_2.setMaximumSize(new Dimension(60, 20));
		ethProtocol_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ipPanel.add(ethProtocol_2, "cell 1 2,growx");
		
		ethPort_2 = new JSpinner();
		ethPort_2.setModel(new SpinnerNumberModel(501, 501, 503, 1));
		ethPort_2.setPreferredSize(new Dimension(50, 20));
		ethPort_2.setMinimumSize(new Dimension(50, 20));
		ethPort_2.setMaximumSize(new Dimension(50, 20));
		ethPort_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ipPanel.add(ethPort_2, "cell 2 2");
		
		ethComPort_2 = new JSpinner();
		ethComPort_2.setModel(new SpinnerNumberModel(0, 0, 4, 1));
		ethComPort_2.setMinimumSize(new Dimension(40, 20));
		ethComPort_2.setMaximumSize(new Dimension(40, 20));
		ethComPort_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ipPanel.add(ethComPort_2, "cell 3 2");
		
		ethEnableRtu_2 = new JCheckBox("");
		ethEnableRtu_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ethEnableRtu_2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				ethRtuId_2.setEnabled(ethEnableRtu_2.isSelected());
			}
		});
		ipPanel.add(ethEnableRtu_2, "cell 4 2");
		
		ethRtuId_2 = new JSpinner();
		ethRtuId_2.setModel(new SpinnerNumberModel(1, 1, 247, 1));
		ethRtuId_2.setMinimumSize(new Dimension(50, 20));
		ethRtuId_2.setMaximumSize(new Dimension(45, 20));
		ethRtuId_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ethRtuId_2.setEnabled(false);
		ipPanel.add(ethRtuId_2, "cell 5 2");
		
		delay_2 = new JSpinner();
		delay_2.setModel(new SpinnerNumberModel(50, 10, 36000, 10));
		delay_2.setMinimumSize(new Dimension(55, 20));
		delay_2.setMaximumSize(new Dimension(70, 20));
		delay_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ipPanel.add(delay_2, "cell 6 2");
			
		ethEnable_3 = new JCheckBox("");
		ethEnable_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ipPanel.add(ethEnable_3, "cell 0 3");
		
		ethProtocol_3 = new JComboBox<>();
		ethProtocol_3.setModel(new DefaultComboBoxModel<>(new String[] {"TCP", "MTCP"}));
		ethProtocol_3.setSelectedIndex(0);
		ethProtocol_3.setMinimumSize(new Dimension(60, 20));
		ethProtocol_3.setMaximumSize(new Dimension(60, 20));
		ethProtocol_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		// Only row 3's protocol box adds aligny top; the other cells use MigLayout's default
		// vertical alignment.
		ipPanel.add(ethProtocol_3, "cell 1 3,growx,aligny top");
		
		ethPort_3 = new JSpinner();
		ethPort_3.setModel(new SpinnerNumberModel(501, 501, 503, 1));
		ethPort_3.setPreferredSize(new Dimension(50, 20));
		ethPort_3.setMinimumSize(new Dimension(50, 20));
		ethPort_3.setMaximumSize(new Dimension(50, 20));
		ethPort_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ipPanel.add(ethPort_3, "cell 2 3");
	
		ethComPort_3 = new JSpinner();
		ethComPort_3.setModel(new SpinnerNumberModel(0, 0, 4, 1));
		ethComPort_3.setMinimumSize(new Dimension(40, 20));
		ethComPort_3.setMaximumSize(new Dimension(40, 20));
		ethComPort_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ipPanel.add(ethComPort_3, "cell 3 3");
		
		ethEnableRtu_3 = new JCheckBox("");
		ethEnableRtu_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ethEnableRtu_3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				ethRtuId_3.setEnabled(ethEnableRtu_3.isSelected());
			}
		});
		ipPanel.add(ethEnableRtu_3, "cell 4 3");
		
		ethRtuId_3 = new JSpinner();
		ethRtuId_3.setModel(new SpinnerNumberModel(1, 1, 247, 1));
		ethRtuId_3.setMinimumSize(new Dimension(50, 20));
		ethRtuId_3.setMaximumSize(new Dimension(45, 20));
		ethRtuId_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ethRtuId_3.setEnabled(false);
		ipPanel.add(ethRtuId_3, "cell 5 3");
		
		delay_3 = new JSpinner();
		delay_3.setModel(new SpinnerNumberModel(50, 10, 36000, 10));
		delay_3.setMinimumSize(new Dimension(55, 20));
		delay_3.setMaximumSize(new Dimension(70, 20));
		delay_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ipPanel.add(delay_3, "cell 6 3");
		
	}

	// Version compare uses >= 0, so 1.4.5 itself qualifies: variant 4 at 1.4.5 enables the group,
	// while variant 4 at 1.4.4, or any other variant, disables it.
	private void updateVariant() {
		// the Ethernet settings apply only to variant 4 from firmware 1.4.5 on
		if (General.variant.getVariant() == 4 &&
				General.appVersion.compareTo(new ApplicationVersion(1, 4, 5)) >= 0) {
			// Disabling a Swing container does not disable its children, so each child widget is
			// switched too; every Ethernet widget is added directly to ipPanel, so one level of
			// getComponents covers them all.
			ipPanel.setEnabled(true);
			for (Component cp : ipPanel.getComponents())
				cp.setEnabled(true);
		} else {
			ipPanel.setEnabled(false);
			for (Component cp : ipPanel.getComponents())
				cp.setEnabled(false);			
		}
	}

	// Copies IpMux into the widgets; every protocol index must be 0 or 1 for setSelectedIndex to
	// accept it.
	public void set() {
		// Must run first: the Ethernet RTU ID lines below read ipPanel.isEnabled(), and
		// updateVariant enables every Ethernet child, so the later lines narrow only the RTU ID
		// spinners back to their checkbox state.
		updateVariant();
		enable_1.setSelected(IpMux.enable[0]);
		enable_2.setSelected(IpMux.enable[1]);
		enable_3.setSelected(IpMux.enable[2]);
		protocol_1.setSelectedIndex(IpMux.protocol[0]);
		protocol_2.setSelectedIndex(IpMux.protocol[1]);
		protocol_3.setSelectedIndex(IpMux.protocol[2]);
		otaPort_1.setValue(IpMux.otaPort[0]);
		otaPort_2.setValue(IpMux.otaPort[1]);
		otaPort_3.setValue(IpMux.otaPort[2]);
		otaComPort_1.setValue(IpMux.comPort[0]);
		otaComPort_2.setValue(IpMux.comPort[1]);
		otaComPort_3.setValue(IpMux.comPort[2]);
		enableRtu_1.setSelected(IpMux.enableRtu[0]);
		enableRtu_2.setSelected(IpMux.enableRtu[1]);
		enableRtu_3.setSelected(IpMux.enableRtu[2]);
		rtuId_1.setValue(IpMux.rtuId[0]);
		// Over-the-air RTU ID enablement depends on the stored flag alone, because updateVariant
		// never touches otaPanel.
		rtuId_1.setEnabled(IpMux.enableRtu[0]);
		rtuId_2.setValue(IpMux.rtuId[1]);
		rtuId_2.setEnabled(IpMux.enableRtu[1]);
		rtuId_3.setValue(IpMux.rtuId[2]);
		rtuId_3.setEnabled(IpMux.enableRtu[2]);
		
		ethEnable_1.setSelected(IpMux.ethEnable[0]);
		ethEnable_2.setSelected(IpMux.ethEnable[1]);
		ethEnable_3.setSelected(IpMux.ethEnable[2]);
		
		ethProtocol_1.setSelectedIndex(IpMux.ethProtocol[0]);
		ethProtocol_2.setSelectedIndex(IpMux.ethProtocol[1]);
		ethProtocol_3.setSelectedIndex(IpMux.ethProtocol[2]);
		
		ethPort_1.setValue(IpMux.ethPort[0]);
		ethPort_2.setValue(IpMux.ethPort[1]);
		ethPort_3.setValue(IpMux.ethPort[2]);
		
		ethComPort_1.setValue(IpMux.ethComPort[0]);
		ethComPort_2.setValue(IpMux.ethComPort[1]);
		ethComPort_3.setValue(IpMux.ethComPort[2]);
		
		ethEnableRtu_1.setSelected(IpMux.ethEnableRtu[0]);
		ethEnableRtu_2.setSelected(IpMux.ethEnableRtu[1]);
		ethEnableRtu_3.setSelected(IpMux.ethEnableRtu[2]);

		ethRtuId_1.setValue(IpMux.ethRtuId[0]);
		// Both conditions are needed: with variant 3, for example, ipPanel is disabled and
		// ethRtuId_1 stays disabled even if ethEnableRtu[0] is true; with variant 4 at 1.4.5 it
		// follows the stored flag.
		ethRtuId_1.setEnabled(ipPanel.isEnabled() && IpMux.ethEnableRtu[0]);
		ethRtuId_2.setValue(IpMux.ethRtuId[1]);
		ethRtuId_2.setEnabled(ipPanel.isEnabled() && IpMux.ethEnableRtu[1]);
		ethRtuId_3.setValue(IpMux.ethRtuId[2]);
		ethRtuId_3.setEnabled(ipPanel.isEnabled() && IpMux.ethEnableRtu[2]);
	
		delay_1.setValue(IpMux.delay[0]);
		delay_2.setValue(IpMux.delay[1]);
		delay_3.setValue(IpMux.delay[2]);
	}

	// Copies the widgets back into IpMux; values are read even from disabled Ethernet widgets, so
	// the eth* arrays are always overwritten whatever the variant.
	public void get() {
		IpMux.enable[0] = enable_1.isSelected();
		IpMux.enable[1] = enable_2.isSelected();
		IpMux.enable[2] = enable_3.isSelected();
		// Clears every slot of enableRtu, including any beyond the three rows; slots 0..2 are
		// filled again from the checkboxes further down.
		for (int i = 0; i < IpMux.enableRtu.length; i++)
			IpMux.enableRtu[i] = false;
		IpMux.protocol[0] = protocol_1.getSelectedIndex();
		IpMux.protocol[1] = protocol_2.getSelectedIndex();
		IpMux.protocol[2] = protocol_3.getSelectedIndex();
		// Typed spinner text only reaches the model on commitEdit; text that does not parse, or
		// lies outside the model range (for example 300 in an RTU ID box), throws ParseException.
		try {
			otaPort_1.commitEdit();
			otaPort_2.commitEdit();
			otaPort_3.commitEdit();
			otaComPort_1.commitEdit();
			otaComPort_2.commitEdit();
			otaComPort_3.commitEdit();
			rtuId_1.commitEdit();
			rtuId_2.commitEdit();
			rtuId_3.commitEdit();
		} catch (ParseException e) {}
		// The Integer casts hold because each model was built from int arguments and steps by int;
		// a value passed to setValue in set() that is not an Integer would fail here with
		// ClassCastException.
		IpMux.otaPort[0] = (Integer)otaPort_1.getValue();
		IpMux.otaPort[1] = (Integer)otaPort_2.getValue();
		IpMux.otaPort[2] = (Integer)otaPort_3.getValue();
		IpMux.comPort[0] = (Integer)otaComPort_1.getValue();
		IpMux.comPort[1] = (Integer)otaComPort_2.getValue();
		IpMux.comPort[2] = (Integer)otaComPort_3.getValue();
		
		IpMux.enableRtu[0] = enableRtu_1.isSelected();
		IpMux.enableRtu[1] = enableRtu_2.isSelected();
		IpMux.enableRtu[2] = enableRtu_3.isSelected();
		IpMux.rtuId[0] = (Integer)rtuId_1.getValue();
		IpMux.rtuId[1] = (Integer)rtuId_2.getValue();
		IpMux.rtuId[2] = (Integer)rtuId_3.getValue();

		
		IpMux.ethEnable[0] = ethEnable_1.isSelected();
		IpMux.ethEnable[1] = ethEnable_2.isSelected();
		IpMux.ethEnable[2] = ethEnable_3.isSelected();
		// Clears every slot of ethEnableRtu the same way; slots 0..2 are filled again from the
		// Ethernet checkboxes further down.
		for (int i = 0; i < IpMux.ethEnableRtu.length; i++)
			IpMux.ethEnableRtu[i] = false;
		IpMux.ethProtocol[0] = ethProtocol_1.getSelectedIndex();
		IpMux.ethProtocol[1] = ethProtocol_2.getSelectedIndex();
		IpMux.ethProtocol[2] = ethProtocol_3.getSelectedIndex();
		// Kept apart from the over-the-air block, so a parse failure there does not stop these
		// Ethernet and delay edits from being committed.
		try {
			ethPort_1.commitEdit();
			ethPort_2.commitEdit();
			ethPort_3.commitEdit();
			ethComPort_1.commitEdit();
			ethComPort_2.commitEdit();
			ethComPort_3.commitEdit();
			
			ethRtuId_1.commitEdit();
			ethRtuId_2.commitEdit();
			ethRtuId_3.commitEdit();

			delay_1.commitEdit();
			delay_2.commitEdit();
			delay_3.commitEdit();
		} catch (ParseException e) {}
		IpMux.ethPort[0] = (Integer)ethPort_1.getValue();
		IpMux.ethPort[1] = (Integer)ethPort_2.getValue();
		IpMux.ethPort[2] = (Integer)ethPort_3.getValue();
		IpMux.ethComPort[0] = (Integer)ethComPort_1.getValue();
		IpMux.ethComPort[1] = (Integer)ethComPort_2.getValue();
		IpMux.ethComPort[2] = (Integer)ethComPort_3.getValue();
		
		IpMux.ethEnableRtu[0] = ethEnableRtu_1.isSelected();
		IpMux.ethEnableRtu[1] = ethEnableRtu_2.isSelected();
		IpMux.ethEnableRtu[2] = ethEnableRtu_3.isSelected();
		IpMux.ethRtuId[0] = (Integer)ethRtuId_1.getValue();
		IpMux.ethRtuId[1] = (Integer)ethRtuId_2.getValue();
		IpMux.ethRtuId[2] = (Integer)ethRtuId_3.getValue();


		// Stored in the 0.1 s units of the spinner, so a spinner showing 50 puts 50 into
		// IpMux.delay.
		IpMux.delay[0] = (Integer)delay_1.getValue();
		IpMux.delay[1] = (Integer)delay_2.getValue();
		IpMux.delay[2] = (Integer)delay_3.getValue();
	}
	
}
