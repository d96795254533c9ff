/*
 * Edits the static SerialMux settings through a form of checkboxes and spinners. set() copies the
 * stored values into the widgets, and get() writes the widget values back. Between those calls the
 * widgets keep their own state, so set() is the only way they pick up changes made to SerialMux.
 * The RTU ID spinner is enabled only while the RTU checkbox is ticked.
 */
package com.velnedex.satscada.gui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.ParseException;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

/**
 * settings panel for serial port multiplexing
 *
 */
public class SerialMuxPanel extends JPanel
{
	private static final long serialVersionUID = -8121525553014846919L;
	private JCheckBox enableCheck;
	private JSpinner srcPortSpinner;
	private JSpinner dstPortSpinner;
	private JLabel lblSrc;
	private JLabel lblDst;
	private JCheckBox enableRtuCheck;
	private JSpinner rtuIdSpinner;
	private JLabel lblRtuId;
	
	/**
	 * Create the panel.
	 */
	public SerialMuxPanel()
	{
		addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentShown(ComponentEvent e)
			{
				// Whenever the panel becomes visible, it points the shared help field at the
				// serial multiplexing page.
				SatScadaUI.help = "gui/sermux.html";
			}
		});
		setBorder(null);
		// Five columns hold the enable box, source, destination, RTU box and RTU ID. Row 0 holds
		// the labels and row 1 holds the controls.
		setLayout(new MigLayout("", "[][center][56.00,center][][]", "[10.00][]"));
		
		lblSrc = new JLabel("Src Port");
		lblSrc.setToolTipText("<html>\r\n"
			+ "Serial port number in the range 0 to 1.\r\n"
			+ "</html>");
		lblSrc.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblSrc, "cell 1 0");
		
		lblDst = new JLabel("Dst Port");
		lblDst.setToolTipText("<html>\r\n"
			+ "Com port number in the range 0 to 4.\r\n"
			+ "</html>");
		lblDst.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblDst, "cell 2 0");
		
		lblRtuId = new JLabel("RTU ID");
		lblRtuId.setToolTipText("<html>\r\n"
			+ "Modbus address in the range 0..247.<br>\r\n"
			+ "If 0 the message is broadcast.\r\n"
			+ "</html>");
		lblRtuId.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblRtuId, "cell 4 0,alignx center");
		
		enableCheck = new JCheckBox("");
		enableCheck.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(enableCheck, "cell 0 1");
		
		srcPortSpinner = new JSpinner();
		srcPortSpinner.setModel(new SpinnerNumberModel(0, 0, 1, 1));
		srcPortSpinner.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		srcPortSpinner.setMaximumSize(new Dimension(40, 20));
		srcPortSpinner.setMinimumSize(new Dimension(40, 20));
		add(srcPortSpinner, "cell 1 1");
		
		dstPortSpinner = new JSpinner();
		// The initial value 0 differs from the SerialMux default dstPort of 1, so the stored value
		// appears only after set().
		dstPortSpinner.setModel(new SpinnerNumberModel(0, 0, 4, 1));
		dstPortSpinner.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		dstPortSpinner.setMinimumSize(new Dimension(40, 20));
		dstPortSpinner.setMaximumSize(new Dimension(40, 20));
		add(dstPortSpinner, "cell 2 1");
		
		enableRtuCheck = new JCheckBox("");
		enableRtuCheck.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// User clicks fire this listener. Programmatic setSelected calls do not, which is
				// why set() syncs the spinner itself.
				rtuIdSpinner.setEnabled(enableRtuCheck.isSelected());
			}
		});
		enableRtuCheck.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(enableRtuCheck, "cell 3 1");
		
		rtuIdSpinner = new JSpinner();
		// Starts disabled to match the unticked RTU checkbox. The ID starts at 1 within 0..247.
		rtuIdSpinner.setEnabled(false);
		rtuIdSpinner.setModel(new SpinnerNumberModel(1, 0, 247, 1));
		rtuIdSpinner.setMinimumSize(new Dimension(50, 20));
		rtuIdSpinner.setMaximumSize(new Dimension(45, 20));
		rtuIdSpinner.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(rtuIdSpinner, "cell 4 1");
	}
	
	public void set()
	{
		enableCheck.setSelected(SerialMux.enable);
		srcPortSpinner.setValue(SerialMux.srcPort);
		dstPortSpinner.setValue(SerialMux.dstPort);
		enableRtuCheck.setSelected(SerialMux.enableRtu);
		// setSelected does not fire the action listener, so sync the spinner here
		rtuIdSpinner.setEnabled(SerialMux.enableRtu);
		rtuIdSpinner.setValue(SerialMux.rtuId);
	}
	
	public void get()
	{
		SerialMux.enable = enableCheck.isSelected();
		try
		{
			// Commits text typed but not yet confirmed with Enter. If one spinner throws, the
			// later ones in this sequence are not committed, and their last valid values are read.
			srcPortSpinner.commitEdit();
			dstPortSpinner.commitEdit();
			rtuIdSpinner.commitEdit();
		}
		catch (ParseException e){}
		// These casts hold because each model was built from int values with an int step.
		SerialMux.srcPort = (Integer)srcPortSpinner.getValue();
		SerialMux.dstPort = (Integer)dstPortSpinner.getValue();
		SerialMux.enableRtu = enableRtuCheck.isSelected();
		// The ID is stored even when RTU is off, so it is kept for later.
		SerialMux.rtuId = (Integer)rtuIdSpinner.getValue();
	}
}
