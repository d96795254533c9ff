/*
 * Builds and runs the main Swing window of a configuration tool for a satellite terminal. main
 * reads optional auto-login arguments, sets the system look and feel and creates the frame on the
 * event thread. The constructor loads saved settings, resets the shared Config, builds the File,
 * Device and Help menus and a status strip, and wires each item to Config, ConfigPanel and the
 * static device link. connect and disconnect switch menu enablement and status fields when a link
 * opens or closes. Inner thread classes read, verify, write or initialise the terminal
 * configuration away from the event thread.
 */
package com.velnedex.satscada.gui;

import com.velnedex.satscada.common.ApplicationVersion;
import com.velnedex.satscada.common.HardwareVariant;
import com.velnedex.satscada.common.Properties;
import com.velnedex.satscada.common.ServerConnect;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import jssc.SerialPortList;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Options;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Main window. Its public static fields expose widgets and connection state so that code outside
 * this class can update the status strip and menus without a frame reference.
 */
public class SatScadaUI extends JFrame {

	/**
	 * Holds the Init confirmation dialog while it is open. disconnect disposes it and sets it back
	 * to null.
	 */
	private static ConfigInit configInit;
	/**
	 * Page path, relative to the help folder, that the context help button opens. It is public and
	 * non-final so the current view can point it elsewhere; by default the button opens
	 * help/gui/gui.html.
	 */
	public static String help = "gui/gui.html";
	
	private JMenu mnFile;
	private JMenu mnHelp;

	private JMenuBar menuBar;
	private JMenuItem mntmAbout;
	private JMenuItem mntmContent;
	private JMenuItem mntmExit;
	private JMenuItem mntmNew;
	private JMenuItem mntmOpen;
	private JMenuItem mntmRegisters;
	private JMenuItem mntmSave;
	private JMenuItem mntmSaveAs;
	private JMenuItem mntmSupport;
	private JPanel contentPane;
	private JPanel bottomPnl;
	private JSeparator separator;
	private JSeparator separator_1;
	private JSeparator separator_2;
	private JSeparator separator_4;

	private static final Logger logger = LogManager.getLogger();
	private static final long serialVersionUID = 7381682448068900660L;

	/**
	 * Write confirmation dialog, created anew on each Device > Config > Write click.
	 */
	protected ConfigWrite configWrite;

	/**
	 * Settings backed by satscada.properties. Auto-save is on, so each setProperty call, such as
	 * storing the last file path under "directory", is written back to the file straight away.
	 */
	public static PropertiesConfiguration props;

	/**
	 * Server link. disconnect closes it whenever it is non-null, even when no device is connected.
	 */
	public static ServerConnect server;

	protected static final String buildDate = "13 August 2019";
	
	public static ConfigPanel configPanel;

	/**
	 * Active terminal link, or null when not connected. Reset and Restart return early on null,
	 * and disconnect sets it back to null.
	 */
	public static DeviceInterface device;

	/**
	 * Version printed in the startup log line and passed to the About dialog.
	 */
	public static final ApplicationVersion appVersion = new ApplicationVersion(1, 7, 5);

	public static char[] otaPassword = null;

	public static char[] sshPassword = null;

	public static int configVersion = 1;

	public static JButton btnHelp;

	public static JMenu mnConfig;

	public static JMenu mnConnect;

	public static JMenu mnDevice;

	public static JMenu mnTools;

	public static JMenuItem mntmDiag;

	public static JMenuItem mntmDisconnect;

	public static JMenuItem mntmEthernet;

	public static JMenuItem mntmInit;

	public static JMenuItem mntmIoBus;

	public static JMenuItem mntmLoad;

	public static JMenuItem mntmRead;

	public static JMenuItem mntmReset;

	public static JMenuItem mntmSerial;

	public static JMenuItem mntmWrite;

	public static JTextField connectPort;

	public static JTextField connectStatus;

	public static JTextField statusBar;

	/**
	 * Set once in main. Dialogs are placed 50 pixels right of and below its current location.
	 */
	public static SatScadaUI frame;

	public static JTextField pauseStatus;

	/**
	 * Shows the terminal number for an over-the-air link, or the text Serial or SSH for those
	 * links; it is empty when not connected.
	 */
	private static JTextField terminalNum;

	/**
	 * Tooltip that disconnect restores after connect has replaced it with the site name.
	 */
	private static String terminalNumTip;

	private JMenuItem mntmVerify;

	public static JMenuItem mntmGet;

	private JSeparator separator_3;

	private JMenuItem mntmSsh;

	public static JMenuItem mntmRestart;

	private JSeparator separator_5;
	
	/**
	 * Parses the options, sets the look and feel, then queues frame creation on the event thread.
	 * Parse failures are only logged, so the GUI still starts without auto-login.
	 */
	public static void main(String[] args) {
		logger.info("SatSCADA GUI " + appVersion.getFullVersion() + " -- Build Date " + buildDate);

		try {
			// Each of -u/--username, -p/--password and -t/--terminal takes one value.
			Options options = new Options();
			options.addOption("u", "username", true, "username");
			options.addOption("p", "password", true, "password");
			options.addOption("t", "terminal", true, "terminal");
			CommandLineParser parser = new DefaultParser();
			CommandLine cmd = parser.parse(options, args);
			// AutoLogin is reset before any option is applied, so values left from earlier use do
			// not carry over.
			AutoLogin.setToDefault();
			// Auto-login turns on only when both username and password are given; the terminal is
			// optional. For example, "-u user -p pw -t 12" sets terminal 12 and turns auto-login
			// on.
			if (cmd.hasOption("username") && cmd.hasOption("password")) {
				AutoLogin.username = cmd.getOptionValue("username");
				AutoLogin.password = cmd.getOptionValue("password");
				// A non-numeric terminal value throws NumberFormatException before the flag is
				// set, so this code does not turn auto-login on; the exception is logged below.
				if (cmd.hasOption("terminal"))
					AutoLogin.terminal = Integer.valueOf(cmd.getOptionValue("terminal"));
				AutoLogin.on = true;
			}
		} catch (NumberFormatException e1) {
			logger.fatal("Option --terminal has wrong format");
		} catch (org.apache.commons.cli.ParseException e1) {
			logger.fatal("Can't parse command line");
		}
		
		try {
			// If this fails, the failure is only logged and the window is built with the default
			// look and feel.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Throwable e) {
			logger.fatal("Can't create GUI");
		}
		
		// Swing components are created on the event dispatch thread; invokeLater queues the
		// construction there.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					// frame is assigned before auto-login runs and before the window is shown.
					// Code reached from AutoLogin.connect that reads the static frame therefore
					// sees a built window.
					frame = new SatScadaUI();
					if (AutoLogin.on)
						AutoLogin.connect();
					frame.setVisible(true);
				} catch (Exception e) {
					logger.fatal("Can't create GUI", e);
				}
			}
		});
	}

	/**
	 * Create the UI frame main window
	 */
	public SatScadaUI() {
		// setResizable(false) and equal minimum and maximum sizes of 980x403 are set below, and
		// those limits govern the final size rather than this preferred size.
		setPreferredSize(new Dimension(940, 401));
		
		try {
			// The file is looked up by name alone. If loading fails, the error is logged and props
			// keeps its previous value.
			props = new PropertiesConfiguration("satscada.properties");
			props.setAutoSave(true);
		} catch (Exception e) {
			logger.error("Can't read properties file - default assumed", e);
		}

		// Config is reset before ConfigPanel is built, so the configPanel.set call at the end of
		// the constructor shows default values.
		Config.setToDefault();

		// Handle the close event
		addWindowListener(new WindowAdapter() {
			// Closing the window goes through exit, so the device link is closed before the JVM
			// stops.
			public void windowClosing(WindowEvent arg0) {
				exit();
			}
		});
		
		Action refreshFrame = new AbstractAction() {         
			public void actionPerformed(ActionEvent e) {
				SatScadaUI.this.repaint();
			}
		};
		
		// Refresh the UI every 100 millisecond
		Timer timer = new Timer(100, refreshFrame);
		// The Swing Timer fires on the event thread and repaints the whole frame every 100 ms,
		// whether or not anything changed. This picks up status changes made by the worker threads
		// below.
		timer.start();

		// Keep tool tips active
		ToolTipManager.sharedInstance().setDismissDelay(Integer.MAX_VALUE);

		setMaximumSize(new Dimension(980, 403));
		setFont(new Font("Segoe UI", Font.PLAIN, 12));
		setMinimumSize(new Dimension(980, 403));
		setResizable(false);
		setLocation(250, 100);
		// The icon is loaded from the classpath resource logo.gif through this class's class
		// loader.
		setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("logo.gif")));
		setTitle("VelneDex " + "SatSCADA" + " GUI");
		menuBar = new JMenuBar();
		setJMenuBar(menuBar);

		mnFile = new JMenu("File");
		mnFile.setToolTipText("<html>\r\n" + 
				"Manage the transfer of configuration parameters<br>\r\n" + 
				" to and from files.\r\n" + 
				"</html>");
		mnFile.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		menuBar.add(mnFile);

		mntmNew = new JMenuItem("New");
		mntmNew.setToolTipText("<html>\r\n" + 
				"Set all configuration parameters<br>\r\n" + 
				"to default values.\r\n" + 
				"</html>");
		// With no device connected, Config is reset to defaults for the currently selected
		// variant. When connected, the connected device's firmware version is also applied, and
		// errors from that step are only traced. Either way the panel is refreshed from Config and
		// the info area is cleared.
		mntmNew.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				StatusBar.clear();
				pauseStatus.setText(null);
				pauseStatus.setBackground(null);
				if (device == null) {
					Config.setToDefault(General.variant.getVariant());
				} else {
					HardwareVariant variant = General.variant;
					ApplicationVersion firmwareVersion = General.appVersion;
					Config.setToDefault(variant.getVariant());
					try {
						Config.set(variant.getVariant(), firmwareVersion.getFullVersion());
					} catch (Exception e) {
						logger.trace("Error setting config to default", e);
					}
				}
				configPanel.set();
				configPanel.info.clear();
				StatusBar.set(StatusBar.OK, "Config has been set to default");
			}
		});
		mntmNew.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		mnFile.add(mntmNew);

		mntmOpen = new JMenuItem("Open");
		mntmOpen.setToolTipText("<html>\r\n" + 
				"Open a file containing configuration parameters.\r\n" + 
				"</html>");
		mntmOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				StatusBar.clear();
				// Snapshot of the current configuration text, used to restore Config if reading
				// the file fails.
				String config = Config.get(true);
				HardwareVariant variant = General.variant;
				ApplicationVersion firmwareVersion = General.appVersion;
				// The "directory" property holds the full path of the last file used, not just a
				// folder. The chooser starts there and preselects that file; only .xml files are
				// offered.
				JFileChooser fc = new JFileChooser(props.getString("directory", ""));
				fc.setDialogTitle("Open Config File");
				fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
				fc.setSelectedFile(new File(props.getString("directory", "")));
				fc.setAcceptAllFileFilterUsed(false);
				FileFilter xmlFilter = new FileNameExtensionFilter("*.xml", "xml");
				fc.addChoosableFileFilter(xmlFilter);
				int rs = fc.showOpenDialog(frame);
				if (rs == JFileChooser.APPROVE_OPTION) {
					File file = fc.getSelectedFile();
					// The chosen path is remembered before the read, so a failed read still
					// changes the path that Save and Open use next.
					props.setProperty("directory", file.getAbsolutePath());
					// Defaults are applied first, so parameters missing from the file keep their
					// default values.
					Config.setToDefault(variant.getVariant());
					try {
						byte[] fileContent = Files.readAllBytes(file.toPath());
						// The file text is applied, then General's variant and firmware version
						// are applied again. They are applied once more after the panel refresh,
						// so Config ends with the values from General whatever the file held.
						Config.set(new String(fileContent), true);
						Config.set(variant.getVariant(), firmwareVersion.getFullVersion());
						configPanel.tags.update();
						configPanel.set();
						configPanel.info.clear();
						Config.set(variant.getVariant(), firmwareVersion.getFullVersion());
						Config.validate();
						StatusBar.set(StatusBar.OK, "Config has been read from file");
					} catch (Exception e) {
						// On any failure the snapshot is put back. An error during the restore is
						// swallowed, leaving Config as that attempt left it.
						StatusBar.set(StatusBar.ERR, "Error while reading the file, " + file.getName());
						logger.trace("Error while reading the file", e);
						try {
							Config.set(config, true);
						} catch (Exception e1) {
						}
					}
				}
			}
		});
		mntmOpen.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		mnFile.add(mntmOpen);

		mntmSave = new JMenuItem("Save");
		// Hovering over Save shows the last saved or opened path in the status bar, and leaving
		// the item clears it.
		mntmSave.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				if (props.getString("directory", "").length() > 0)
					StatusBar.set(StatusBar.OK, "Previous config save was to " + props.getString("directory", ""));
				else
					StatusBar.set(StatusBar.OK, "Config has not been saved yet");
			}
			public void mouseExited(MouseEvent e) {
				StatusBar.clear();
			}
		});
		mntmSave.setToolTipText("<html>\r\n" + 
				"Save configuration parameters to the file previously<br>\r\n" + 
				"opened or written to.\r\n" + 
				"</html>");
		mntmSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				StatusBar.clear();
				// Edits in the panel are copied into Config before validation, and the file is
				// written only when Config.validate returns true.
				configPanel.update();
				if (Config.validate()) save();
			}
		});
		mntmSave.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		mnFile.add(mntmSave);

		mntmSaveAs = new JMenuItem("Save As");
		mntmSaveAs.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				if (props.getString("directory", "").length() > 0)
					StatusBar.set(StatusBar.OK, "Previous config save was to " + props.getString("directory", ""));
				else
					StatusBar.set(StatusBar.OK, "Config has not been saved yet");
			}
			public void mouseExited(MouseEvent e) {
				StatusBar.clear();
			}
		});
		mntmSaveAs.setToolTipText("<html>\r\n" + 
				"Save configuration parameters to a file.\r\n" + 
				"</html>");
		mntmSaveAs.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				StatusBar.clear();
				// Same order as Save: panel edits are copied first, and the chooser opens only for
				// a valid configuration.
				configPanel.update();
				if (Config.validate()) saveAs();
			}
		});
		mntmSaveAs.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		mnFile.add(mntmSaveAs);

		separator_1 = new JSeparator();
		mnFile.add(separator_1);

		mntmExit = new JMenuItem("Exit");
		mntmExit.setToolTipText("<html>\r\n" + 
				"Exit from the application.  The device connection<br>\r\n" + 
				"will be closed.\r\n" + 
				"</html>");
		mntmExit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				exit();
			}
		});
		mntmExit.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		mnFile.add(mntmExit);

		mnDevice = new JMenu("Device");
		mnDevice.setToolTipText("<html>\r\n" + 
				"Connect to and interact with the satellite terminal.\r\n" + 
				"</html>");
		mnDevice.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		menuBar.add(mnDevice);

		mnConnect = new JMenu("Connect");
		mnConnect.setToolTipText("<html>\r\n" + 
				"Connect to the satellite terminal.\r\n" + 
				"</html>");
		mnDevice.add(mnConnect);

		mntmSerial = new JMenuItem("Serial");
		mntmSerial.setToolTipText("<html>\r\n" + 
				"Connect to the attached satellite terminal<br>\r\n" + 
				"using a serial port.\r\n" + 
				"</html>");
		mntmSerial.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				StatusBar.clear();
				// Ports are listed through jssc. With no ports, an error is shown and the connect
				// dialog is not opened.
				String[] portNames = SerialPortList.getPortNames();
				if (portNames.length == 0) {
					StatusBar.set(StatusBar.ERR, "There are no serial ports on this computer");
					return;
				}
				SerialConnect dialog = new SerialConnect(portNames);
				dialog.setLocation(50+frame.getLocation().x, 50+frame.getLocation().y);
				dialog.setVisible(true);
			}
		});
		mnConnect.add(mntmSerial);

		mntmEthernet = new JMenuItem("Over the Air");
		mntmEthernet.setToolTipText("<html>\r\n" + 
				"Connect to the satellite terminal over the air.<br>\r\n" + 
				"Internet access is required.\r\n" + 
				"</html>");
		mntmEthernet.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				StatusBar.clear();
				EthConnect dialog = new EthConnect();
				dialog.setLocation(50+frame.getLocation().x, 50+frame.getLocation().y);
				dialog.setVisible(true);
			}
		});
		mnConnect.add(mntmEthernet);

		mntmSsh = new JMenuItem("SSH");
		mntmSsh.setToolTipText("<html>\r\n" + 
				"Connect to the satellite terminal using a secure socket.<br>\r\n" + 
				"Ethernet access to the terminal is required.\r\n" + 
				"</html>");
		mntmSsh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				StatusBar.clear();
				SshConnect dialog = new SshConnect();
				dialog.setLocation(50+frame.getLocation().x, 50+frame.getLocation().y);
				dialog.setVisible(true);
			}
		});
		mnConnect.add(mntmSsh);

		mntmDisconnect = new JMenuItem("Disconnect");
		mntmDisconnect.setToolTipText("<html>\r\n" + 
				"Disconnect from the satellite terminal.\r\n" + 
				"</html>");
		mntmDisconnect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				logger.trace("disconnect");
				// The general panel is re-enabled before the link is closed.
				configPanel.general.enable(true);
				StatusBar.clear();
				disconnect();
			}
		});
		mnDevice.add(mntmDisconnect);

		separator_2 = new JSeparator();
		mnDevice.add(separator_2);

		mntmReset = new JMenuItem("Reset");
		mntmReset.setToolTipText("<html>\r\n" + 
				"Reset the terminal.  Does a power cycle.\r\n" + 
				"</html>");
		mntmReset.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				StatusBar.clear();
				// Does nothing when not connected. On success the GUI disconnects, because the
				// terminal reboots and drops the link.
				if (device == null) return;
				try {
					device.reset();
					StatusBar.set(StatusBar.OK, "Device has been reset - auto reboot in progress, wait 2 minutes then reconnect");
					disconnect();
					configPanel.general.enable(true);
				} catch (Exception e) {
					// The exception message is lowercased and appended to the status text.
					StatusBar.set(StatusBar.ERR, "Error on terminal reset, " + e.getMessage().toLowerCase());
					logger.error("Error on terminal reset", e);
				}
			}
		});

		mntmRestart = new JMenuItem("Restart");
		mntmRestart.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				StatusBar.clear();
				// Same flow as Reset, but the status text tells the user to wait a shorter time
				// before reconnecting.
				if (device == null) return;
				try {
					device.restart();
					StatusBar.set(StatusBar.OK, "Device has been restarted - wait 30 seconds then reconnect");
					disconnect();
					configPanel.general.enable(true);
				} catch (Exception e) {
					StatusBar.set(StatusBar.ERR, "Error on terminal restart, " + e.getMessage().toLowerCase());
					logger.error("Error on terminal restart", e);
				}
			}
		});
		mntmRestart.setToolTipText("<html>\r\n" + 
				"Restart the terminal.  Only the software framework is<br>\r\n" + 
				"restarted so this takes less time than a reset.\r\n" + 
				"</html>");
		// Restart is added above Reset in the menu even though it is created after it.
		mnDevice.add(mntmRestart);
		mnDevice.add(mntmReset);

		separator_5 = new JSeparator();
		mnDevice.add(separator_5);

		mnConfig = new JMenu("Config");
		mnConfig.setToolTipText("<html>\r\n" + 
				"Configure the terminal.\r\n" + 
				"</html>");
		mnDevice.add(mnConfig);

		mntmRead = new JMenuItem("Read");
		mntmRead.setToolTipText("<html>\r\n" + 
				"Read configuration parameters from the terminal.\r\n" + 
				"</html>");
		mntmRead.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				StatusBar.clear();
				(new ReadConfig()).start();
			}
		});

		mntmVerify = new JMenuItem("Verify");
		mntmVerify.setToolTipText("<html>\r\n" + 
				"Compare GUI config with<br>\r\n" + 
				"device config.\r\n" + 
				"</html>");
		mntmVerify.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				StatusBar.clear();
				(new VerifyConfig()).start();
			}
		});

		mntmGet = new JMenuItem("Get");
		// Gets the configuration from the server. connect enables this item only when the device
		// is an EthInterface.
		mntmGet.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				StatusBar.set(StatusBar.OK, "Reading config from server ...");
				// Snapshot used to restore Config and the panel if any step fails.
				String config = Config.get(true);
				try {
					HardwareVariant variant = General.variant;
					ApplicationVersion firmwareVersion = General.appVersion;
					// Defaults, then the current variant and firmware version, then the server's
					// configuration text are applied in that order, so server values override the
					// first two where present.
					Config.setToDefault(variant.getVariant());
					Config.set(variant.getVariant(), firmwareVersion.getFullVersion());
					String s = device.getConfig();
					Config.set(s, true);
					configPanel.tags.update();
					configPanel.set();
					configPanel.info.clear();
					// A configuration that fails validation is treated as an error, so the catch
					// below restores the snapshot.
					if (!Config.validate()) throw new Exception();
					StatusBar.set(StatusBar.OK, "Config has been read from server");
				} catch (Exception e1) {
					try {
						// The panel is refreshed after the restore so it matches Config again.
						// Errors here are swallowed.
						Config.set(config, true);
						configPanel.tags.update();
						configPanel.set();
					} catch (Exception e2) {
					}
					StatusBar.set(StatusBar.ERR, "Can't get config from server");
					logger.trace("Can't get config from server", e1);
				}
			}
		});
		mntmGet.setToolTipText("<html>\r\n" + 
				"Get config from server database.  Need to<br>\r\n" + 
				"be connected over-the-air and not serially.\r\n" + 
				"</html>");
		mnConfig.add(mntmGet);

		separator_3 = new JSeparator();
		mnConfig.add(separator_3);
		mnConfig.add(mntmVerify);
		mnConfig.add(mntmRead);

		mntmWrite = new JMenuItem("Write");
		mntmWrite.setToolTipText("<html>\r\n" + 
				"Write configuration parameters to the terminal.\r\n" + 
				"</html>");
		mntmWrite.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				StatusBar.clear();
				// The Write dialog is shown and isOk is read after setVisible returns. Only a
				// positive answer copies the panel into Config and starts WriteConfig.
				configWrite = new ConfigWrite();
				configWrite.setLocation(50+frame.getLocation().x, 50+frame.getLocation().y);
				configWrite.setVisible(true);
				if (configWrite == null || !configWrite.isOk()) return;
				configPanel.update();
				(new WriteConfig()).start();
			}
		});
		mnConfig.add(mntmWrite);

		// Clears any Init dialog reference left from an earlier use of this class.
		configInit = null;

		mntmInit = new JMenuItem("Init");
		mntmInit.setToolTipText("<html>\r\n" + 
				"Set configuration parameters in the terminal<br>\r\n" + 
				"to default values.\r\n" + 
				"</html>");
		mntmInit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				StatusBar.clear();
				// Same flow as Write. The dialog is kept in the static field so disconnect can
				// dispose of it.
				configInit = new ConfigInit();
				configInit.setLocation(50+frame.getLocation().x, 50+frame.getLocation().y);
				configInit.setVisible(true);
				if (configInit == null || !configInit.isOk()) return;
				(new InitConfig()).start();
			}
		});

		separator_4 = new JSeparator();
		mnConfig.add(separator_4);
		mnConfig.add(mntmInit);

		mnHelp = new JMenu("Help");
		mnHelp.setToolTipText("<html>\r\n" + 
				"Online help and how to get further assistance.\r\n" + 
				"</html>");
		mnHelp.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		menuBar.add(mnHelp);

		mntmContent = new JMenuItem("Contents");
		mntmContent.setToolTipText("<html>\r\n" + 
				"Online help.\r\n" + 
				"</html>");
		mntmContent.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		mntmContent.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				Desktop desktop = Desktop.getDesktop(); 
				try {
					// Opens a local HTML file, resolved against the working directory, in the
					// default browser. Failures are only printed.
					desktop.browse(new File("help/gui/gui.html").toURI());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mnHelp.add(mntmContent);

		mntmRegisters = new JMenuItem("Registers");
		mntmRegisters.setToolTipText("Internal register map.");
		mntmRegisters.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		mntmRegisters.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				Desktop desktop = Desktop.getDesktop(); 
				try {
					desktop.browse(new File("help/how_to_access_a_satscada_terminal.html").toURI());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mnHelp.add(mntmRegisters);

		mntmSupport = new JMenuItem("Support");
		mntmSupport.setToolTipText("<html>\r\n" + 
				"Contact information to get further assistance.\r\n" + 
				"</html>");
		mntmSupport.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		mntmSupport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Dialogs opened from Help are placed at the same 50-pixel offset from the frame
				// as the connect dialogs.
				Support dialog = new Support();
				dialog.setLocation(50+frame.getLocation().x, 50+frame.getLocation().y);
				dialog.setVisible(true);
			}
		});
		mnHelp.add(mntmSupport);

		separator = new JSeparator();
		mnHelp.add(separator);

		mntmAbout = new JMenuItem("About");
		mntmAbout.setToolTipText("<html>\r\n" + 
				"GUI  version number and release date.\r\n" + 
				"</html>");
		mntmAbout.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				try {
					// Passes the version and build date to the About dialog. If it cannot be
					// built, an error is shown in the status bar.
					About dialog = new About(appVersion.getFullVersion(), buildDate);
					dialog.setLocation(50+frame.getLocation().x, 50+frame.getLocation().y);
					dialog.setVisible(true);
				} catch (Exception e1) {
					StatusBar.set(StatusBar.ERR, "Can't get version and build date");
				}
			}
		});
		mntmAbout.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		mnHelp.add(mntmAbout);

		// The horizontal glue pushes the help button to the right end of the menu bar.
		menuBar.add(Box.createHorizontalGlue());
		
		btnHelp = new JButton();
		btnHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				logger.trace("Context help button clicked " + help);
				Desktop desktop = Desktop.getDesktop();
				try {
					// Builds the path from the current value of help at click time, so changes
					// made to help after startup take effect.
					desktop.browse(new File("help/" + help).toURI());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
		
		btnHelp.setMargin(new Insets(0, 0, 0, 0));
		btnHelp.setToolTipText("<html>\r\n" + 
				"Click to get help<br>\r\n" + 
				"on this view.\r\n" + 
				"</html>");
		btnHelp.setIcon(new ImageIcon(getClass().getClassLoader().getResource("help-browser.png")));
		btnHelp.setBorderPainted(false);
		btnHelp.setContentAreaFilled(false);
		btnHelp.setRolloverEnabled(false);
		btnHelp.setFocusPainted(false);
		menuBar.add(btnHelp);

		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(0, 0, 0, 0));
		setContentPane(contentPane);
		// One growing column and two rows: row 0 holds the config panel and row 1 holds the status
		// strip.
		contentPane.setLayout(
				new MigLayout(
						"inset 0 0 0 0"
						, "[803.00px,grow]"
						, "[][]"));

		contentPane.setFont(new Font("Segoe UI", Font.PLAIN, 12));

		bottomPnl = new JPanel();
		bottomPnl.setMaximumSize(new Dimension(32767, 22));
		bottomPnl.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		contentPane.add(bottomPnl, "cell 0 1,grow");
		// The status strip is a single cell whose components flow left to right. statusBar grows,
		// pauseStatus and terminalNum have fixed widths, and connectStatus and connectPort are
		// also allowed to grow.
		bottomPnl.setLayout(new MigLayout("ins 0 n 3 n", "[734.00,grow]", "[28.00,center]"));

		statusBar = new JTextField();
		statusBar.setPreferredSize(new Dimension(6, 22));
		statusBar.setMinimumSize(new Dimension(6, 22));
		statusBar.setMargin(new Insets(2, 2, 0, 2));
		statusBar.setMaximumSize(new Dimension(Integer.MAX_VALUE, 22));
		// Clicking the message clears the status bar.
		statusBar.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent arg0) {
				StatusBar.clear();
			}
		});
		statusBar.setEditable(false);
		statusBar.setFont(new Font("Segoe UI", Font.BOLD, 12));
		statusBar.setToolTipText("<html>\r\n" + 
				"<b>Status Message</b><br>  \r\n" + 
				"Used for errors, warnings, or informative messages.<br>\r\n" + 
				"Cleared by clicking the message, clicking an entry<br>\r\n" + 
				"in the navigation pane, or by clicking File > New.<br>\r\n" + 
				"Background colour is red for errors and warnings<br>\r\n" + 
				"and green for informative messages.\r\n" + 
				"</html>");
		bottomPnl.add(statusBar, "flowx,cell 0 0,growx");

		pauseStatus = new JTextField();
		pauseStatus.setToolTipText("<html>\r\n" + 
				"<b>Callout Paused Status</b><br>\r\n" + 
				"Clicking the Pause button causes a decrementing counter<br>\r\n" + 
				"to be displayed in the status bar.  Callouts resume after<br>\r\n" + 
				"the counter goes to zero or the Resume button is clicked.\r\n" + 
				"</html>");
		pauseStatus.setPreferredSize(new Dimension(140, 22));
		pauseStatus.setMinimumSize(new Dimension(140, 22));
		pauseStatus.setMaximumSize(new Dimension(140, 22));
		pauseStatus.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		pauseStatus.setEditable(false);
		bottomPnl.add(pauseStatus, "cell 0 0");

		connectStatus = new JTextField();
		connectStatus.setMaximumSize(new Dimension(120, 22));
		connectStatus.setMinimumSize(new Dimension(120, 22));
		connectStatus.setPreferredSize(new Dimension(120, 22));
		connectStatus.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		connectStatus.setEditable(false);
		connectStatus.setToolTipText("<html>\r\n" + 
				"<b>Connection Status</b><br>\r\n" + 
				"Status of the connection between the GUI and the attached<br> \r\n" + 
				"device.  Either  'connected' or 'not connected'.\r\n" + 
				"</html>");
		bottomPnl.add(connectStatus, "cell 0 0,growx");

		terminalNum = new JTextField();
		terminalNumTip = 
				"<html>\r\n" + 
				"<b>Terminal Number</b><br>\r\n" +
				"Terminal number that uniquely identifies<br>\r\n" + 
				"a terminal assigned to this user id. When<br>\r\n" +
				"connected the tool tip for this field will<br>\r\n" +
				"change to a description of where the device<br>\r\n" + 
				"is installed or other identifying information. \r\n" + 
				"</html>";
		terminalNum.setToolTipText("<html>\r\n" + 
				"<b>Terminal #</b><br>\r\n" +
				"Terminal number that uniquely identifies<br>\r\n" + 
				"a terminal assigned to this user id. When<br>\r\n" +
				"connected the tool tip for this field will<br>\r\n" +
				"change to a description of where the device<br>\r\n" + 
				"is installed or other identifying information. <br>\r\n" + 
				"Only used when connected over-the-air.\r\n" + 
				"</html>");
		terminalNum.setText(null);
		terminalNum.setPreferredSize(new Dimension(50, 22));
		terminalNum.setMinimumSize(new Dimension(50, 22));
		terminalNum.setMaximumSize(new Dimension(50, 22));
		terminalNum.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		terminalNum.setEditable(false);
		bottomPnl.add(terminalNum, "cell 0 0");

		connectPort = new JTextField();
		connectPort.setPreferredSize(new Dimension(120, 22));
		connectPort.setMaximumSize(new Dimension(120, 22));
		connectPort.setMinimumSize(new Dimension(120, 22));
		connectPort.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		connectPort.setEditable(false);
		connectPort.setToolTipText("<html>\r\n" + 
				"<b>Connection Port Identifier</b><br>\r\n" + 
				"Port used to connect to the attached device.  If<br>\r\n" + 
				"ethernet the IP address is displayed.  If serial the<br>\r\n" + 
				"PC port identifier is displayed.\r\n" + 
				"</html>");
		bottomPnl.add(connectPort, "cell 0 0,growx");

		// Starts in the disconnected state that disconnect also sets: Disconnect, Reset, Restart
		// and the Config submenu are disabled until connect runs.
		connectStatus.setText("Not connected");
		connectPort.setText(null);
		mntmDisconnect.setEnabled(false);
		mntmReset.setEnabled(false);
		mntmRestart.setEnabled(false);
		mnConfig.setEnabled(false);

		// The panel is built last, after Config was reset above, and set fills it from Config.
		configPanel = new ConfigPanel();
		contentPane.add(configPanel, "cell 0 0,grow");	
		configPanel.set();
	}

	/**
	 * Save configuration to a file as chosen by user
	 */
	private void saveAs() {
		// The chooser preselects the last used path, or config.xml when none is stored. The
		// current Config text is written to the chosen file, and errors are only reported in the
		// status bar.
		String fileContent;
		JFileChooser fc = new JFileChooser(props.getString("directory", ""));
		fc.setDialogTitle("Save Config File");
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		if (props.getString("directory", "").length() == 0)
			fc.setSelectedFile(new File("config.xml"));
		else
			fc.setSelectedFile(new File(props.getString("directory", "")));
		fc.setAcceptAllFileFilterUsed(false);
		FileFilter xmlFilter = new FileNameExtensionFilter("*.xml", "xml");
		fc.addChoosableFileFilter(xmlFilter);
		int rs = fc.showSaveDialog(frame);
		if (rs == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			// The check is case-sensitive, so "site" becomes "site.xml" and "SITE.XML" becomes
			// "SITE.XML.xml".
			if (!file.getAbsolutePath().endsWith(".xml"))
				file = new File(file.getAbsolutePath() + ".xml");		
			// The path is remembered before writing, so it changes even when the write then fails.
			props.setProperty("directory", file.getAbsolutePath());
			try {
				fileContent = Config.get(true);
				// try-with-resources closes the writer even when the write throws. FileWriter uses
				// the platform default charset.
				try (BufferedWriter fout = new BufferedWriter(new FileWriter(file))) {
					fout.write(fileContent);
				}
				StatusBar.set(StatusBar.OK, "Saved to " + file.getAbsolutePath());
			} catch (Exception e) {
				StatusBar.set(StatusBar.ERR, "Exception while writing the file, " + file.getName());
			}
		}
	}

	/**
	 * Save the configuration to a file pre-determined by user
	 */
	private void save() {
		// With no remembered path, Save behaves like Save As. Otherwise it overwrites the
		// remembered file without asking.
		if (props.getString("directory", "").length() == 0) {
			saveAs();
			return;
		}
		File file = new File(props.getString("directory", ""));
		try {
			String fileContent = Config.get(true);
			try (BufferedWriter fout = new BufferedWriter(new FileWriter(file))) {
				fout.write(fileContent);
			}
			StatusBar.set(StatusBar.OK, "Saved to " + file.getAbsolutePath());
		} catch (Exception e) {
			StatusBar.set(StatusBar.ERR, "Exception while writing the file, " + file.getName());
		}
	}

	/**
	 * Update the UI when we connect to a terminal
	 */
	public static void connect(String type, String port) {
		// type is "OTA", "Serial" or "SSH". Any other value leaves the terminal field's text
		// unchanged. device is expected to be set already, because flush is called on it below.
		connectStatus.setText("Connected");
		if (type.equals("OTA"))
			terminalNum.setText(String.valueOf(General.terminalNum));
		else if (type.equals("Serial"))
			terminalNum.setText("Serial");
		else if (type.equals("SSH"))
			terminalNum.setText("SSH");
		// The terminal field's tooltip becomes the site name until disconnect restores the default
		// text.
		terminalNum.setToolTipText(General.siteName);
		configPanel.info.setMobileInfo();
		connectPort.setText(port);
		// Connect is disabled while a link is open, so another link cannot be started until
		// Disconnect.
		mnConnect.setEnabled(false);
		mntmDisconnect.setEnabled(true);
		mntmReset.setEnabled(true);
		mntmRestart.setEnabled(true);
		mnConfig.setEnabled(true);
		// Getting the configuration from the server is enabled only for an EthInterface device.
		if (device instanceof EthInterface)
			mntmGet.setEnabled(true);
		else
			mntmGet.setEnabled(false);
		StatusBar.clear();
		configPanel.info.clear();
		device.flush();
		// The "readdevice" setting defaults to true. When true, a ReadVersion thread starts right
		// after connecting.
		if (props.getBoolean("readdevice", true))
			(new ReadVersion()).start();
	}

	/**
	 * Update the UI when we disconnect from a terminal
	 */
	public static void disconnect() {
		logger.trace("enter disconnect");
		// The server link is closed even when no device is connected.
		if (server != null) {
			server.close();
		}
		// Everything below runs only when a device is set. A repeated call finds device null and
		// only closes the server again.
		if (device != null) {
			device.stop();
			// An open Init dialog is closed so it cannot act on a link that no longer exists.
			if (configInit != null)
				configInit.dispose();
			configInit = null;
			// device.disconnect runs between DeviceInterface.acquire and DeviceInterface.release.
			DeviceInterface.acquire();
			device.disconnect();
			DeviceInterface.release();
			device = null;
			connectStatus.setText("Not connected");
			terminalNum.setText(null);
			terminalNum.setToolTipText(terminalNumTip);
			// The terminal number and site name in General are cleared before setMobileInfo, so
			// the info area shows empty values.
			General.terminalNum = 0;
			General.siteName = "";
			configPanel.info.setMobileInfo();
			connectPort.setText(null);
			mnConnect.setEnabled(true);
			mntmDisconnect.setEnabled(false);
			mntmReset.setEnabled(false);
			mntmRestart.setEnabled(false);
			mnConfig.setEnabled(false);
		}
		logger.trace("exit disconnect");
	}

	private void exit() {
		logger.info("Closing SatSCADA GUI");
		// The link is closed first, then the JVM exits with status 0.
		disconnect();
		System.exit(0);
	}

	/**
	 * Reads the configuration from the terminal in the background and loads it into Config and the
	 * panel. On any failure it restores the snapshot taken at the start.
	 */
	public class ReadConfig extends Thread {
		public void run() {
			StatusBar.set(StatusBar.OK, "Reading config from terminal ...");
			String config = Config.get(true);
			try {
				// The Properties built for the current variant and version list what to request.
				// device fills it, and propertyValues returns the answer or null when nothing was
				// read.
				Properties p = Config.getProperties(General.variant, General.appVersion); 
				device.flush();
				logger.trace("read config");
				device.getProperties(p);
				p = device.propertyValues();
				if (p == null) throw new Exception("Config couldn't be read from the terminal");
				// The variant the terminal reports is converted with HardwareVariant.fromRaw. If
				// it differs from General.variant, the read is aborted and the snapshot is
				// restored.
				int variant = HardwareVariant.fromRaw(Integer.valueOf(p.get(210, 25)));
				if (variant != General.variant.getVariant())
					throw new Exception("invalid hardware variant " + variant);
				Config.set(General.variant.getVariant(), General.appVersion.getFullVersion());
				Config.set(p);
				// After the raw values are applied, Config is re-parsed from its own text and the
				// panel is refreshed a second time, so the panel reflects the configuration as it
				// reads back from its text form.
				configPanel.tags.update();
				configPanel.set();
				Config.set(Config.get(true), true);
				configPanel.tags.update();
				configPanel.set();
				configPanel.info.clear();
				if (Config.validate())
					StatusBar.set(StatusBar.OK, "Config has been read from the terminal");
				else {
					// An invalid result puts the snapshot back without setting a new status
					// message.
					Config.set(config, true);
					configPanel.tags.update();
					configPanel.set();
				}
			} catch (Exception e) {
				try {
					Config.set(config, true);
				} catch (Exception e1) {
				}
				// When the exception has no message, its toString is used, such as the bare class
				// name.
				StatusBar.set(StatusBar.ERR, "Config has not been read from the terminal, " + (e.getMessage() == null ? e.toString() : e.getMessage()).toLowerCase());
				logger.error("Config has not been read from the terminal", e);
			}
		}
	}

	/**
	 * Copies panel edits into Config first. It then asks the terminal for one stored value and
	 * compares it with Config.crc of the Config.get(false) text.
	 */
	public class VerifyConfig extends Thread {
		public void run() {
			try {
				configPanel.update();
				StatusBar.set(StatusBar.OK, "Comparing config with terminal ...");
				Properties p = new Properties();
				p.add(210, 18);
				device.flush();
				device.getProperties(p);
				p = device.propertyValues();
				if (p == null) throw new Exception("Config couldn't be read from the terminal");
				String s = Config.get(false);
				logger.trace("verify config\n" +  s);
				int crc = Config.crc(s); 
				// Equal values, for example a computed 4660 and a terminal value of "4660", mean
				// the two are in synch. A non-numeric terminal value throws NumberFormatException
				// and is reported as a verify error.
				if (crc != Integer.parseInt(p.get(210, 18))) {
					StatusBar.set(StatusBar.ERR, "Config is out of synch with terminal - you need to read or write the config");
					logger.trace("calculated crc " + crc + " terminal crc " + Integer.parseInt(p.get(210, 18)));
				} else
					StatusBar.set(StatusBar.OK, "Config is in synch with terminal");
			} catch (Exception e) {
				StatusBar.set(StatusBar.ERR, "Error verifying config, " + e.getMessage().toLowerCase());
				logger.error("Error verifying config", e);
			}
		}
	}

	public class WriteConfig extends Thread {
		public void run() {
			try {
				configPanel.update();
				// Panel edits are copied again and validated. An invalid configuration stops the
				// write before anything is sent.
				if (!Config.validate()) return;
				device.flush();
				Properties p = Config.setProperties();
				logger.trace("write config");
				StatusBar.set(StatusBar.OK, "Writing config to terminal ...");
				device.setProperties(p);
				// transferWait is called after setProperties, and the success message is shown
				// only once it returns.
				device.transferWait();
				StatusBar.set(StatusBar.OK, "Config has been written to terminal");
			} catch (Exception e) {
				StatusBar.set(StatusBar.ERR, "Config has not been written to terminal, " + e.getMessage().toLowerCase());
				logger.error("Error writing config", e);
			}
		}
	}

	public class InitConfig extends Thread {
		public void run() {
			// After init, the thread waits about 5 seconds, ignoring an interrupt, and then
			// disconnects, since the terminal reboots.
			StatusBar.set(StatusBar.OK, "Initializing terminal configuration ...");
			try {
				device.init();
				try {Thread.sleep(5000);} catch (InterruptedException e) {}
				disconnect();
				configPanel.general.enable(true);
				StatusBar.set(StatusBar.OK, "Config is initialized, auto reboot in progress, wait 3 minutes then reconnect");
			} catch (Exception e) {
				StatusBar.set(StatusBar.ERR, "Config has not been initialized, " + e.getMessage().toLowerCase());
				logger.error("Error initializing config", e);
			}
		}
	}
}
