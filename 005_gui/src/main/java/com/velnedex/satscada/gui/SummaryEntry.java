/*
 * Holds one row of the port summary: a source COM port, a destination port and a mode name.
 */
package com.velnedex.satscada.gui;

//
// A class to hold a summary table entry
// 
public class SummaryEntry implements Comparable<Object> 
{
	private int src;
	private int dst;
	private String mode;
	
	public SummaryEntry(int src, int dst, String mode)
	{
		this.src = src;
		this.dst = dst;
		this.mode = mode;
	}
	
	//
	// A method used for sorting summary entries
	// 
	public int compareTo(Object o)
	{
		// Orders entries by source port, then by mode name, then by destination port, so each
		// port's entries sit together. Passing anything but a SummaryEntry throws
		// ClassCastException.
		SummaryEntry e = (SummaryEntry)o;
		
		if (src < e.src)
			return -1;
		
		if(src > e.src)
			return 1;
		
		if (mode.compareTo(e.mode) != 0)
			return mode.compareTo(e.mode);

		if (dst < e.dst)
			return -1;
					
		if(dst > e.dst)
			return 1;
		
		return 0;
	}
	
	public String getMode() { return mode; }
	
	public int getSrcPort() { return src; }
	
	public String getSrc()
	{
		return String.format("COM%d", src);
	}
	
	public String getDst()
	{
		// Serial Mux shows the destination as a COM port and IP Mux or Virtual Serial Server as a
		// plain number. Every other mode shows blank.
		if (mode.equals("Serial Mux"))
			return String.format("COM%d", dst);
		if (mode.equals("Serial Slave"))
			return "";
		if (mode.equals("Virtual Serial Server")  ||  mode.equals("IP Mux"))
			return String.format("%d", dst);
		return "";
	}
}
