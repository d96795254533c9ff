/*
 * Provides the schedules tab of the GUI. It holds a grid of three callout schedules and controls
 * for the global callout enable, pause and resume, demand scan, callout count reset, daily limit,
 * sampling interval and terminal ping. set() copies the shared static state in Schedules and Tags
 * into the components, and get() copies the edited components back into that state. The Pause,
 * Scan, Resume and Reset handlers write property lists to SatScadaUI.device on the Swing event
 * thread, while the three ping actions each run on a new thread. Every one of these paths holds
 * the binary semaphore sem around its device calls. A PauseCounter thread shows the remaining
 * pause time in SatScadaUI.pauseStatus and restores that field when the pause ends.
 */
package com.velnedex.satscada.gui;

import com.velnedex.satscada.common.ApplicationVersion;
import com.velnedex.satscada.common.Properties;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.ParseException;
import java.util.concurrent.Semaphore;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * A class for editing callout calendars, callout pause, and callout
 * interval.
 * 
 * @see CalloutSchedule
 * @see Schedules
 * @see Tags
 */
public class SchedulesPanel extends JPanel {

	/** Object serialization */
	private static final long serialVersionUID = -7854486267381705341L;

	/** Logger for this class */
	static private final Logger logger = LogManager.getLogger ();
	
	/** Column label for hours */
	private JLabel lblHr;
	
	/** Column label for minutes */
	private JLabel lblMin;
	
	/** Column label for recurrence */
	private JLabel lblFreq;
	
	/** Column label for inc */
	private JLabel lblInc;
	
	/** Minute for first callout */
	private JSpinner min_1;
	
	/** Recurrence frequency choices for first callout */
	private JComboBox <String> recur_1;
	
	/** Increment for the first schedule */
	private JSpinner inc_1;
	
	/** Minute for second callout */
	private JSpinner min_2;
	
	/** Minute for third callout */
	private JSpinner min_3;
	
	/** Recurrence frequency choices for second callout */
	private JComboBox <String> recur_2;
	
	/** Recurrence frequency choices for third callout */
	private JComboBox <String> recur_3;
	
	/** Increment for the second schedule */
	private JSpinner inc_2;
	
	/** Increment for the third schedule */
	private JSpinner inc_3;
	
	/** Hour for first callout */
	private JSpinner hr_1;
	
	/** Hour for second callout */
	private JSpinner hr_2;
	
	/** Hour for third callout */
	private JSpinner hr_3;

	/** Holds GUI components associated with callouts */
	private JPanel leftPnl;
	
	/** Holds other GUI components */
	private JPanel panel;
	
	/** Global callout enable checkbox */
	private JCheckBox enableAll;
	
	/** Button to initiate callout pause */
	private JButton btnPause;
	
	/** Button to resume callouts before time has expired */
	private JButton btnResume;
	
	/** Reset button */
	private JButton btnReset;
	
	/** Callout count label */
	private JLabel lblCount;
	
	/** Callout count */
	private JTextField count;
	
	/** Daily callout limit label */
	private JLabel lblDailyLimit;
	
	/** Daily callout count limit */
	private JSpinner limit;
	
	/** Label for callout interval */
	private JLabel lblInterval;
	
	/** Callout sampling interval, in seconds */
	private JSpinner interval;
	
	/** Button to start ping */
	private JButton btnPing;
	
	/** Number of pings to request */
	private JSpinner pingMax;
	
	/** Stop ping button */
	private JButton btnStop;
	
	/** Get ping returns and the date of the last ping */
	private JButton btnReturns;
	
	/** Pings returned of pings sent */
	private JTextField returns;
	
	/** Last ping text field label */
	private JLabel lblLastPing;
	
	/** Date and time of the last ping */
	private JTextField lastPing;
	
	/** Binary semaphore for this class */
	private Semaphore sem = new Semaphore (1);
	
	/** Pause counter */
	private PauseCounter counter;
	
	/** Enable checkbox for first callout */
	private JCheckBox enable_1;
	
	/** Enable checkbox for second callout */
	private JCheckBox enable_2;
	
	/** Enable checkbox for third callout */
	private JCheckBox enable_3;
	
	/** Demand scan button */
	private JButton btnScan;
	
	/**
	 * Builds the panel
	 */
	public SchedulesPanel () {
		
	    // When the components becomes visible, select the html for this panel
	    
	    addComponentListener (new ComponentAdapter () {
            @Override
            public void componentShown(ComponentEvent e) {
                // Runs each time the panel becomes visible, so whatever reads SatScadaUI.help gets
                // this panel's page while the tab is showing.
                SatScadaUI.help = "gui/schedules.html";
            }
        });
		
	    // Configure the JPanel
	    
	    this.setBorder (null);
		
		// Two columns: column 0 holds the schedule grid (leftPnl) and column 1 holds the column of
		// callout and ping controls (panel).
		this.setLayout(new MigLayout("", "[312.00][]", "[]"));
		
		leftPnl = new JPanel();
		this.add(leftPnl, "cell 0 0,grow");
		// Five columns (enable checkbox, hour, minute, frequency, increment) by four rows. Row 0
		// holds the header labels and rows 1 to 3 hold schedules 0 to 2 of Schedules.schedule.
		leftPnl.setLayout(new MigLayout("", "[][][][][]", "[][][][]"));
		
		lblHr = new JLabel("Hr");
		leftPnl.add(lblHr, "cell 1 0,alignx center");
		lblHr.setToolTipText("<html>\r\nHour of the day the<br>\r\ncallout starts.  0 to 23.\r\n</html>");
		lblHr.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		lblMin = new JLabel("Min");
		leftPnl.add(lblMin, "cell 2 0,alignx center");
		lblMin.setToolTipText("<html>\r\nMinute of the hour the<br>\r\ncallout starts.  0 to 59.\r\n</html>");
		lblMin.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		lblFreq = new JLabel("Freq");
		leftPnl.add(lblFreq, "cell 3 0,alignx center");
		lblFreq.setToolTipText("<html>\r\nFrequency of occurrence of the<br>\r\ncallout.  Daily or repeating.\r\n</html>");
		lblFreq.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		lblInc = new JLabel("Inc");
		leftPnl.add(lblInc, "cell 4 0,alignx center");
		lblInc.setToolTipText("<html>\r\nTime increment between<br>\r\nrepeating callouts.  Minutes. <br>\r\n5 to 1440.\r\n</html>");
		lblInc.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		// Row 1 is schedule index 0 in the arrays that set() and get() build; rows 2 and 3 follow
		// the same pattern for indexes 1 and 2.
		enable_1 = new JCheckBox("");
		leftPnl.add(enable_1, "cell 0 1");
		enable_1.setPreferredSize(new Dimension(17, 21));
		enable_1.setMinimumSize(new Dimension(17, 21));
		enable_1.setMaximumSize(new Dimension(17, 21));
		enable_1.setToolTipText("<html>\r\nEnable and disable callout for all tags.<br>\r\nIf disabled the test button can still be<br> \r\nused to force output of a callout.\r\n</html>");
		enable_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		hr_1 = new JSpinner();
		leftPnl.add(hr_1, "cell 1 1");
		// Hour range 0 to 23, starting at 0; built from int arguments, so the model holds Integer
		// values and the casts in get() succeed.
		hr_1.setModel(new SpinnerNumberModel(0, 0, 23, 1));
		hr_1.setPreferredSize(new Dimension(35, 20));
		hr_1.setMinimumSize(new Dimension(35, 20));
		hr_1.setMaximumSize(new Dimension(35, 20));
		hr_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		min_1 = new JSpinner();
		leftPnl.add(min_1, "cell 2 1");
		// Minute range 0 to 59, starting at 0.
		min_1.setModel(new SpinnerNumberModel(0, 0, 59, 1));
		min_1.setPreferredSize(new Dimension(35, 20));
		min_1.setMinimumSize(new Dimension(35, 20));
		min_1.setMaximumSize(new Dimension(35, 20));
		min_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		recur_1 = new JComboBox <>();
		leftPnl.add(recur_1, "cell 3 1");
		// Registered before the model is installed. JComboBox fires an action event on every
		// setSelectedIndex call, so when set() loads a schedule this listener also brings the
		// increment spinner's enabled state in line with the loaded recurrence.
		recur_1.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                
                // Increment only applies to repeating callouts

                if (recur_1.getSelectedIndex() == 0) {
                    inc_1.setEnabled (false);
                    
                } else {
                    inc_1.setEnabled (true);
                }
            }
        });
		// The selected index is stored unchanged as CalloutSchedule.recur: 0 means once per day
		// and 1 means repeat every inc minutes.
		recur_1.setModel(new DefaultComboBoxModel<>(new String[] {"once per day", "repeat every"}));
		recur_1.setToolTipText("");
		recur_1.setPreferredSize(new Dimension(200, 20));
		recur_1.setMinimumSize(new Dimension(130, 0));
		recur_1.setMaximumSize(new Dimension(95, 20));
		recur_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		inc_1 = new JSpinner();
		leftPnl.add(inc_1, "cell 4 1");
		// Increment range 1 to 1440 minutes, default 5.
		inc_1.setModel(new SpinnerNumberModel(5, 1, 1440, 1));
		inc_1.setPreferredSize(new Dimension(50, 20));
		inc_1.setMinimumSize(new Dimension(50, 20));
		inc_1.setMaximumSize(new Dimension(50, 20));
		inc_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		enable_2 = new JCheckBox("");
		leftPnl.add(enable_2, "cell 0 2");
		enable_2.setPreferredSize(new Dimension(17, 21));
		enable_2.setMinimumSize(new Dimension(17, 21));
		enable_2.setMaximumSize(new Dimension(17, 21));
		enable_2.setToolTipText("<html>\r\nEnable and disable callout for all tags.<br>\r\nIf disabled the test button can still be<br> \r\nused to force output of a callout.\r\n</html>");
		enable_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		hr_2 = new JSpinner();
		leftPnl.add(hr_2, "cell 1 2");
		hr_2.setModel(new SpinnerNumberModel(0, 0, 23, 1));
		hr_2.setPreferredSize(new Dimension(35, 20));
		hr_2.setMinimumSize(new Dimension(35, 20));
		hr_2.setMaximumSize(new Dimension(35, 20));
		hr_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		min_2 = new JSpinner();
		leftPnl.add(min_2, "cell 2 2");
		min_2.setModel(new SpinnerNumberModel(0, 0, 59, 1));
		min_2.setPreferredSize(new Dimension(35, 20));
		min_2.setMinimumSize(new Dimension(35, 20));
		min_2.setMaximumSize(new Dimension(35, 20));
		min_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		recur_2 = new JComboBox <>();
		leftPnl.add(recur_2, "cell 3 2");
		recur_2.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                
                // Increment only applies to repeating callouts

                if (recur_2.getSelectedIndex() == 0) {
                    inc_2.setEnabled (false);
                    
                } else {
                    inc_2.setEnabled (true);
                }
            }
        });
		recur_2.setModel(new DefaultComboBoxModel<>(new String[] {"once per day", "repeat every"}));
		recur_2.setToolTipText("");
		recur_2.setPreferredSize(new Dimension(200, 20));
		recur_2.setMinimumSize(new Dimension(130, 0));
		recur_2.setMaximumSize(new Dimension(95, 20));
		recur_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		inc_2 = new JSpinner();
		leftPnl.add(inc_2, "cell 4 2");
		inc_2.setModel(new SpinnerNumberModel(5, 1, 1440, 1));
		inc_2.setPreferredSize(new Dimension(50, 20));
		inc_2.setMinimumSize(new Dimension(50, 20));
		inc_2.setMaximumSize(new Dimension(50, 20));
		inc_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		enable_3 = new JCheckBox("");
		leftPnl.add(enable_3, "cell 0 3");
		enable_3.setPreferredSize(new Dimension(17, 21));
		enable_3.setMinimumSize(new Dimension(17, 21));
		enable_3.setMaximumSize(new Dimension(17, 21));
		enable_3.setToolTipText("<html>\r\nEnable and disable callout for all tags.<br>\r\nIf disabled the test button can still be<br> \r\nused to force output of a callout.\r\n</html>");
		enable_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		hr_3 = new JSpinner();
		leftPnl.add(hr_3, "cell 1 3");
		hr_3.setModel(new SpinnerNumberModel(0, 0, 23, 1));
		hr_3.setPreferredSize(new Dimension(35, 20));
		hr_3.setMinimumSize(new Dimension(35, 20));
		hr_3.setMaximumSize(new Dimension(35, 20));
		hr_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		min_3 = new JSpinner();
		leftPnl.add(min_3, "cell 2 3");
		min_3.setModel(new SpinnerNumberModel(0, 0, 59, 1));
		min_3.setPreferredSize(new Dimension(35, 20));
		min_3.setMinimumSize(new Dimension(35, 20));
		min_3.setMaximumSize(new Dimension(35, 20));
		min_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		recur_3 = new JComboBox <>();
		leftPnl.add(recur_3, "cell 3 3");
		recur_3.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                
                // Increment only applies to repeating callouts

                if (recur_3.getSelectedIndex() == 0) {
                    inc_3.setEnabled (false);
                    
                } else {
                    inc_3.setEnabled (true);
                }
            }
        });
		recur_3.setModel(new DefaultComboBoxModel<>(new String[] {"once per day", "repeat every"}));
		recur_3.setToolTipText("");
		recur_3.setPreferredSize(new Dimension(200, 20));
		recur_3.setMinimumSize(new Dimension(130, 0));
		recur_3.setMaximumSize(new Dimension(95, 20));
		recur_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		inc_3 = new JSpinner();
		leftPnl.add(inc_3, "cell 4 3");
		inc_3.setModel(new SpinnerNumberModel(5, 1, 1440, 1));
		inc_3.setPreferredSize(new Dimension(50, 20));
		inc_3.setMinimumSize(new Dimension(50, 20));
		inc_3.setMaximumSize(new Dimension(50, 20));
		inc_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		panel = new JPanel();
		this.add(panel, "cell 1 0,grow");
		// One column with six rows: enable, scan and pause buttons, reset and count row, interval,
		// ping row, last ping row.
		panel.setLayout(new MigLayout("", "[]", "[][][][][][]"));
		
		enableAll = new JCheckBox("Enable Callout");
		enableAll.setToolTipText("<html>\r\nEnable and disable callout for all tags.<br>\r\nIf disabled the test button can still be<br> \r\nused to force output of a callout.\r\n</html>");
		enableAll.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		panel.add(enableAll, "cell 0 0");
		
		btnPause = new JButton("Pause");
		btnPause.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				
				// If no device

				if (SatScadaUI.device == null) {
					StatusBar.set (StatusBar.ERR, "You need to connect to the device before pausing callouts");
					return;
				}
				
				// If callouts are disabled leave

				if (! Tags.enable) {
					StatusBar.set (StatusBar.ERR, "Callouts are already disabled");
					return;
				}
				
				// Write pause to device
				
				Properties p = new Properties();
				// Sends the pause amount from Tags.pause in property 204/13; Resume later writes 0
				// to the same property.
				p.add(204, 13, String.valueOf (Tags.pause));
				
				try {
					
					// The permit serializes device access among this panel's handlers and ping
					// threads, so two property writes never run on the device at the same time.
					sem.acquire ();					
					SatScadaUI.device.setProperties (p);
					sem.release ();
					
				} catch (Exception e) {
					sem.release ();
					StatusBar.set (StatusBar.ERR, "Error pausing terminal callouts");
					logger.trace ("Error pausing terminal callouts", e);
					return;
				}
				
				// Start the counter
				
				if (counter != null) {
					// Stops a counter left over from an earlier pause. The interrupt cuts its
					// sleep short, and join waits for its cleanup, so the old thread cannot blank
					// the status field after the new one starts.
					counter.stop = true;
					counter.interrupt ();
					try {
						counter.join ();
					} catch (InterruptedException ie) {}
				}
				
				counter = new PauseCounter ();
				
				// Cleared before start() so that Resume, which treats stop == true as not paused,
				// sees the pause at once rather than only when run() begins.
				counter.stop  = false;
				// Seconds to count down. For example, Tags.pause 3 and Tags.interval 10 give 30,
				// shown as 30, 20 and 10 s over three ticks of 10 s each.
				counter.pause = Tags.pause * Tags.interval;
				counter.start ();
			}
		});
		
		btnScan = new JButton("Scan");
		btnScan.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				
				// If no device

				if (SatScadaUI.device == null) {
					StatusBar.set (StatusBar.ERR, "You need to connect to the device before demand scan");
					return;
				}
				
				// Start demand scan
				
	            // Inform user
	            
	            StatusBar.set (StatusBar.OK, "Demand scan requested");
	            	            
	            // Put demand scan in property list
	            
	            Properties p = new Properties ();            
	            // Property 204/11 is sent as the string "true", typed as boolean.
	            p.add (204, 11, "true", "boolean");
	            
	            try {
	                
	                sem.acquire ();                 
	                SatScadaUI.device.setProperties (p);
	                sem.release ();
	                
	            }
	            
	            catch (Exception e) {
	                sem.release ();
	                // String.valueOf turns a null exception message into the text "null" before
	                // toLowerCase is called.
	                StatusBar.set (StatusBar.ERR, "Demand scan error, " + String.valueOf (e.getMessage ()).toLowerCase ());
	                logger.trace ("Demand scan error", e);
	            }
			}
		});
		
		// flowx lays out the Scan, Pause and Resume buttons side by side in cell 0 1, in the order
		// they are added.
		panel.add(btnScan, "flowx,cell 0 1");
		btnScan.setMargin(new Insets(2, 8, 2, 8));
		btnScan.setPreferredSize(new Dimension(50, 20));
		btnScan.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		btnScan.setMinimumSize(new Dimension(50, 20));
		btnScan.setMaximumSize(new Dimension(50, 20));
		btnScan.setToolTipText("<html>\r\nRequest demand scan forcing the terminal<br> \r\nto output a full callout message.\r\n</html>");
		btnPause.setToolTipText("<html>\r\nPause callout temporarily until<br>\r\ntime has expired.\r\n</html>");
		panel.add(btnPause, "cell 0 1");
		
		btnResume = new JButton("Resume");
		btnResume.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				
				// If no device

				if (SatScadaUI.device == null) {
					StatusBar.set (StatusBar.ERR, "You need to connect to the device before resuming callouts");
					return;
				}
				
				// If callouts are disabled leave

				if (! Tags.enable) {
					StatusBar.set (StatusBar.ERR, "Callouts are already disabled");
					return;
				}
				
				// If terminal is not paused leave

				if (counter == null || counter.stop) {
					// Returns silently when no pause is running: there is no counter, or the
					// counter has finished and set stop itself.
					return;
				}
				
				// Resume terminal callouts
				
				Properties p = new Properties ();
				// Writes zero to the property Pause wrote its amount into, which ends the pause on
				// the terminal.
				p.add(204, 13, "0");
				
				try {
					
					sem.acquire ();					
					SatScadaUI.device.setProperties (p);
					sem.release ();
					
				} catch (Exception ex) {
					sem.release ();
					StatusBar.set (StatusBar.ERR, "Error resuming callouts");
					logger.trace ("Error resuming callouts", ex);
					return;
				}
				
				// Stop pause counter
				
				counter.stop = true;
				// The interrupt wakes the counter from its sleep, so it leaves the loop and
				// restores pauseStatus at once. Setting the field to null makes a second Resume
				// return early. Unlike Pause, this path does not join the thread.
				counter.interrupt ();
				counter = null;
			}
		});
		btnResume.setToolTipText("<html>\r\nResume callout before time<br>\r\nhas expired.\r\n</html>");
		panel.add(btnResume, "cell 0 1");
		
		btnReset = new JButton("Reset");
		btnReset.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                
                // If no device
                
                if (SatScadaUI.device == null) {
                    StatusBar.set (StatusBar.ERR, "You need to connect to the device before callout reset");
                    return;
                }

                // Reset callout count on the device
                
                Properties p = new Properties ();
                // Sends 0 for the callout count in 204/9 and false, typed as boolean, in 204/10.
                p.add (204, 9, "0");
                p.add (204, 10, "false", "boolean");
            
                try {

                    sem.acquire ();                 
                    SatScadaUI.device.setProperties (p);
                    sem.release ();
                    StatusBar.set (StatusBar.OK, "Callout count has been reset");
                    
                    // The local display changes only after a successful write: the count shows 0
                    // on the green background set() uses for a count below the limit.
                    count.setText ("0");
                    count.setBackground (new Color (0xCCFFCC));
                    
                    // Resets the limit spinner to the value in Tags, which discards any limit edit
                    // not yet collected by get().
                    limit.setValue (Tags.nmax);
                } 
                
                catch (Exception e) {
                    sem.release ();
                    StatusBar.set (StatusBar.ERR, "Error resetting callout count, " + e.getMessage ().toLowerCase ());
                    logger.trace ("Error resetting callout count", e);
                }
            }
		});
		btnReset.setToolTipText("<html>\r\nSets the Callout Count back to<br>\r\nzero so callouts can resume.\r\n</html>");
		// Starts the horizontal row in cell 0 2 that holds Reset, the count label and field, the
		// Daily Limit label and, added last at the end of the constructor, the limit spinner.
		panel.add(btnReset, "flowx,cell 0 2");
		
		lblCount = new JLabel("Callout Count");
		lblCount.setToolTipText("<html>\r\nNumber of callouts that happened today.<br>\r\nIf background is  green then more callouts are permitted<br>\r\ntoday.  If background is red then no more callouts are<br>\r\npermitted today.  If background is not red or green then<br>\r\nthe Get button has not yet been used to retrieve values.\r\n</html>");
		lblCount.setPreferredSize(new Dimension(75, 16));
		lblCount.setMinimumSize(new Dimension(75, 16));
		lblCount.setMaximumSize(new Dimension(75, 16));
		lblCount.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		panel.add(lblCount, "cell 0 2");
		
		count = new JTextField();
		count.setPreferredSize(new Dimension(50, 22));
		count.setMinimumSize(new Dimension(50, 22));
		count.setMaximumSize(new Dimension(49, 22));
		count.setHorizontalAlignment(SwingConstants.CENTER);
		count.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		// Read only; only set() and a successful Reset write this field.
		count.setEditable(false);
		count.setColumns(10);
		panel.add(count, "cell 0 2");
		
		lblDailyLimit = new JLabel("Daily Limit");
		lblDailyLimit.setToolTipText("<html>\r\nMaximum number of callouts permitted<br>\r\nin one day.\r\n</html>");
		lblDailyLimit.setPreferredSize(new Dimension(60, 16));
		lblDailyLimit.setMinimumSize(new Dimension(60, 16));
		lblDailyLimit.setMaximumSize(new Dimension(60, 16));
		lblDailyLimit.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		panel.add(lblDailyLimit, "cell 0 2");
		
		lblInterval = new JLabel("Callout Interval");
		lblInterval.setToolTipText("<html>\r\nCallout sampling interval,<br>\r\nin seconds.\r\n</html>");
		lblInterval.setPreferredSize(new Dimension(85, 16));
		lblInterval.setMinimumSize(new Dimension(85, 16));
		lblInterval.setMaximumSize(new Dimension(85, 16));
		lblInterval.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		panel.add(lblInterval, "flowx,cell 0 3");
		
		interval = new JSpinner();
		// Sampling interval from 5 to 3600 seconds, default 10. Through Tags.interval it also sets
		// the PauseCounter tick and the length of a pause.
		interval.setModel(new SpinnerNumberModel(10, 5, 3600, 1));
		interval.setMinimumSize(new Dimension(60, 20));
		interval.setMaximumSize(new Dimension(60, 20));
		interval.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		panel.add(interval, "cell 0 3");
		
		btnPing = new JButton("Ping");
		btnPing.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				
				// If no device

				if (SatScadaUI.device == null) {
					StatusBar.set (StatusBar.ERR, "You need to connect to the device before starting ping");
					return;
				}
				
				// Start ping only if the app version supports it

				if (General.appVersion.compareTo (new ApplicationVersion (1,3,9)) >= 0) {
				    new PingStart ().start ();
				    
				} else {
				    StatusBar.set (StatusBar.ERR, "Ping is available in app version 1.3.9 or better");
				}
			}
		});
		btnPing.setToolTipText("<html>\r\nStart ping from terminal to server.\r\n</html>");
		panel.add(btnPing, "flowx,cell 0 4");
		
		pingMax = new JSpinner();
		// One to ten pings, default 1; set() puts the value back to 1 each time it runs.
		pingMax.setModel(new SpinnerNumberModel(1, 1, 10, 1));
		pingMax.setMinimumSize(new Dimension(60, 20));
		pingMax.setMaximumSize(new Dimension(60, 20));
		pingMax.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		panel.add(pingMax, "cell 0 4");
		
		btnStop = new JButton("Stop");
		btnStop.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				
				// If no device

				if (SatScadaUI.device == null) {
					StatusBar.set (StatusBar.ERR, "You need to connect to the device before stopping ping");
					return;
				}
				
				// If version is out-of-date leave

				if (General.appVersion.compareTo (new ApplicationVersion (1,3,9)) >= 0) {
				    
				    // Stop ping
                    
                    new PingStop ().start ();
                    
                } else {
                    StatusBar.set (StatusBar.ERR, "Ping is available in app version 1.3.9 or better");
                }
			    
			}
		});
		btnStop.setToolTipText("<html>\r\nStop ping.\r\n</html>");
		panel.add(btnStop, "cell 0 4");
		
		btnReturns = new JButton("Returns");
		btnReturns.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                
                // If no device
                
                if (SatScadaUI.device == null) {
                    StatusBar.set (StatusBar.ERR, "You need to connect to the device before getting ping returns");
                    return;
                }
                
                // If version is out-of-date leave

                if (General.appVersion.compareTo (new ApplicationVersion (1,3,9)) >= 0) {
                    
                    // Start ping returns thread
                    
                    new PingReturns ().start ();
                    
                } else {
                    StatusBar.set (StatusBar.ERR, "Ping is available in app version 1.3.9 or better");
                }            
            }
		});
		btnReturns.setToolTipText("<html>\r\nGet pings sent, returned, and date/time of last ping.\r\n</html>");
		panel.add(btnReturns, "cell 0 4");
		
		returns = new JTextField();
		returns.setPreferredSize(new Dimension(60, 22));
		returns.setMinimumSize(new Dimension(60, 22));
		returns.setMaximumSize(new Dimension(60, 22));
		returns.setHorizontalAlignment(SwingConstants.CENTER);
		returns.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		returns.setEditable(false);
		returns.setColumns(10);
		panel.add(returns, "cell 0 4");
		
		lblLastPing = new JLabel("Last Ping");
		lblLastPing.setToolTipText("<html>\r\nDate and time the Get button<br>\r\nwas last clicked.\r\n</html>");
		lblLastPing.setPreferredSize(new Dimension(55, 16));
		lblLastPing.setMinimumSize(new Dimension(55, 16));
		lblLastPing.setMaximumSize(new Dimension(55, 16));
		lblLastPing.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		panel.add(lblLastPing, "flowx,cell 0 5");
		
		lastPing = new JTextField();
		lastPing.setPreferredSize(new Dimension(190, 22));
		lastPing.setMinimumSize(new Dimension(190, 22));
		// The wide maximum lets the date text stretch across the remaining row width.
		lastPing.setMaximumSize(new Dimension(1000, 22));
		lastPing.setHorizontalAlignment(SwingConstants.CENTER);
		lastPing.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		lastPing.setEditable(false);
		lastPing.setColumns(10);
		panel.add(lastPing, "cell 0 5");
		
		limit = new JSpinner();
		// Daily limit from 1 to 2880, default 48. It is added last to cell 0 2, so it follows the
		// Daily Limit label, and growx lets it widen within that cell.
		limit.setModel(new SpinnerNumberModel(48, 1, 2880, 1));
		limit.setPreferredSize(new Dimension(50, 22));
		limit.setMinimumSize(new Dimension(50, 22));
		limit.setMaximumSize(new Dimension(49, 22));
		limit.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		panel.add(limit, "cell 0 2,growx");
	}
	
	/**
	 * Sets the GUI components to the values in memory
	 */
	public void set () {
	
		// Create component arrays
		
		JCheckBox []enable = { enable_1, enable_2, enable_3 };
		// Index i in each array is schedule i of Schedules.schedule and grid row i + 1.
		JSpinner  []hr     = { hr_1,     hr_2,     hr_3     };
		JSpinner  []min    = { min_1,    min_2,    min_3    };
		JComboBox <?> []recur  = { recur_1,  recur_2,  recur_3  };
		JSpinner  []inc    = { inc_1,    inc_2,    inc_3    };
		
		// Place schedules in the panel lists
		
		DateTimeZone tz = DateTimeZone.forOffsetHours(0);
		
		// Exactly three schedules are loaded, so Schedules.schedule must hold at least three
		// non-null entries.
		for (int i=0; i<3; i++) {
		
			enable[i].setSelected (Schedules.schedule[i].enable);
			new DateTime (2000, 1, 1, 
				Schedules.schedule[i].hrStart, 
				Schedules.schedule[i].minStart,
				tz);
			hr  [i].setValue (Schedules.schedule[i].hrStart);
			min [i].setValue (Schedules.schedule[i].minStart);
			// Also fires that row's recur listener, which enables or disables the increment
			// spinner to match.
			recur  [i].setSelectedIndex (Schedules.schedule[i].recur);
			inc [i].setValue (Schedules.schedule[i].inc);
		}
		
		// Place callout count and set text field background color
		
		count.setText (null);
		// Cleared first, so a count of zero leaves the field blank and uncoloured. For example,
		// ncount 0 shows nothing, while ncount 7 shows "7" on green, or on red when Tags.alarm is
		// set.
		count.setBackground (null);
		
		if (Tags.ncount > 0) {
			count.setText (Integer.toString (Tags.ncount));
			
			if (Tags.alarm) {
				count.setBackground (new Color (0xFFCCCC));
			} else {
				count.setBackground (new Color (0xCCFFCC));
			}
		}
		
		// Set interval
		
		interval.setValue (Tags.interval);
		
        // Set limit
        
        limit.setValue (Tags.nmax);
        
		// Set enable checkbox
		
		enableAll.setSelected (Tags.enable);
		
		// Set pause status

		DateTimeZone      local = DateTimeZone.forOffsetHoursMinutes (General.timeZoneHr, General.timeZoneMin);
		// Prints the year, abbreviated month, day, time and the zone offset. The zone is built
		// from the fixed offset in General rather than the machine's default zone.
		DateTimeFormatter fmt   = DateTimeFormat.forPattern ("YYYY-MMM-dd  HH:mm:ss  'UTC'z");
		
		if (Tags.enable) {
			// Clears the shared pause status field. A running PauseCounter writes its countdown
			// text again on its next loop pass.
			SatScadaUI.pauseStatus.setBackground (null);
			SatScadaUI.pauseStatus.setText (null);
		} else {
			SatScadaUI.pauseStatus.setBackground (new Color (0x00FFFFCC));
			SatScadaUI.pauseStatus.setText ("Callout Disabled");
		}
		
		// Each load puts the ping count back to 1 instead of keeping the last value used.
		pingMax.setValue (1);
        
        // Set ping values
        
        if (Tags.pingTime != null) {
            // Shows the stored ping time in the configured offset and the returns as received of
            // sent; for example, pingIn 3 and pingOut 5 give "3 of 5".
            lastPing.setText (fmt.print (new DateTime (Tags.pingTime, local)));
            returns.setText  (Tags.pingIn + " of " + Tags.pingOut);
        
        } else {
            lastPing.setText (null);
            returns.setText  (null);
        }
	}
	
	/**
	 * Changes data in memory to data from the GUI components
	 */
	public void get () {
		
		// Create component arrays
		
		JCheckBox []enable = { enable_1, enable_2, enable_3 };
		JSpinner  []hr     = { hr_1,     hr_2,     hr_3     };
		JSpinner  []min    = { min_1,    min_2,    min_3    };
		JComboBox <?> []recur  = { recur_1,  recur_2,  recur_3  };
		JSpinner  []inc    = { inc_1,    inc_2,    inc_3    };
		
		// Get schedules from the GUI components
		
		for (int i=0; i<3; i++) {
		
			try {
				// commitEdit pushes any typed text into the spinner model. A ParseException is
				// ignored, so getValue below returns the last valid value and invalid text is
				// dropped.
				hr  [i].commitEdit ();
				min [i].commitEdit ();
				inc [i].commitEdit ();
				
			} catch (ParseException e) {}
			
			// Each pass stores a new CalloutSchedule object instead of changing the existing one
			// in place.
			Schedules.schedule[i] = new CalloutSchedule ();
			
			Schedules.schedule[i].enable    = enable[i].isSelected ();
			// The casts hold because every spinner model here was built from int arguments and
			// holds Integer values.
			Schedules.schedule[i].hrStart   = (Integer) hr  [i].getValue ();
			Schedules.schedule[i].minStart  = (Integer) min [i].getValue ();
			Schedules.schedule[i].recur     = recur  [i].getSelectedIndex ();
			Schedules.schedule[i].inc       = (Integer) inc [i].getValue ();
		}
		
		// Get limit and interval
		
		try {
			// Same commit rule as for the schedule spinners: unparsable text leaves the previous
			// value in place.
			limit.commitEdit ();
			interval.commitEdit ();
			
		} catch (ParseException e) {}
		
		// Put control variables into tags section
		
		Tags.nmax     = (Integer) limit.getValue    ();
		// Interval in seconds; PauseCounter uses it both as the countdown step and as the sleep
		// length.
		Tags.interval = (Integer) interval.getValue ();
		
		// Get enable checkbox
		
		Tags.enable = enableAll.isSelected ();
		
		// Get pause from properties file, default 1800 if key not present
		
		Tags.pause = SatScadaUI.props.getInt ("tags.pause", 1800);
	}
	
	/**
	 * Thread that clears the ping display, zeroes the ping properties 204/88 to 204/91 and sends
	 * the requested ping count from pingMax to the device. Any failure, including unparsable text
	 * in pingMax or a device error, ends in a single catch that puts the message on the status
	 * bar.
	 */
	public class PingStart extends Thread {
	    
	    @Override
	    public void run () {
	        
	        try {
	            
	            // Inform user

                StatusBar.set (StatusBar.OK, "Ping has started");
                
                // Clear ping values
                
                returns.setText (null);
                // Clears the old returns and time so results from an earlier ping are not shown
                // while the new one runs.
                lastPing.setText (null);
                
                // Clear previous counts
                
                Properties p = new Properties ();
                // Throws ParseException on unparsable spinner text. The catch then reports the
                // error, and nothing is sent to the device.
                pingMax.commitEdit ();  // Force out current value
                
                // The four ping properties are added as zero first; 204/88 is then added a second
                // time carrying the requested count.
                p.add (204, 88, "0");
                p.add (204, 89, "0");
                p.add (204, 90, "0");
                p.add (204, 91, "0");
        
                p.add (204, 88, String.valueOf (pingMax.getValue ()));
                
                // Start ping
                
                sem.acquire ();
                // The permit is acquired before the try, so the finally releases it only after a
                // successful acquire, and it does so whether or not the write succeeds.
                try {
                    SatScadaUI.device.setProperties (p);
                } finally {
                    sem.release ();
                }
                
            }
	        
	        catch (Exception e) {
	            StatusBar.set (StatusBar.ERR, "Error starting ping, " + e.getMessage ().toLowerCase ());
                logger.trace ("Error starting ping", e);
	        }
	    }
	}
	
	/**
	 * Thread that clears the ping display and writes zero to ping properties 204/88 to 204/91 on
	 * the device, with no new count. Errors go to the status bar with the exception message as
	 * given.
	 */
	public class PingStop extends Thread {
        
        @Override
        public void run () {
            
            try {
                
                // Inform user

                StatusBar.set (StatusBar.OK, "Ping has stopped");
                
                // Clear ping values
                
                returns.setText (null);
                lastPing.setText (null);
                
                // Clear all counts
                
                Properties p = new Properties ();
                pingMax.commitEdit ();          // Force out current value
                
                p.add (204, 88, "0");
                p.add (204, 89, "0");
                p.add (204, 90, "0");
                p.add (204, 91, "0");
        
                // Stop ping
                
                sem.acquire ();
                try {
                    // Same acquire and finally pattern as PingStart: the permit is released
                    // whether or not the write succeeds.
                    SatScadaUI.device.setProperties (p);
                } finally {
                    sem.release ();
                }
            }
            
            catch (Exception e) {
                StatusBar.set (StatusBar.ERR, "Error stopping ping, " + e.getMessage ());
                logger.trace ("Error stopping ping", e);
            }
        }
    }
	
	/**
	 * Thread that reads ping properties 204/89 to 204/91 from the device, stores them in
	 * Tags.pingOut, Tags.pingIn and Tags.pingTime and fills the returns and lastPing fields. On
	 * success it clears the status bar; on failure it leaves an error there.
	 */
	public class PingReturns extends Thread {
	    
	    @Override
	    public void run () {
	        
	        try {
	            
	            StatusBar.set (StatusBar.OK, "Getting ping returns from terminal ...");
	                                   
                // Get ping status
                
                Properties p = new Properties ();
                // Keys added without a value form a read request for those properties.
                p.add (204, 89);
                p.add (204, 90);
                p.add (204, 91);
            
                sem.acquire ();
                try {
                    // Flush, request and reply collection run under one permit, so no other device
                    // write from this panel can come between the request and the reply.
                    SatScadaUI.device.flush ();
                    SatScadaUI.device.getProperties (p);
                
                    p = SatScadaUI.device.propertyValues ();
                } finally {
                    sem.release ();
                }
                
                // A null reply is turned into an exception so the catch reports it like any other
                // failure.
                if (p == null) {
                    throw new Exception ("No property values");
                }
                
                // A key missing from the reply keeps the current Tags value, because that value is
                // passed as the default and parsed back.
                Tags.pingOut = Integer.parseInt (p.get (204, 89, String.valueOf (Tags.pingOut)));
                Tags.pingIn  = Integer.parseInt (p.get (204, 90, String.valueOf (Tags.pingIn )));
                
                DateTimeZone tz = DateTimeZone.forOffsetHoursMinutes (General.timeZoneHr, General.timeZoneMin);
                // Property 204/91 holds a time in seconds. A missing key defaults to "0", and zero
                // means no ping time.
                long t = Long.valueOf (p.get (204, 91, "0"));
                
                if (t != 0) {
                    // Joda takes milliseconds, so the seconds value is multiplied by 1000; for
                    // example, t = 90 gives 90000 ms.
                    Tags.pingTime = new DateTime (t * 1000, tz);
                } else {
                    Tags.pingTime = null;
                }
                    
                // Set ping text fields
                
                if (Tags.pingTime != null) {
                	DateTimeFormatter fmt = DateTimeFormat.forPattern ("YYYY-MMM-dd  HH:mm:ss  'UTC'z");
                    lastPing.setText (fmt.print (new DateTime (Tags.pingTime, tz)));
                    // Uses the same pattern and offset as set(), so both paths show the ping time
                    // the same way.
                    returns.setText  (Tags.pingIn + " of " + Tags.pingOut);
                
                } else {
                    lastPing.setText (null);
                    returns.setText  (null);
                }
            }
	        
	        catch (Exception e) {
	                    
                StatusBar.set (StatusBar.ERR, "Couldn't get ping returns from terminal, " + e.getMessage ().toLowerCase ());
                logger.fatal ("Couldn't get ping returns from terminal", e);
                // Returning here skips StatusBar.clear below, so the error message stays on the
                // status bar.
                return;
            }
	        
	        // Runs only when everything above succeeded; it removes the "Getting ping returns"
	        // message.
	        StatusBar.clear ();
	    }
	}
	
	/**
	 * Counts the pause time.  When complete clear pause lockout for GUI
	 */
	class PauseCounter extends Thread {
		
		/** Stop pausing */
		public boolean stop = true;
		
		/** Time remaining, in seconds */
		public int pause = Tags.pause * Tags.interval;
				
		/**
		 * Default constructor
		 */
		public PauseCounter () {}
		
		/**
		 * Shows the pause countdown until the pause time has expired
		 */
		@Override
		public void run () {
			
			// Pause screen
			
			SatScadaUI.pauseStatus.setBackground (new Color (0x00FFFFCC));
			// Set again here so the loop runs even when the counter is started without first
			// clearing stop.
			stop = false;
			
			// Ends when Resume or Pause sets stop or when the remaining time reaches zero or
			// below. For example, pause 25 with interval 10 shows 25, 15 and 5 and then exits.
			while (! stop && pause > 0) {
				
				// The remaining time is shown before it is decremented, so the first value shown
				// is the full pause.
				SatScadaUI.pauseStatus.setText ("Callout Paused " + pause + " s");
				pause -= Tags.interval;
				
				try {
					// Sleeps one interval per pass. An interrupt from Resume or Pause ends the
					// sleep early, and the loop then sees stop and exits.
					Thread.sleep (Tags.interval * 1000);
					
				} catch (InterruptedException e) {}
			}
			
			// Unpause screen
			
			stop = true;
			
			// Restores pauseStatus the same way set() does, based on the global enable flag at the
			// time the counter finishes.
			if (Tags.enable) {
				SatScadaUI.pauseStatus.setBackground (null);
				SatScadaUI.pauseStatus.setText (null);
				
			} else {
				SatScadaUI.pauseStatus.setBackground (new Color (0x00FFFFCC));
				SatScadaUI.pauseStatus.setText ("Callout Disabled");
			}
		}
	}
}
