/*
 * A Swing panel that edits settings for four onboard I/O ports, drives outputs on the connected
 * device and shows values read back from it. set() copies the shared Digital arrays into the
 * widgets, and get() copies the widgets back and reloads OnboardConfig.ports from the properties.
 * Changing a type combo calls typeChange, which enables that row's mode combo only for Digital
 * Output and then calls modeChange. modeChange enables the On/Off, Pulse, Base and Duration
 * controls to match the mode. The Get button checks the connection and the config, then starts
 * ReadExternal, which requests the pin values, checks the variant and the config CRC against the
 * terminal, and fills the value fields.
 */
package com.velnedex.satscada.gui;

import com.velnedex.satscada.common.HardwareVariant;
import com.velnedex.satscada.common.Properties;
import com.velnedex.satscada.common.Tag;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.ParseException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Each of the four rows is a set of numbered fields (type_n, mode_n, base_n and so on), where n is
 * the port number 1 to 4. Handlers receive that port number and index per-port arrays with port -
 * 1.
 */
public class DigitalPanel extends javax.swing.JPanel
{

    /**
     * Mode combos, one per port. Index 0 is On/Off, 1 is Pulse and 2 is Failsafe, and modeChange
     * branches on exactly these indices.
     */
    private javax.swing.JComboBox<String> mode_1;
    private javax.swing.JComboBox<String> mode_2;
    private javax.swing.JComboBox<String> mode_3;
    private javax.swing.JComboBox<String> mode_4;
    /**
     * Type combos, one per port. Index 0 is Disabled, 1 Digital Input, 2 Digital Output and 3
     * Analog Input. The index is stored unchanged in Digital.type and is used by ReadExternal to
     * choose how a value is shown.
     */
    private javax.swing.JComboBox<String> type_1;
    private javax.swing.JComboBox<String> type_2;
    private javax.swing.JComboBox<String> type_3;
    private javax.swing.JComboBox<String> type_4;

    /**
     * Each group makes the On and Off toggles of one port exclusive. modeChange clears the group
     * whenever those toggles are disabled, or when the mode becomes Pulse or Failsafe, so no stale
     * On/Off state stays highlighted.
     */
    private javax.swing.ButtonGroup grp_1 = new javax.swing.ButtonGroup();
    private javax.swing.ButtonGroup grp_2 = new javax.swing.ButtonGroup();
    private javax.swing.ButtonGroup grp_3 = new javax.swing.ButtonGroup();
    private javax.swing.ButtonGroup grp_4 = new javax.swing.ButtonGroup();

    private javax.swing.JLabel lblBase;
    private javax.swing.JLabel lblDuration;
    private javax.swing.JLabel lblMode;
    private javax.swing.JLabel lblPort;
    private javax.swing.JLabel lblType;
    private javax.swing.JLabel port_1;
    private javax.swing.JLabel port_2;
    private javax.swing.JLabel port_3;
    private javax.swing.JLabel port_4;
    /**
     * Base spinners hold only 0 or 1, the resting level of a pulsed output. They are enabled only
     * in Pulse or Failsafe mode.
     */
    private javax.swing.JSpinner base_1;
    private javax.swing.JSpinner base_2;
    private javax.swing.JSpinner base_3;
    private javax.swing.JSpinner base_4;
    /**
     * Duration spinners start at 1 and have no upper bound. They are counted in tenths of a
     * second, as the header tooltip says, so 15 means 1.5 seconds.
     */
    private javax.swing.JSpinner duration_1;
    private javax.swing.JSpinner duration_2;
    private javax.swing.JSpinner duration_3;
    private javax.swing.JSpinner duration_4;

    private static final long serialVersionUID = -1603862340390976059L;

    /**
     * On sends value 1 and Off sends value 0 through onOff for the matching port.
     */
    private javax.swing.JToggleButton on_1;
    private javax.swing.JToggleButton on_2;
    private javax.swing.JToggleButton on_3;
    private javax.swing.JToggleButton on_4;
    private javax.swing.JToggleButton off_1;
    private javax.swing.JToggleButton off_2;
    private javax.swing.JToggleButton off_3;
    private javax.swing.JToggleButton off_4;
    /**
     * Pulse buttons call pulse for their port. modeChange enables them only in Pulse mode.
     */
    private javax.swing.JButton pulse_1;
    private javax.swing.JButton pulse_2;
    private javax.swing.JButton pulse_3;
    private javax.swing.JButton pulse_4;
    /**
     * Read-only fields that show the last sampled value. ReadExternal fills them, and modeChange
     * blanks a field whenever its row's mode or type changes.
     */
    private javax.swing.JTextField value_1;
    private javax.swing.JTextField value_2;
    private javax.swing.JTextField value_3;
    private javax.swing.JTextField value_4;
    private javax.swing.JLabel lblValue;
    private javax.swing.JButton btnGet;

    private static final Logger logger = LogManager.getLogger();

    /**
     * Lists of the type and mode combos in port order, so typeChange can reach a row's combo with
     * port - 1. They are filled at the end of the constructor, after all combos exist.
     */
    private ArrayList<JComboBox<String>> type;
    private ArrayList<JComboBox<String>> mode;

    /**
     * Builds the grid row by row: a header row, one row per port and a last row holding the Get
     * button. Each row's listeners are wired to the shared handlers with its port number.
     */
    public DigitalPanel()
    {
        // Every time the panel becomes visible, the help page is switched to the onboard I/O page.
        addComponentListener(new ComponentAdapter()
        {
            public void componentShown(ComponentEvent e)
            {
                SatScadaUI.help = "gui/onboard.html";
            }
        });
        setFont(new Font("Segoe UI", Font.PLAIN, 12));

        setBounds(100, 100, 564, 186);
        // Nine columns (port, type, mode, base, duration, on, off, pulse, value) and six rows
        // (header, ports 1 to 4, Get button), matching the "cell column row" constraints used
        // below.
        setLayout(new MigLayout("", "[5.00,center][center][58.00,center][][][][][][center]", "[24.00][][][][][]"));

        lblPort = new javax.swing.JLabel();
        lblPort.setToolTipText("<html>\r\nExternal I/O pin number.\r\n</html>");
        lblPort.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        lblPort.setText("Port");
        add(lblPort, "cell 0 0");

        lblType = new javax.swing.JLabel();
        lblType.setToolTipText("<html>\r\nSelect type of signal.  Digital input,<br> \r\ndigital output, or analog input.\r\n</html>");
        lblType.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        lblType.setText("Type");
        add(lblType, "cell 1 0,alignx center");

        lblMode = new javax.swing.JLabel();
        lblMode.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        lblMode.setText("Mode");
        add(lblMode, "cell 2 0,alignx center");
        lblMode.setToolTipText("<html>\r\nSelect on/off, pulse or failsafe mode.\r\n</html>");

        lblBase = new javax.swing.JLabel();
        lblBase.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        lblBase.setText("Base");
        lblBase.setToolTipText("<html>\r\nValue of signal when not being pulsed.<br>\r\nPulsed value is the complement of this.\r\n</html>");
        add(lblBase, "cell 3 0,alignx center");

        lblDuration = new javax.swing.JLabel();
        lblDuration.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        lblDuration.setText("Duration");
        add(lblDuration, "cell 4 0,alignx center");
        lblDuration.setToolTipText("<html>\r\nPulse duration in 1/10 second units.\r\n</html>");

        lblValue = new javax.swing.JLabel();
        lblValue.setToolTipText("<html>\r\nValue of current sample.<br>\r\nBlank if not sampled.\r\n</html>");
        lblValue.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        lblValue.setText("Value");
        add(lblValue, "cell 8 0");

        port_1 = new javax.swing.JLabel();
        port_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        port_1.setText("1");
        port_1.setToolTipText("<html>\r\nControl digital output.\r\n</html>");
        add(port_1, "flowx,cell 0 1");
        mode_1 = new javax.swing.JComboBox<String>();
        // Selecting a mode, including a programmatic setSelectedIndex in set(), refreshes row 1's
        // controls through modeChange.
        mode_1.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                modeChange(1);
            }
        });
        mode_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        mode_1.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[]
        { "On/Off", "Pulse", "Failsafe" }));
        mode_1.setMinimumSize(new Dimension(85, 22));
        mode_1.setMaximumSize(new Dimension(32767, 22));
        add(mode_1, "cell 2 1");

        type_1 = new javax.swing.JComboBox<String>();
        // The status bar is cleared first, so a message left by an earlier action does not linger
        // after the type changes.
        type_1.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                StatusBar.clear();
                typeChange(1);
            }
        });
        type_1.setModel(new javax.swing.DefaultComboBoxModel<String>(
                new String[]
                { "Disabled", "Digital Input", "Digital Output", "Analog Input" }));
        type_1.setMinimumSize(new Dimension(85, 22));
        type_1.setMaximumSize(new Dimension(32767, 22));
        type_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        add(type_1, "cell 1 1");

        base_1 = new JSpinner();
        base_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        // Value 0, minimum 0, maximum 1 and step 1, so the spinner can only toggle between the two
        // logic levels.
        base_1.setModel(new SpinnerNumberModel(new Integer(0), new Integer(0),
                new Integer(1), new Integer(1)));
        base_1.setMinimumSize(new Dimension(40, 22));
        base_1.setEnabled(false);
        add(base_1, "cell 3 1");

        duration_1 = new JSpinner();
        // A null maximum leaves the duration unbounded above, while the minimum keeps it at least
        // 1.
        duration_1.setModel(new SpinnerNumberModel(new Integer(1), new Integer(1), null, new Integer(1)));

        add(duration_1, "cell 4 1");
        duration_1.setMinimumSize(new Dimension(50, 22));
        duration_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));

        // Toggle buttons start disabled. They become usable only once the type is Digital Output
        // and the mode is On/Off or Failsafe.
        on_1 = new javax.swing.JToggleButton("On");
        on_1.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent arg0)
            {
                onOff(1, 1);
            }
        });
        on_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        on_1.setEnabled(false);
        grp_1.add(on_1);
        add(on_1, "cell 5 1");

        off_1 = new javax.swing.JToggleButton("Off");
        off_1.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent arg0)
            {
                onOff(1, 0);
            }
        });
        off_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        off_1.setEnabled(false);
        grp_1.add(off_1);
        add(off_1, "cell 6 1");

        pulse_1 = new javax.swing.JButton("Pulse");
        pulse_1.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                pulse(1);
            }
        });
        pulse_1.setToolTipText("<html>\r\nPulse digital output.\r\n</html>");
        pulse_1.setMinimumSize(new Dimension(61, 24));
        pulse_1.setMaximumSize(new Dimension(61, 24));
        pulse_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        pulse_1.setEnabled(false);
        add(pulse_1, "cell 7 1");

        value_1 = new JTextField();
        value_1.setHorizontalAlignment(SwingConstants.CENTER);
        value_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        value_1.setPreferredSize(new Dimension(50, 20));
        value_1.setMinimumSize(new Dimension(50, 20));
        value_1.setMaximumSize(new Dimension(50, 20));
        value_1.setEditable(false);
        value_1.setColumns(10);
        add(value_1, "cell 8 1,growx");

        port_2 = new javax.swing.JLabel();
        port_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        port_2.setText("2");
        port_2.setToolTipText("<html>\r\nControl switched power.\r\n</html>");
        add(port_2, "flowx,cell 0 2");

        mode_2 = new javax.swing.JComboBox<String>();
        mode_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        mode_2.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                modeChange(2);
            }
        });
        mode_2.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[]
        { "On/Off", "Pulse", "Failsafe" }));
        mode_2.setMinimumSize(new Dimension(85, 22));
        mode_2.setMaximumSize(new Dimension(32767, 22));
        add(mode_2, "cell 2 2");

        type_2 = new javax.swing.JComboBox<String>();
        type_2.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                StatusBar.clear();
                typeChange(2);
            }
        });
        type_2.setModel(new javax.swing.DefaultComboBoxModel<String>(
                new String[]
                { "Disabled", "Digital Input", "Digital Output", "Analog Input" }));
        type_2.setMinimumSize(new Dimension(85, 22));
        type_2.setMaximumSize(new Dimension(32767, 22));
        type_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        add(type_2, "cell 1 2");

        base_2 = new JSpinner();
        base_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        base_2.setModel(new SpinnerNumberModel(new Integer(0), new Integer(0),
                new Integer(1), new Integer(1)));
        base_2.setMinimumSize(new Dimension(40, 22));
        add(base_2, "cell 3 2");

        duration_2 = new JSpinner();
        duration_2.setModel(new SpinnerNumberModel(new Integer(1), new Integer(1), null, new Integer(1)));
        add(duration_2, "cell 4 2");
        duration_2.setMinimumSize(new Dimension(50, 22));
        duration_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));

        on_2 = new javax.swing.JToggleButton("On");
        on_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        on_2.setEnabled(false);
        on_2.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent arg0)
            {
                onOff(2, 1);
            }
        });
        grp_2.add(on_2);
        add(on_2, "cell 5 2");

        off_2 = new javax.swing.JToggleButton("Off");
        off_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        off_2.setEnabled(false);
        off_2.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent arg0)
            {
                onOff(2, 0);
            }
        });
        grp_2.add(off_2);
        add(off_2, "cell 6 2");

        pulse_2 = new javax.swing.JButton("Pulse");
        pulse_2.setToolTipText("<html>\r\nPulse digital output.\r\n</html>");
        pulse_2.setMinimumSize(new Dimension(61, 24));
        pulse_2.setMaximumSize(new Dimension(61, 24));
        pulse_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        pulse_2.setEnabled(false);
        pulse_2.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent arg0)
            {
                pulse(2);
            }
        });
        add(pulse_2, "cell 7 2");

        value_2 = new JTextField();
        value_2.setHorizontalAlignment(SwingConstants.CENTER);
        value_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        value_2.setPreferredSize(new Dimension(50, 20));
        value_2.setMinimumSize(new Dimension(50, 20));
        value_2.setMaximumSize(new Dimension(50, 20));
        value_2.setEditable(false);
        value_2.setColumns(10);
        add(value_2, "cell 8 2,growx");

        port_3 = new javax.swing.JLabel();
        port_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        port_3.setText("3");
        port_3.setToolTipText("<html>\r\nControl relay.\r\n</html>");
        add(port_3, "flowx,cell 0 3");

        mode_3 = new javax.swing.JComboBox<String>();
        mode_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        mode_3.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                modeChange(3);
            }
        });
        type_3 = new javax.swing.JComboBox<String>();
        type_3.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                StatusBar.clear();
                typeChange(3);
            }
        });
        type_3.setModel(new javax.swing.DefaultComboBoxModel<String>(
                new String[]
                { "Disabled", "Digital Input", "Digital Output", "Analog Input" }));
        type_3.setMinimumSize(new Dimension(85, 22));
        type_3.setMaximumSize(new Dimension(32767, 22));
        type_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        add(type_3, "cell 1 3");
        mode_3.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[]
        { "On/Off", "Pulse", "Failsafe" }));
        mode_3.setMinimumSize(new Dimension(85, 22));
        mode_3.setMaximumSize(new Dimension(32767, 22));
        add(mode_3, "cell 2 3");

        base_3 = new JSpinner();
        base_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        base_3.setModel(new SpinnerNumberModel(new Integer(0), new Integer(0),
                new Integer(1), new Integer(1)));
        base_3.setMinimumSize(new Dimension(40, 22));
        add(base_3, "cell 3 3");

        duration_3 = new JSpinner();
        duration_3.setModel(new SpinnerNumberModel(new Integer(1), new Integer(1), null, new Integer(1)));

        add(duration_3, "cell 4 3");
        duration_3.setMinimumSize(new Dimension(50, 22));
        duration_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));

        // Every row starts with its Base and Duration spinners disabled. modeChange enables them
        // once a Pulse or Failsafe mode is selected for an output.
        base_1.setEnabled(false);
        duration_1.setEnabled(false);
        base_2.setEnabled(false);
        duration_2.setEnabled(false);
        base_3.setEnabled(false);
        duration_3.setEnabled(false);

        on_3 = new javax.swing.JToggleButton("On");
        on_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        on_3.setEnabled(false);
        on_3.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent arg0)
            {
                onOff(3, 1);
            }
        });
        grp_3.add(on_3);
        add(on_3, "cell 5 3");

        off_3 = new javax.swing.JToggleButton("Off");
        off_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        off_3.setEnabled(false);
        off_3.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent arg0)
            {
                onOff(3, 0);
            }
        });
        grp_3.add(off_3);
        add(off_3, "cell 6 3");

        pulse_3 = new javax.swing.JButton("Pulse");
        pulse_3.setToolTipText("<html>\r\nPulse power output.\r\n</html>");
        pulse_3.setMinimumSize(new Dimension(61, 24));
        pulse_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        pulse_3.setEnabled(false);
        add(pulse_3, "cell 7 3");

        value_3 = new JTextField();
        value_3.setHorizontalAlignment(SwingConstants.CENTER);
        value_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        value_3.setPreferredSize(new Dimension(50, 20));
        value_3.setMinimumSize(new Dimension(50, 20));
        value_3.setMaximumSize(new Dimension(50, 20));
        value_3.setEditable(false);
        value_3.setColumns(10);
        // Port 3's pulse listener is attached here, after its value field is built, but it behaves
        // like the other rows: pulse(3).
        pulse_3.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent arg0)
            {
                pulse(3);
            }
        });
        add(value_3, "cell 8 3,growx");

        port_4 = new javax.swing.JLabel();
        port_4.setToolTipText("<html>\r\nControl relay.\r\n</html>");
        port_4.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        port_4.setText("4");
        add(port_4, "cell 0 4");

        type_4 = new javax.swing.JComboBox<String>();
        type_4.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                // When the variant reports 2, any selection other than Disabled is undone.
                // setSelectedIndex(0) re-enters this listener with index 0, which takes the else
                // branch (clear the status bar, typeChange(4)). Control then returns here and the
                // error message is set, so the message appears after that inner clear and is what
                // the user sees. typeChange(4) then runs again with Disabled selected.
                if (General.variant.getVariant() == 2
                        && type_4.getSelectedIndex() != 0)
                {
                    type_4.setSelectedIndex(0);
                    StatusBar
                            .set(1, "Can't use port 4 with SAT110");
                }

                else
                    StatusBar.clear();

                typeChange(4);
            }
        });
        type_4.setModel(new javax.swing.DefaultComboBoxModel<String>(
                new String[]
                { "Disabled", "Digital Input", "Digital Output", "Analog Input" }));
        type_4.setMinimumSize(new Dimension(85, 22));
        type_4.setMaximumSize(new Dimension(32767, 22));
        type_4.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        add(type_4, "cell 1 4");

        mode_4 = new javax.swing.JComboBox<String>();
        mode_4.setModel(new javax.swing.DefaultComboBoxModel<String>(
                new String[]
                { "On/Off", "Pulse", "Failsafe" }));
        mode_4.setMinimumSize(new Dimension(85, 22));
        mode_4.setMaximumSize(new Dimension(32767, 22));
        mode_4.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        mode_4.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                modeChange(4);
            }
        });
        add(mode_4, "cell 2 4");

        base_4 = new JSpinner();
        base_4.setModel(new SpinnerNumberModel(new Integer(0), new Integer(0),
                new Integer(1), new Integer(1)));
        base_4.setMinimumSize(new Dimension(40, 22));
        base_4.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        base_4.setEnabled(false);
        add(base_4, "cell 3 4");

        duration_4 = new JSpinner();
        duration_4.setModel(new SpinnerNumberModel(new Integer(1), new Integer(
                1), null, new Integer(1)));
        duration_4.setMinimumSize(new Dimension(50, 22));
        duration_4.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        duration_4.setEnabled(false);

        add(duration_4, "cell 4 4");

        on_4 = new javax.swing.JToggleButton("On");
        on_4.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        on_4.setEnabled(false);
        on_4.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent arg0)
            {
                onOff(4, 1);
            }
        });
        grp_4.add(on_4);

        add(on_4, "cell 5 4");

        off_4 = new javax.swing.JToggleButton("Off");
        off_4.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        off_4.setEnabled(false);
        off_4.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent arg0)
            {
                onOff(4, 0);
            }
        });
        grp_4.add(off_4);
        add(off_4, "cell 6 4");

        pulse_4 = new javax.swing.JButton("Pulse");
        pulse_4.setToolTipText("<html>\r\nPulse relay output.\r\n</html>");
        pulse_4.setMinimumSize(new Dimension(61, 24));
        pulse_4.setMaximumSize(new Dimension(61, 24));
        pulse_4.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        pulse_4.setEnabled(false);
        pulse_4.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent arg0)
            {
                pulse(4);
            }
        });
        add(pulse_4, "cell 7 4");

        value_4 = new JTextField();
        value_4.setHorizontalAlignment(SwingConstants.CENTER);
        value_4.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        value_4.setPreferredSize(new Dimension(50, 20));
        value_4.setMinimumSize(new Dimension(50, 20));
        value_4.setMaximumSize(new Dimension(50, 20));
        value_4.setEditable(false);
        value_4.setColumns(10);
        add(value_4, "cell 8 4,growx");

        btnGet = new JButton("Get");
        btnGet.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Each precondition stops with a status message before any thread starts: a device
                // must be connected and at least one pin enabled. The config panel's values are
                // then gathered and must pass validation.
                if (SatScadaUI.device == null)
                {
                    StatusBar
                            .set(1,
                                    "You need to connect to the device before getting values");
                    return;
                }

                if (!Digital.isEnabled())
                {
                    StatusBar
                            .set(1,
                                    "All onboard I/O pins are disabled, nothing to read");
                    return;
                }

                SatScadaUI.configPanel.get();
                if (!Config.validate())
                    return;

                // The device exchange runs on a separate thread, so the button handler returns at
                // once.
                new ReadExternal().start();
            }
        });
        btnGet.setToolTipText("<html>\r\nGet onboard I/O property values<br>\r\nfrom the terminal.\r\n</html>");
        btnGet.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        add(btnGet, "cell 8 5");

        type = new ArrayList<JComboBox<String>>();
        type.add(type_1);
        type.add(type_2);
        type.add(type_3);
        type.add(type_4);
        mode = new ArrayList<JComboBox<String>>();
        mode.add(mode_1);
        mode.add(mode_2);
        mode.add(mode_3);
        mode.add(mode_4);
    }

    /**
     * Loads the shared Digital arrays into the widgets. Types are selected before modes, because
     * each type selection runs typeChange, which enables or disables the mode combo. The following
     * mode selection then runs modeChange against that updated enabled state. Array entries 0 to 3
     * belong to ports 1 to 4.
     */
    public void set()
    {
        StatusBar.clear();
        type_1.setSelectedIndex(Digital.type[0]);
        type_2.setSelectedIndex(Digital.type[1]);
        type_3.setSelectedIndex(Digital.type[2]);
        type_4.setSelectedIndex(Digital.type[3]);
        mode_1.setSelectedIndex(Digital.mode[0]);
        mode_2.setSelectedIndex(Digital.mode[1]);
        mode_3.setSelectedIndex(Digital.mode[2]);
        mode_4.setSelectedIndex(Digital.mode[3]);
        base_1.setValue(Digital.base[0]);
        base_2.setValue(Digital.base[1]);
        base_3.setValue(Digital.base[2]);
        base_4.setValue(Digital.base[3]);
        duration_1.setValue(Digital.duration[0]);
        duration_2.setValue(Digital.duration[1]);
        duration_3.setValue(Digital.duration[2]);
        duration_4.setValue(Digital.duration[3]);

        // Variant 2 has no port 4
        if (General.variant.getVariant() == 2)
        {
            // Forcing Disabled runs typeChange(4) through the combo's listener, so port 4's mode
            // combo and its buttons end up disabled as well.
            type_4.setSelectedIndex(0);
            type_4.setEnabled(false);
            duration_4.setEnabled(false);
        }

        else
            type_4.setEnabled(true);
    }

    /**
     * Returns the name of the Tag mapped to the port's register. An empty string is returned when
     * the register is 0 or when Tags.find finds no tag for it, so callers never receive null.
     */
    public String tagName(int port)
    {
        if (Digital.getReg(port) == 0)
            return "";
        Tag tag = Tags.find(Digital.getReg(port));
        if (tag == null)
            return "";
        return tag.name;
    }

    /**
     * Copies the widgets back into the shared Digital arrays, which is the reverse of set(). It
     * then reloads the per-port OnboardConfig entries from the application properties.
     */
    public void get()
    {
        StatusBar.clear();
        Digital.type[0] = type_1.getSelectedIndex();
        Digital.type[1] = type_2.getSelectedIndex();
        Digital.type[2] = type_3.getSelectedIndex();
        Digital.type[3] = type_4.getSelectedIndex();
        Digital.mode[0] = mode_1.getSelectedIndex();
        Digital.mode[1] = mode_2.getSelectedIndex();
        Digital.mode[2] = mode_3.getSelectedIndex();
        Digital.mode[3] = mode_4.getSelectedIndex();
        try
        {
            // commitEdit pushes text the user typed, but has not yet confirmed, into each
            // spinner's model before getValue is read. A ParseException stops the remaining
            // commits, and any spinner left uncommitted reports its previously committed value.
            base_1.commitEdit();
            base_2.commitEdit();
            base_3.commitEdit();
            base_4.commitEdit();
            duration_1.commitEdit();
            duration_2.commitEdit();
            duration_3.commitEdit();
            duration_4.commitEdit();
        } catch (ParseException e)
        {
        }
        // The casts hold because every spinner uses an Integer SpinnerNumberModel.
        Digital.base[0] = (Integer) base_1.getValue();
        Digital.base[1] = (Integer) base_2.getValue();
        Digital.base[2] = (Integer) base_3.getValue();
        Digital.base[3] = (Integer) base_4.getValue();
        Digital.duration[0] = (Integer) duration_1.getValue();
        Digital.duration[1] = (Integer) duration_2.getValue();
        Digital.duration[2] = (Integer) duration_3.getValue();
        Digital.duration[3] = (Integer) duration_4.getValue();

        // Keys onboard.1 to onboard.4 map to array entries 0 to 3.
        OnboardConfig.ports[0] = SatScadaUI.props.getStringArray("onboard.1");
        OnboardConfig.ports[1] = SatScadaUI.props.getStringArray("onboard.2");
        OnboardConfig.ports[2] = SatScadaUI.props.getStringArray("onboard.3");
        OnboardConfig.ports[3] = SatScadaUI.props.getStringArray("onboard.4");
    }

    /**
     * Writes v to the given port: 1 from an On button, 0 from an Off button. The success message
     * is shown before the write. If flush or writePort throws, the message is replaced by an
     * error, so an OK message stays only after a successful write.
     */
    private void onOff(int port, int v)
    {
        if (SatScadaUI.device == null)
        {
            StatusBar
                    .set(1,
                            "You need to connect to the device before setting values");
            return;
        }

        try
        {
            StatusBar.set(StatusBar.OK, "Set digital output to " + v);
            // Pending device data is flushed before each command. pulse and ReadExternal do the
            // same before their own requests.
            SatScadaUI.device.flush();
            SatScadaUI.device.writePort(port, v);
        } catch (Exception e)
        {
            StatusBar.set(StatusBar.ERR, "Error setting digital output");
        }
    }

    /**
     * Asks the device to pulse the given port, using the same connection check, flush and status
     * handling as onOff. The pulse length and level are not passed here.
     */
    private void pulse(int port)
    {
        if (SatScadaUI.device == null)
        {
            StatusBar
                    .set(1,
                            "You need to connect to the device before pulsing values");
            return;
        }

        try
        {
            StatusBar.set(StatusBar.OK, "Pulsed digital output");
            SatScadaUI.device.flush();
            SatScadaUI.device.pulsePort(port);
        } catch (Exception e)
        {
            StatusBar.set(StatusBar.ERR, "Error pulsing digital output");
        }
    }

    /**
     * The mode combo is enabled only for Digital Output (type index 2). modeChange then runs so
     * the row's buttons and spinners follow the new enabled state, even when the selected mode
     * itself did not change.
     */
    private void typeChange(int port)
    {
        int i = port - 1;
        int ti = type.get(i).getSelectedIndex();
        mode.get(i).setEnabled(ti == 2);
        modeChange(port);
    }

    /**
     * Sets which controls of one row are enabled, from the mode combo's enabled state and its
     * selected index. The arrays are rebuilt on each call, so element i is the row for port i + 1.
     * For example, port 2 in Failsafe mode enables On, Off, Base and Duration, clears the toggle
     * selection and disables Pulse.
     */
    private void modeChange(int port)
    {
        javax.swing.JComboBox<?>[] modeCombo = new javax.swing.JComboBox<?>[]
        { mode_1, mode_2, mode_3, mode_4 };
        javax.swing.JToggleButton[] on = new javax.swing.JToggleButton[]
        { on_1, on_2, on_3, on_4 };
        javax.swing.JToggleButton[] off = new javax.swing.JToggleButton[]
        { off_1, off_2, off_3, off_4 };
        javax.swing.JButton[] pulse = new javax.swing.JButton[]
        { pulse_1, pulse_2, pulse_3, pulse_4 };
        javax.swing.JSpinner[] base = new javax.swing.JSpinner[]
        { base_1, base_2, base_3, base_4 };
        javax.swing.JSpinner[] duration = new javax.swing.JSpinner[]
        { duration_1, duration_2, duration_3, duration_4 };
        javax.swing.JTextField[] value = new javax.swing.JTextField[]
        { value_1, value_2, value_3, value_4 };
        javax.swing.ButtonGroup[] grp = new javax.swing.ButtonGroup[]
        { grp_1, grp_2, grp_3, grp_4 };
        int i = port - 1;

        // Any change of type or mode makes the shown sample meaningless, so the value field is
        // blanked.
        value[i].setText(null);

        // A disabled mode combo means the type is not Digital Output. Every output control is then
        // turned off and the toggle selection is dropped.
        if (!modeCombo[i].isEnabled())
        {
            on[i].setEnabled(false);
            off[i].setEnabled(false);
            base[i].setEnabled(false);
            duration[i].setEnabled(false);
            pulse[i].setEnabled(false);
            grp[i].clearSelection();
        } else if (modeCombo[i].getSelectedIndex() == 0)
        {
            on[i].setEnabled(true);
            off[i].setEnabled(true);
            base[i].setEnabled(false);
            duration[i].setEnabled(false);
            pulse[i].setEnabled(false);
        } else if (modeCombo[i].getSelectedIndex() == 1)
        {
            on[i].setEnabled(false);
            off[i].setEnabled(false);
            grp[i].clearSelection();
            base[i].setEnabled(true);
            duration[i].setEnabled(true);
            pulse[i].setEnabled(true);
        } else if (modeCombo[i].getSelectedIndex() == 2)
        {
            on[i].setEnabled(true);
            off[i].setEnabled(true);
            grp[i].clearSelection();
            base[i].setEnabled(true);
            duration[i].setEnabled(true);
            pulse[i].setEnabled(false);
        } else
        {
            on[i].setEnabled(false);
            off[i].setEnabled(false);
            grp[i].clearSelection();
            base[i].setEnabled(false);
            duration[i].setEnabled(false);
            pulse[i].setEnabled(false);
        }
    }

    /**
     * Reads the current pin values from the terminal in one property request and shows them in the
     * value fields. Results are shown only when the terminal's hardware variant and config CRC
     * match the local config, so values are never paired with a different pin setup.
     */
    public class ReadExternal extends Thread
    {
        public void run()
        {
            try
            {
                // This checks the type combos, while the request below is built from Digital.type.
                if (type_1.getSelectedIndex() == 0
                        && type_2.getSelectedIndex() == 0
                        && type_3.getSelectedIndex() == 0
                        && type_4.getSelectedIndex() == 0)
                {
                    StatusBar
                            .set(1,
                                    "All onboard I/O ports are disabled - nothing to read");
                    return;
                }

                // One request holds the four pin-value properties, chosen from each port's type
                // through OnboardConfig, plus entries 0x12 and 0x19 of group 210. Those two
                // entries are compared below with the local config CRC and the hardware variant.
                Properties p = new Properties();
                // The variant is set on OnboardConfig before valuePin and getSin are called for
                // this request.
                OnboardConfig.setHardwareVariant(General.variant);
                p.add(OnboardConfig.getSin(), OnboardConfig.valuePin(1,
                        Digital.type[0]));
                p.add(OnboardConfig.getSin(), OnboardConfig.valuePin(2,
                        Digital.type[1]));
                p.add(OnboardConfig.getSin(), OnboardConfig.valuePin(3,
                        Digital.type[2]));
                p.add(OnboardConfig.getSin(), OnboardConfig.valuePin(4,
                        Digital.type[3]));
                p.add(210, 0x12);
                p.add(210, 0x19);

                StatusBar.set(StatusBar.OK,
                        "Reading onboard I/O values from terminal ...");
                SatScadaUI.device.flush();
                SatScadaUI.device.getProperties(p);
                // The values come from propertyValues after getProperties. A null result is turned
                // into an exception, so the catch block reports it and blanks the fields.
                p = SatScadaUI.device.propertyValues();

                if (p == null)
                    throw new Exception(
                            "Onboard I/O values are not available yet - try again");

                // The terminal's raw variant is parsed and mapped with HardwareVariant.fromRaw. A
                // value that does not parse throws NumberFormatException, which goes to the catch
                // block.
                if (General.variant.getVariant() != HardwareVariant
                        .fromRaw(Integer.parseInt(p.get(210, 0x19))))
                {
                    StatusBar
                            .set(1,
                                    "Config hardware variant is out of synch with terminal - you need to read or write the config");
                    return;
                }

                // The CRC of the locally generated config text must equal the terminal's value.
                // Otherwise the pin meanings could differ, so nothing is displayed and the user is
                // told to read or write the config.
                String s = Config.get(false);
                int crc = Config.crc(s);
                if (crc != Integer.parseInt(p.get(210, 0x12)))
                {
                    StatusBar
                            .set(1,
                                    "Config is out of synch with terminal - you need to read or write the config");
                    return;
                }

                // The same property keys used in the request are used again here, so input[n] is
                // the reply for port n + 1.
                String input[] = new String[4];
                input[0] = p.get(OnboardConfig.getSin(), OnboardConfig
                        .valuePin(1, Digital.type[0]));
                input[1] = p.get(OnboardConfig.getSin(), OnboardConfig
                        .valuePin(2, Digital.type[1]));
                input[2] = p.get(OnboardConfig.getSin(), OnboardConfig
                        .valuePin(3, Digital.type[2]));
                input[3] = p.get(OnboardConfig.getSin(), OnboardConfig
                        .valuePin(4, Digital.type[3]));

                // Type index 0 is disabled, 3 is analog input
                if (type_1.getSelectedIndex() == 0)
                    value_1.setText(null);
                else if (type_1.getSelectedIndex() == 3)
                    value_1.setText(OnboardConfig.scale(input[0]));
                else
                    value_1.setText(input[0].trim());

                // Port 2 follows the same three-way rule as port 1: blank when disabled, scaled
                // for analog input, trimmed raw text otherwise.
                if (type_2.getSelectedIndex() == 0)
                    value_2.setText(null);
                else if (type_2.getSelectedIndex() == 3)
                    value_2.setText(OnboardConfig.scale(input[1]));
                else
                    value_2.setText(input[1].trim());

                // Port 3 uses the same display rule with input[2].
                if (type_3.getSelectedIndex() == 0)
                    value_3.setText(null);
                else if (type_3.getSelectedIndex() == 3)
                    value_3.setText(OnboardConfig.scale(input[2]));
                else
                    value_3.setText(input[2].trim());

                // Port 4 uses the same display rule with input[3].
                if (type_4.getSelectedIndex() == 0)
                    value_4.setText(null);
                else if (type_4.getSelectedIndex() == 3)
                    value_4.setText(OnboardConfig.scale(input[3]));
                else
                    value_4.setText(input[3].trim());

                StatusBar.set(StatusBar.OK,
                        "Completed reading onboard I/O values from terminal");
            } catch (Exception e)
            {
                StatusBar.set(StatusBar.ERR,
                        "Error reading onboard I/O values");
                logger.error("Error reading onboard I/O values", e);
                value_1.setText(null);
                value_2.setText(null);
                value_3.setText(null);
                value_4.setText(null);
            }
        }
    }

}
