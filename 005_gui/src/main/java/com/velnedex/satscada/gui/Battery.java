/*
 * Wraps a battery setting stored as an integer code that is also the index of its name in a
 * three-entry table, so getString and fromString convert between code and name.
 */
package com.velnedex.satscada.gui;

/*
 * The battery value is the index in the string table.
 */
public class Battery {
	
	private int batteryConfig;
	
	public static final int NONE = 0;
	
	public static final int PRIMARY = 1;
	
	public static final int NIMH = 2;

	public Battery() {
		
		this.batteryConfig = Battery.NONE;
	}

	public Battery(int batteryConfig) {
		
		this.batteryConfig = batteryConfig;
	}
	
	public int getConfig() {
		
		return this.batteryConfig;
	}
	
	public static String getString(int config) {
		
		String[] s = { "None", "Primary", "NiMH" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		
		return s[config];
	}
	
	@Override
	public String toString() {
		
		return getString(this.batteryConfig);
	}
	
	/**
	 * Compares ignoring case, so "nimh" gives 2; a name not in the table falls back to NONE.
	 */
	public static int fromString(String config) {
		
		for (int i = 0; i < 3; i++)
			if (config.toUpperCase().equals(getString(i).toUpperCase()))
				return i;

		return Battery.NONE;
	}
}
