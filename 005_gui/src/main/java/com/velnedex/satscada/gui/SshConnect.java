/*
 * Shows a modal dialog that collects the user name, password, address and port, then connects over
 * SSH on a separate thread so that Cancel stays responsive. The worker publishes the connection as
 * SatScadaUI.device and saves the entered settings to the shared properties. When Read Device is
 * checked, it fetches the version and hardware variant to select the configuration, then hands off
 * to SatScadaUI.connect. Cancel sets a flag that the worker checks at two points, stops the SSH
 * session, interrupts the worker and disconnects the UI. Fields are prefilled from the properties
 * and from the password remembered on SatScadaUI.
 */
package com.velnedex.satscada.gui;

import com.velnedex.satscada.common.ApplicationVersion;
import com.velnedex.satscada.common.HardwareVariant;
import com.velnedex.satscada.common.Properties;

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
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SshConnect extends JDialog {

	private static final long serialVersionUID = -1603862340390976059L;
	private static final Logger logger = LogManager.getLogger();

	private JButton btnOk;
	
	/**
	 * These are static, so they are shared by every dialog instance and hold the most recently
	 * built fields.
	 */
	private static JPasswordField txtPassword;
	private static JTextField txtUsername;
	
	private JLabel lblAddress;
	private JTextField txtAddress;

	private JCheckBox readDevice;

	private JLabel lblPort;
	private JTextField txtPort;

	/**
	 * ssh is written by the worker thread and read by the Cancel handler on the event thread.
	 * cancelled goes the other way. volatile makes each side see the other's write. cancelled is
	 * never reset, so each dialog instance connects at most once.
	 */
	private volatile SshInterface ssh;
	private Connect connect;
	private volatile boolean cancelled;

	public class Connect extends Thread {
		
		public void run() {

			
			// The password is kept as a char array on SatScadaUI so that the next dialog can
			// prefill the field from it.
			String userName = txtUsername.getText();
			SatScadaUI.sshPassword = txtPassword.getPassword();
			String passWord = new String(SatScadaUI.sshPassword);
			String address = txtAddress.getText().trim();
			int port = Integer.valueOf(txtPort.getText());
			SatScadaUI.props.getInt("ssh.port", 22);
			ssh = new SshInterface();
			ssh.setUsername(userName);
			ssh.setPassword(passWord);
			ssh.setHost(address);
			ssh.setPort(port);
			// The second arguments are the values used when the settings are missing from the
			// properties.
			ssh.setReadTime(SatScadaUI.props.getInt("ssh.readtime", 1000));
			ssh.setWriteTime(SatScadaUI.props.getInt("ssh.writetime", 100));
			ssh.setTimeout(SatScadaUI.props.getInt("ssh.timeout", 30000));

			// This check comes before the session is published as the global device, so a Cancel
			// pressed during setup leaves SatScadaUI.device untouched.
			if (cancelled) return;
			SatScadaUI.device = ssh;	
			
			// The settings are saved before the connect attempt, so they are kept even if it
			// fails.
			SatScadaUI.props.setProperty("ssh.username", userName);
			SatScadaUI.props.setProperty("ssh.host", address);
			SatScadaUI.props.setProperty("ssh.port", String.valueOf(port));
			SatScadaUI.props.setProperty("readdevice", readDevice.isSelected());
			
			StatusBar.set(StatusBar.OK, "Connecting ...");
			
			try {
				logger.trace("Start device connect");
				SatScadaUI.device.connect();
			} catch (Exception e) {
				// A stopped session means Cancel already cleaned up and closed the dialog, so no
				// error is reported.
				if (ssh.isStopped()) return;
				StatusBar.set(StatusBar.ERR, address + " may be in use by another application or device is unavailable - can't connect");	
				logger.trace("Can't connect", e);
				// Clears the global device so the rest of the UI does not treat a failed session
				// as connected.
				SatScadaUI.device.disconnect();
				SatScadaUI.device = null;
				dispose();
				return;
			}

			// Reading the versions is best effort. Any failure is only logged, and the connection
			// still goes on to SatScadaUI.connect. They are read only when Read Device is checked.
			if (readDevice.isSelected()) {
				try {
					// Application version (major, minor, patch) and hardware variant
					Properties p = new Properties();
					// The four values in group 210 are read back below as major, minor, patch and
					// raw variant, in that order.
					p.add(210, 22);
					p.add(210, 23);
					p.add(210, 24);
					p.add(210, 25);
					SatScadaUI.device.flush();
					SatScadaUI.device.getProperties(p);
				
					p = SatScadaUI.device.propertyValues();
				
					// A null reply goes to the catch below, which only logs it, so the connection
					// still proceeds.
					if (p == null) throw new Exception("Error getting properties");
				
					logger.trace(p.get(210, 22));	
					int appMajor = Integer.valueOf(p.get(210, 22));
					int appMinor = Integer.valueOf(p.get(210, 23)); 
					int appPatch = Integer.valueOf(p.get(210, 24)); 

					String appVersion = (new ApplicationVersion(appMajor, appMinor, appPatch)).toString();
					// The raw device value is mapped to the variant number passed to Config.set.
					int variant = HardwareVariant.fromRaw(Integer.valueOf(p.get(210, 25)));
					logger.trace("Connected to " + variant + " : " + appVersion);

					// The configuration panel is rebuilt and its info cleared only when Config.set
					// returns true.
					if (Config.set(variant, appVersion)) {
						SatScadaUI.configPanel.set();
						SatScadaUI.configPanel.info.clear();
					}
				
					// This runs whenever the reads succeed, even if the configuration was
					// unchanged.
					SatScadaUI.configPanel.general.enable(false);
				
				} catch (Exception e) {
					logger.trace("Error getting variant or app version", e);
				}
			}
			
			// Second cancel check: a Cancel during connecting or reading skips the UI connect and
			// the dispose, because the Cancel handler already did both.
			if (cancelled) return;
			SatScadaUI.connect("SSH", address);		

			dispose();
			StatusBar.clear();
		}
	}

	/**
	 * The dialog is modal, so making it visible blocks the caller until one of the dispose calls
	 * closes it.
	 */
	public SshConnect() {
		
		setModal(true);
		
		setResizable(false);
		setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("logo.gif")));
		setTitle("SSH Connect");
		
		setFont(new Font("Segoe UI", Font.PLAIN, 12));
		setBounds(100, 100, 278, 168);
		// One column with five rows: user name, password, address, port, then Read Device with OK
		// and Cancel.
		getContentPane().setLayout(new MigLayout("", "[274.00px]", "[][][][][]"));
		
		JLabel lblUserName = new JLabel("User Name");
		lblUserName.setMaximumSize(new Dimension(70, 14));
		lblUserName.setMinimumSize(new Dimension(70, 14));
		getContentPane().add(lblUserName, "flowx,cell 0 0");
		lblUserName.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		txtUsername = new JTextField();
		txtUsername.setText(SatScadaUI.props.getString("ssh.username"));
		getContentPane().add(txtUsername, "cell 0 0,growx");
		txtUsername.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
		txtUsername.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		txtUsername.setColumns(10);
		
		JLabel lblPassword = new JLabel("Password");
		lblPassword.setMaximumSize(new Dimension(70, 14));
		lblPassword.setMinimumSize(new Dimension(70, 14));
		getContentPane().add(lblPassword, "flowx,cell 0 1");
		lblPassword.setFont(new Font("Segoe UI", Font.PLAIN, 12));
				
		btnOk = new JButton("OK");
		btnOk.setToolTipText("<html>\r\nConnect to the terminal<br>\r\nusing a secure shell.\r\n</html>");
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each click starts a new worker and replaces this field, so Cancel interrupts
				// only the most recent one.
				connect = new Connect();
				connect.start();
			}
		});

		lblAddress = new JLabel("Address");
		lblAddress.setMinimumSize(new Dimension(70, 14));
		lblAddress.setMaximumSize(new Dimension(70, 14));
		lblAddress.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		getContentPane().add(lblAddress, "flowx,cell 0 2");
		
		lblPort = new JLabel("Port");
		lblPort.setMinimumSize(new Dimension(70, 14));
		lblPort.setMaximumSize(new Dimension(70, 14));
		lblPort.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		getContentPane().add(lblPort, "flowx,cell 0 3");
		
		readDevice = new JCheckBox("Read Device");
		readDevice.setMinimumSize(new Dimension(120, 14));
		readDevice.setMaximumSize(new Dimension(120, 14));
		readDevice.setToolTipText("<html>\r\nIf checked the hardware variant and app version will be read<br> \r\nfrom the device when a connection is made.\r\n</html>");
		
		readDevice.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		getContentPane().add(readDevice, "cell 0 4,alignx left");
		// Read Device defaults to checked when no saved choice exists.
		readDevice.setSelected(SatScadaUI.props.getBoolean("readdevice", true));
		getContentPane().add(btnOk, "flowx,cell 0 4,alignx right");
		btnOk.setMaximumSize(new Dimension(60, 22));
		btnOk.setMinimumSize(new Dimension(60, 22));
		btnOk.setPreferredSize(new Dimension(49, 22));
		btnOk.setFont(new Font("Segoe UI", Font.PLAIN, 12));

		JButton btnCancel = new JButton("Cancel");
		btnCancel.setToolTipText("<html>\r\nDo not connect to the terminal.\r\n</html>");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The flag is set before stopping the session, so the worker sees the cancel
				// whether it is past setup or inside connect.
				cancelled = true;
				if (ssh != null) ssh.stop();
				if (connect != null) connect.interrupt();
				StatusBar.clear();
				// This runs even when no connection was made, so the UI is returned to its
				// disconnected state either way.
				SatScadaUI.disconnect();
				dispose();
			}
		});
		getContentPane().add(btnCancel, "cell 0 4");
		btnCancel.setPreferredSize(new Dimension(70, 22));
		btnCancel.setMaximumSize(new Dimension(70, 22));
		btnCancel.setMinimumSize(new Dimension(70, 22));
		btnCancel.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		txtPassword = new JPasswordField();
		txtPassword.setText(null);
		txtPassword.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Enter in the password field connects only when the password has at most 16
				// characters; otherwise it shows an error and stops.
				if (txtPassword.getPassword().length > 16) {
					StatusBar.set(StatusBar.ERR, "Password must not have more than 16 characters");	
					return;
				}
				btnOk.doClick();
			}
		});
		txtPassword.setEchoChar('*');

        // Prefills the password remembered from the last connect attempt in this session.
        if (SatScadaUI.sshPassword != null) {
        	txtPassword.setText(new String(SatScadaUI.sshPassword));
        }
         
        txtPassword.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// Leaving the field only warns; unlike Enter, it does not block a later click on
				// OK.
				if (txtPassword.getPassword().length > 16) {
					StatusBar.set(StatusBar.ERR, "Password must not have more than 16 characters");						
				}
			}
		});
        txtPassword.setMinimumSize(new Dimension(116, 20));
		getContentPane().add(txtPassword, "cell 0 1,growx");
		txtPassword.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
		txtPassword.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		txtAddress = new JTextField();
		txtAddress.setText(SatScadaUI.props.getString("ssh.host"));

		txtAddress.setMinimumSize(new Dimension(116, 20));
		txtAddress.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
		txtAddress.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		getContentPane().add(txtAddress, "cell 0 2,growx");
		
		txtPort = new JTextField();
		txtPort.setText(SatScadaUI.props.getString("ssh.port"));

		txtPort.setHorizontalAlignment(SwingConstants.RIGHT);
		// A blank saved port falls back to 22.
		if (txtPort.getText().isEmpty()) txtPort.setText("22");
		txtPort.setMinimumSize(new Dimension(116, 20));
		txtPort.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
		txtPort.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		getContentPane().add(txtPort, "cell 0 3,growx");		
		
	}
}
