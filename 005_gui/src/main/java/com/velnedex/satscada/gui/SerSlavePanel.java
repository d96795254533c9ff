/*
 * Edits the two serial slave entries held in SerSlave, one row each with an enable box, a port
 * spinner limited to 0..1 and an RTU ID spinner limited to 1..247. set loads the rows from
 * SerSlave and get writes them back, so the static arrays change only when get is called.
 */
package com.velnedex.satscada.gui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.ParseException;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

public class SerSlavePanel extends JPanel {

	private static final long serialVersionUID = -3521364688826986460L;
	private JCheckBox enable_1;
	private JSpinner port_1;
	private JCheckBox enable_2;
	private JSpinner port_2;
	private JLabel lblPort;
	private JSpinner rtuId_1;
	private JSpinner rtuId_2;
	private JLabel lblRtuId;

	public SerSlavePanel() {
		
		// Points the shared help page at the serial slave topic each time the panel is shown.
		this.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				SatScadaUI.help = "gui/serslave.html";
			}
		});

		this.setBorder(null);
		// Three columns for enable box, port and RTU ID; row 0 holds the headers, rows 1 and 2 the
		// two entries.
		this.setLayout(new MigLayout("", "[][center][29.00,center]", "[10.00][][]"));
		
		lblPort = new JLabel("Port");
		lblPort.setToolTipText("<html>\r\nSerial port number in the range 0 to 1.\r\n</html>");
		lblPort.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblPort, "cell 1 0");
		
		lblRtuId = new JLabel("RTU ID");
		lblRtuId.setToolTipText("<html>\r\nModbus address in the range 1..247.\r\n</html>");
		lblRtuId.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblRtuId, "cell 2 0");
		
		enable_1 = new JCheckBox("");
		enable_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(enable_1, "cell 0 1");
		
		port_1 = new JSpinner();
		// Starts at 0 with bounds 0 and 1 and step 1, the two port numbers Serial.isSerial
		// accepts.
		port_1.setModel(new SpinnerNumberModel(0, 0, 1, 1));
		port_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		port_1.setMaximumSize(new Dimension(40, 20));
		port_1.setMinimumSize(new Dimension(40, 20));
		add(port_1, "cell 1 1");
		
		rtuId_1 = new JSpinner();
		rtuId_1.setModel(new SpinnerNumberModel(1, 1, 247, 1));
		rtuId_1.setMinimumSize(new Dimension(50, 20));
		rtuId_1.setMaximumSize(new Dimension(45, 20));
		rtuId_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(rtuId_1, "cell 2 1");

		enable_2 = new JCheckBox("");
		enable_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(enable_2, "cell 0 2");
		
		port_2 = new JSpinner();
		port_2.setModel(new SpinnerNumberModel(0, 0, 1, 1));
		port_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		port_2.setMinimumSize(new Dimension(40, 20));
		port_2.setMaximumSize(new Dimension(40, 20));
		add(port_2, "cell 1 2");
		
		rtuId_2 = new JSpinner();
		rtuId_2.setModel(new SpinnerNumberModel(1, 1, 247, 1));
		rtuId_2.setMinimumSize(new Dimension(50, 20));
		rtuId_2.setMaximumSize(new Dimension(45, 20));
		rtuId_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(rtuId_2, "cell 2 2");
	}
	
	public void set() {
		enable_1.setSelected(SerSlave.enable[0]);
		enable_2.setSelected(SerSlave.enable[1]);
		port_1.setValue(SerSlave.port[0]);
		port_2.setValue(SerSlave.port[1]);
		rtuId_1.setValue(SerSlave.rtuId[0]);
		rtuId_2.setValue(SerSlave.rtuId[1]);
		// Both ID spinners are enabled on each load, whatever the enable boxes say.
		rtuId_1.setEnabled(true);
		rtuId_2.setEnabled(true);
	}
	
	public void get() {
		SerSlave.enable[0] = enable_1.isSelected();
		SerSlave.enable[1] = enable_2.isSelected();
		// commitEdit pushes typed text into the spinner models first; if text fails to parse the
		// exception is ignored and the model keeps its last valid value, which is what gets read
		// below.
		try {
			port_1.commitEdit();
			port_2.commitEdit();
			rtuId_1.commitEdit();
			rtuId_2.commitEdit();
		} catch (ParseException e) {
		}
		// The models were built from int values, so getValue returns an Integer and the casts
		// unbox it.
		SerSlave.port[0] = (int)port_1.getValue();
		SerSlave.port[1] = (int)port_2.getValue();
		SerSlave.rtuId[0] = (int)rtuId_1.getValue();
		SerSlave.rtuId[1] = (int)rtuId_2.getValue();
	}

}
