package com.velnedex.satscada.proxyclient;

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

public class About extends JDialog {

	private static final long serialVersionUID = 4911400930133639798L;
	private final JPanel contentPanel = new JPanel();
	private JTextField versionText;
	private JTextField buildDateText;

	/**
	 * Create the dialog.
	 */
	public About(String version, String buildDate) {
		// Document-modal means the dialog blocks input only to windows that share its top-level
		// owner, not to every window of the application.
		setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
		setFont(new Font("Segoe UI", Font.PLAIN, 12));
		setLocationByPlatform(true);
		setResizable(false);
		setTitle("About");
		// The icon is looked up by name at the root of the classpath through this class's loader.
		setIconImage(Toolkit.getDefaultToolkit().getImage(
				getClass().getClassLoader().getResource("logo.gif")));
		setBounds(100, 100, 336, 143);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		// The first column holds the labels at 142 px. The second starts at 100 px and grows to
		// fill the remaining width. There are four rows, one for each label/value pair.
		contentPanel.setLayout(new MigLayout("", "[142.00][100.00,grow]", "[][][][]"));
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		{
			JLabel lblProductName = new JLabel("Product Name:");
			lblProductName.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			contentPanel.add(lblProductName, "cell 0 0");
		}
		{
			JLabel productName = new JLabel("SatSCADA Proxy Client");
			contentPanel.add(productName, "cell 1 0");
		}
		{
			JLabel lblProductVersion = new JLabel("Product Version:");
			lblProductVersion.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			contentPanel.add(lblProductVersion, "cell 0 1,alignx left");
		}
		{
			versionText = new JTextField();
			// The value is shown in a borderless, read-only text field rather than a label, so it
			// reads like plain text but can still be selected.
			versionText.setBorder(new EmptyBorder(0, 0, 0, 0));
			versionText.setEditable(false);
			contentPanel.add(versionText, "cell 1 1,growx");
			versionText.setColumns(10);
			// The caller's string is shown exactly as given. Nothing here formats or checks it.
			versionText.setText(version);
		}
		{
			JLabel lblBuildDate = new JLabel("Build Date:");
			lblBuildDate.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			contentPanel.add(lblBuildDate, "cell 0 2,alignx left");
		}
		{
			buildDateText = new JTextField();
			buildDateText.setBorder(new EmptyBorder(0, 0, 0, 0));
			buildDateText.setEditable(false);
			contentPanel.add(buildDateText, "cell 1 2,growx");
			buildDateText.setColumns(10);
			buildDateText.setText(buildDate);
		}
		{
			JLabel lblCopyright = new JLabel("Copyright:");
			lblCopyright.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			contentPanel.add(lblCopyright, "cell 0 3");
		}
		{
			JTextArea copyrightText = new JTextArea();
			copyrightText.setBorder(new EmptyBorder(0, 0, 0, 0));
			// The text area takes the inactive text-field background so it blends with the
			// read-only fields above it.
			copyrightText.setBackground(UIManager.getColor("TextField.inactiveBackground"));
			copyrightText.setEditable(false);
			copyrightText.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			copyrightText.setWrapStyleWord(true);
			// The CR/LF pair splits the notice over two lines, and the leading spaces indent the
			// second line.
			copyrightText.setText("(c) Acme Widgets Inc.\r\n      All rights reserved.");
			contentPanel.add(copyrightText, "cell 1 3,grow");
		}
	}
}
