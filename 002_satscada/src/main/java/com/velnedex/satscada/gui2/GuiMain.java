package com.velnedex.satscada.gui2;

/**
 * Entry point that delegates to the main method of SatScadaUI2.
 */

public class GuiMain {
	
	/**
	 * This is the main method.
	 * It just calls the main method of SatScadaUI2.
	 * 
	 * @param args the passed in arguments
	 */
	
	public static void main(String[] args) {
		SatScadaUI2.main(args);
	}
}
