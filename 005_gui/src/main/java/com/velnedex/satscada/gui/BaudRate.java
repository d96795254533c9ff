package com.velnedex.satscada.gui;

/**
 *  Converts between a baud rate index and its code.
 */
public class BaudRate {

	/**
	 * code and index are inverses over 0 to 8: index 0 is code 8, and index 3 is code 2.
	 */
	public static int code(int i) {
		
		int[] code = { 8, 0, 1, 2, 3, 4, 5, 6, 7 };
		return code[i];
	}
	
	public static int index(int c) {
		
		int[] code = { 1, 2, 3, 4, 5, 6, 7, 8, 0 };
		return code[c];
	}
	
}
