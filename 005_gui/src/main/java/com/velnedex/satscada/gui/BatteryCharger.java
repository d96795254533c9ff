/*
 * Holds a battery charger state as an integer code from 0 to 6 that indexes a seven-entry name
 * table; getString and toString turn a code into its name, and fromString turns a name back into a
 * code.
 */
package com.velnedex.satscada.gui;

/*
 * The battery charger value is the index in the string table.
 */
public class BatteryCharger {
	
	private int chargerState;
	
	public static final int DISABLED = 0;
	
	public static final int PRECONDITIONING = 1;
	
	public static final int CHARGING = 2;
	
	public static final int TOPOFFCHARGE = 3;
	
	public static final int CHARGECOMPLETE = 4;

	public static final int SUSPENDED = 5;

	public static final int FAULT = 6;

	public BatteryCharger() {
		
		this.chargerState = BatteryCharger.DISABLED;
	}

	public BatteryCharger(int chargerState) {
		
		this.chargerState = chargerState;
	}
	
	public int getConfig() {
		
		return this.chargerState;
	}
	
	/**
	 * The state must be 0 to 6; any other value throws ArrayIndexOutOfBoundsException from the
	 * array lookup.
	 */
	public static String getString(int state) {
		
		String[] s = { "Disabled", "PreConditioning", "Charging", "TopOffCharge", "ChargeComplete", "Suspended", "Fault" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
		
		return s[state];
	}
	
	@Override
	public String toString() {
		
		return getString(this.chargerState);
	}
	
	/**
	 * Checks all seven names ignoring case, so "charging" returns 2; an unmatched name returns
	 * DISABLED, the same result as a real "Disabled" match.
	 */
	public static int fromString(String config) {
		
		for (int i = 0; i < 7; i++)
			if (config.toUpperCase().equals(getString(i).toUpperCase()))
				return i;

		return BatteryCharger.DISABLED;
	}
}
