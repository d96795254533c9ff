/*
 * Collects server credentials and a proxy endpoint in a modal dialog, and on OK runs the whole
 * connection sequence. That sequence fetches the device list and then the terminals, hands both to
 * the terminal dialog, saves the entered settings, and marks the server connected. It then opens a
 * non-blocking socket to the proxy if the checkbox is ticked. Results go into static state shared
 * on ProxyClient (devices, terminals, socket, otaPassword, props) and are reported through
 * StatusBar. Each failure the handler checks sets an error message and disposes the dialog. Cancel
 * disposes the dialog, calls ProxyClient.disconnect and clears the status bar.
 */
package com.velnedex.satscada.proxyclient;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Connect extends JDialog {

	private static final long serialVersionUID = -1603862340390976059L;
	private static final Logger logger = LogManager.getLogger();

	/**
	 * These hold the values read from the fields when OK is pressed and are used only by that
	 * handler's server calls.
	 */
	private String userName;
	private String passWord;
	private String address;

	/**
	 * Create the dialog.
	 */
	public Connect() {
		super();
		// Application-modal means every other window of the application is blocked until this
		// dialog is disposed.
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setResizable(false);
		setIconImage(Toolkit.getDefaultToolkit().getImage(
				getClass().getClassLoader().getResource("logo.gif")));
		setTitle("Connect");
		setFont(new Font("Segoe UI", Font.PLAIN, 12));
		setBounds(100, 100, 346, 269);
		// With a null layout, the two panels, the checkbox and the buttons are placed by their
		// absolute setBounds coordinates. Resizing the dialog means recomputing all of them.
		getContentPane().setLayout(null);
		{
			satscadaPnl = new JPanel();
			satscadaPnl.setBounds(7, 7, 326, 109);
			satscadaPnl.setBorder(new TitledBorder(null, "SatSCADA Server", TitledBorder.LEADING,
					TitledBorder.TOP, null, null));
			getContentPane().add(satscadaPnl);
			satscadaPnl.setLayout(new MigLayout("", "[][grow]", "[][][][]"));
			{
				lblUsername = new JLabel("User Name");
				lblUsername.setMinimumSize(new Dimension(70, 14));
				lblUsername.setMaximumSize(new Dimension(70, 14));
				lblUsername.setFont(new Font("Segoe UI", Font.PLAIN, 12));
				satscadaPnl.add(lblUsername, "cell 0 0");
			}
			{
				usernameTxt = new JTextField();
				// This field is prefilled from the saved "username" property, which the OK handler
				// writes back only after both server fetches succeed.
				usernameTxt.setText(ProxyClient.props.getString("username"));
				usernameTxt.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
				usernameTxt.setFont(new Font("Segoe UI", Font.PLAIN, 12));
				usernameTxt.setColumns(10);
				satscadaPnl.add(usernameTxt, "cell 1 0,growx");
			}
			{
				lblPassword = new JLabel("Password");
				lblPassword.setMinimumSize(new Dimension(70, 14));
				lblPassword.setMaximumSize(new Dimension(70, 14));
				lblPassword.setFont(new Font("Segoe UI", Font.PLAIN, 12));
				satscadaPnl.add(lblPassword, "cell 0 1");
			}
			{
				passwordTxt = new JPasswordField();
				passwordTxt.setText(null);
				passwordTxt.setMinimumSize(new Dimension(116, 20));
				passwordTxt.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
				passwordTxt.setFont(new Font("Segoe UI", Font.PLAIN, 12));
				passwordTxt.setEchoChar('*');
				// The password is remembered only in memory, in ProxyClient.otaPassword, as set by
				// an earlier OK press. It is never written to props, so it is empty on a fresh
				// start.
				if (ProxyClient.otaPassword != null) {
					passwordTxt.setText(new String(ProxyClient.otaPassword));
				}
				satscadaPnl.add(passwordTxt, "cell 1 1,growx");
			}
			{
				lblAddress = new JLabel("Address");
				lblAddress.setMinimumSize(new Dimension(70, 14));
				lblAddress.setMaximumSize(new Dimension(70, 14));
				lblAddress.setFont(new Font("Segoe UI", Font.PLAIN, 12));
				satscadaPnl.add(lblAddress, "cell 0 2");
			}
			{
				addressTxt = new JTextField();
				addressTxt.setText(ProxyClient.props.getString("address"));
				addressTxt.setMinimumSize(new Dimension(116, 20));
				addressTxt.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
				addressTxt.setFont(new Font("Segoe UI", Font.PLAIN, 12));
				satscadaPnl.add(addressTxt, "cell 1 2,growx");
			}
		}
		{
			proxyPnl = new JPanel();
			proxyPnl.setBounds(7, 120, 326, 81);
			proxyPnl.setBorder(new TitledBorder(null, "Proxy Server", TitledBorder.LEADING,
					TitledBorder.TOP, null, null));
			getContentPane().add(proxyPnl);
			proxyPnl.setLayout(new MigLayout("", "[][grow]", "[][]"));
			{
				lblProxyAddr = new JLabel("Address");
				lblProxyAddr.setMinimumSize(new Dimension(70, 14));
				lblProxyAddr.setMaximumSize(new Dimension(70, 14));
				lblProxyAddr.setFont(new Font("Segoe UI", Font.PLAIN, 12));
				proxyPnl.add(lblProxyAddr, "cell 0 0");
			}
			{
				proxyAddrTxt = new JTextField();
				proxyAddrTxt.setText(ProxyClient.props.getString("proxy.address"));
				proxyAddrTxt.setMinimumSize(new Dimension(116, 20));
				proxyAddrTxt.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
				proxyAddrTxt.setFont(new Font("Segoe UI", Font.PLAIN, 12));
				proxyPnl.add(proxyAddrTxt, "cell 1 0,growx");
			}
			{
				lblPort = new JLabel("Port");
				lblPort.setMinimumSize(new Dimension(70, 14));
				lblPort.setMaximumSize(new Dimension(70, 14));
				lblPort.setFont(new Font("Segoe UI", Font.PLAIN, 12));
				proxyPnl.add(lblPort, "cell 0 1");
			}
			{
				portTxt = new JTextField();
				// The port defaults to 10000 when no "proxy.port" property is saved.
				portTxt.setText(ProxyClient.props.getInteger("proxy.port", 10000).toString());
				portTxt.setMinimumSize(new Dimension(116, 20));
				portTxt.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
				portTxt.setFont(new Font("Segoe UI", Font.PLAIN, 12));
				proxyPnl.add(portTxt, "cell 1 1,growx");
			}
		}
		{
			chckbxConnect = new JCheckBox("Proxy Connect");
			// The checkbox is ticked by default when "proxy.connect" has never been saved.
			chckbxConnect.setSelected(ProxyClient.props.getBoolean("proxy.connect", true));
			chckbxConnect.setBounds(7, 205, 130, 25);
			chckbxConnect.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			getContentPane().add(chckbxConnect);
		}
		{
			btnOk = new JButton("OK");
			btnOk.setBounds(190, 206, 60, 22);
			btnOk.setToolTipText("<html>\r\nConnect to satscada server and proxy<br>\r\nover the web.\r\n</html>");
			btnOk.setPreferredSize(new Dimension(49, 22));
			btnOk.setMinimumSize(new Dimension(60, 22));
			btnOk.setMaximumSize(new Dimension(60, 22));
			btnOk.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			btnOk.setToolTipText("<html>\r\nConnect to satscada server and proxy<br>\r\nover the web.\r\n</html>");
			btnOk.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					Connect.this.userName = usernameTxt.getText();
					ProxyClient.otaPassword = passwordTxt.getPassword();
					Connect.this.passWord = new String(ProxyClient.otaPassword);
					Connect.this.address = addressTxt.getText().trim();
					// The server port comes from the "port" property, defaulting to 443, and the
					// timeout from "server.timeout", defaulting to 10. Both are passed unchanged
					// to the DeviceList calls.
					int port = ProxyClient.props.getInt("port", 443);
					int timeout = ProxyClient.props.getInteger("server.timeout", 10);

					// Get list of devices
					StatusBar.set(StatusBar.OK, "Connecting ...");
					// getDevices returns null on any failure. On a non-200 status it has already
					// posted its own, more specific message, which the generic message below then
					// replaces.
					ProxyClient.devices = DeviceList.getDevices(address, port, timeout, userName,
							passWord);
					if (ProxyClient.devices == null) {
						StatusBar.set(StatusBar.ERR,
								"Couldn't connect to server, check user/password or Internet connection");
						dispose();
						return;
					}
					int n = ProxyClient.devices.getDevice().size();
					logger.trace("number of devices " + n);
					// A successful reply with an empty device list is treated as an error. The
					// dialog closes before terminals are fetched.
					if (n == 0) {
						StatusBar.set(StatusBar.ERR, "There are no terminals registered to this user id");
						dispose();
						return;
					}

					// Get terminals
					ProxyClient.terminals = DeviceList.getTerminals(address, port, timeout,
							userName, passWord);
					if (ProxyClient.terminals == null) {
						StatusBar.set(StatusBar.ERR,
								"Couldn't connect to server, check user/password or Internet connection");
						dispose();
						return;
					}
					logger.trace("number of terminals " + ProxyClient.terminals.getTerminal().size());
					// This step runs only after both lists are non-null. The list of terminals is
					// not checked for emptiness.
					ProxyClient.terminalDialog.set(ProxyClient.devices, ProxyClient.terminals, 0);

					// Save user name, address and proxy choice
					ProxyClient.props.setProperty("username", usernameTxt.getText());
					// The raw field text is saved, while the connection above used the trimmed
					// value. A value typed as " host " is therefore saved with its spaces.
					ProxyClient.props.setProperty("address", addressTxt.getText());
					ProxyClient.props.setProperty("proxy.connect", chckbxConnect.isSelected());

					// Now we're connected to the server
					ProxyClient.connect();
					ProxyClient.txtSatscada.setText("satscada connected");
					// With the proxy unticked, the sequence ends after the server connection.
					// ProxyClient.socket is left untouched.
					if (!chckbxConnect.isSelected()) {
						StatusBar.set(StatusBar.OK,
								"Connected to satscada server only, not connected to proxy server");
						dispose();
						return;
					}

					// Connect to the proxy server
					try {
						// In non-blocking mode, connect usually returns before the handshake
						// completes, so finishConnect is polled every 100 ms until it reports
						// completion. A refused connection makes finishConnect throw an
						// IOException. A port text such as "abc" makes Integer.valueOf throw, and
						// a number outside 0–65535 makes InetSocketAddress throw. All of these
						// land in the catch below.
						ProxyClient.socket = SocketChannel.open();
						ProxyClient.socket.configureBlocking(false);
						ProxyClient.socket.connect(new InetSocketAddress(
								proxyAddrTxt.getText(),
								Integer.valueOf(portTxt.getText())));
						while (!ProxyClient.socket.finishConnect()) {
							Thread.sleep(100);
						}
						if (!ProxyClient.socket.isConnected()) {
							if (ProxyClient.socket != null)
								ProxyClient.socket.close();
							throw new Exception("Socket not connected to proxy server");
						}
					} catch (Exception e) {
						// Any channel that was opened is closed, and the shared socket is reset to
						// null so that other code sees no proxy link. The server connection made
						// earlier stays in place, which is why the message says server only.
						if (ProxyClient.socket != null) {
							try {
								ProxyClient.socket.close();
							} catch (Exception closeEx) {
								logger.trace("Couldn't close proxy socket", closeEx);
							}
						}
						ProxyClient.socket = null;
						StatusBar.set(StatusBar.ERR,
								"Couldn't connect to proxy server, connected to satscada server only");
						logger.trace("Couldn't connect to proxy server", e);
						dispose();
						return;
					}

					// Save address and port
					ProxyClient.props.setProperty("proxy.address", proxyAddrTxt.getText());
					ProxyClient.props.setProperty("proxy.port", portTxt.getText());
					dispose();
					ProxyClient.txtProxy.setText("proxy connected");
					StatusBar.set(StatusBar.OK, "Connected to satscada server and proxy server");
				}
			});
			getContentPane().add(btnOk);
		}
		{
			btnCancel = new JButton("Cancel");
			btnCancel.setBounds(260, 206, 70, 22);
			btnCancel.setToolTipText("<html>\r\nDo not connect to the satellite<br>\r\ngateway.\r\n</html>");
			btnCancel.setPreferredSize(new Dimension(70, 22));
			btnCancel.setMinimumSize(new Dimension(70, 22));
			btnCancel.setMaximumSize(new Dimension(70, 22));
			btnCancel.setFont(new Font("Segoe UI", Font.PLAIN, 12));
			btnCancel.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					// Cancel disposes the dialog, calls ProxyClient.disconnect and clears the
					// status bar, whatever state the previous connection was in.
					dispose();
					ProxyClient.disconnect();
					StatusBar.clear();
				}
			});
			getContentPane().add(btnCancel);
		}
	}

	/**
	 * These component fields are assigned in the constructor's blocks and read later by the OK
	 * handler.
	 */
	private JPanel satscadaPnl;
	private JLabel lblUsername;
	private JTextField usernameTxt;
	private JLabel lblPassword;
	private JPasswordField passwordTxt;
	private JLabel lblAddress;
	private JTextField addressTxt;
	private JPanel proxyPnl;
	private JLabel lblProxyAddr;
	private JTextField proxyAddrTxt;
	private JLabel lblPort;
	private JTextField portTxt;
	private JButton btnCancel;
	private JButton btnOk;
	private JCheckBox chckbxConnect;
}
