/*
 * Shows a list of terminal devices as a stack of cards of eight selectable rows each, with a
 * vertical scroll bar that switches cards and a Details button for the selected row. set must be
 * called before the panel is used: it sizes the card array from the device list, builds one
 * TerminalPanel per card, puts each row that has a device into a single-selection group,
 * preselects the row whose device number matches, and moves the scroll bar and card to that row.
 * getValue and getIndex convert between rows, scroll values and card indexes, placing card i at
 * about 100*i/nPanel on the 0..100 scale. terminate releases the cards and resets the card count.
 */
package com.velnedex.satscada.proxyclient;

import com.velnedex.satscada.common.SelectButtonGroup;

import com.velnedex.satscada.jaxb.device.Device;
import com.velnedex.satscada.jaxb.device.Devices;
import com.velnedex.satscada.jaxb.terminal.Terminal;
import com.velnedex.satscada.jaxb.terminal.Terminals;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TerminalDialog extends JPanel {

	private static final long serialVersionUID = 2752465412942977362L;
	
	/**
	 * One entry per card; row j of card i shows device 8*i+j.
	 */
	private TerminalPanel[] terminalPanel;
	
	private JScrollBar scrollBar;
	private CardLayout cardLayout;
	private JPanel panel;

    private static final Logger logger = LogManager.getLogger();

    private int nPanel; // number of card panels (8 rows each)
	private Devices terminals;
	private Terminals details;
	/**
	 * Device number whose row set preselects; read back by getTerminalNum.
	 */
	private int terminalNum;
	private JButton btnDetails;
	
	SelectButtonGroup btnGroup = new SelectButtonGroup();  			// single selection btn gp
	private JLabel lblXsatcell;
	
	public TerminalDialog() {
		setFont(new Font("Segoe UI", Font.PLAIN, 12));
		setBounds(0, 0, 755, 295);
		setLayout(new MigLayout("", "[201.00,grow][]", "[197.00,grow][]")); // layout, columns, rows
		
		scrollBar = new JScrollBar();
		scrollBar.setMaximumSize(new Dimension(17, 220));
		scrollBar.setToolTipText("<html>\r\nYou can enter parameters for up to 16 polls. <br>\r\nThese are displayed 8 polls per form.   You can<br>\r\nnavigate these forms using the scroll bar.\r\n</html> ");
		scrollBar.addAdjustmentListener(new AdjustmentListener() {
			@Override
			public void adjustmentValueChanged(AdjustmentEvent e) {
				// Each scroll change shows the card nearest the new value, so the view jumps
				// between whole cards rather than scrolling rows.
				int i = getIndex(scrollBar.getValue());
				cardLayout.show(panel, String.valueOf(i));
			}
		});
		scrollBar.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		scrollBar.setPreferredSize(new Dimension(17, 220));
		add(scrollBar, "cell 1 0");
		
		panel = new JPanel();
		panel.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		panel.setBorder(null);
		add(panel, "cell 0 0 1 1,grow");
		
		cardLayout = new CardLayout(0, 0);
		
		// move scroll bar to the panel of the selected row
		scrollBar.setValue(getValue(getSelectedIndex()));

		
		lblXsatcell = new JLabel("x:  0=sat, 1=cell, 2=sat/cell, 3=ip");
		lblXsatcell.setPreferredSize(new Dimension(400, 16));
		lblXsatcell.setHorizontalAlignment(SwingConstants.CENTER);
		lblXsatcell.setMinimumSize(new Dimension(6, 14));
		lblXsatcell.setMaximumSize(new Dimension(500, 14));
		lblXsatcell.setToolTipText("<html>\r\nThe port numbers use the 'x' digit to specify whether satellite only,<br> \r\ncell only, satellite/cell failover, or ip is used.\r\n</html>");
		lblXsatcell.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		add(lblXsatcell, "flowx,cell 0 1,alignx right");
		
		btnDetails = new JButton("Details");
		btnDetails.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				StatusBar.clear();
				// With no devices there is nothing to show, so the button quietly does nothing.
				if(terminals.getDevice().size() == 0) {
					return;
				}
				TerminalDetails dialog = new TerminalDetails();
				
				// get selected terminal and display details
				int i = getSelectedIndex();
				if(i < 0) {
					StatusBar.set(StatusBar.ERR, "A terminal needs to be selected");
					return;
				} 
				
				// The Terminals list is read at the same index as the Devices list, so both lists
				// must be in the same order.
				dialog.set(terminals.getDevice().get(i), details.getTerminal().get(i));
				
	            Point p = MouseInfo.getPointerInfo().getLocation();
	            // Opens the dialog 300 px left of and 250 px above the mouse pointer.
	            dialog.setLocation(p.getLocation().x - 300, p.getLocation().y - 250);
	            dialog.setVisible(true);
	            
			}
		});
		btnDetails.setToolTipText("<html>\r\nDisplay more information for the<br>\r\nselected terminal.\r\n</html>");
		btnDetails.setPreferredSize(new Dimension(75, 22));
		btnDetails.setMinimumSize(new Dimension(75, 22));
		btnDetails.setMaximumSize(new Dimension(75, 22));
		btnDetails.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			
		
	}
	
	// map a scroll bar value (0..100) to a card panel index
	private int getIndex(int value) {

		// d is half a card's share of the 0..100 scale; values within d of i*2d map to card i.
		// With 3 cards, d is about 16.67: value 10 gives 0, value 40 gives floor(1+23.33/33.33)=1,
		// value 60 gives floor(1+1.3)=2.
		double d = 50.0 / nPanel;  
		if(value < d) {
			return 0;
		}
		// The last card takes every value from 100-d up, so the top of the scale never maps past
		// the last index.
		if(value >= 100.0 - d) {  // last panel
			return nPanel - 1;
		}
		
		return (int) Math.floor(1.0 + (value - d)/(2 * d));
	}
	
	// given row i, return corresponding SB value
	private int getValue(int row) {
		// handle case where no row is currently selected
		if(row < 0 || row > btnGroup.getButtonCount() - 1) {
			// With no valid selection the scroll bar goes to the first card.
			return 0;
		}

		// row/8 is the row's card. With 3 cards, row 17 is on card 2, giving round(66.67)=67,
		// which getIndex maps back to floor(1+50.33/33.33)=2.
		return (int) Math.round(100.0 / nPanel * (row / 8));
		
		
	}
	
	/**
	 * Returns the device number of the selected row, or 0 when none is selected, using the same
	 * scan as getSelectedIndex.
	 */
	private int findMobileNum() {
		for(int i=0; i<nPanel; i++) {
			for(int j=0; j<8; j++) {
				int k = 8 * i + j;
				// The last card may hold fewer than eight devices, so the scan stops before rows
				// with no device behind them.
				if(k > terminals.getDevice().size() - 1){
					break;
				}
				if(terminalPanel[i].row[j].isSelected() ) {
					return terminals.getDevice().get(k).getDeviceNum();
				}
			}
		}
		return 0;
	}
	
	// get index of selected button
	private int getSelectedIndex() {
		// Returns the flat index 8*i+j, which matches the position in the device list, or -1 when
		// no row is selected or no cards exist yet.
		for(int i=0; i<nPanel; i++) {
			for(int j=0; j<8; j++) {
				int k = 8 * i + j;
				if(k > terminals.getDevice().size() - 1){
					break;
				}
				if(terminalPanel[i].row[j].isSelected() ) {
					return k;
				}
			}
		}
		return -1;
	}
	
	public int getTerminalNum() {
		return terminalNum;
	}
	
	public void terminate() {

		// Each card that exists is terminated, hidden and dropped from the array.
		for(int i=0; i<nPanel; i++) {
			if(terminalPanel[i] != null) {
				terminalPanel[i].terminate();
				terminalPanel[i].setVisible(false);
				terminalPanel[i] = null;
			}
		}
		// With nPanel at 0 the selection scans find nothing until set runs again.
		nPanel = 0;
		scrollBar.setVisible(false);
	}

	public void set(Devices terminals, Terminals details, int terminalNum) {
		this.terminals = terminals;
		this.details = details;
		this.terminalNum = terminalNum;
		
		// Rounds up to whole cards: 16 devices give 15/8+1=2, 17 give 3, and an empty list gives
		// (-1)/8+1=1 because integer division truncates toward zero, so nPanel is never 0 when
		// divided by below.
		nPanel = (terminals.getDevice().size() - 1)/8 + 1;
		terminalPanel = new TerminalPanel[nPanel];
		panel.setLayout(cardLayout);
		
		for(int i=0; i<nPanel; i++) {
			terminalPanel[i] = new TerminalPanel();
			terminalPanel[i].set(terminals, details, i);
			for(int j=0; j<8; j++) {
				int k = 8 * i + j;
				if(k > terminals.getDevice().size() - 1){
					break;
				}
				// Only rows backed by a device join the group, so at most one of them is selected
				// at a time.
				btnGroup.add(terminalPanel[i].row[j]);
				if(terminals.getDevice().get(k).getDeviceNum() == terminalNum) {
					terminalPanel[i].row[j].setSelected(true);
				}
			}
			panel.add(terminalPanel[i], String.valueOf(i));	
		}
		cardLayout.show(panel, "0");  // make card layout top Panel visible
		
		// With 3 cards each click moves ceil(33.33)=34, about one card, and the thumb covers
		// 100/3=33.
		scrollBar.setUnitIncrement((int) Math.ceil(100.0 / nPanel));
		scrollBar.setBlockIncrement((int) Math.ceil(100.0 / nPanel));
		scrollBar.setVisibleAmount(100 / nPanel);
		
		// move scroll bar and card to the panel of the selected row
		int value = getValue(getSelectedIndex());
		scrollBar.setValue(value);
		// The card is shown explicitly as well, since setting an unchanged value fires no
		// adjustment event.
		cardLayout.show(panel, String.valueOf(getIndex(value)));
		// A single card needs no scrolling, so the bar is shown only for two or more.
		if(nPanel > 1) {
			scrollBar.setVisible(true);
		} else {
			scrollBar.setVisible(false);
		}
		add(scrollBar, "cell 1 0");

		
		// The Details button is first placed in the panel here, not in the constructor.
		add(btnDetails, "cell 0 1");
		
		// An empty list still gets one card but no rows, so Details is disabled.
		if(terminals.getDevice().size() == 0) {
			btnDetails.setEnabled(false);
		} else {
			btnDetails.setEnabled(true);
		}
		

		
	}
	
}
