/*
 * Builds the poll settings panel: two PollPanel cards in a CardLayout, a scroll bar that picks the
 * visible card, and a bottom row with the global enable box and two status buttons. set copies the
 * static Poll settings into the cards and get copies them back, passing each card its index. Get
 * Status starts a GetStatus thread that asks the connected device for two properties, checks the
 * config CRC against the terminal, then decodes a flag word into Poll.status and refreshes both
 * cards.
 */
package com.velnedex.satscada.gui;

import com.velnedex.satscada.common.Properties;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PollForm extends JPanel {

	private static final long serialVersionUID = 2752465412942977362L;
	private static final Logger logger = LogManager.getLogger();
	private PollPanel pollPanel[];
	private JScrollBar scrollBar;
	private CardLayout cl_leftPnl;
	private JPanel leftPnl;
	/**
	 * Last index into the scroll listener's card table; only that listener writes it.
	 */
	private int i;
	private JPanel topPanel;
	private JCheckBox enableAll;
	private JButton btnGetStatus;
	private JButton btnClearStatus;
	private JPanel btmPanel;
	
	public PollForm() {
		
		this.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				// Points the shared help page at the polls topic each time this panel becomes
				// visible.
				SatScadaUI.help = "gui/polls.html";
			}
		});
		
		this.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		this.setLayout(new MigLayout("", "[490.00,grow]", "[182.00][41.00]"));
		
		topPanel = new JPanel();
		this.add(topPanel, "cell 0 0,grow");
		topPanel.setLayout(new MigLayout("", "[490.00][]", "[61.00,top]"));
		
		leftPnl = new JPanel();
		topPanel.add(leftPnl, "cell 0 0,grow");
		leftPnl.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		leftPnl.setBorder(null);
		cl_leftPnl = new CardLayout(0, 0);
		leftPnl.setLayout(cl_leftPnl);
		cl_leftPnl.first(leftPnl);
				
		/* poll cards shown in the left-hand panel */
		pollPanel = new PollPanel[2];
		pollPanel[0] = new PollPanel();
		pollPanel[1] = new PollPanel();
		
		// The names "0" and "1" are what the scroll listener passes to show; the first card added
		// is the one displayed at start.
		leftPnl.add(pollPanel[0], "0");
		leftPnl.add(pollPanel[1], "1");
		
		scrollBar = new JScrollBar();
		scrollBar.setToolTipText("<html>\r\nYou can enter parameters for up to 16 polls. <br>\r\nThese are displayed 8 polls per form.   You can<br>\r\nnavigate these forms using the scroll bar.\r\n</html> ");
		scrollBar.setUnitIncrement(50);
		scrollBar.setBlockIncrement(50);
		// With the default range of 0 to 100 and a visible amount of 50, the value runs from 0 to
		// 50, and one step moves between the ends.
		scrollBar.setVisibleAmount(50);
		scrollBar.addAdjustmentListener(new AdjustmentListener() {
			@Override
			public void adjustmentValueChanged(AdjustmentEvent e) {
				// Maps value/25 to a card name: value 0 gives index 0 and card "0", value 30 gives
				// index 1 and card "1", and the top value 50 gives index 2 and card "1".
				int[] ix = {0, 1, 1, 0};
				i = scrollBar.getValue()/25;
				cl_leftPnl.show(leftPnl, String.valueOf(ix[i]));
			}
		});
		scrollBar.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		scrollBar.setPreferredSize(new Dimension(17, 240));
		
		topPanel.add(scrollBar, "cell 1 0");
		
		btmPanel = new JPanel();
		this.add(btmPanel, "cell 0 1,grow");
		// Null layout, so each child below is placed only by its setBounds call.
		btmPanel.setLayout(null);
		
		enableAll = new JCheckBox("Enable Polling");
		enableAll.setBounds(47, 7, 101, 25);
		btmPanel.add(enableAll);
		enableAll.setToolTipText("<html>\r\nTakes precedence over the individual poll enable<br>\r\ncheck boxes.  Used to disable and re-enable the<br>\r\nentire set of polls.\r\n<html>");
		enableAll.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		btnGetStatus = new JButton("Get Status");
		btnGetStatus.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Status needs an open device and at least one enabled poll; either failure only
				// reports to the status bar.
				if (SatScadaUI.device == null) {
					StatusBar.set(StatusBar.ERR, "You need to connect to the device before getting status");
					return;
				}
				if (Poll.isEnabled() == false) {
					StatusBar.set(StatusBar.ERR, "There are no polls enabled, no status to report");
					return;
				}
				new GetStatus().start();
			}
		});
		btnGetStatus.setBounds(154, 9, 83, 23);
		btmPanel.add(btnGetStatus);
		btnGetStatus.setToolTipText("<html>\r\nGet poll status from terminal.  Status of<br>\r\nlast executed poll group.\r\n</html>");
		
		btnClearStatus = new JButton("Clear Status");
		btnClearStatus.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				StatusBar.clear();
				// Resets the shared status array first, then has each card redraw its statuses
				// from it.
				Arrays.fill(Poll.status, Poll.UNKNOWN);
				for (int i = 0; i < 2; i++) {
					pollPanel[i].setStatus(i);
				}
			}
		});
		btnClearStatus.setBounds(247, 9, 91, 23);
		btmPanel.add(btnClearStatus);
		btnClearStatus.setToolTipText("<html>\r\nClear poll status in table.\r\n</html>");
	}
	
	public void set() {
		// Loads the controls from Poll and returns the scroll bar to 0, which shows card "0"
		// through the listener when the value actually changes.
		enableAll.setSelected(Poll.enableAll);
		for (int i = 0; i < 2; i++) {
			pollPanel[i].set(i);
		}
		scrollBar.setValue(0);
	}
	
	public void get() {
		// GetStatus calls this before computing the CRC, so the check uses what is on screen.
		Poll.enableAll = enableAll.isSelected();
		for (int i = 0; i < 2; i++) {
			pollPanel[i].get(i);
		}
	}
	
	/**
	 * Runs in two phases: the first sends the request and stops on any exception; in the second a
	 * null reply or a CRC value that does not parse as an int ends in the second catch.
	 */
	public class GetStatus extends Thread {
		
		public void run() {
			try {
				StatusBar.set(StatusBar.OK, "Reading poll status from terminal ...");
				Properties p = new Properties();
				p.add(0xd0, 16);
				p.add(0xd2, 18);
				SatScadaUI.device.flush();
				SatScadaUI.device.getProperties(p);
			} catch (Exception e) {
				StatusBar.set(StatusBar.ERR, "Couldn't read poll status from terminal, " + e.getMessage().toLowerCase());
				logger.fatal("Couldn't read poll status from terminal", e);
				return;
			}
			
			try {
				Properties p;
				p = SatScadaUI.device.propertyValues();
				if (p == null) {
					throw new Exception();
				}
				get();
				// A mismatch stops before any status is changed.
				int crc = Config.crc(Config.get(false));
				if (crc != Integer.parseInt(p.get(0xd2, 18))) {
					StatusBar.set(StatusBar.ERR, "Config is out of synch with terminal - you need to read or write the config");
					return;
				}
				
				// A missing flags property reads as "0", so every enabled poll then gets status 0.
				long flags = Long.valueOf(p.get(0xd0, 16, "0"));
				Arrays.fill(Poll.status, Poll.UNKNOWN);
				// n counts the polls in use (reg > 0), the ones the config sends, so an unused
				// slot shifts the later polls' bits as it does on the terminal.
				for (int i = 0, n = 0; i < Poll.reg.length; i++) {
					if (Poll.enable[i]) {
						// The shift applies to 15 - n, so the first poll is the top bit of a 16-bit
						// word. For example, flags 0x8001 sets the first and the sixteenth poll to 1.
						// Disabled polls keep status 2.
						Poll.status[i] = (int) ((flags >> 15 - n) & 0x00000001);
					}
					if (Poll.reg[i] > 0) n++;
				}
				for (int i = 0; i < 2; i++) {
					pollPanel[i].setStatus(i);
				}	
			} catch (Exception e) {
				StatusBar.set(StatusBar.ERR, "Couldn't read poll status from terminal");
				logger.fatal("Couldn't read poll status from terminal", e);
				return;
			}
			StatusBar.set(StatusBar.OK, "Completed reading poll status from terminal");
		}
	}
}
