/*
 * Swing panel that edits the one-shot settings held in OneShot: set() copies the static values
 * into the controls and get() copies the edited values back. The Clear button sends one boolean
 * property to the connected device, first checking the on-screen Enable box and the connection,
 * and reports the outcome in the status bar. Each time the panel is shown, it points the shared
 * help page at the one-shot help file.
 */
package com.velnedex.satscada.gui;

import com.velnedex.satscada.common.Properties;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.ParseException;
import java.util.concurrent.Semaphore;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OneShotPanel extends JPanel
{
	private static final Logger logger = LogManager.getLogger();
	private JCheckBox enable;
	private JCheckBox invert;
	private JSpinner port;
	private JSpinner delay;
	private JSpinner interval;
	/**
	 * One permit, so only one clear request from this panel is inside device.setProperties at a
	 * time; both the success and failure paths release it.
	 */
	private Semaphore sem = new Semaphore(1);

	
	public OneShotPanel()
	{
		// Runs each time the panel becomes visible, so the help shown matches the panel on screen.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				SatScadaUI.help = "gui/oneshot.html";
		    }
		});
		
        // With no layout manager, each component is placed only by its setBounds call; the
        // preferred, minimum and maximum sizes do not move it.
        setLayout(null);
        
        JLabel lblEnable = new JLabel("Enable");
        lblEnable.setToolTipText("<html>\r\n"
        	+ "If checked, one shot is enabled.\r\n"
        	+ "</html>");	
        lblEnable.setMinimumSize(new Dimension(60, 14));
        lblEnable.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        lblEnable.setBounds(10, 11, 60, 16);
        add(lblEnable);
        
        enable = new JCheckBox("");
        enable.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        enable.setBounds(65, 9, 21, 21);
        add(enable);
        
        JLabel lblPort = new JLabel("Port");
        lblPort.setToolTipText("<html>\r\n"
        	+ "Onboard I/O pin to be monitored.  This pin must first<br> \r\n"
            + "be enabled on the onboard I/O form.\r\n"
            + "</html>");	
        lblPort.setMinimumSize(new Dimension(60, 14));
        lblPort.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        lblPort.setBounds(10, 38, 60, 16);
        add(lblPort);
        
        JLabel lblInvert = new JLabel("Invert");
        lblInvert.setToolTipText("<html>\r\n"
        	+ "If checked the digital input will be<br>\r\n"
        	+ "inverted as it is monitored.\r\n"
        	+ "</html>");	
        lblInvert.setMinimumSize(new Dimension(60, 14));
        lblInvert.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        lblInvert.setBounds(10, 65, 60, 16);
        add(lblInvert);
        
        JLabel lblDelay = new JLabel("Delay");
        lblDelay.setToolTipText("<html>\r\n"
        	+ "The digital input sampling interval (.1 sec units).\r\n"
        	+ "</html>");	
        lblDelay.setMinimumSize(new Dimension(60, 14));
        lblDelay.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        lblDelay.setBounds(10, 92, 60, 16);
        add(lblDelay);
        
        JLabel lblInterval = new JLabel("Interval");
        lblInterval.setToolTipText("<html>\r\n"
        	+ "The detected pulse will be stretched to<br> \r\n"
        	+ "this length in time (.1 sec units).\r\n"
        	+ "</html>");
        lblInterval.setMinimumSize(new Dimension(60, 14));
        lblInterval.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        lblInterval.setBounds(10, 119, 60, 16);
        add(lblInterval);
        
        invert = new JCheckBox("");
        invert.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        invert.setBounds(65, 63, 21, 21);
        add(invert);
        
        port = new JSpinner();
        // Ports 1 to 4 in steps of 1, starting at 1 to match the OneShot default.
        port.setModel(new SpinnerNumberModel(1, 1, 4, 1));
        port.setPreferredSize(new Dimension(35, 20));
        port.setMinimumSize(new Dimension(35, 20));
        port.setMaximumSize(new Dimension(35, 20));
        port.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        port.setBounds(65, 38, 35, 20);
        add(port);
        
        delay = new JSpinner();
        // Minimum 1 and no maximum (null); per the tooltip the unit is a tenth of a second, so the
        // default 10 is one second.
        delay.setModel(new SpinnerNumberModel(new Integer(10), new Integer(1), null, new Integer(1)));
        delay.setPreferredSize(new Dimension(80, 20));
        delay.setMinimumSize(new Dimension(80, 20));
        delay.setMaximumSize(new Dimension(80, 20));
        delay.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        delay.setBounds(65, 91, 80, 20);
        add(delay);
        
        interval = new JSpinner();
        // Minimum 1 and no maximum; the default 1 stretches a pulse to a tenth of a second.
        interval.setModel(new SpinnerNumberModel(new Integer(1), new Integer(1), null, new Integer(1)));
        interval.setPreferredSize(new Dimension(80, 20));
        interval.setMinimumSize(new Dimension(80, 20));
        interval.setMaximumSize(new Dimension(80, 20));
        interval.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        interval.setBounds(65, 119, 80, 20);
        add(interval);
        
        JButton btnClear = new JButton("Clear");
        btnClear.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae) 
			{
				// Checks the checkbox on screen rather than OneShot.enable, so an unsaved tick is
				// enough to allow a clear.
				if(!enable.isSelected())
					StatusBar.set(StatusBar.ERR, "One shot is not enabled");
				else if(SatScadaUI.device == null)
					StatusBar.set(StatusBar.ERR, "You need to connect to the device first");
				else
				{
					StatusBar.set(StatusBar.OK, "One shot clear requested");
					
					// clear one shot count
					Properties p = new Properties();
					// Group 219, item 19 set to boolean true is the request that clears the count.
					p.add(219, 19, "true", "boolean");
					
					try
					{
						sem.acquire();
						SatScadaUI.device.setProperties(p);
						sem.release();
					}
					catch(Exception e) 
					{
						// Releasing here as well keeps a failed request from leaving the permit
						// taken and blocking later clicks.
						sem.release();
						// Shows the exception message, or its toString when the message is null,
						// in lower case, while the full stack trace goes to the trace log.
						StatusBar.set(StatusBar.ERR, "One shot clear error, " + (e.getMessage() != null ? e.getMessage() : e.toString()).toLowerCase());
						logger.trace("One shot clear error", e);
					}
				}
			}
		});
        btnClear.setToolTipText("<html>\r\n"
        	+ "Clear one shot pulse count and times.\r\n"
        	+ "</html>");
        btnClear.setPreferredSize(new Dimension(50, 20));
        btnClear.setMinimumSize(new Dimension(50, 20));
        btnClear.setMaximumSize(new Dimension(50, 20));
        btnClear.setMargin(new Insets(2, 8, 2, 8));
        btnClear.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        btnClear.setBounds(10, 159, 60, 20);
        add(btnClear);
	}
	
	
	/**
	 * Call after OneShot has been loaded or set to defaults; the spinners take the int values
	 * through autoboxing.
	 */
	public void set()
	{
    	enable.setSelected(OneShot.enable);
    	port.setValue(OneShot.port);
    	invert.setSelected(OneShot.invert);
    	delay.setValue(OneShot.delay);
    	interval.setValue(OneShot.interval);
	}

	
	/**
	 * Copies the controls back into OneShot. commitEdit parses text typed but not yet committed;
	 * if one throws ParseException, the later commits in the block are skipped and those spinners
	 * keep their last committed value.
	 */
	public void get()
	{
    	OneShot.enable = enable.isSelected();
    	OneShot.invert = invert.isSelected();
    	
    	try
    	{
    		port.commitEdit();
    		delay.commitEdit();
    		interval.commitEdit();
    	}
    	catch(ParseException pe) {}
    	
    	// The spinner models hold Integer values, so the cast unboxes them.
    	OneShot.port = (int)port.getValue();
    	OneShot.delay = (int)delay.getValue();
    	OneShot.interval = (int)interval.getValue();
	}
}
