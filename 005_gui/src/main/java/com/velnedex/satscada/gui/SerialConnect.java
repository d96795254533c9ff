/*
 * Shows a modal dialog for picking a serial port and then connects to the device on a background
 * thread. The constructor fills the port list, restores the saved "serialport" and "readdevice"
 * settings, and wires OK to start a Connect thread. Cancel and window closing set the shared
 * finish flag. Connect builds a SerialInterface from the combo values, stores it in
 * SatScadaUI.device and polls until the device answers with a shell prompt. It can also read the
 * app version and hardware variant, then hands over to SatScadaUI.connect and disposes the dialog;
 * on a failed open or a cancel it sets SatScadaUI.device back to null.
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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SerialConnect extends JDialog {
  private static final Logger logger = LogManager.getLogger();

  private static final long serialVersionUID = -1603862340390976059L;
  /**
   * These combo boxes are static so the Connect thread can read them, which also means a newly
   * built dialog replaces the ones any earlier dialog used.
   */
  private static JComboBox<String> cmbxPort;
  private static JComboBox<String> cmbxParity;
  private static JComboBox<String> cmbxData;
  private static JComboBox<String> cmbxStop;
  private static JComboBox<String> cmbxBaud;
  /**
   * Set by Cancel or by closing the window, and polled by Connect while it waits for the shell
   * prompt.
   */
  private static volatile boolean finish;
  private JCheckBox readDevice;

  /**
   * portNames must not be null, because the loop below iterates it directly; an empty array leaves
   * the port list empty.
   */
  public SerialConnect(String[] portNames) {
    setModal(true);
    setResizable(false);
    setIconImage(
        Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("logo.gif")));
    setTitle("Serial Connect");
    this.setFont(new Font("Segoe UI", Font.PLAIN, 12));
    setBounds(100, 100, 289, 117);
    // Column 0 holds the left-hand labels, and column 1 is a flow cell where several controls
    // share one cell in each row.
    getContentPane().setLayout(new MigLayout("", "[41.00px][]", "[-2.00px][2.00][-8.00]"));

    JLabel lblPort = new JLabel("PC Port");
    lblPort.setFont(new Font("Segoe UI", Font.PLAIN, 12));
    getContentPane().add(lblPort, "cell 0 0,alignx left");

    cmbxPort = new JComboBox<String>();
    cmbxPort.setMaximumSize(new Dimension(70, 20));
    cmbxPort.setMinimumSize(new Dimension(70, 20));
    cmbxPort.setFont(new Font("Segoe UI", Font.PLAIN, 12));
    cmbxPort.setModel(new DefaultComboBoxModel<String>(new String[] {}));
    getContentPane().add(cmbxPort, "flowx,cell 1 0,growx");

    for (String s : portNames) {
      cmbxPort.addItem(s);
    }
    // For a non-editable JComboBox, a saved port that is not in the current list leaves the
    // selection on the first port.
    if (SatScadaUI.props.getString("serialport") != null)
      cmbxPort.setSelectedItem(SatScadaUI.props.getString("serialport"));

    JLabel lblParity = new JLabel("Parity");
    lblParity.setFont(new Font("Segoe UI", Font.PLAIN, 12));
    getContentPane().add(lblParity, "cell 0 1,alignx left");

    cmbxParity = new JComboBox<String>();
    // Parity, data bits, stop bits and baud are disabled, so the connection always uses the
    // defaults set here: parity N, 8 data bits, 1 stop bit and 9600 baud.
    cmbxParity.setEnabled(false);
    cmbxParity.setFont(new Font("Segoe UI", Font.PLAIN, 12));
    // The index of the chosen entry is what Connect passes to setParity, so the order N, O, E maps
    // to 0, 1, 2, which matches jssc's parity constants.
    cmbxParity.setModel(new DefaultComboBoxModel<String>(new String[] {"N", "O", "E"}));
    cmbxParity.setMaximumSize(new Dimension(35, 20));
    cmbxParity.setMinimumSize(new Dimension(35, 20));
    getContentPane().add(cmbxParity, "flowx,cell 1 1,growx");

    JLabel lblDataBits = new JLabel("Data Bits");
    lblDataBits.setFont(new Font("Segoe UI", Font.PLAIN, 12));
    lblDataBits.setHorizontalTextPosition(SwingConstants.LEFT);
    lblDataBits.setMinimumSize(new Dimension(50, 16));
    lblDataBits.setHorizontalAlignment(SwingConstants.RIGHT);
    getContentPane().add(lblDataBits, "cell 1 1,alignx left");

    cmbxData = new JComboBox<String>();
    cmbxData.setEnabled(false);
    cmbxData.setFont(new Font("Segoe UI", Font.PLAIN, 12));
    cmbxData.setModel(new DefaultComboBoxModel<String>(new String[] {"7", "8"}));
    // Index 1 selects "8".
    cmbxData.setSelectedIndex(1);
    cmbxData.setMaximumSize(new Dimension(35, 20));
    cmbxData.setMinimumSize(new Dimension(35, 20));
    getContentPane().add(cmbxData, "cell 1 1,growx");

    JLabel lblStopBits = new JLabel("Stop Bits");
    lblStopBits.setFont(new Font("Segoe UI", Font.PLAIN, 12));
    lblStopBits.setHorizontalAlignment(SwingConstants.RIGHT);
    lblStopBits.setMinimumSize(new Dimension(50, 16));
    getContentPane().add(lblStopBits, "cell 1 1,alignx left");

    cmbxStop = new JComboBox<String>();
    cmbxStop.setEnabled(false);
    cmbxStop.setFont(new Font("Segoe UI", Font.PLAIN, 12));
    cmbxStop.setModel(new DefaultComboBoxModel<String>(new String[] {"1", "2"}));
    cmbxStop.setMaximumSize(new Dimension(35, 20));
    cmbxStop.setMinimumSize(new Dimension(35, 20));
    getContentPane().add(cmbxStop, "cell 1 1,growx");

    JLabel lblBaudRate = new JLabel("Baud Rate");
    lblBaudRate.setFont(new Font("Segoe UI", Font.PLAIN, 12));
    lblBaudRate.setMinimumSize(new Dimension(73, 16));
    lblBaudRate.setHorizontalAlignment(SwingConstants.RIGHT);
    getContentPane().add(lblBaudRate, "cell 1 0,alignx trailing");

    cmbxBaud = new JComboBox<String>();
    cmbxBaud.setEnabled(false);
    cmbxBaud.setFont(new Font("Segoe UI", Font.PLAIN, 12));
    cmbxBaud.setModel(new DefaultComboBoxModel<String>(
        new String[] {"1200", "2400", "4800", "9600", "19200", "38400", "57600", "115200"}));
    // Index 3 selects "9600" in the list above.
    cmbxBaud.setSelectedIndex(3);
    cmbxBaud.setMaximumSize(new Dimension(70, 20));
    cmbxBaud.setMinimumSize(new Dimension(70, 20));
    getContentPane().add(cmbxBaud, "cell 1 0,growx");

    readDevice = new JCheckBox("Read Device");
    readDevice.setToolTipText(
        "<html>\r\nIf checked the hardware variant and app version will be read<br> \r\nfrom the device when a connection is made.\r\n</html>");
    readDevice.setFont(new Font("Segoe UI", Font.PLAIN, 12));
    getContentPane().add(readDevice, "cell 0 2 2 1");
    // With no saved value, Read Device starts checked.
    readDevice.setSelected(SatScadaUI.props.getBoolean("readdevice", true));

    JButton btnOk = new JButton("OK");
    btnOk.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent arg0) {
        // Each click starts a new thread, so the Swing event thread stays responsive while the
        // connection waits for the device.
        new Connect().start();
      }
    });
    getContentPane().add(btnOk, "flowx,cell 1 2,alignx right");
    btnOk.setMaximumSize(new Dimension(60, 22));
    btnOk.setMinimumSize(new Dimension(60, 22));
    btnOk.setPreferredSize(new Dimension(49, 22));
    btnOk.setFont(new Font("Segoe UI", Font.PLAIN, 12));

    JButton btnCancel = new JButton("Cancel");
    btnCancel.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent arg0) {
        // finish is set before dispose because disposing the dialog alone does not stop a running
        // Connect loop.
        finish = true;
        dispose();
      }
    });
    getContentPane().add(btnCancel, "cell 1 2");
    btnCancel.setPreferredSize(new Dimension(69, 22));
    btnCancel.setMaximumSize(new Dimension(80, 22));
    btnCancel.setMinimumSize(new Dimension(80, 22));
    btnCancel.setFont(new Font("Segoe UI", Font.PLAIN, 12));
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        // Closing the window only sets finish, and the Connect loop then sees it and disposes the
        // dialog itself.
        finish = true;
      }
    });
    // finish is static, so it is cleared here or a cancel from an earlier dialog would end the
    // next connection attempt at once.
    finish = false;
  }

  /**
   * Connect is an inner class so it can reach readDevice and dispose() of the dialog that started
   * it.
   */
  public class Connect extends Thread {
    @Override
    public void run() {
      logger.trace("Start serial connect thread");
      SatScadaUI.device = new SerialInterface();
      SerialInterface device = (SerialInterface) SatScadaUI.device;

      device.setPortName((String) cmbxPort.getSelectedItem());
      // The port and Read Device choice are saved before connecting, so they are remembered even
      // if the connection fails.
      SatScadaUI.props.setProperty("serialport", cmbxPort.getSelectedItem());
      SatScadaUI.props.setProperty("readdevice", readDevice.isSelected());
      device.setBaudRate(Integer.parseInt((String) cmbxBaud.getSelectedItem()));
      device.setParity(cmbxParity.getSelectedIndex());
      device.setDataBits(Integer.parseInt((String) cmbxData.getSelectedItem()));
      device.setStopBits(Integer.parseInt((String) cmbxStop.getSelectedItem()));

      StatusBar.set(StatusBar.OK, "Connecting ...");
      try {
        logger.trace("Start device connect");
        // connect throws when the port cannot be opened or configured, and in that case the reader
        // and writer threads are never started.
        device.connect();
      } catch (Exception e) {
        StatusBar.set(StatusBar.ERR, cmbxPort.getSelectedItem()
            + " may be in use by another application or device is unavailable - can't connect");
        SatScadaUI.device = null;
        dispose();
        return;
      }

      // Check for interactive shell
      while (!finish) {
        // This sends an empty line, because the writer appends CRLF. It then waits up to 100 ms
        // for a reply line. The only ways out other than the prompt are Cancel and closing the
        // window, so there is no timeout.
        device.writeString("");
        // When no line arrives within 100 ms, the loop sends another empty line. Each pass reads
        // only one line, so a prompt buried behind other queued lines is found on a later pass.
        if (!device.wait(100))
          continue;
        String s = device.readString();
        if (s.indexOf("shell>") != -1)
          break;
      }
      // The loop ends either on the prompt or on finish, so finish is tested again to tell the two
      // apart.
      if (finish) {
        StatusBar.set(StatusBar.ERR, "Connection attempt cancelled");
        device.disconnect();
        SatScadaUI.device = null;
        dispose();
        return;
      }
      StatusBar.clear();

      // Get variant and app version, when Read Device is checked
      if (readDevice.isSelected()) {
        // This clears lines left over from the prompt loop so they are not taken as replies to the
        // property queries.
        device.flush();
        try {
          Properties p = new Properties();
          // Pins 22, 23 and 24 of 210 are read below as the app's major, minor and patch numbers,
          // and pin 25 as the raw hardware variant.
          p.add(210, 22);
          p.add(210, 23);
          p.add(210, 24);
          p.add(210, 25);
          device.flush();
          device.getProperties(p);
          p = device.propertyValues();
          if (p == null)
            throw new Exception();

          // A value that does not parse as an integer throws here and jumps to the catch below.
          int appMajor = Integer.valueOf(p.get(210, 22));
          int appMinor = Integer.valueOf(p.get(210, 23));
          int appPatch = Integer.valueOf(p.get(210, 24));
          String appVersion = new ApplicationVersion(appMajor, appMinor, appPatch).toString();
          int variant = HardwareVariant.fromRaw(Integer.valueOf(p.get(210, 25)));

          logger.trace("Connected to " + variant + " : " + appVersion);
          // Only when Config.set returns true are the config panel refreshed and its info cleared.
          if (Config.set(variant, appVersion)) {
            SatScadaUI.configPanel.set();
            SatScadaUI.configPanel.info.clear();
          }
          // This runs whenever the reads succeed, whatever Config.set returned.
          SatScadaUI.configPanel.general.enable(false);
        } catch (Exception e) {
          // A failed read is only logged; the connection still goes ahead with the current
          // configuration.
          logger.trace("Error getting variant or app version", e);
        }
      }

      // This is reached only after the shell prompt was seen, whether or not the device read
      // succeeded.
      SatScadaUI.connect("Serial", (String) cmbxPort.getSelectedItem());
      dispose();
      return;
    }
  }
}
