/*
 * Shows a modal confirmation dialog before the configuration is written to the attached terminal,
 * overwriting the terminal's current settings, and records which button closed it. The constructor
 * builds the window. A caller that shows it is blocked until OK or Cancel calls dispose, and then
 * reads the answer with isOk.
 */
package com.velnedex.satscada.gui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class ConfigWrite extends JDialog {
	
	private static final long serialVersionUID = -1603862340390976059L;
	
	/**
	 * Stays false unless OK is pressed, so closing the window from its frame counts as Cancel.
	 */
	private boolean ok;

	public ConfigWrite() {
		// Modal, so showing the dialog blocks the caller until one of the button handlers disposes
		// it.
		setModal(true);
		setResizable(false);
		setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("logo.gif"))); //$NON-NLS-1$
		setTitle("Config Write"); //$NON-NLS-1$
		setFont(new Font("Segoe UI", Font.PLAIN, 12)); //$NON-NLS-1$
		setBounds(100, 100, 410, 125);
		// Single growing column: the message sits in row 1 and both buttons in row 2.
		getContentPane().setLayout(new MigLayout("", "[41.00px,grow]", "[-2.00px][][-8.00]")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		
		JTextArea txtrClickingTheOk = new JTextArea();
		txtrClickingTheOk.setWrapStyleWord(true);
		txtrClickingTheOk.setBorder(new EmptyBorder(0, 0, 0, 0));
		txtrClickingTheOk.setBackground(UIManager.getColor("TextField.inactiveBackground")); //$NON-NLS-1$
		txtrClickingTheOk.setEditable(false);
		txtrClickingTheOk.setFont(new Font("Segoe UI", Font.PLAIN, 12)); //$NON-NLS-1$
		// Line wrapping is not enabled, so these explicit line breaks set the layout of the
		// message.
		txtrClickingTheOk.setText("Clicking the OK button will set the configuration parameters stored\r\nin the attached terminal.  The terminal's current configuration  parameters\r\nwill be overwritten."); //$NON-NLS-1$
		getContentPane().add(txtrClickingTheOk, "cell 0 1,grow"); //$NON-NLS-1$
		
		JButton btnOk = new JButton("OK"); //$NON-NLS-1$
		btnOk.setToolTipText("<html>\r\nClicking OK will initialize the attached devices<br>\r\nconfiguration parameters.\r\n</html>"); //$NON-NLS-1$
		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Set before dispose, so the value is ready when the caller returns from the modal
				// call.
				ok = true;
				dispose();
			}
		});
		// flowx places components added to this cell left to right, which puts Cancel to the right
		// of OK.
		getContentPane().add(btnOk, "flowx,cell 0 2,alignx right"); //$NON-NLS-1$
		btnOk.setMaximumSize(new Dimension(60, 22));
		btnOk.setMinimumSize(new Dimension(60, 22));
		btnOk.setPreferredSize(new Dimension(49, 22));
		btnOk.setFont(new Font("Segoe UI", Font.PLAIN, 12)); //$NON-NLS-1$
		
		JButton btnCancel = new JButton("Cancel"); //$NON-NLS-1$
		btnCancel.setToolTipText("<html>\r\nClicking CANCEL will stop the initialization<br>\r\nfrom occurring.\r\n</html>"); //$NON-NLS-1$
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ok = false;
				dispose();
			}
		});
		getContentPane().add(btnCancel, "cell 0 2"); //$NON-NLS-1$
		btnCancel.setPreferredSize(new Dimension(69, 22));
		btnCancel.setMaximumSize(new Dimension(80, 22));
		btnCancel.setMinimumSize(new Dimension(80, 22));
		btnCancel.setFont(new Font("Segoe UI", Font.PLAIN, 12)); //$NON-NLS-1$
		
		
	}
	
	/**
	 * Read after the dialog closes; true only when OK was pressed.
	 */
	public boolean isOk() {
		
		return ok;
	}
}
