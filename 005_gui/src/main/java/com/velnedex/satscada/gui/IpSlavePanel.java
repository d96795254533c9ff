/*
 * Swing panel for editing three over-the-air slave entries and three Ethernet slave entries. Each
 * row has an enable checkbox, a TCP/MTCP protocol choice, a port spinner and an RTU ID spinner,
 * and Ethernet rows add a poll delay spinner. The constructor only builds the widgets with default
 * values. set copies the values held in IpSlave's arrays into the widgets, and get copies the
 * edited values back, with array index 0, 1 and 2 matching rows 1, 2 and 3. set also uses
 * updateVariant to decide whether the Ethernet group can be edited at all.
 */
package com.velnedex.satscada.gui;

import com.velnedex.satscada.common.ApplicationVersion;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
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
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class IpSlavePanel extends JPanel {

	private static final long serialVersionUID = 1505520591096483136L;
	/**
	 * Over-the-air row widgets. The _1, _2 and _3 suffixes map to index 0, 1 and 2 of the matching
	 * IpSlave array in set and get.
	 */
	private JCheckBox enable_1;
	private JComboBox<String> protocol_1;
	private JSpinner otaPort_1;
	private JLabel lblProtocol;
	private JLabel lblOtaPort;
	private JCheckBox enable_2;
	private JCheckBox enable_3;
	private JComboBox<String> protocol_2;
	private JComboBox<String> protocol_3;
	private JSpinner otaPort_2;
	private JSpinner otaPort_3;
	private JSpinner rtuId_1;
	private JSpinner rtuId_2;
	private JSpinner rtuId_3;
	private JLabel lblRtuId;
	private JPanel otaPanel;
	private JPanel ipPanel;
	/**
	 * Ethernet row widgets. All of them are direct children of ipPanel, so updateVariant enables
	 * or disables them along with it.
	 */
	private JCheckBox ethEnable_1;
	private JLabel lblEthProtocol;
	private JLabel lblEthIpPort;
	private JLabel lblEthRtuId;
	private JCheckBox ethEnable_2;
	private JCheckBox ethEnable_3;
	private JComboBox<String> ethProtocol_1;
	private JComboBox<String> ethProtocol_2;
	private JComboBox<String> ethProtocol_3;
	private JSpinner ethPort_1;
	private JSpinner ethPort_2;
	private JSpinner ethPort_3;
	private JSpinner ethRtuId_1;
	private JSpinner ethRtuId_2;
	private JSpinner ethRtuId_3;
	/**
	 * Per-row Ethernet poll delay, in tenths of a second according to the Delay header tooltip.
	 */
	private JSpinner delay_3;
	private JSpinner delay_2;
	private JSpinner delay_1;
	/**
	 * Create the panel.
	 */
	public IpSlavePanel() {
		/**
		 * Set global help file
		 */
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				// componentShown fires each time this panel becomes visible, so the shared help
				// page always follows whichever panel was shown last.
				SatScadaUI.help = "gui/ipslave.html";
			}
		});
		setBorder(null);
		// With a null layout the two group panels sit at the absolute bounds given below and do
		// not resize or move with the window.
		setLayout(null );
		
		// The over-the-air group sits at a fixed position in the top-left corner, 214 by 130
		// pixels.
		otaPanel = new JPanel();
		otaPanel.setBounds(7, 7, 214, 130);
		otaPanel.setToolTipText("");
		otaPanel.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		otaPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Over-the-Air", TitledBorder.LEADING, TitledBorder.TOP, new Font("Segoe UI", Font.PLAIN, 12), new Color(0, 0, 0)));
		add( otaPanel );
		// There are four columns: the enable checkbox, then centred protocol, OTA port and RTU ID.
		// Row 0 holds the headers and rows 1 to 3 hold the entries, each placed with a "cell
		// column row" constraint.
		otaPanel.setLayout(new MigLayout("", "[][center][center][center]", "[][][][]"));
		
		lblProtocol = new JLabel("Protocol");
		otaPanel.add(lblProtocol, "cell 1 0,alignx center");
		// Wrapping the text in <html> makes Swing render the tooltip as HTML, which is what lets
		// the <br> in the next tooltip break the line.
		lblProtocol.setToolTipText("<html>\r\nType of modbus and transport method to use.\r\n</html>");
		lblProtocol.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		lblOtaPort = new JLabel("OTA Port");
		otaPanel.add(lblOtaPort, "cell 2 0,alignx center");
		lblOtaPort.setToolTipText("<html>\r\nOver-the-air port number.<br>\r\nIn the range 1 to 3.\r\n</html>");
		lblOtaPort.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		lblRtuId = new JLabel("RTU ID");
		otaPanel.add(lblRtuId, "cell 3 0,alignx center");
		lblRtuId.setToolTipText("<html>\r\nModbus address in the range 1..247.\r\n</html>");
		lblRtuId.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		enable_1 = new JCheckBox("");
		otaPanel.add(enable_1, "cell 0 1");
		enable_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		protocol_1 = new JComboBox<String>();
		otaPanel.add(protocol_1, "cell 1 1");
		protocol_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		protocol_1.setMinimumSize(new Dimension(60, 20));
		protocol_1.setMaximumSize(new Dimension(60, 20));
		// The order of this list fixes the stored meaning: index 0 is TCP and 1 is MTCP. get and
		// set exchange the index, not the text, so reordering or inserting strings changes how
		// saved settings are read.
		protocol_1.setModel(new DefaultComboBoxModel<String>(new String[] {"TCP", "MTCP"}));
		// The row shows TCP until set loads the stored index.
		protocol_1.setSelectedIndex(0);
		
		otaPort_1 = new JSpinner();
		otaPanel.add(otaPort_1, "cell 2 1");
		otaPort_1.setPreferredSize(new Dimension(40, 20));
		// SpinnerNumberModel takes value, minimum, maximum and step. The spinner starts at 1 and
		// steps through 1 to 3 only, matching the OTA Port tooltip.
		otaPort_1.setModel(new SpinnerNumberModel(1, 1, 3, 1));
		otaPort_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		otaPort_1.setMaximumSize(new Dimension(40, 20));
		otaPort_1.setMinimumSize(new Dimension(40, 20));
		
		rtuId_1 = new JSpinner();
		otaPanel.add(rtuId_1, "cell 3 1");
		// The RTU ID starts at 1 and is bounded to 1 to 247, the range the header tooltip gives.
		rtuId_1.setModel(new SpinnerNumberModel(1, 1, 247, 1));
		rtuId_1.setMinimumSize(new Dimension(50, 20));
		rtuId_1.setMaximumSize(new Dimension(45, 20));
		rtuId_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		enable_2 = new JCheckBox("");
		otaPanel.add(enable_2, "cell 0 2");
		enable_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		protocol_2 = new JComboBox<String>();
		otaPanel.add(protocol_2, "cell 1 2");
		protocol_2.setModel(new DefaultComboBoxModel<String>(new String[] {"TCP", "MTCP"}));
		protocol_2.setSelectedIndex(0);
		protocol_2.setPreferredSize(new Dimension(60, 18));
		protocol_2.setMinimumSize(new Dimension(60, 20));
		protocol_2.setMaximumSize(new Dimension(60, 20));
		protocol_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		otaPort_2 = new JSpinner();
		otaPanel.add(otaPort_2, "cell 2 2");
		otaPort_2.setPreferredSize(new Dimension(40, 20));
		otaPort_2.setModel(new SpinnerNumberModel(1, 1, 3, 1));
		otaPort_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		otaPort_2.setMinimumSize(new Dimension(40, 20));
		otaPort_2.setMaximumSize(new Dimension(40, 20));
		
		rtuId_2 = new JSpinner();
		otaPanel.add(rtuId_2, "cell 3 2");
		rtuId_2.setModel(new SpinnerNumberModel(1, 1, 247, 1));
		rtuId_2.setMinimumSize(new Dimension(50, 20));
		rtuId_2.setMaximumSize(new Dimension(45, 20));
		rtuId_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		enable_3 = new JCheckBox("");
		otaPanel.add(enable_3, "cell 0 3");
		enable_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		protocol_3 = new JComboBox<String>();
		otaPanel.add(protocol_3, "cell 1 3");
		protocol_3.setModel(new DefaultComboBoxModel<String>(new String[] {"TCP", "MTCP"}));
		protocol_3.setSelectedIndex(0);
		protocol_3.setMinimumSize(new Dimension(60, 20));
		protocol_3.setMaximumSize(new Dimension(60, 20));
		protocol_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		otaPort_3 = new JSpinner();
		otaPanel.add(otaPort_3, "cell 2 3");
		otaPort_3.setPreferredSize(new Dimension(40, 20));
		otaPort_3.setModel(new SpinnerNumberModel(1, 1, 3, 1));
		otaPort_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		otaPort_3.setMinimumSize(new Dimension(40, 20));
		otaPort_3.setMaximumSize(new Dimension(40, 20));
		
		rtuId_3 = new JSpinner();
		otaPanel.add(rtuId_3, "cell 3 3");
		rtuId_3.setModel(new SpinnerNumberModel(1, 1, 247, 1));
		rtuId_3.setMinimumSize(new Dimension(50, 20));
		rtuId_3.setMaximumSize(new Dimension(45, 20));
		rtuId_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		ipPanel = new JPanel();
		// Placed below the over-the-air group: that group ends at 7 + 130 = 137, leaving a 4-pixel
		// gap before 141. It is wider, 273 against 214, to fit the extra Delay column.
		ipPanel.setBounds(7, 141, 273, 130);
		ipPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Ethernet", TitledBorder.LEADING, TitledBorder.TOP, new Font("Segoe UI", Font.PLAIN, 12), new Color(0, 0, 0)));
		add( ipPanel );
		// Five columns, the same as the over-the-air group plus a fifth for Delay.
		ipPanel.setLayout(new MigLayout("", "[][center][center][center][]", "[][][][]"));
		
		lblEthProtocol = new JLabel("Protocol");
		lblEthProtocol.setToolTipText("<html>\r\nType of modbus and transport method to use.\r\n</html>");
		lblEthProtocol.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ipPanel.add(lblEthProtocol, "cell 1 0,alignx center");
		
		lblEthIpPort = new JLabel("IP Port");
		lblEthIpPort.setToolTipText("<html>\r\nIP port number in the range 501 to 503.\r\n</html>");
		lblEthIpPort.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ipPanel.add(lblEthIpPort, "cell 2 0,alignx center");
		
		lblEthRtuId = new JLabel("RTU ID");
		lblEthRtuId.setToolTipText("<html>\r\nModbus address in the range 1..247.\r\n</html>");
		lblEthRtuId.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ipPanel.add(lblEthRtuId, "cell 3 0,alignx center");
		
		// Kept as a local because nothing later changes or reads this label.
		JLabel lblDelay = new JLabel("Delay");
		lblDelay.setToolTipText("<html>\r\nTime to wait to the next poll (.1 sec).\r\n</html>");
		lblDelay.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ipPanel.add(lblDelay, "cell 4 0,alignx center");
		
		ethEnable_1 = new JCheckBox("");
		ethEnable_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ipPanel.add(ethEnable_1, "cell 0 1");
		
		ethProtocol_1 = new JComboBox<String>();
		ethProtocol_1.setModel(new DefaultComboBoxModel<String>(
				new String[] { "TCP", "MTCP" }));
		ethProtocol_1.setSelectedIndex(0);
		ethProtocol_1.setMinimumSize(new Dimension(60, 20));
		ethProtocol_1.setMaximumSize(new Dimension(60, 20));
		ethProtocol_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ipPanel.add(ethProtocol_1, "cell 1 1");
		
		ethPort_1 = new JSpinner();
		// The Ethernet port starts at 501 and the spinner steps only through 501 to 503, as the IP
		// Port tooltip states.
		ethPort_1.setModel(new SpinnerNumberModel(501, 501, 503, 1));
		ethPort_1.setPreferredSize(new Dimension(50, 20));
		ethPort_1.setMinimumSize(new Dimension(50, 20));
		ethPort_1.setMaximumSize(new Dimension(50, 20));
		ethPort_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ipPanel.add(ethPort_1, "cell 2 1");
		
		ethRtuId_1 = new JSpinner();
		ethRtuId_1.setModel(new SpinnerNumberModel(1, 1, 247, 1));
		ethRtuId_1.setMinimumSize(new Dimension(50, 20));
		ethRtuId_1.setMaximumSize(new Dimension(45, 20));
		ethRtuId_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ipPanel.add(ethRtuId_1, "cell 3 1");
		
		delay_1 = new JSpinner();
		// In tenths of a second, the default 50 is 5 s and the range 10 to 36000 runs from 1 s to
		// one hour. The step of 10 moves one second per click, so 50 goes to 60.
		delay_1.setModel(new SpinnerNumberModel(50, 10, 36000, 10));
		delay_1.setMinimumSize(new Dimension(55, 20));
		delay_1.setMaximumSize(new Dimension(70, 20));
		delay_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ipPanel.add(delay_1, "cell 4 1");
		
		ethEnable_2 = new JCheckBox("");
		ethEnable_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ipPanel.add(ethEnable_2, "cell 0 2");
		
		ethProtocol_2 = new JComboBox<String>();
		ethProtocol_2.setModel(new DefaultComboBoxModel<String>(
				new String[] { "TCP", "MTCP" }));
		ethProtocol_2.setSelectedIndex(0);
		ethProtocol_2.setPreferredSize(new Dimension(60, 18));
		ethProtocol_2.setMinimumSize(new Dimension(60, 20));
		ethProtocol_2.setMaximumSize(new Dimension(60, 20));
		ethProtocol_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ipPanel.add(ethProtocol_2, "cell 1 2");
		
		ethPort_2 = new JSpinner();
		ethPort_2.setModel(new SpinnerNumberModel(501, 501, 503, 1));
		ethPort_2.setPreferredSize(new Dimension(50, 20));
		ethPort_2.setMinimumSize(new Dimension(50, 20));
		ethPort_2.setMaximumSize(new Dimension(50, 20));
		ethPort_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ipPanel.add(ethPort_2, "cell 2 2");
		
		ethRtuId_2 = new JSpinner();
		ethRtuId_2.setModel(new SpinnerNumberModel(1, 1, 247, 1));
		ethRtuId_2.setMinimumSize(new Dimension(50, 20));
		ethRtuId_2.setMaximumSize(new Dimension(45, 20));
		ethRtuId_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ipPanel.add(ethRtuId_2, "cell 3 2");
		
		delay_2 = new JSpinner();
		delay_2.setModel(new SpinnerNumberModel(50, 10, 36000, 10));
		delay_2.setMinimumSize(new Dimension(55, 20));
		delay_2.setMaximumSize(new Dimension(70, 20));
		delay_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ipPanel.add(delay_2, "cell 4 2");
		
		ethEnable_3 = new JCheckBox("");
		ethEnable_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ipPanel.add(ethEnable_3, "cell 0 3");
		
		ethProtocol_3 = new JComboBox<String>();
		ethProtocol_3.setModel(new DefaultComboBoxModel<String>(
				new String[] { "TCP", "MTCP" }));
		ethProtocol_3.setSelectedIndex(0);
		ethProtocol_3.setMinimumSize(new Dimension(60, 20));
		ethProtocol_3.setMaximumSize(new Dimension(60, 20));
		ethProtocol_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ipPanel.add(ethProtocol_3, "cell 1 3");
		
		ethPort_3 = new JSpinner();
		ethPort_3.setModel(new SpinnerNumberModel(501, 501, 503, 1));
		ethPort_3.setPreferredSize(new Dimension(50, 20));
		ethPort_3.setMinimumSize(new Dimension(50, 20));
		ethPort_3.setMaximumSize(new Dimension(50, 20));
		ethPort_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ipPanel.add(ethPort_3, "cell 2 3");
		
		ethRtuId_3 = new JSpinner();
		ethRtuId_3.setModel(new SpinnerNumberModel(1, 1, 247, 1));
		ethRtuId_3.setMinimumSize(new Dimension(50, 20));
		ethRtuId_3.setMaximumSize(new Dimension(45, 20));
		ethRtuId_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ipPanel.add(ethRtuId_3, "cell 3 3");
		
		delay_3 = new JSpinner();
		delay_3.setModel(new SpinnerNumberModel(50, 10, 36000, 10));
		delay_3.setMinimumSize(new Dimension(55, 20));
		delay_3.setMaximumSize(new Dimension(70, 20));
		delay_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		ipPanel.add(delay_3, "cell 4 3");
	}
	
	/**
	 * JComponent.setEnabled does not cascade to children, so each component inside ipPanel is
	 * switched along with the panel itself. Example: variant 4 with version 1.4.4 compares below
	 * 1.4.5, so the panel and every child are disabled. Disabled widgets still hold values, and
	 * get copies them back regardless.
	 */
	private void updateVariant() {
		/**
		 * If model variant is 4 and version >= 1.4.5 then enable
		 * Ethernet inputs, else keep them disabled.
		 */
		if( ( General.variant.getVariant() == 4 ) && ( General.appVersion.compareTo( new ApplicationVersion( 1, 4, 5 ) ) >= 0 ) ) {
			ipPanel.setEnabled( true );
			for( Component cp : ipPanel.getComponents() ) {
				cp.setEnabled( true );
			}
		}
		else {
			ipPanel.setEnabled( false );
			for( Component cp : ipPanel.getComponents() ) {
				cp.setEnabled( false );
			}
		}
	}
	
	/**
	 * Must run after IpSlave's arrays are filled. The protocol entries must be 0 or 1, because
	 * setSelectedIndex rejects an index outside the two-entry list with IllegalArgumentException.
	 */
	public void set() {
		// Enable feature depending on model variant and version
		updateVariant();
		
		enable_1.setSelected(IpSlave.enable[0]);
		enable_2.setSelected(IpSlave.enable[1]);
		enable_3.setSelected(IpSlave.enable[2]);
		
		protocol_1.setSelectedIndex(IpSlave.protocol[0]);
		protocol_2.setSelectedIndex(IpSlave.protocol[1]);
		protocol_3.setSelectedIndex(IpSlave.protocol[2]);
		
		// The stored int is autoboxed to Integer here, which keeps the cast back to int in get
		// working.
		otaPort_1.setValue(IpSlave.otaPort[0]);
		otaPort_2.setValue(IpSlave.otaPort[1]);
		otaPort_3.setValue(IpSlave.otaPort[2]);
		
		rtuId_1.setValue(IpSlave.rtuId[0]);
		rtuId_2.setValue(IpSlave.rtuId[1]);
		rtuId_3.setValue(IpSlave.rtuId[2]);
		
		/*
		 * Network configuration
		 */
		ethEnable_1.setSelected( IpSlave.ethEnable[0] );
		ethEnable_2.setSelected( IpSlave.ethEnable[1] );
		ethEnable_3.setSelected( IpSlave.ethEnable[2] );
		
		ethProtocol_1.setSelectedIndex( IpSlave.ethProtocol[0] );
		ethProtocol_2.setSelectedIndex( IpSlave.ethProtocol[1] );
		ethProtocol_3.setSelectedIndex( IpSlave.ethProtocol[2] );
		
		ethPort_1.setValue( IpSlave.ethPort[0] );
		ethPort_2.setValue( IpSlave.ethPort[1] );
		ethPort_3.setValue( IpSlave.ethPort[2] );
		
		ethRtuId_1.setValue( IpSlave.ethRtuId[0] );
		ethRtuId_2.setValue( IpSlave.ethRtuId[1] );
		ethRtuId_3.setValue( IpSlave.ethRtuId[2] );
		
		delay_1.setValue( IpSlave.delay[0] );
		delay_2.setValue( IpSlave.delay[1] );
		delay_3.setValue( IpSlave.delay[2] );
	}
	
	/**
	 * The reverse of set: it writes each widget's current state into the same IpSlave array slot
	 * that set read it from.
	 */
	public void get() {
		/*
		 * Over-the-air Modbus RTU
		 */
		IpSlave.enable[0] = enable_1.isSelected();
		IpSlave.enable[1] = enable_2.isSelected();
		IpSlave.enable[2] = enable_3.isSelected();
		
		IpSlave.protocol[0] = protocol_1.getSelectedIndex();
		IpSlave.protocol[1] = protocol_2.getSelectedIndex();
		IpSlave.protocol[2] = protocol_3.getSelectedIndex();
		
		// commitEdit pushes text still being typed in a spinner's editor into its model. Without
		// it, a number typed but not yet confirmed would be missed by getValue. A ParseException
		// ends this block at the failing spinner, and that spinner and the ones after it report
		// their last committed value.
		try {
			otaPort_1.commitEdit();
			otaPort_2.commitEdit();
			otaPort_3.commitEdit();
			
			rtuId_1.commitEdit();
			rtuId_2.commitEdit();
			rtuId_3.commitEdit();
		} catch (ParseException e) {
			
		}
		// (int) unboxes the Integer that the int-built models hold. A model holding another Number
		// type would throw ClassCastException here.
		IpSlave.otaPort[0] = (int) otaPort_1.getValue();
		IpSlave.otaPort[1] = (int) otaPort_2.getValue();
		IpSlave.otaPort[2] = (int) otaPort_3.getValue();
		
		IpSlave.rtuId[0] = (int) rtuId_1.getValue();
		IpSlave.rtuId[1] = (int) rtuId_2.getValue();
		IpSlave.rtuId[2] = (int) rtuId_3.getValue();
		
		/*
		 * Ethernet Modbus RTU
		 */
		IpSlave.ethEnable[0] = ethEnable_1.isSelected();
		IpSlave.ethEnable[1] = ethEnable_2.isSelected();
		IpSlave.ethEnable[2] = ethEnable_3.isSelected();
		
		IpSlave.ethProtocol[0] = ethProtocol_1.getSelectedIndex();
		IpSlave.ethProtocol[1] = ethProtocol_2.getSelectedIndex();
		IpSlave.ethProtocol[2] = ethProtocol_3.getSelectedIndex();
		
		// Same commit step for the nine Ethernet spinners, all in one try. An unparsable entry
		// therefore leaves the spinners after it in this list at their previous values.
		try {
			ethPort_1.commitEdit();
			ethPort_2.commitEdit();
			ethPort_3.commitEdit();
			
			ethRtuId_1.commitEdit();
			ethRtuId_2.commitEdit();
			ethRtuId_3.commitEdit();
			
			delay_1.commitEdit();
			delay_2.commitEdit();
			delay_3.commitEdit();
			
		} catch (ParseException e) {
			
		}
		
		IpSlave.ethPort[0] = (int) ethPort_1.getValue();
		IpSlave.ethPort[1] = (int) ethPort_2.getValue();
		IpSlave.ethPort[2] = (int) ethPort_3.getValue();
		
		IpSlave.ethRtuId[0] = (int) ethRtuId_1.getValue();
		IpSlave.ethRtuId[1] = (int) ethRtuId_2.getValue();
		IpSlave.ethRtuId[2] = (int) ethRtuId_3.getValue();
		
		// Stored in tenths of a second; for example, the default 50 is written as 50 and means 5
		// s.
		IpSlave.delay[0] = (int) delay_1.getValue();
		IpSlave.delay[1] = (int) delay_2.getValue();
		IpSlave.delay[2] = (int) delay_3.getValue();
				
	}
}
