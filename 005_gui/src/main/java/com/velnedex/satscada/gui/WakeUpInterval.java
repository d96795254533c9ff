package com.velnedex.satscada.gui;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Index i of wakeupString pairs with wakeupCode[i], so both arrays must keep the same length and
 * order; "2_minutes" is index 3 and code 7.
 */
public class WakeUpInterval {
	private static String[] wakeupString = { "5_seconds", "30_seconds", "1_minute", "2_minutes", "3_minutes", "5_minutes", "10_minutes", "15_minutes",
			"20_minutes", "30_minutes", "60_minutes" };
	private static int[] wakeupCode = { 0, 1, 2, 7, 3, 8, 4, 9, 10, 5, 6 };

	public static String index2string(int index){   // convert index to string
		return wakeupString[index];
	}
	
	public static int string2index(String s){    // convert string to index
		return ArrayUtils.indexOf(wakeupString, s.toLowerCase().trim());
	}
	
	public static int index2code(int index){   // convert index to wakeup code
		return wakeupCode[index];
	}
	
	public static int code2index(int code){    // convert wakeup code to index
		return ArrayUtils.indexOf(wakeupCode, code);
	}
	
	public static int string2code(String s){   // convert string to wakeup code
		// An unknown string gives index -1, which makes index2code throw
		// ArrayIndexOutOfBoundsException.
		int index = ArrayUtils.indexOf(wakeupString, s.toLowerCase().trim());
		return index2code(index);
	}
	
	public static String code2string(int code){    // convert code to string
		int index = code2index(code);
		return index2string(index);
	}

}
