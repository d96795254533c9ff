package com.velnedex.satscada.gui;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

/**
 * 
 * Pop up dialog for product information.
 *
 */
public class About extends JDialog {

	private static final long serialVersionUID = 4911400930133639798L;
	private final JPanel contentPanel = new JPanel();
	private JTextField versionText;
	private JTextField buildDateText;
	
	/**
	 * The version and buildDate strings are shown exactly as given; a null leaves its field blank,
	 * because JTextComponent.setText inserts nothing for null.
	 */
	public About(String version, String buildDate) {
		// APPLICATION_MODAL blocks input to every other window of the application until this
		// dialog is closed.
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setFont(new Font("Segoe UI", Font.PLAIN, 12));
		setLocationByPlatform(true);
		setResizable(false);
		setTitle("About");
		setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("logo.gif")));
		setBounds(100, 100, 336, 143);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		// The grid has two columns, the second growing to take spare width, and four rows; each
		// component's "cell col row" constraint picks its slot.
		contentPanel.setLayout(new MigLayout("", "[142.00][100.00,grow]", "[][][][]"));
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		{
			JLabel lblProductName = new JLabel("Product Name:");
			lblProductName.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			contentPanel.add(lblProductName, "cell 0 0");
		}
		{
			// Product name.
			JLabel productName = new JLabel("VelneDex SatSCADA GUI");
			contentPanel.add(productName, "cell 1 0");
		}
		{
			JLabel lblProductVersion = new JLabel("Product Version:");
			lblProductVersion.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			contentPanel.add(lblProductVersion, "cell 0 1,alignx left");
		}
		{
			// Application version
			versionText = new JTextField();
			// The read-only, borderless text fields look like labels but still let the user select
			// and copy the version text.
			versionText.setBorder(new EmptyBorder(0, 0, 0, 0));
			versionText.setEditable(false);
			contentPanel.add(versionText, "cell 1 1,growx");
			versionText.setColumns(10);
			versionText.setText(version);
		}
		{
			JLabel lblBuildDate = new JLabel("Build Date:");
			lblBuildDate.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			contentPanel.add(lblBuildDate, "cell 0 2,alignx left");
		}
		{
			// Build Date.
			buildDateText = new JTextField();
			buildDateText.setBorder(new EmptyBorder(0,0,0,0));
			buildDateText.setEditable(false);
			contentPanel.add(buildDateText, "cell 1 2,growx");
			buildDateText.setColumns(10);
			buildDateText.setText(buildDate);
		}
		{
			// Copyright text
			JLabel lblCopyright = new JLabel("Copyright:");
			lblCopyright.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			contentPanel.add(lblCopyright, "cell 0 3");
		}
		{
			JTextArea copyrightText = new JTextArea();
			copyrightText.setBorder(new EmptyBorder(0,0,0,0));
			// The area is painted with the look-and-feel's inactive text-field colour so the
			// read-only block blends in with the value fields above it.
			copyrightText.setBackground(UIManager.getColor("TextField.inactiveBackground"));
			copyrightText.setEditable(false);
			copyrightText.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			copyrightText.setWrapStyleWord(true);
			copyrightText.setText("(c) Example Corp.\r\n      All rights reserved.");
			contentPanel.add(copyrightText, "cell 1 3,grow");
		}
	}

}
