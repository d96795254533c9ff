/*
 * Builds a Swing panel for editing the ordered tag list held in Tags. Six TagsPanel cards of eight
 * rows each are stacked in a CardLayout and paged by a vertical scroll bar. All rows join one
 * SelectButtonGroup, so a selection index i sits on card i/8, row i%8. Up, Down and Delete reorder
 * or remove entries in Tags and then refresh every card. Add and Modify open AnalogForm or
 * DigitalForm and then call set(), and Get reads values from the connected device on a background
 * thread started per click.
 */
package com.velnedex.satscada.gui;

import com.velnedex.satscada.common.SelectButtonGroup;

import com.velnedex.satscada.common.Tag;
import com.velnedex.satscada.common.TagAnalog;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.concurrent.Semaphore;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TagsForm extends JPanel {

	private static final long serialVersionUID = 2752465412942977362L;
	/**
	 * One card per page; the array index doubles as the CardLayout name passed to show().
	 */
	private TagsPanel[] tagsPanel;
	private JScrollBar scrollBar;
	private CardLayout cl_leftPnl;
	private JPanel leftPnl;
	private static final Logger logger = LogManager.getLogger();
	private JButton btnGet;
	/**
	 * Number of cards; it also splits the scroll bar's 0 to 100 range into nPanel equal bands that
	 * getIndex maps back to cards.
	 */
	private int nPanel = 6;
	private JPanel bottomPnl;
	private JButton btnUp;
	private JButton btnDown;
	/**
	 * Rows are added card by card, eight per card, so the group's flat index is the tag's position
	 * in Tags and the card holding it is index / 8.
	 */
	SelectButtonGroup btnGroup = new SelectButtonGroup();
	private JButton btnDelete;
	private JPanel tabPnl;
	/**
	 * A single permit makes GetValues threads from repeated Get clicks read one at a time instead
	 * of overlapping.
	 */
	private Semaphore sem = new Semaphore(1);
	private JButton btnDigital;
	private JButton btnModify;
	private JButton btnAnalog;

	/**
	 * Create the panel.
	 */
	public TagsForm() {
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				// Points the shared help page at the tags topic whenever this panel becomes
				// visible.
				SatScadaUI.help = "gui/tags.html";
			}
		});
		setFont(new Font("Segoe UI", Font.PLAIN, 12));
		setLayout(new MigLayout("", "[550.00]", "[262.00,center]"));

		scrollBar = new JScrollBar();
		scrollBar.setMaximumSize(new Dimension(17, 220));
		scrollBar.setToolTipText("<html>\r\n"
				+ "You can enter parameters for up to 16 polls. <br>\r\n"
				+ "These are displayed 8 polls per form.   You can<br>\r\n"
				+ "navigate these forms using the scroll bar.\r\n" + "</html> ");
		// With six cards, both steps are ceil(100/6) = 17, so one click moves about one card's
		// band.
		scrollBar.setUnitIncrement((int)Math.ceil(100.0/nPanel));
		scrollBar.setBlockIncrement((int)Math.ceil(100.0/nPanel));
		scrollBar.setVisibleAmount(100/nPanel);
		scrollBar.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				// Turns the scroll position into a card number; with six cards a value of 30 shows
				// card 2.
				int i = getIndex(scrollBar.getValue());
				cl_leftPnl.show(leftPnl, String.valueOf(i));
			}
		});

		tabPnl = new JPanel();
		add(tabPnl, "cell 0 0,grow");
		tabPnl.setLayout(new MigLayout("", "[520.00][]", "[197.00][36.00]"));
		scrollBar.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		scrollBar.setPreferredSize(new Dimension(17, 220));
		tabPnl.add(scrollBar, "cell 1 0");

		leftPnl = new JPanel();
		leftPnl.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		leftPnl.setBorder(null);
		tabPnl.add(leftPnl, "cell 0 0 1 1,grow");
		cl_leftPnl = new CardLayout(0, 0);
		tagsPanel = new TagsPanel[nPanel];

		leftPnl.setLayout(cl_leftPnl);
		for (int i = 0; i < nPanel; i++) {
			tagsPanel[i] = new TagsPanel(i);
			leftPnl.add(tagsPanel[i], String.valueOf(i));
			// All 48 rows from the six cards share one group, so only one tag is selected across
			// every card.
			btnGroup.add(tagsPanel[i].row_1);
			btnGroup.add(tagsPanel[i].row_2);
			btnGroup.add(tagsPanel[i].row_3);
			btnGroup.add(tagsPanel[i].row_4);
			btnGroup.add(tagsPanel[i].row_5);
			btnGroup.add(tagsPanel[i].row_6);
			btnGroup.add(tagsPanel[i].row_7);
			btnGroup.add(tagsPanel[i].row_8);
		}
		cl_leftPnl.first(leftPnl);
		bottomPnl = new JPanel();
		tabPnl.add(bottomPnl, "flowx,cell 0 1 2 1,aligny top");
		bottomPnl.setLayout(new MigLayout("", "[517.00px]", "[69.00]"));

		btnUp = new JButton("Up");
		btnUp.setToolTipText("Move selected tag up one row.");
		btnUp.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent event) {
				int i = btnGroup.getSelectedIndex();

				// -1 means nothing is selected and 0 is the first tag; only other indexes reach
				// moveUp.
				if (i == -1) {
					StatusBar.set(StatusBar.ERR, "No tag has been selected");
				 
				} else if (i == 0) {
					StatusBar.set(StatusBar.ERR, "You are already at the top of the list");
				 
				} else {
					moveUp(i);
				}
			}
		});
		bottomPnl.add(btnUp, "flowx,cell 0 0,alignx left,aligny center");
		btnDown = new JButton("Down");
		btnDown.setToolTipText("Move selected tag down one row.");
		
		btnDown.addActionListener(new ActionListener() { // btnDown
			public void actionPerformed(ActionEvent e) {
				int i = btnGroup.getSelectedIndex();
				logger.trace(Tags.size());

				if (i == -1) {
					StatusBar.set(StatusBar.ERR, "No tag has been selected");
				 
				} else if (i == Tags.size() - 1) {
					StatusBar.set(StatusBar.ERR, "You are already at the bottom of the list");
				 
				} else {
					moveDown(i);
				}
			}
		});
		bottomPnl.add(btnDown, "cell 0 0,alignx left,aligny center");
		btnDelete = new JButton("Delete");
		btnDelete.setToolTipText("Delete the selected tag.");
		btnDelete.addActionListener(new ActionListener() { // btnDelete
			public void actionPerformed(ActionEvent event) {
				int i = btnGroup.getSelectedIndex();

				if (i == -1) {
					StatusBar.set(StatusBar.ERR, "No tag has been selected");
				
				} else {
					// After removal the same index holds the tag that followed, so it is
					// reselected; if the last tag was deleted, the new last one is selected, and
					// an empty list stays unselected because delete cleared the group.
					delete(i);
					if (i < Tags.size()) 
						btnGroup.setSelectedIndex(i);
					else if (Tags.size() > 0) 
					 btnGroup.setSelectedIndex(Tags.size() - 1);	
					
				}

			}
		});
		btnDigital = new JButton("Add Digital");

		btnDigital.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent event) { 
				DigitalForm dialog;
				try {
				// The current selection, or -1 when there is none, is handed to the form.
				dialog = new DigitalForm(DigitalForm.ADD, btnGroup.getSelectedIndex());
				dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
				// Places the dialog 70 pixels right of and 80 pixels below the main frame's
				// corner.
				dialog.setLocation(5 + 65 + SatScadaUI.frame.getLocation().x, 5 + 75 + SatScadaUI.frame.getLocation().y);
				dialog.setVisible(true);
				StatusBar.clear();
				set();
				if (dialog.getIndex() >= 0) {
					btnGroup.setSelectedIndex(dialog.getIndex());
				}
				} catch (Exception e) {
					logger.trace("Error starting analog form",e);
				}
			}
		});
		btnDigital.setToolTipText("Add a digital tag.");
		bottomPnl.add(btnDigital, "cell 0 0");
		btnAnalog = new JButton("Add Analog");
		btnAnalog.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent event) { 
				try {
				AnalogForm dialog = new AnalogForm(AnalogForm.ADD, btnGroup.getSelectedIndex());
				dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
				dialog.setLocation( 5 + 65 + SatScadaUI.frame.getLocation().x, 5 + 75 + SatScadaUI.frame.getLocation().y);
				dialog.setVisible(true);
				StatusBar.clear();
				set();
				if (dialog.getIndex() >= 0) {
					btnGroup.setSelectedIndex(dialog.getIndex());
				}
				} catch (Exception e) {
				logger.trace("Error starting analog form",e);
				}
			}
		});
		btnAnalog.setToolTipText("Add an analog tag.");
		bottomPnl.add(btnAnalog, "cell 0 0");
		btnModify = new JButton("Modify");
		
		btnModify.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent event) { 
				try {
				int index = btnGroup.getSelectedIndex();

				// Throwing here sends the message to the status bar through the catch below.
				if (index < 0) {
					throw new Exception("No tag has been selected");
				}

				Tag t = Tags.get(index);
				JDialog dialog;
				// The form type follows the tag's runtime class: TagAnalog opens AnalogForm, any
				// other tag opens DigitalForm.
				if (t instanceof TagAnalog)
					dialog = new AnalogForm(AnalogForm.MODIFY, index);
				else
					dialog = new DigitalForm(DigitalForm.MODIFY, index);
				
 				dialog.setLocation( 5 + 65 + SatScadaUI.frame.getLocation().x, 5 + 75 + SatScadaUI.frame.getLocation().y);
				dialog.setVisible(true);
				StatusBar.clear();
				set();
				btnGroup.setSelectedIndex(index);
				} catch (Exception e) {
					StatusBar.set(StatusBar.ERR, e.getMessage());
				}
			}
		});
		btnModify.setToolTipText("Modify the selected tag.");
		bottomPnl.add(btnModify, "cell 0 0");
		bottomPnl.add(btnDelete, "cell 0 0,aligny center");
		btnGet = new JButton("Get");
		bottomPnl.add(btnGet, "cell 0 0,aligny center");
		btnGet.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) { // btnGet
				// Both checks stop the read before a thread is started, reporting the reason on
				// the status bar.
				if (SatScadaUI.device == null) {
					StatusBar.set(StatusBar.ERR, "You need to connect to the device before getting values");
					return;
				}
				if (Tags.size() == 0) {
					StatusBar.set(StatusBar.ERR, "There are no tags in the list - nothing to read");
					return;
				}
				new GetValues().start();

			}
		});
		btnGet.setToolTipText("<html>\r\n"
				+ "Get values and alarm state from the<br>\r\n"
				+ "terminal for all tags.\r\n" + "</html>");

	}

	/**
	 * Clears the selection first, then updates Tags and redraws every card, and finally moves the
	 * scroll position to the start.
	 */
	public void set() {
		btnGroup.clearSelection();
		Tags.update();
		for (int i = 0; i < nPanel; i++) {
			tagsPanel[i].set();
		}
		scrollBar.setValue(0);

	}

	public void get() {
 	}

	/**
	 * Maps 0 to 100 onto card numbers with bands of width 2d centred on multiples of 2d. With six
	 * cards d is 8.33: values below 8.33 give card 0, values of 91.67 or more give card 5, and 30
	 * gives floor(1 + 21.67 / 16.67) = 2.
	 */
	private int getIndex(int scrollBarValue) {

		double d = 50.0 / nPanel;

		if (scrollBarValue < d)
			return 0;
		else if (scrollBarValue >= 100.0 - d)
			return nPanel - 1;
		else
			return (int)Math.floor(1.0 + (scrollBarValue - d) / (2.0 * d));

	}

	/**
	 * Callers ensure i is at least 1. The tag is removed and reinserted one place earlier, every
	 * card is redrawn, and the card holding the new position is shown with that row selected;
	 * moving tag 8 up shows card 0.
	 */
	public void moveUp(int i) {
		StatusBar.clear();
		Tag tag = Tags.remove(i);
		Tags.add(i - 1, tag);
		logger.trace("name " + Tags.get(i - 1).name + " itag "
				+ Tags.get(i - 1).itag);
		for (int j = 0; j < nPanel; j++)
			tagsPanel[j].set();
		int j = (i - 1) / 8;
		cl_leftPnl.show(leftPnl, String.valueOf(j));
		btnGroup.setSelectedIndex(i - 1);
	}

	/**
	 * Callers ensure i is below the last index, so i + 1 is a valid insert position after the
	 * removal.
	 */
	public void moveDown(int i) {
		StatusBar.clear();
		Tag tag = Tags.remove(i);
		Tags.add(i + 1, tag);
 		for (int j = 0; j < nPanel; j++)
			tagsPanel[j].set();
		int j = (i + 1) / 8;
		cl_leftPnl.show(leftPnl, String.valueOf(j));
		btnGroup.setSelectedIndex(i + 1);
	}

	/**
	 * The card that held the deleted index is shown, and the selection is cleared so no stale row
	 * stays marked.
	 */
	public void delete(int i) {
		StatusBar.clear();
		Tags.remove(i);
		for (int j = 0; j < nPanel; j++)
			tagsPanel[j].set();
		int j = i / 8;
		cl_leftPnl.show(leftPnl, String.valueOf(j));
		btnGroup.clearSelection();
		
 	}

	public void update() {
		Tags.update();
	}

	/**
	 * Runs the device read off the event thread so the panel stays responsive; the semaphore
	 * permit is given back on both the normal and the error path.
	 */
	public class GetValues extends Thread {
		public void run() {

			try {
				sem.acquire();
				Tags.getValues();
				sem.release();
			} catch (Exception e) {
				sem.release();
				logger.error("Can't read tag values from terminal", e);
				// Uses the exception's message in lower case, or the exception's text when it has
				// no message.
				StatusBar.set(StatusBar.ERR, "Can't read tag values from terminal, "
						+ (e.getMessage() != null ? e.getMessage().toLowerCase() : e.toString()));
			}

		}
	}
}
