/*
 * Holds three callout schedules; setToDefault replaces them with new default instances.
 */
package com.velnedex.satscada.gui;

public class Schedules {

	public static CalloutSchedule[] schedule;
	
	public static void setToDefault() {
		schedule = new CalloutSchedule[3];
		
		for (int i = 0; i < 3; i++) {
			schedule[i] = new CalloutSchedule();
		}
	}
	
}
