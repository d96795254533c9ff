/*
 * Shows what is bound to each serial port in a read-only, three-column table inside a scroll pane.
 * set gathers the enabled entries from the static settings of IpMux, SerialMux, Poll, VsServer and
 * SerSlave, then sorts them so that entries sharing a source port sit together. It then walks the
 * port numbers, writing a blank-mode row for an unused port; a used port gets a row naming it,
 * followed by continuation rows with an empty first cell. Each call builds a new table and model.
 */
package com.velnedex.satscada.gui;

import java.awt.Font;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import net.miginfocom.swing.MigLayout;

public class SummaryPanel extends JPanel
{
	private static final long serialVersionUID = 6724810207991842550L;
	private JScrollPane scrollPane;
	private JTable table;

	public SummaryPanel()
	{
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				// Showing the panel points the help page at the connect topic.
				SatScadaUI.help = "gui/connect.html";
			}
		});
		setBorder(null);
		setLayout(new MigLayout("", "[0.625in:n,grow]", "[grow]"));
	
		scrollPane = new JScrollPane();
		scrollPane.setBorder(null);
		add(scrollPane, "cell 0 0,grow");
	}
	
	public void set()
	{
		int i;

		ArrayList<SummaryEntry> s = new ArrayList<SummaryEntry>();
		for (i = 0; i < 3; i++)
			if (IpMux.enable[i])
				s.add(new SummaryEntry(IpMux.comPort[i], IpMux.otaPort[i], "IP Mux"));
		
		for (i = 0; i < 3; i++)
			if (IpMux.ethEnable[i])
				s.add(new SummaryEntry(IpMux.ethComPort[i], IpMux.ethPort[i], "IP Mux"));

		// Both directions are added, so each port lists the other as its destination.
		if (SerialMux.enable)
		{
			s.add(new SummaryEntry(SerialMux.srcPort, SerialMux.dstPort, "Serial Mux"));
			s.add(new SummaryEntry(SerialMux.dstPort, SerialMux.srcPort, "Serial Mux"));
		}
		
		if (Poll.isEnabled())
			for (i = 0; i < 5; i++)
				if (Poll.portsUsed().contains(i))
					s.add(new SummaryEntry(i, 0, "Polls"));

		for (i = 0; i < 2; i++)
			if (VsServer.enable[i])
				s.add(new SummaryEntry(VsServer.comPort[i], VsServer.ethPort[i], "Virtual Serial Server"));
		
		for (i = 0; i < 2; i++)
			if (SerSlave.enable[i])
				s.add(new SummaryEntry(SerSlave.port[i], 0, "Serial Slave"));
				
		// Place entry descriptions into a Vector object
		final Vector<String> columns = new Vector<String>();
		Vector<Vector<String>> rows = new Vector<Vector<String>>();
		columns.addElement("End Point");
		columns.addElement("Mode");
		columns.addElement("Other End Point");
		
		// The loop below expects each port's entries to be contiguous and in ascending port order.
		Collections.sort(s);
		
		i = 0;
		// There are 2 ports without Ethernet and 5 with it. Entries whose source port is at or
		// above nports sort to the end and never get a row.
		int nports = 2;
		if (Serial.hasEthernet())
			nports = 5;
		for (int port = 0; port < nports; port++)
		{
			// Sorted sources of [1,1] with 2 ports give: a blank COM0 row, a COM1 row, and a
			// continuation row. The model pads the two-cell blank row out to three columns.
			if ((i == s.size())  ||  (s.get(i).getSrcPort() != port))
			{
				Vector<String> row = new Vector<String>();
				row.addElement(String.format("COM%d", port));
				row.addElement("");
				rows.addElement(row);
				continue;
			}
			
			Vector<String> row = new Vector<String>();
			row.addElement(s.get(i).getSrc());
			row.addElement(s.get(i).getMode());
			row.addElement(s.get(i++).getDst());
			rows.addElement(row);
			
			while ((i != s.size())  &&  (s.get(i).getSrcPort() == port))
			{
				row = new Vector<String>();
				row.addElement("");
				row.addElement(s.get(i).getMode());
				row.addElement(s.get(i++).getDst());
				rows.addElement(row);
			}
		}
		
		// Column tool tips
		final String[] columnToolTips = {
			"Port identifier of an end point.  A COM port.",
			"Type of connection.",
			"Port identifier of the other end point.  A COM port or an IP port."
		};
		
		SummaryTableModel model = new SummaryTableModel(rows, columns);
		// The header maps the hovered view column to its model index, so each tooltip follows its
		// column even after the columns are reordered.
		table = new JTable(model) {
			private static final long serialVersionUID = 1L;
			//Implement table header tool tips. 
			protected JTableHeader createDefaultTableHeader() {
				return new JTableHeader(columnModel) {
					private static final long serialVersionUID = 6806513766710599440L;
					public String getToolTipText(MouseEvent e) {
		                Point p = e.getPoint();
		                int index = columnModel.getColumnIndexAtX(p.x);
		                int realIndex = columnModel.getColumn(index).getModelIndex();
		                return columnToolTips[realIndex];
					}
				};
			}
		};
		table.getTableHeader().setFont(new Font("Segoe UI", Font.BOLD, 12));
		table.setFont(new Font("Segoe UI", Font.PLAIN, 12));
		
		//Set column width proportions
		int vColIndex = 0;
    	// Only the first column gets a preferred width; the others keep their defaults.
    	TableColumn col = table.getColumnModel().getColumn(vColIndex);
    	int width = 20;
    	col.setPreferredWidth(width);
    	// Setting the view replaces any table that an earlier call to set built.
    	scrollPane.setViewportView(table);
	}
	
	class SummaryTableModel extends DefaultTableModel
	{
		private static final long serialVersionUID = -3638524653815847949L;

		public SummaryTableModel(Vector<Vector<String>> rows, Vector<String> columns)
		{	
			super(rows, columns);		
		}

		/**
		 * Every cell is read-only, whatever the row or column.
		 */
		public boolean isCellEditable(int rowIndex, int mColIndex) {
			return false;
		}
		
	};
}
