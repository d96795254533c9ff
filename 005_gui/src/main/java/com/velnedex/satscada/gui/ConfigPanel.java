/*
 * Builds the configuration screen: a tree of form names on the left and a CardLayout on the right
 * with one form per node, each card registered under the exact text of its node. Selecting a node
 * first gathers and refreshes every form through update, runs Config.validate, and only then
 * switches cards, so edits on the form being left are collected before it is hidden. get and set
 * fan out to the forms; the summary form is only refreshed by set, and the splash and info forms
 * take part in neither.
 */
package com.velnedex.satscada.gui;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.border.LineBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfigPanel extends JPanel {
	
	private static final long serialVersionUID = -2443423684629925156L;

	private final static Logger logger = LogManager.getLogger();

	// All of the forms

	private SerialPanel serial;
	
	public GrabDataPanel grabdata;

	public IpMuxPanel modbusIp; // modbus IP mux

    private VsServerPanel vsServer; // Serial Server over IP
	
	public SerialMuxPanel serialMux;

	private JPanel treePanel;

	private JPanel cardPanel;

	private JTree tree;

	private CardLayout cardLayout;

	public GeneralPanel general;

	private SummaryPanel summary;

	private SplashPanel splash;

	public DigitalPanel digital;
	
	public OneShotPanel oneshot;
	
	public IpSlavePanel mbusIpSlave;
	
	public SerSlavePanel mbusSerSlave;
	
	public TagsForm tags;

	public PollForm polls;
	
	public InfoPanel info;
	
	public SchedulesPanel schedules;
	
	/**
	 * Name of the card shown last; it starts at the root card "Config" and is used only in the
	 * trace log.
	 */
	String lastNode = "Config"; //$NON-NLS-1$
	
	/**
	 * Create the config panel.
	 */
	public ConfigPanel() {
		
		// instantiate forms
		
		logger.trace("Initialize connections objects"); //$NON-NLS-1$
		
		// All forms are created up front, so each one exists before the first get, set or card
		// switch.
		splash = new SplashPanel();
		serial = new SerialPanel();
		grabdata = new GrabDataPanel();
		tags = new TagsForm();
		info = new InfoPanel();
		polls = new PollForm();
		schedules = new SchedulesPanel();
		modbusIp = new IpMuxPanel();
		vsServer = new VsServerPanel();
		serialMux = new SerialMuxPanel();
		general = new GeneralPanel();
		digital = new DigitalPanel();
		oneshot = new OneShotPanel();
		mbusIpSlave = new IpSlavePanel();
		mbusSerSlave = new SerSlavePanel();
		summary = new SummaryPanel();
		
		
		// Two columns: the tree panel at a fixed width and the card area taking the extra width.
		setLayout(new MigLayout("ins n n 0 n", "[184.00px][637.00px,grow]", "[314.00px,grow]")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		treePanel = new JPanel();
		treePanel.setBackground(Color.WHITE);
		treePanel.setBorder(new LineBorder(new Color(0, 0, 0)));
		add(treePanel, "cell 0 0,grow"); //$NON-NLS-1$
		treePanel.setLayout(new MigLayout("", "[169.00]", "[299.00]")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		tree = new JTree();
		// A toggle click count of 0 stops double-clicks from expanding or collapsing nodes, so
		// branches open only through their handles or the expandRow calls below.
		tree.setToggleClickCount(0);
		
		treePanel.add(tree, "cell 0 0,grow"); //$NON-NLS-1$

		cardPanel = new JPanel();
		cardPanel.setBorder(new LineBorder(new Color(0, 0, 0)));
		add(cardPanel, "cell 1 0,grow"); //$NON-NLS-1$
		cardLayout = new CardLayout(0, 0);
		cardPanel.setLayout(cardLayout);
		// Each card name must match a tree node's text exactly, because the selection handler
		// passes node.toString() straight to cardLayout.show; an unknown name leaves the current
		// card showing.
		cardPanel.add(splash, "Config"); //$NON-NLS-1$
		cardPanel.add(serial, "Com Ports");
		cardPanel.add(grabdata, "Grab Serial Data");
		cardPanel.add(tags, "Tags"); //$NON-NLS-1$
		cardPanel.add(schedules, "Schedules");
		cardPanel.add(polls, "Polls"); //$NON-NLS-1$
		cardPanel.add(modbusIp, "IP Mux");
		cardPanel.add(serialMux, "Serial Mux");
		cardPanel.add(summary, "Connections");
		cardPanel.add(general, "General");
		cardPanel.add(info, "Info");
		cardPanel.add(digital, "Onboard I/O");
		cardPanel.add(oneshot, "One Shot");
		cardPanel.add(mbusIpSlave, "IP Slave");
		cardPanel.add(mbusSerSlave, "Serial Slave");
        cardPanel.add(vsServer, "Virtual Serial Server");
		
		// show the form for the selected tree node

		tree.addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent event) {
				
				// This is null when the selection is cleared, and that case is ignored.
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();

				if (node == null)
					return;

				String s = node.toString();
				
				logger.trace(s + " form selected"); //$NON-NLS-1$
				logger.trace(lastNode + " last form"); //$NON-NLS-1$

				// Runs before the card switch, so the outgoing form's edits are read first;
				// selecting the root "Config" triggers it as well.
				update(); // get and set

				// Validation sees the values just refreshed, before the new card appears.
				Config.validate();
				
				cardLayout.show(cardPanel, s);	
				
				lastNode = s;
			}
		});
		tree.setFont(new Font("Segoe UI", Font.PLAIN, 12)); //$NON-NLS-1$
		// The root "Config" has nine leaf forms followed by a "Connections" branch with five
		// connection forms.
		tree.setModel(new DefaultTreeModel(
			new DefaultMutableTreeNode("Config") { //$NON-NLS-1$
				private static final long serialVersionUID = 6388473154114560339L;
				{
					add(new DefaultMutableTreeNode("General")); //$NON-NLS-1$
					add(new DefaultMutableTreeNode("Info")); //$NON-NLS-1$
					add(new DefaultMutableTreeNode("Com Ports")); //$NON-NLS-1$
					add(new DefaultMutableTreeNode("Grab Serial Data")); //$NON-NLS-1$
					add(new DefaultMutableTreeNode("Onboard I/O")); //$NON-NLS-1$
					add(new DefaultMutableTreeNode("One Shot")); //$NON-NLS-1$
					add(new DefaultMutableTreeNode("Polls")); //$NON-NLS-1$
					add(new DefaultMutableTreeNode("Schedules")); //$NON-NLS-1$
					add(new DefaultMutableTreeNode("Tags")); //$NON-NLS-1$
					DefaultMutableTreeNode node_1;
					node_1 = new DefaultMutableTreeNode("Connections"); //$NON-NLS-1$
						node_1.add(new DefaultMutableTreeNode("IP Mux")); //$NON-NLS-1$
						node_1.add(new DefaultMutableTreeNode("Serial Mux")); //$NON-NLS-1$
						node_1.add(new DefaultMutableTreeNode("Virtual Serial Server"));
						node_1.add(new DefaultMutableTreeNode("IP Slave"));
						node_1.add(new DefaultMutableTreeNode("Serial Slave"));
					add(node_1);
				}
			}
		));

		DefaultTreeCellRenderer rend = (DefaultTreeCellRenderer)tree.getCellRenderer();
		rend.setClosedIcon(null);
		rend.setOpenIcon(null);
		rend.setLeafIcon(null);
		// With the root expanded, rows 1 to 9 are the nine leaves, so row 10 is "Connections", and
		// this call opens it.
		tree.expandRow(0);
		tree.expandRow(10);
	}

	/**
	 * Get user changes from the forms, then refresh the forms.
	 */
	public void update() {

		// Clears the status bar first so no earlier message stays up during the refresh. Then get,
		// set, get: the final get reads back what set just put into the forms, so any value a form
		// adjusted is taken back.
		StatusBar.clear(); // clear status
		
		get(); // get any changes from user first
		
		set();
		
		get(); // read back the values just set
	}
	
	/**
	 * Get property values from forms.
	 */
	public void get() {
		
		// Reads each form's edits back; tags, polls and schedules are read last.
		mbusIpSlave.get();
		mbusSerSlave.get();
		general.get();
		serial.get();
		grabdata.get();
		modbusIp.get();

        vsServer.get();
		
		serialMux.get();
		digital.get();
		oneshot.get();
		
		mbusIpSlave.get();
		
		mbusSerSlave.get();
		
		tags.get();
		
		polls.get();
		
		schedules.get();
	}

	/**
	 * Set property values to forms.
	 */
	public void set() {
		
		// Pushes values into the forms, starting with general.
		general.set();
		serial.set();
		grabdata.set();
		modbusIp.set();

        vsServer.set();

		serialMux.set();
		digital.set();
		oneshot.set();
		mbusIpSlave.set();
		mbusSerSlave.set();
		
		polls.set();
		
		// The summary form is refreshed here but never read in get, so it only displays values.
		summary.set();
		
		tags.set();
		
		schedules.set();
	}
}
