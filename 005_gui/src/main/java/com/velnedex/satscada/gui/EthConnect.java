/*
 * Shows a modal dialog that collects a user name, password and server address, asks the server for
 * the terminals registered to that user, and connects the application to one of them over the web.
 * Pressing OK, or Enter in the password field, runs the whole sequence. It fetches the device
 * list, stores the credentials, and picks a terminal either directly or through TerminalDialog. It
 * then creates an EthInterface, saves the choices to SatScadaUI.props and General, configures the
 * program for the terminal's variant and app version, and calls SatScadaUI.connect. Progress and
 * failures are reported through StatusBar rather than by exceptions.
 */
package com.velnedex.satscada.gui;

import com.velnedex.satscada.jaxb.device.Devices;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EthConnect extends JDialog {

	private static final long serialVersionUID = -1603862340390976059L;
	private static final Logger logger = LogManager.getLogger();
	private static JPasswordField passwordTxt;
	private static JTextField usernameTxt;
	private JButton btnOk;
	private String userName;
	private String passWord;
	private String address;
	/**
	 * Terminal number chosen for the connection; zero means none was selected, and then no
	 * interface is created.
	 */
	private int terminalNum;
	private JLabel lblAddress;
	private JTextField addressTxt;
	private JCheckBox readDevice;

	public EthConnect() {
		setModal(true);
		setResizable(false);
		setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("logo.gif")));
		setTitle("Web Connect");
		setFont(new Font("Segoe UI", Font.PLAIN, 12));
		setBounds(100, 100, 278, 140);
		
		// One column with four rows: user name, password, address, then the Read Device box with
		// the OK and Cancel buttons.
		getContentPane().setLayout(new MigLayout("", "[274.00px]", "[][][][]"));
		
		JLabel lblUserName = new JLabel("User Name");
		lblUserName.setMaximumSize(new Dimension(70, 14));
		lblUserName.setMinimumSize(new Dimension(70, 14));
		getContentPane().add(lblUserName, "flowx,cell 0 0");
		lblUserName.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		usernameTxt = new JTextField();
		usernameTxt.setText(SatScadaUI.props.getString("userName"));
		getContentPane().add(usernameTxt, "cell 0 0,growx");
		usernameTxt.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
		usernameTxt.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		usernameTxt.setColumns(10);
		
		JLabel lblPassword = new JLabel("Password");
		lblPassword.setMaximumSize(new Dimension(70, 14));
		lblPassword.setMinimumSize(new Dimension(70, 14));
		getContentPane().add(lblPassword, "flowx,cell 0 1");
		lblPassword.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		btnOk = new JButton("OK");
		btnOk.setToolTipText("<html>\r\nConnect to the satellite gateway<br>\r\nover the web.\r\n</html>");
		btnOk.addActionListener(
				new ActionListener () {
					public void actionPerformed(ActionEvent event) {
						 userName = usernameTxt.getText();
						 passWord = new String (passwordTxt.getPassword());
						 address = addressTxt.getText().trim();
						 // Port and timeout come from the properties, defaulting to 443 and 180
						 // seconds when unset.
						 int port = SatScadaUI.props.getInt("server.port", 443);  		//use web port
						 int timeout =  SatScadaUI.props.getInteger("server.timeout", 180);	//web timeout seconds
						 String serialNum = "";
						 String appVersion = "";
						 String siteName = "";
						 
						 StatusBar.set(StatusBar.OK, "Connecting ...");
						 
						 // A null result covers any failure to reach or log in to the server; the
						 // dialog then closes with an error and nothing is stored.
						 Devices terminals = DeviceList.getTerminals(address, port, timeout, userName, passWord);			
						 if(null == terminals) {
							StatusBar.set(StatusBar.ERR, "Couldn't connect to server, check user/password or Internet connection"); 
							dispose();
							return;
						 } 
												 
						 // Credentials are stored only after the server has returned a device
						 // list, so a failed attempt leaves the previously saved password and user
						 // name in place.
						 SatScadaUI.otaPassword = passwordTxt.getPassword();		//store password
						 SatScadaUI.props.setProperty("userName", userName);
						 
						 // if more than one terminal display dialog to select one
						 int n = terminals.getDevice().size();
						 logger.trace("number of terminals " + n);
						 
						 if (0 == n) {
							 StatusBar.set(StatusBar.ERR, "There are no terminals registered to this user id");
							 dispose();
							 return;
						 }
						 
						 int variant = 0;
						 // dispose only hides and releases this dialog; the rest of this handler
						 // keeps running, including the terminal choice below.
						 dispose();
						 
						 if (n > 1) {
							 // The last terminal number saved in the properties preselects the
							 // list, clamped to at least 1, so a stored 0 or -3 becomes 1.
							 terminalNum = Math.max(
									 SatScadaUI.props.getInteger("terminalNum", 1), 1
								);//default or 1st terminal to display
							
							 TerminalDialog dialog = new TerminalDialog(terminals, terminalNum);
							 dialog.setLocation(50 + SatScadaUI.frame.getLocation().x, 50 + SatScadaUI.frame.getLocation().y);
							 dialog.setVisible(true);
							 
							 // A result of zero leaves site, serial, variant and app version empty
							 // and skips the connection below.
							 terminalNum = dialog.getTerminalNum();
							 
							 if (terminalNum != 0) {
								 siteName = terminals.getDevice().get(dialog.getTerminalIndex()).getName();
								 serialNum = terminals.getDevice().get(dialog.getTerminalIndex()).getSerialNum();
								 variant = terminals.getDevice().get(dialog.getTerminalIndex()).getVariant();
								 appVersion = terminals.getDevice().get(dialog.getTerminalIndex()).getAppVersion();
							 }
							 dispose();
							 
						 } else {
							 // With a single terminal no dialog is shown and that device's own
							 // number is used directly.
							 terminalNum = terminals.getDevice().get(0).getDeviceNum();
							 siteName = terminals.getDevice().get(0).getName();
							 serialNum = terminals.getDevice().get(0).getSerialNum();
							 variant = terminals.getDevice().get(0).getVariant();
							 appVersion = terminals.getDevice().get(0).getAppVersion();
						 } 
						 
						 logger.trace("terminalNum " + terminalNum + " appVersion " + appVersion);
						 
						 // valid terminal selected so create web interface
						 if (terminalNum != 0) {
							 // create new device interface over the web using terminalNum
							 SatScadaUI.device = new EthInterface (userName, passWord, terminalNum);
							 
							 // The chosen terminal, host and Read Device setting are saved so the
							 // next dialog opens with them, and General receives the number and
							 // site name.
							 SatScadaUI.props.setProperty("terminalNum", terminalNum);
							 SatScadaUI.props.setProperty("server.host", address);
							 SatScadaUI.props.setProperty("readdevice", readDevice.isSelected());
							 General.terminalNum = terminalNum;
							 General.siteName = siteName;
													
							 //configure program options 
							 try {
								 // Config.set reports whether the configuration panel must be
								 // refreshed, and only then are the panel and its info updated. An
								 // exception ends the handler with an error and no connection; by
								 // then the interface and properties above are already set.
								 if(Config.set(variant, appVersion)) {									 
									SatScadaUI.configPanel.set();
									SatScadaUI.configPanel.info.clear();
								 }
							 }
							 catch (Exception e) {
								logger.trace("Invalid application version " + appVersion, e);
								StatusBar.set(StatusBar.ERR, "Invalid application version " + appVersion);
								dispose();
								return;
							 }
							
							
							 SatScadaUI.configPanel.general.enable(false);
							 // The general settings panel is disabled before the OTA connection
							 // starts, and the connection is identified by the terminal's serial
							 // number.
							 SatScadaUI.connect("OTA",serialNum);
						 }
						 
						 // Clears the Connecting message on every path that reaches here,
						 // including when TerminalDialog returned no terminal.
						 StatusBar.clear();
					}
				}
		);
		
		lblAddress = new JLabel("Address");
		lblAddress.setMinimumSize(new Dimension(70, 14));
		lblAddress.setMaximumSize(new Dimension(70, 14));
		lblAddress.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		getContentPane().add(lblAddress, "flowx,cell 0 2");
		
		readDevice = new JCheckBox("Read Device");
		readDevice.setMinimumSize(new Dimension(120, 14));
		readDevice.setMaximumSize(new Dimension(120, 14));
		readDevice.setToolTipText("<html>\r\nIf checked the hardware variant and app version will be read<br> \r\nfrom the device when a connection is made.\r\n</html>");
		readDevice.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		getContentPane().add(readDevice, "cell 0 3, alignx left");
		// Read Device starts checked when no preference is stored.
		readDevice.setSelected(SatScadaUI.props.getBoolean("readdevice", true));
		getContentPane().add(btnOk, "flowx,cell 0 3,alignx right");
		btnOk.setMaximumSize(new Dimension(60, 22));
		btnOk.setMinimumSize(new Dimension(60, 22));
		btnOk.setPreferredSize(new Dimension(49, 22));
		btnOk.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		JButton btnCancel = new JButton("Cancel");
		btnCancel.setToolTipText("<html>\r\nDo not connect to the satellite<br>\r\ngateway.\r\n</html>");
		btnCancel.addActionListener(
				new ActionListener () {
					public void actionPerformed(ActionEvent event) {
						// Closing without connecting also removes any status message left from an
						// earlier attempt.
						dispose();
						StatusBar.clear();
					}
				}
		);
		
		getContentPane().add(btnCancel, "cell 0 3");
		btnCancel.setPreferredSize(new Dimension(70, 22));
		btnCancel.setMaximumSize(new Dimension(70, 22));
		btnCancel.setMinimumSize(new Dimension(70, 22));
		btnCancel.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		passwordTxt = new JPasswordField();
		// The field starts empty and is refilled from the password stored by the last successful
		// login, if there is one.
		passwordTxt.setText(null);
		passwordTxt.addActionListener (
				new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						// Enter in the password field submits only when the password has at most
						// 16 characters; a longer one shows an error and leaves the dialog open.
						// Clicking OK directly skips this check.
						if (passwordTxt.getPassword().length > 16) {
							StatusBar.set(StatusBar.ERR, "Password must not have more than 16 characters");
							return;
						}		
						btnOk.doClick();
					}
				}
		);
		
		passwordTxt.setEchoChar('*');
		
		if (SatScadaUI.otaPassword != null)
			passwordTxt.setText(new String(SatScadaUI.otaPassword));		//Redisplay last password
		passwordTxt.addFocusListener(
				new FocusAdapter() {
					public void focusLost(FocusEvent event) {
						// Losing focus only warns about an overlong password; it does not clear or
						// shorten it.
						if (passwordTxt.getPassword().length > 16) {
							StatusBar.set(StatusBar.ERR, "Password must not have more than 16 characters");
						}	
					}
				}
		);
		passwordTxt.setMinimumSize(new Dimension(116, 20));
		getContentPane().add(passwordTxt, "cell 0 1,growx");
		passwordTxt.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
		passwordTxt.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			
		addressTxt = new JTextField();
		addressTxt.setText(SatScadaUI.props.getString("server.host"));
		addressTxt.setMinimumSize(new Dimension(116, 20));
		addressTxt.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
		addressTxt.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		getContentPane().add(addressTxt, "cell 0 2,growx");
	}
}
