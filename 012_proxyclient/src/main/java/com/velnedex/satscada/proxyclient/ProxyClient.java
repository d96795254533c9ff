/*
 * Builds and runs the Swing main window of a proxy client: a menu to connect, disconnect, open
 * help and exit, an embedded TerminalDialog, and a status row of three text fields. Its public
 * static fields are the state shared with the rest of the package: the loaded properties, the
 * socket, the per-port status map, the terminal models and the UI widgets. main creates the frame
 * on the event thread. The constructor loads the properties before building any component. After a
 * successful Connect, a ProxyReader thread drains length-prefixed serialized ProxyStatus records
 * from the socket and replaces the status map with each one it decodes.
 */
package com.velnedex.satscada.proxyclient;

import com.velnedex.satscada.common.ServerConnect;
import com.velnedex.satscada.jaxb.device.Devices;
import com.velnedex.satscada.jaxb.terminal.Terminals;
import com.velnedex.satscada.proxy.ProxyStatus;
import com.velnedex.satscada.proxy.Status;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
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

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.builder.FileBasedBuilderParametersImpl;
import org.apache.commons.configuration2.builder.FileBasedConfigurationBuilder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The main function instantiates the frame containing the terminal dialog.  The
 * menu bar has selections for:
 * - exiting the application,
 * - connecting and disconnecting from a satellite terminal,
 * - the online help, support information, and software version. 
 *
 */
public class ProxyClient extends JFrame {

	/**
	 * Written to the startup log and handed to the About dialog.
	 */
	private static final String appVersion = "2.0.0"; 
	private static final String buildDate = "9 September 2019"; 

	private static final Logger logger = LogManager.getLogger();
	private static final long serialVersionUID = 7381682448068900660L;
	private JMenu mnFile;
	private JMenu mnHelp;
	private JMenuBar menuBar;
	private JMenuItem mntmAbout;
	private JMenuItem mntmContent;
	private JMenuItem mntmExit;
	private JMenuItem mntmSupport;
	private JPanel contentPane;
	private JPanel bottomPnl;
	private JSeparator separator; 
	/**
	 * These static fields stay null until the constructor or the connection code assigns them, so
	 * code that may run earlier must check them, as StatusBar does for statusBar.
	 */
	public static PropertiesConfiguration props;
	public static ServerConnect server;
	public static char [] otaPassword = null; 
	public static JMenu mnServer;
	public static JMenuItem mntmDisconnect;
	public static JMenuItem mntmConnect;
	public static JTextField statusBar;
	/**
	 * Assigned inside main's event-thread task once the constructor returns; the dialog placement
	 * code reads it.
	 */
	public static ProxyClient frame; 
	public static Devices devices;
	public static Terminals terminals; 
	public static TerminalDialog terminalDialog;
	/**
	 * Each ProxyReader captures this value when it is created, and clears the field on exit only
	 * if it still refers to that same channel.
	 */
	public static SocketChannel socket; 
	private ProxyReader proxyReader;

	/**
	 * ProxyReader replaces this map wholesale rather than updating it in place, so a reference
	 * held elsewhere keeps showing an older snapshot.
	 */
	public static ConcurrentHashMap <Integer, Status> status = new ConcurrentHashMap <Integer, Status> ();
	public static JTextField txtSatscada;
	public static JTextField txtProxy; 

	/**
	 * Launch the application.
	 */
	public static void main (String[] args) {
		logger.info("SatSCADA Proxy Client " + appVersion + " -- Build Date " + buildDate);
		
		// If the look and feel cannot be set, the failure is only logged and startup continues
		// with the default look.
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Throwable e) {
			logger.fatal("Can't create GUI");
		}

		// The frame is built on the event dispatch thread, as Swing requires for creating
		// components.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					frame = new ProxyClient();
					frame.pack();
					frame.setVisible(true);
				} catch (Exception e) {
					logger.fatal("Can't create GUI", e); 
				}
			}
		});
	}

	/**
	 * The GUI frame contains:
	 *  - a menu,
	 *  - a panel with MigLayout containing the terminal dialog, and
	 *  - the status bar. 
	 *  
	 *  Initialize the GUI elements. 
	 */
	@SuppressWarnings("serial")
	public ProxyClient () {
		try {
			// Any failure to load the properties ends the process with status -1, so props is
			// non-null whenever the frame exists.
			FileBasedConfigurationBuilder<PropertiesConfiguration> builder = new FileBasedConfigurationBuilder<>(
					PropertiesConfiguration.class)
					.configure(new FileBasedBuilderParametersImpl().setPath("proxyclient.properties"));

			props = builder.getConfiguration();
			// Autosave is enabled after loading, so later changes to props are written back to the
			// file by the builder.
			builder.setAutoSave(true);

		} catch (Exception e) {
			logger.error("Can't read properties file", e); 
			System.exit(-1); 
		}

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent arg0) {
				exit();
			}
		});

		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown (ComponentEvent e) {
			}
		}); 

		final Action refreshFrame = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				repaint();
			}
		};
		// Nothing triggers this redraw: the whole frame is repainted every 100 ms, whether or not
		// anything changed.
		new Timer (100, refreshFrame).start();

		// The delay is set to its maximum so the long multi-line HTML tooltips stay visible until
		// the pointer leaves.
		ToolTipManager.sharedInstance().setDismissDelay(Integer.MAX_VALUE);
		setMaximumSize(new Dimension(740, 600));
		setFont(new Font("Segoe UI", Font.PLAIN, 12));
		setMinimumSize(new Dimension(740, 300));
		setResizable(false);
		setLocation(300, 100);
		setIconImage(Toolkit.getDefaultToolkit().getImage(this.getClass().getClassLoader().getResource("logo.gif")));
		setTitle("SatSCADA Proxy Client");

		menuBar = new JMenuBar();
		setJMenuBar(menuBar);

		mnFile = new JMenu("File");
		mnFile.setToolTipText("<html>\r\nManage the transfer of configuration parameters<br>\r\n to and from files.\r\n</html>");
		mnFile.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		menuBar.add(mnFile);

		mntmExit = new JMenuItem("Exit");
		mntmExit.setToolTipText("<html>\r\nExit from the application.  The device connection<br>\r\nwill be closed.\r\n</html>");
		mntmExit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				exit(); 
			}
		});

		mntmExit.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		mnFile.add(mntmExit);

		mnServer = new JMenu("Server");
		mnServer.setToolTipText("<html>\r\nConnect to and interact with the satellite terminal.\r\n</html>");
		mnServer.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		menuBar.add(mnServer);

		mntmConnect = new JMenuItem("Connect");
		mntmConnect.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		mntmConnect.setToolTipText("<html>\r\nConnect to the satellite terminal over the air.<br>\r\nInternet access is required.\r\n</html>");
		mntmConnect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				StatusBar.clear();
				Connect dialog = new Connect(); 
				// Dialogs open 50 pixels right of and below the frame's corner. With the frame at
				// its initial (300, 100), that places them at (350, 150).
				dialog.setLocation(50 + frame.getLocation().x, 50 + frame.getLocation().y);
				dialog.setVisible(true);
				// This check runs after setVisible returns, and a reader is started only if socket
				// is non-null at that point. The new reader captures that channel as its own.
				if (socket != null) {
					proxyReader = new ProxyReader(); 
					proxyReader.start(); 
				}
			}
		});
		mnServer.add(mntmConnect);

		mntmDisconnect = new JMenuItem("Disconnect");
		mntmDisconnect.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		mntmDisconnect.setToolTipText("<html>\r\nDisconnect from the satellite terminal.\r\n</html>");
		mntmDisconnect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				logger.trace("disconnect"); 

				// proxyReader is null if no connection was ever started. terminate only sets a
				// flag; the reader notices it after its current read returns and then closes the
				// channel itself, while disconnect resets the UI at once.
				if (proxyReader != null) {
					proxyReader.terminate(); 
				}

				StatusBar.clear(); 
				disconnect(); 
			}
		});
		mnServer.add(mntmDisconnect);

		mnHelp = new JMenu("Help");
		mnHelp.setToolTipText("<html>\r\nOnline help and how to get further assistance.\r\n</html>");
		mnHelp.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		menuBar.add(mnHelp);

		mntmContent = new JMenuItem("Contents");
		mntmContent.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					Desktop desktop = java.awt.Desktop.getDesktop();
					URI uri = new URI("https://www.northwind.example/wiki/satscada/doku.php?id=proxy:proxy#proxy_client");
					desktop.browse(uri);
				} catch (Exception e1) {
					StatusBar.set (StatusBar.ERR, "Couldn't connect to wiki");
					logger.error("Couldn't connect to wiki", e1); 
				}
			}
		});
		mntmContent.setToolTipText("<html>\r\nOnline help.\r\n</html>");
		mntmContent.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		mnHelp.add(mntmContent);

		mntmSupport = new JMenuItem("Support");
		mntmSupport.setToolTipText("<html>\r\nContact information to get further assistance.\r\n</html>");
		mntmSupport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				Support dialog = new Support();
				dialog.setLocation(50 + frame.getLocation().x, 50 + frame.getLocation().y);
				dialog.setVisible(true);
			}
		});
		mntmSupport.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		mnHelp.add(mntmSupport);

		separator = new JSeparator();
		mnHelp.add(separator);

		mntmAbout = new JMenuItem("About");
		mntmAbout.setToolTipText("<html>\r\nGUI  version number and release date.\r\n</html>");
		mntmAbout.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {

				try {
					About dialog = new About(appVersion, buildDate); 

					dialog.setLocation(50 + frame.getLocation().x, 50 + frame.getLocation().y);
					dialog.setVisible(true);

				} catch (Exception e1) {
					StatusBar.set(StatusBar.ERR, "Can't get version and build date");
				}
			}
		});
		mntmAbout.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		mnHelp.add(mntmAbout);

		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(0, 0, 0, 0));
		setContentPane(contentPane);

		// Three rows: the terminal dialog fills row 0, which is at least 268 pixels high and
		// top-aligned, and the status panel sits in row 1.
		contentPane.setLayout(new MigLayout("inset 0 0 0 0", "[500,grow]", "[268.00,grow,top][grow][]"));
		contentPane.setFont(new Font("Segoe UI", Font.PLAIN, 12));

		bottomPnl = new JPanel();
		bottomPnl.setMaximumSize(new Dimension(32767, 22));
		bottomPnl.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		contentPane.add(bottomPnl, "cell 0 1,grow");
		bottomPnl.setLayout(new MigLayout("ins 0 n 3 n", "[734.00,grow]", "[28.00,center][]"));

		statusBar = new JTextField();
		statusBar.setPreferredSize(new Dimension(6, 22));
		statusBar.setMinimumSize(new Dimension(6, 22));
		statusBar.setMargin(new Insets(2, 2, 0, 2));
		statusBar.setMaximumSize(new Dimension(740, 22));
		// A click on the message clears both its text and its background colour.
		statusBar.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				StatusBar.clear(); 
			}
		});
		statusBar.setEditable(false);
		statusBar.setFont(new Font("Segoe UI", Font.BOLD, 12));
		statusBar.setToolTipText("<html>\r\n<b>Status Message</b><br>  \r\nUsed for errors, warnings, or informative messages.<br>\r\nCleared by clicking the message.<br>\r\nBackground colour is red for errors and warnings<br>\r\nand green for informative messages.\r\n</html>");
		// With flowx, the status bar and the two connection fields added to cell 0 0 share one
		// horizontal row; only the status bar grows to take the leftover width.
		bottomPnl.add(statusBar, "flowx,cell 0 0,growx");

		txtSatscada = new JTextField();
		txtSatscada.setToolTipText("SatSCADA server connection status");
		txtSatscada.setMinimumSize(new Dimension(150, 22));
		txtSatscada.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		txtSatscada.setText("satscada not connected");
		txtSatscada.setEditable(false);
		bottomPnl.add(txtSatscada, "cell 0 0");
		txtSatscada.setColumns(10);

		txtProxy = new JTextField();
		txtProxy.setToolTipText("Proxy server connection status\r\n");
		txtProxy.setMinimumSize(new Dimension(130, 22));
		txtProxy.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		txtProxy.setText("proxy not connected");
		txtProxy.setEditable(false);
		bottomPnl.add(txtProxy, "cell 0 0");
		txtProxy.setColumns(10);
		// Disconnect stays disabled until connect() swaps the enabled states of the two Server
		// items.
		mntmDisconnect.setEnabled(false);	

		terminalDialog = new TerminalDialog(); 
		contentPane.add(terminalDialog, "cell 0 0,grow");

		// The terminal dialog starts with empty models and index 0, the same state disconnect()
		// restores.
		devices = new Devices(); 
		terminals = new Terminals(); 
		terminalDialog.set(devices, terminals, 0);
		terminalDialog.setVisible(true);		
	}

	/**
	 * Update the menu once connected to the proxy
	 */
	public static void connect () {
		mntmConnect.setEnabled(false);
		mntmDisconnect.setEnabled(true);	
		StatusBar.clear();
	}

	/**
	 * Reset the connection status and clear the terminal dialog. 
	 */
	public static void disconnect () {

		// Called from the Disconnect menu action after the reader has been told to stop.
		logger.trace("enter disconnect");

		txtSatscada.setText("satscada not connected");
		txtProxy.setText("proxy not connected"); 
		mntmConnect.setEnabled(true);
		mntmDisconnect.setEnabled(false);

		// The dialog is terminated before fresh empty models replace the shared static ones, so
		// other code reading devices or terminals afterwards sees the empty state.
		terminalDialog.terminate(); 
		devices = new Devices(); 
		terminals = new Terminals(); 
		terminalDialog.set(devices, terminals, 0);

		logger.trace("exit disconnect");
	}

	/**
	 * Exit the application. 
	 */
	private void exit () {
		logger.info("Closing proxy client");
		// Both the Exit item and the window-close listener end here. System.exit stops every
		// thread, including a running ProxyReader, without waiting for it.
		System.exit(0);
	}

	/**
	 * Read a serialized ProxyStatus, accepting only the application's own
	 * classes and the standard value and collection classes.
	 */
	private static ProxyStatus readProxyStatus (byte [] b) throws IOException, ClassNotFoundException {
		// The overridden resolveClass decides for each class descriptor in the stream whether it
		// may be loaded; any other class makes readObject throw InvalidClassException.
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b)) {
			@Override
			protected Class<?> resolveClass (ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				Class<?> c = super.resolveClass(desc);
				Class<?> t = c;
				// Array types are unwrapped to their element type before the check. For example, a
				// String[][] descriptor is judged as java.lang.String.
				while (t.isArray()) {
					t = t.getComponentType();
				}
				String name = t.getName();
				int dot = name.lastIndexOf('.');
				// A class with no dot in its name gets an empty package, which passes only if the
				// class is primitive.
				String pkg = dot < 0 ? "" : name.substring(0, dot);
				// java.util and java.time are accepted together with their subpackages. java.lang
				// and java.math must match exactly, so a class in java.lang.reflect is rejected.
				if (t.isPrimitive()
						|| name.startsWith("com.velnedex.satscada.")
						|| pkg.equals("java.lang")
						|| pkg.equals("java.util") || pkg.startsWith("java.util.")
						|| pkg.equals("java.math")
						|| pkg.equals("java.time") || pkg.startsWith("java.time.")) {
					return c;
				}
				throw new InvalidClassException(desc.getName(), "Unexpected class in proxy status");
			}

			@Override
			protected Class<?> resolveProxyClass (String[] interfaces) throws IOException, ClassNotFoundException {
				// Dynamic proxy descriptors are rejected outright, whatever interfaces they list.
				throw new InvalidClassException("Unexpected proxy class in proxy status");
			}
		}) {
			// If the top-level object is another accepted type, this cast throws
			// ClassCastException, which the reader's catch block handles like any other read
			// failure.
			return (ProxyStatus) in.readObject();
		}
	}

	/**
	 * Reads the per-port link status (connected, error, message counts) that the Proxy pushes.
	 */

	public class ProxyReader extends Thread {

		/**
		 * Written by the event thread through terminate() and read by this thread, hence volatile.
		 */
		private volatile boolean stop = false;
		/**
		 * The channel is captured when the reader is constructed, so later changes to the static
		 * socket field do not affect this thread.
		 */
		private final SocketChannel channel = socket;

		public ProxyReader() {			
		}

		public void terminate () {
			stop = true;
		}

		public void run () {

			logger.trace("Open proxy reader");
			ProxyStatus proxyStatus = null;
			int nbb; 
			// Holds partial frames between reads. Any frame whose length fits in the short prefix
			// still fits after compact.
			ByteBuffer bb = ByteBuffer.allocate(65536);

			proxyStatus = new ProxyStatus(); 			

			try {	

				while (true) {

					// A return of -1 means the peer closed the stream; a return of 0 just leads to
					// another parse pass over whatever is already buffered.
					int n = channel.read(bb);
					if (n == -1) {
						throw new Exception("Socket connection closed"); 	
					}

					// flip switches the buffer from filling to draining the bytes read so far.
					bb.flip();
					// Each frame is a big-endian 2-byte length followed by that many bytes. With
					// 00 05 and then 5 bytes, remaining is 7, which is at least 2 + 5, so the
					// frame is consumed. With only 4 payload bytes, remaining is 6 and the loop
					// waits for more data.
					while (bb.remaining() >= 2 && bb.remaining() >= 2 + bb.getShort(bb.position())) {
						// length-prefixed serialized ProxyStatus
						nbb = bb.getShort(); 
						// A zero length stands for an empty status and skips deserialization.
						if (nbb == 0) {
							proxyStatus = new ProxyStatus(); 
						} else {
							byte [] b = new byte [nbb];
							bb.get (b); 
							proxyStatus = readProxyStatus(b); 
						}
						// Each decoded frame replaces the shared map, so only the last complete
						// frame in a batch stays visible.
						status = new ConcurrentHashMap <Integer, Status> (proxyStatus.status);
					}
					// compact moves any unconsumed partial frame to the front of the buffer, ready
					// for the next read to append to it.
					bb.compact();

					// The stop flag is checked once per pass, after a read has returned and the
					// buffer has been parsed.
					if (stop == true) {
						break; 
					}

					// The thread pauses 100 ms between reads.
					Thread.sleep(100); 
				}

			} catch (Exception e) {
				// Failures after terminate(), such as a read on a channel closed during
				// disconnect, are silent; only unexpected ones reach the log and the status bar.
				if (stop == false) {
					StatusBar.set (StatusBar.ERR, "Proxy read failed"); 
					logger.fatal("Proxy read failed", e); 
				}
			}

			try {
				if (channel != null) {
					channel.close();
				}
				// The static socket is cleared only if it still holds this reader's channel, so a
				// newer connection already stored there is left in place.
				if (socket == channel) {
					socket = null;
				}
			} catch (IOException e) {
			}

			logger.trace("Close proxy reader");
		}
	}
}
