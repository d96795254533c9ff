/*
 * Modal dialog that lets the user pick one device from a Devices list, shown eight per
 * TerminalPanel card, with a scroll bar added only when more than one card is needed. On
 * construction, rows whose device number equals the passed-in terminal number start selected, and
 * the dialog opens on the card holding that row. OK stores the selected device's number and flat
 * index; Cancel or closing the window stores 0 and -1. The caller reads both through
 * getTerminalNum and getTerminalIndex after the dialog closes.
 */
package com.velnedex.satscada.gui;

import com.velnedex.satscada.common.SelectButtonGroup;

import com.velnedex.satscada.jaxb.device.Devices;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TerminalDialog extends JDialog {

	private static final long serialVersionUID = 2752465412942977362L;
	private TerminalPanel[] terminalPanel;
	private JScrollBar scrollBar;
	private CardLayout cardLayout;
	private JPanel cardPanel;
	private static final Logger logger = LogManager.getLogger();
	private int nPanel;
	SelectButtonGroup btnGroup = new SelectButtonGroup();
	Devices terminals;
 	/**
 	 * Starts as the caller's terminal number and is replaced by the chosen one on OK, or by 0 on
 	 * Cancel or close.
 	 */
 	private int terminalNum;
	/**
	 * Flat position of the chosen device in the list, -1 when none was chosen.
	 */
	private int terminalIndex;

 
	/**
	 * Create the dialog.
	 */
	public TerminalDialog(final Devices _terminals, final int _terminalNum ) {
		logger.trace("Start terminal dialog");
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent event) {
				// Closing the window gives the same results as Cancel.
				terminalNum = 0;  
				terminalIndex = -1;
			}
		});

		terminals = _terminals; 
		terminalNum = _terminalNum;
		// Cards needed for eight rows each: 17 devices give 16 / 8 + 1 = 3, and an empty list
		// gives 0 + 1 = 1 because integer division truncates -1 / 8 to 0.
		nPanel = (terminals.getDevice().size() - 1) / 8 + 1;

		setModal(true);
		setResizable(false);
		setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("logo.gif")));
		setTitle("SatSCADA Terminals");
		setFont(new Font("Segoe UI", Font.PLAIN, 12));
		setBounds(0, 0, 420, 300);
		getContentPane().setLayout(new MigLayout("", "[201.00,grow]", "[197.00,grow][]"));

		scrollBar = new JScrollBar();
		scrollBar.setMaximumSize(new Dimension(17, 220));
		scrollBar.setToolTipText("<html>The terminals are displayed 8 per form.   You can<br>\r\n"
				+ "navigate these forms using the scroll bar.\r\n" + "</html> ");
		scrollBar.setUnitIncrement((int)Math.ceil(100.0/nPanel));
		scrollBar.setBlockIncrement((int)Math.ceil(100.0/nPanel));
		scrollBar.setVisibleAmount(100/nPanel);
		scrollBar.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				int i = getIndex(scrollBar.getValue());
				cardLayout.show(cardPanel, String.valueOf(i));
			}
		});
		scrollBar.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		scrollBar.setPreferredSize(new Dimension(17, 220));
 

		cardPanel = new JPanel();
		cardPanel.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		cardPanel.setBorder(null);
		getContentPane().add(cardPanel, "cell 0 0 1 1,grow");
		cardLayout = new CardLayout(0, 0);
		terminalPanel = new TerminalPanel[nPanel];

		cardPanel.setLayout(cardLayout);
		JButton btnOk = new JButton("OK"); 
		btnOk.addActionListener(new ActionListener() {  
			public void actionPerformed(ActionEvent event) {   				
				// Both values are read from the row states before dispose, so they reflect what
				// was selected when OK was pressed.
				terminalNum = findTerminalNum();
				terminalIndex = getSelectedIndex();
				dispose();
			}
		});
		btnOk.setToolTipText("<html>\r\n"
				+ "Connect to the selected satellite terminal<br>\r\n"
				+ "over-the-air via the web-based gateway.\r\n" + "</html>");
		btnOk.setPreferredSize(new Dimension(49, 22));
		btnOk.setMinimumSize(new Dimension(60, 22));
		btnOk.setMaximumSize(new Dimension(60, 22));
		btnOk.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		getContentPane().add(btnOk, "flowx,cell 0 1,alignx right");

		JButton btnCancel = new JButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {  
			public void actionPerformed(ActionEvent e) {     
				terminalNum = 0;
				terminalIndex = -1;
				dispose();
				StatusBar.clear();

			}
		});
		btnCancel.setToolTipText("<html>\r\n" + "Do not connect to any satellite<br>\r\n"
				+ "terminal.\r\n" + "</html>");
		btnCancel.setPreferredSize(new Dimension(70, 22));
		btnCancel.setMinimumSize(new Dimension(70, 22));
		btnCancel.setMaximumSize(new Dimension(70, 22));
		btnCancel.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		getContentPane().add(btnCancel, "cell 0 1,alignx right");

		for (int i = 0; i < nPanel; i++) {
			terminalPanel[i] = new TerminalPanel();
			terminalPanel[i].set(terminals, i);

			// Cards are filled eight rows at a time; the last card stops at the final device, so
			// its unused rows are never added to the group.
			for (int j = 0; j < 8; j++) {
				int k = i * 8 + j;
				if (k > terminals.getDevice().size() - 1)
					break;
				btnGroup.add(terminalPanel[i].row[j]);
				// Each row whose device number matches the incoming number is marked selected.
				if (terminals.getDevice().get(k).getDeviceNum() == terminalNum)
					terminalPanel[i].row[j].setSelected(true);
			}

			cardPanel.add(terminalPanel[i], String.valueOf(i));
		}
		// With a single card there is nothing to page, so the scroll bar is never placed.
		if (nPanel > 1)
			getContentPane().add(scrollBar, "cell 0 0");
	 	// Opens on the card holding the preselected row. With nothing selected, getSelectedIndex()
	 	// gives -1, for which getValue returns 0, the first card.
	 	scrollBar.setValue(getValue(getSelectedIndex()));

	}

 
	/**
	 * Same band mapping as the tags panel: with three cards d is 16.67, so 33 maps to floor(1 +
	 * 16.33 / 33.33) = 1.
	 */
	private int getIndex(int scrollBarValue) {

		double d = 50.0 / nPanel;

		if (scrollBarValue < d)
			return 0;
		else if (scrollBarValue >= 100.0 - d)
			return nPanel - 1;
		else
			return (int)Math.floor(1.0 + (scrollBarValue - d) / (2.0 * d));

	}

	/**
	 * Converts a flat row index into the scroll value at the start of its card's band; with three
	 * cards, row 10 is on card 1 and gives round(33.33 * 1) = 33. Indexes outside the group give
	 * 0.
	 */
	private int getValue(int row) {
 		logger.trace("row "+ row +" button count " + btnGroup.getButtonCount());
		if ((row < 0) || (row > btnGroup.getButtonCount() - 1))
			return 0;
		else
			return (int)Math.round(100.0 / nPanel * (row / 8));
	}

	/**
	 * Walks the rows in the same card and row order used to build them and returns the device
	 * number of the first selected row, or 0 if none is selected.
	 */
	private int findTerminalNum() {
		for (int i = 0; i < nPanel; i++) {
			for (int j = 0; j < 8; j++) {
				int k = i * 8 + j;
				if (k > terminals.getDevice().size() - 1)
					break;
				if (terminalPanel[i].row[j].isSelected()) {
					return terminals.getDevice().get(k).getDeviceNum();
				}
			}
		}
		return 0;
	}

	/**
	 * Same walk as findTerminalNum, but it returns the flat index k = card * 8 + row, or -1 when
	 * nothing is selected.
	 */
	private int getSelectedIndex() {
		for (int i = 0; i < nPanel; i++) {
			for (int j = 0; j < 8; j++) {
				int k = i * 8 + j;
				if (k > terminals.getDevice().size() - 1)
					break;
				if (terminalPanel[i].row[j].isSelected()) {
					return k;
				}
			}
		}
		return -1;
	}

	/**
	 * @return terminal number selected
	 */
	public int getTerminalNum() {
		return terminalNum;
	}
	
	public int getTerminalIndex() {
		return terminalIndex;
	}

}
