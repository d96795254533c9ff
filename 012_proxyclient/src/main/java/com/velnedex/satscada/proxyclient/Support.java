/*
 * Shows a modal, fixed-size dialog of static support contact labels laid out in a two-column
 * MigLayout grid. Each left-column entry is a caption and each right-column entry is its value.
 * The constructor builds the complete dialog, and the caller only positions and shows it, as
 * ProxyClient's Support menu action does.
 */
package com.velnedex.satscada.proxyclient;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Provide contact information to get further help if the online help is not
 * sufficient.
 *
 */

public class Support extends JDialog {

	private static final long serialVersionUID = -4755179821100484557L;
	private final JPanel contentPanel = new JPanel();

	/**
	 * Create the dialog.
	 */
	public Support () {
		// With application modality, the dialog blocks input to every window of the application,
		// and setVisible(true) does not return until the dialog is closed.
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setTitle("Support");
		setIconImage(Toolkit.getDefaultToolkit().getImage(this.getClass().getClassLoader().getResource("logo.gif")));
		setResizable(false);
		setFont(new Font("Segoe UI", Font.PLAIN, 12));
		// These bounds fix the size. The caller's setLocation then replaces the position with an
		// offset from the main frame.
		setBounds(100, 100, 324, 172);
		getContentPane().setLayout(new BorderLayout());

		// The layout has two columns and six rows. Rows 3 and 4 fill only the second column, so
		// they read as extra lines under the telephone entry.
		contentPanel.setLayout(new MigLayout("", "[142.00][100.00,grow]", "[][][][][][]"));
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		// Placed in the West region of the BorderLayout, the panel keeps its preferred width
		// instead of stretching across the dialog.
		getContentPane().add(contentPanel, "West");

		JLabel lblCompany = new JLabel("Company:");
		lblCompany.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		contentPanel.add(lblCompany, "cell 0 0");

		JLabel lblCompanyName = new JLabel("Northwind Controls Ltd.");
		lblCompanyName.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		contentPanel.add(lblCompanyName, "cell 1 0");

		JLabel lblEmail = new JLabel("Email:");
		lblEmail.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		contentPanel.add(lblEmail, "cell 0 1");

		JLabel lblSupportEmail = new JLabel("support@northwind.example");
		lblSupportEmail.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		contentPanel.add(lblSupportEmail, "cell 1 1");

		JLabel lblTelephone = new JLabel("Telephone:");
		lblTelephone.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		contentPanel.add(lblTelephone, "cell 0 2");

		JLabel telephoneNumber = new JLabel("1-555-010-0100");
		telephoneNumber.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		contentPanel.add(telephoneNumber, "cell 1 2");

		// The next two labels go in column 1 of rows 3 and 4, with no caption beside them, and
		// continue the telephone entry above.
		JLabel lblAmTo = new JLabel("8:00 AM to 5:00 PM");
		lblAmTo.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		contentPanel.add(lblAmTo, "cell 1 3");

		JLabel lblUtcmountain = new JLabel("UTC-7 (Mountain)");
		lblUtcmountain.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		contentPanel.add(lblUtcmountain, "cell 1 4");

		JLabel lblWebsite = new JLabel("Website:");
		lblWebsite.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		contentPanel.add(lblWebsite, "cell 0 5");

		JLabel lblWebsiteAddress = new JLabel("www.northwind.example");
		lblWebsiteAddress.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		contentPanel.add(lblWebsiteAddress, "cell 1 5");
	}
}
