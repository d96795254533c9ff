/*
 * Abstract base for digital and analog I/O points: it holds the shared configuration and current
 * value, works out alarm state and checks names, while subclasses map reg to addresses and type.
 * The static version and index flags apply to every tag and change the binary record layout that
 * subclasses read and write.
 */
package com.velnedex.satscada.common;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class Tag {
	
	public static final int OK=0;
	public static final int ALARM=1;
	public static final int BYPASS=2;
	public static final int UNKNOWN=3;
	
	public static final int DISABLE=0;
	public static final int DIN=1;
	public static final int DOUT=2;
	public static final int AIN=3;
	public static final int AOUT=4;
	
	public static int version=0;
	
	public boolean input=true;
	public String name="";
	public int reg=1;
	public boolean alarm=false;
	public boolean enable=false;
	public boolean isAlarm=false;
	public int delay=30;
	public boolean range=false;
	public boolean change=false;
	public boolean sup=false;
	public double value=Double.NaN;
	public int itag=0;
	public static boolean index=false;
	
	private static final Logger logger = LogManager.getLogger();
	
	public Tag() {
	}
	
	public Tag (Boolean input) {
		this();
		this.input=input;
	}
	
	/**
	 * This overloads rather than overrides Object.equals, so collections calling equals(Object)
	 * won't use it. A tag with a blank name never matches; when itag is set, tags match by itag,
	 * otherwise by exact name.
	 */
	public boolean equals (Tag tag) {
		if (isEmpty())
			return false;

		if (itag > 0 && itag == tag.itag)
			return true;
		if (itag == 0 && name.equals(tag.name))
			return true;
		return false;
	}
	
	public static void setIndex(boolean b) {
		index=b;
	}
	public static boolean hasIndex() {
		return index;
	}

	public boolean isEmpty() {
		if (name.trim().length() == 0) {
			return true;
		}
		return false; 
	}
	
	/**
	 * Port 5 with SAT gives 10005, with CELL gives 5, with WAN gives 30005; any other type gives
	 * 0.
	 */
	public static int toReg (int port, int type) {
		int reg = 0;
		
		if (type == SatCellTransfer.SAT) 
			reg += port + 10000;
		else if (type == SatCellTransfer.CELL)
			reg += port;
		else if (type == SatCellTransfer.WAN) 
			reg += port + 30000;
	
		return reg;
	}
	
	/**
	 * The checks run in order, so a disabled or unvalued tag reports UNKNOWN even when alarm is
	 * set, and sup wins over alarm with BYPASS.
	 */
	public int isAlarm() {
		if (!isAlarm) {
			return UNKNOWN;
		} if (!enable) {
			return UNKNOWN;
		} if (Double.isNaN(value)) {
			return UNKNOWN;
		} if (sup) {
			return BYPASS;
		}
		
		if (alarm) {
			return ALARM;
		}
		return OK;
	}
	
	public boolean isNameValid() {
		// A name must be 1 to 16 letters, digits, spaces, dots, underscores or hyphens, matching
		// the 16-byte name field in the Base64 records.
		return name.length() <= 16 && name.length() > 0 && name.matches("[a-zA-Z0-9 ._-]*");
	}
	
	public abstract String getUnits();
	
	public abstract int getReg();
	public abstract int getDst();
	public abstract boolean isValid();
	public abstract int getType();
	@Override
	public abstract String toString();
	
	public abstract String getRegType();
	
}
