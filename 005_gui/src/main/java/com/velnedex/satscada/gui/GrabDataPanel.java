/*
 * A Swing sub-tab that edits the grab-data settings held in Serial.grabData. set() copies those
 * values into the widgets and get() writes the widgets back, so the shared object changes only
 * when get() is called. Components are placed at fixed pixel positions. Whenever the panel becomes
 * visible, it also sets the shared help page.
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
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Implements the grab data tab which is a sub-tab of the
 * serial set up
 */

public class GrabDataPanel extends JPanel {

	private JTextField prefix;
	private JCheckBox metaData;
	private JCheckBox flowControl;
	private JSpinner maxSize;
	private JSpinner delay;
	private JSpinner port;
	private JCheckBox enable;
	
/**
 * Constructor
 */
public GrabDataPanel() {

		//================================================================
		// Construct the panel
		//================================================================

		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				
				// Set each time the tab is shown, so the help page follows whichever tab was shown
				// last.
				SatScadaUI.help = "gui/grabserial.html";
			}
		});
		
		// With no layout manager, every component needs explicit setBounds or it will not appear,
		// and nothing reflows when the panel is resized.
		setLayout(null);
		
		JLabel lblEnable = new JLabel("Enable");
		lblEnable.setToolTipText("<html>\r\n"+
		"If checked data from the serial port will be grabbed and output to a file.  This<br>\r\n"+
		"file will be in the same folder as used by the ftp feature.  If ftp is enabled the<br>\r\n"+
		"file will therefore be transferred to a remote ftp site.\r\n"+
		"</html>");
		lblEnable.setMinimumSize(new Dimension(60,14));
		lblEnable.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		lblEnable.setBounds(10, 11, 60, 16);
		add(lblEnable);

		enable = new JCheckBox("");
		enable.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		enable.setBounds(101, 6, 21, 21);
		add(enable);

		JLabel lblPort = new JLabel("Port");
		lblPort.setToolTipText("<html>\r\n" +
			"Serial port to grab data from.\r\n" + "</html>");
		lblPort.setMinimumSize(new Dimension(60, 14));
		lblPort.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		lblPort.setBounds(10, 38, 60, 16);
		add(lblPort);

		port = new JSpinner();
		// Only ports 0 and 1 can be chosen, in steps of 1.
		port.setModel(new SpinnerNumberModel(0, 0, 1, 1));
		port.setPreferredSize(new Dimension(80, 20));
		port.setMinimumSize(new Dimension(80, 20));
		port.setMaximumSize(new Dimension(80, 20));
		port.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		port.setBounds(101, 36, 80, 20);
		add(port);

		JLabel lblDelay = new JLabel("Delay");
		lblDelay.setToolTipText("<html>\r\n"+
		"If there is no data within this amount of time after the last byte<br>\r\n"+
		"then the grabbed data will be output to a file (msec).\r\n"+
		"</html>");
		lblDelay.setMinimumSize(new Dimension(60, 14));
		lblDelay.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		lblDelay.setBounds(10, 70, 60, 16);
		add(lblDelay);

		delay = new JSpinner();
		// Milliseconds from 1000 (1 s) to 1800000 (30 min) in 1000 ms steps; the initial 30000
		// matches the GrabData default.
		delay.setModel(new SpinnerNumberModel(30000, 1000, 1800000, 1000)); 
		delay.setPreferredSize(new Dimension(80, 20));
		delay.setMinimumSize(new Dimension(80, 20));
		delay.setMaximumSize(new Dimension(80, 20));
		delay.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		delay.setBounds(101, 68, 80, 20);
		add(delay);

		JLabel lblMaxSize = new JLabel("Max Size");
		lblMaxSize.setToolTipText("<html>\r\n"+
		"Maximum number of bytes to be written to a file.  Any data<br>\r\n"+
		"after this and until the next timeout will be ignored.\r\n"+
		"</html>");
		lblMaxSize.setMinimumSize(new Dimension(60, 14));
		lblMaxSize.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		lblMaxSize.setBounds(10, 97, 60, 16);
		add(lblMaxSize);

		maxSize = new JSpinner();
		// Bytes from 100 to 10000000 in steps of 10; the initial 2000 matches the GrabData
		// default.
		maxSize.setModel(new SpinnerNumberModel(2000, 100, 10000000, 10)); 
		maxSize.setPreferredSize(new Dimension(80, 20));
		maxSize.setMinimumSize(new Dimension(80, 20));
		maxSize.setMaximumSize(new Dimension(80, 20));
		maxSize.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		maxSize.setBounds(101, 95, 80, 20);
		add(maxSize);

		JLabel lblFlowControl = new JLabel("XON/XOFF");
		lblFlowControl.setToolTipText("<html>\r\n"+
		"Flow control.  If this is set then XON and XOFF bytes<br>\r\n"+
		"will be written to the serial port.  Typically used for<br>\r\n"+
		"printer control.\r\n"+
		"</html>");
		lblFlowControl.setMinimumSize(new Dimension(60, 14));
		lblFlowControl.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		lblFlowControl.setBounds(10, 124, 60, 16);
		add(lblFlowControl);

		flowControl = new JCheckBox("");
		flowControl.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		flowControl.setBounds(101, 119, 21, 21);
		add(flowControl);

		JLabel lblPrefix = new JLabel("Filename Prefix");
		lblPrefix.setToolTipText("<html>\r\n"+
		"A string to be used to form the filename.  Date and time will be appended.<br>\r\n"+
		"If no prefix is provided then the terminal's mobile id will be used.\r\n"+
		"</html>");
		lblPrefix.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		lblPrefix.setBounds(10, 151, 81, 16);
		add(lblPrefix);

		prefix = new JTextField();
		prefix.setToolTipText("");
		prefix.setText("");
		prefix.setMinimumSize(new Dimension(110, 20));
		prefix.setMaximumSize(new Dimension(110, 20));
		prefix.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		// Keeps the start of the text visible in the 110-pixel field.
		prefix.setCaretPosition(0);
		prefix.setBounds(101, 150, 110, 20);
		add(prefix);

		JLabel lblMetaData = new JLabel("Meta Data");
		lblMetaData.setToolTipText("<html>\r\n"+
			"If checked meta data will be output.\r\n"+
			"</html>");
		lblMetaData.setMinimumSize(new Dimension(60, 14));
		lblMetaData.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		lblMetaData.setBounds(10, 178, 60, 16);
		add(lblMetaData);

		metaData = new JCheckBox("");
		metaData.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		metaData.setBounds(101, 173, 21, 21);
		add(metaData);
	}

	/**
	 * Copies every Serial.grabData value into its widget; call it before showing the panel so
	 * stale widget values are not later saved by get().
	 */
	public void set() {
		
		enable.setSelected(Serial.grabData.enable);
		port.setValue(Serial.grabData.port);
		delay.setValue(Serial.grabData.delay);
		maxSize.setValue(Serial.grabData.maxSize);
		flowControl.setSelected(Serial.grabData.flowControl);
		prefix.setText(Serial.grabData.prefix);
		// setText leaves the caret at the end, so it is moved back to show the start of a long
		// prefix.
		prefix.setCaretPosition(0);
		metaData.setSelected(Serial.grabData.metaData);

	}

	public void get() {

		// commitEdit pushes text the user typed but has not confirmed into the spinner model;
		// without it getValue would return the previous value. The three calls share one try, so a
		// parse failure on one skips the commits after it, and each of those spinners keeps its
		// last committed value.
		try {
			port.commitEdit();
			delay.commitEdit();
			maxSize.commitEdit();
		}
		catch (ParseException e) {}

		Serial.grabData.enable = enable.isSelected();
		// The casts work because each spinner model was built from int arguments, so its values
		// are Integer objects that unbox into the int fields.
		Serial.grabData.port = (Integer) port.getValue();
		Serial.grabData.delay = (Integer) delay.getValue();
		Serial.grabData.maxSize = (Integer) maxSize.getValue();
		Serial.grabData.flowControl = flowControl.isSelected();
		Serial.grabData.prefix = prefix.getText();
		Serial.grabData.metaData = metaData.isSelected();
	}
}
