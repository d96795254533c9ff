/*
 * Holds one on-board I/O port's configuration in static fields and converts between its pin
 * number, its dropdown choice and its hardware mode string. The variant, set directly or by
 * setSin, picks the pin tables and mode lists, with SAT130 having separate input and output lists;
 * it must be set before any method that reads it. Constructing an instance fills the mode table
 * read by setType(String), getType and type.
 */
package com.velnedex.satscada.common;

import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OnboardConfig {
	private static final Logger logger = LogManager.getLogger();  

	// port, index, type
	public static HardwareVariant variant;
	/**
	 * One-based port number; 0 when setPin matched no pin.
	 */
	public static int port;
	/**
	 * Dropdown position: 0 Disabled, 1 Digital Input, 2 Digital Output, 3 Analog Input.
	 */
	public static int index;
	public static boolean input;
	/**
	 * Position in config, or on SAT130 in inpConfig or outConfig as input says.
	 */
	public static int type;
	public static String ports[][] = new String[4][4];

 	private static final String[] config =  {   "Disabled"
	        									 ,"Analog"
			                             	 ,"InputWeakPullDown"
				                             ,"InputPullUp"
				                             ,"InputPullDown"
				                             ,"OpenDrainOutputLow"
				                             ,"OpenDrainOutputHigh"
				                             ,"PushPullOutputLow"
                                         	 ,"PushPullOutputHigh" };

     private static final String[] inpConfig =  {  "Disabled"
	                                                ,"Analog"
                                                 ,"InputPullUp"
			                                     ,"InputPullDown" };

     private static final String[] outConfig =  {  "Disabled"
                                                  ,"OpenDrainOutputLow"
			                                      ,"OpenDrainOutputHigh"
                                                  ,"PushPullOutputLow"
                                                  ,"PushPullOutputHigh" };

     public static final String[] dropdown =  { "Disabled", "Digital Input", "Digital Output", "Analog Input"
			 };

 	public static void setHardwareVariant(HardwareVariant variant) {
		OnboardConfig.variant = variant;
	}
 	public static void setPort(int port) {
		OnboardConfig.port = port;
	}

 	public static void setIndex(int t) {
 		OnboardConfig.index = t;
 		OnboardConfig.input = (t != 2); // anything but digital output is an input
	}

 	public static void setIndex(String t) {
 		// An unknown label gives index -1, which setIndex then treats as an input.
 		setIndex(ArrayUtils.indexOf(OnboardConfig.dropdown, t));
	}

 	public static int toIndex(String t) {
 		return ArrayUtils.indexOf(OnboardConfig.dropdown, t);
	}

 	public static String fromIndex(int t) {
 		return OnboardConfig.dropdown[t];
	}

 	public static int index() {
 		// Outside SAT130, config codes 2 to 4 are input modes and 5 to 8 output modes.
 		if (OnboardConfig.variant.getVariant() != HardwareVariant.SAT130){
			if (OnboardConfig.type == 0) {
				return 0; // Disabled
			} else if (OnboardConfig.type == 1) {
				return 3; // Analog
			} else if (OnboardConfig.type > 4) {
				return 2; // Digital out
			}
			return 1; // Digital Input
 		} else {
 			// On SAT130 a code means different modes in the two lists, so input decides; any
 			// nonzero output code is Digital Output.
 			if (!OnboardConfig.input) {
 				if (OnboardConfig.type == 0) {
 					return 0; // Disabled
 				} else {
 					return 2; // Digital out
				}
 			} else if (OnboardConfig.type == 0) {
 				return 0; // Disabled
 			} else if (OnboardConfig.type == 1) {
 				return 3; // Analog
 			} else { // 2,3 - input pull up or input pull down
 				return 1; // Digital Input
 			}
     	}
	}

 	public static String getIndex() {
		return OnboardConfig.dropdown[OnboardConfig.index];
	}

 	public static void setInput(boolean t) {
 		OnboardConfig.input = t;
	}

 	public static void setType(int t) {
 		OnboardConfig.type = t;
 		OnboardConfig.index = index();
	}

 	public static void setType(String t) {
 		// t is a mode string such as InputPullUp, not a dropdown label; its place in the port's
 		// row becomes index and type() maps it back to a list code. port must be 1 to 4.
 		OnboardConfig.index = ArrayUtils.indexOf(OnboardConfig.ports[OnboardConfig.port-1], t);
 		OnboardConfig.type = type();
	}

 	public static int type() {
 		if (OnboardConfig.variant.getVariant() != HardwareVariant.SAT130) {
 			return ArrayUtils.indexOf(config, getType());
 		} else {
 			// For example the Digital Output entry OpenDrainOutputHigh is code 2 in outConfig on
 			// SAT130 and code 6 in config elsewhere.
 			if (OnboardConfig.index != 2) {
 				return ArrayUtils.indexOf(inpConfig, getType());
 			} else {
 				return ArrayUtils.indexOf(outConfig, getType());
 			}
 	   	}
	}

 	public static String getType() {
		return ports[port-1][index];
	}
 	public static void setSin(int sin) {
 		// 25 selects SAT100 and any other number SAT130, matching getSin.
 		if (sin == 25) {
 			setHardwareVariant(new HardwareVariant(HardwareVariant.SAT100));
 		} else {
 			setHardwareVariant(new HardwareVariant(HardwareVariant.SAT130));
 		}
 	}
 	public static int getSin() {
 		if (OnboardConfig.variant.getVariant() != HardwareVariant.SAT130) {
 			return 25;
 		} else {
 			return 61;
 		}
 	}
 	public static void setPin(int pin) {
 		// An unmatched pin leaves port 0; on SAT130 it also leaves input false.
 		OnboardConfig.port = 0;
 		OnboardConfig.input = true;
 		if (OnboardConfig.variant.getVariant() != HardwareVariant.SAT130) {
	 		if (pin == 1) {
				OnboardConfig.port = 1;
			} else if (pin == 12) {
				OnboardConfig.port = 2;
			} else if (pin == 23) {
				OnboardConfig.port = 3;
			} else if (pin == 34) {
				OnboardConfig.port = 4;
			}
 		} else {
 			// input
	 		if (pin == 1) {
				OnboardConfig.port = 1;
			} else if (pin == 13) {
				OnboardConfig.port = 2;
			} else if (pin == 25) {
				OnboardConfig.port = 3;
			} else if (pin == 49) {
				OnboardConfig.port = 4;
			}
	 		// output
	 		if (OnboardConfig.port == 0) {
	 			OnboardConfig.input = false;
	 	 		if (pin == 91) {
					OnboardConfig.port = 1;
				} else if (pin == 93) {
					OnboardConfig.port = 2;
				}
	 		}
		}
	}
 	public static int getPin() {
		if (OnboardConfig.variant.getVariant() != HardwareVariant.SAT130) {
			// Inverse of the table in setPin: port 3 gives 33 - 10 = 23.
			return (11 * OnboardConfig.port) - 10;
 		} else {
 			if (OnboardConfig.input) {
 				int [] ports = {1,2,3,5}; //screw term
 				// Rows 1, 2, 3 and 5 give pins 1, 13, 25 and 49, e.g. port 4 gives 12 × 5 - 11 =
 				// 49.
 				return (12 * ports[OnboardConfig.port-1]) - 11;
 			} else {
 				// Output pins are 91 and 93; ports above 2 give 0.
 				if (OnboardConfig.port > 2) {
 					return 0;
 				}
 				return 91 + (2 * (OnboardConfig.port -1));
 			}
 		}
 	}
	public static int configPin(int port, int type) {
		int[] pin;
		if (OnboardConfig.variant.getVariant() == HardwareVariant.SAT130) {
			// type 2 is the Digital Output dropdown position.
			if (type == 2) {
				int[] pinT = {91,93,0,0}; //screw term
				pin = Arrays.copyOf(pinT, 4);
			} else {
				int[] pinT = {1,13,25,49}; //screw term
			    pin = Arrays.copyOf(pinT, 4);
			}
		} else {
			int[] pinT = {1,12,23,34,};
			pin = Arrays.copyOf(pinT, 4); //J1
		}
		// port must be 1 to 4; SAT130 output ports 3 and 4 give pin 0.
		return pin[port-1];
	}
	public static int valuePin(int port, int type) {
		int[] pin;
		if (OnboardConfig.variant.getVariant() == HardwareVariant.SAT130) {
			if (type == 2) {
				int[] pinT = {92,94,0,0}; //screw term
				pin = Arrays.copyOf(pinT, 4);
			} else {
			    int[] pinT = {12,24,36,60}; 
			    pin = Arrays.copyOf(pinT, 4);
			}
		} else {
			int[] pinT = {11,22,33,44};
			pin = Arrays.copyOf(pinT, 4); //J1
		}
		return pin[port-1];
	}
	public OnboardConfig() {
		// Each port's row follows dropdown order: Disabled, InputPullUp, OpenDrainOutputHigh,
		// Analog.
		ports[0] = new String[] {OnboardConfig.config[0],
        		                 OnboardConfig.config[3],
				                 OnboardConfig.config[6],
				                 OnboardConfig.config[1]};
		ports[1] = new String[] {OnboardConfig.config[0],
					             OnboardConfig.config[3],
					             OnboardConfig.config[6],
					             OnboardConfig.config[1]};
		ports[2] = new String[] {OnboardConfig.config[0],
					             OnboardConfig.config[3],
					             OnboardConfig.config[6],
					             OnboardConfig.config[1]};
		ports[3] = new String[] {OnboardConfig.config[0],
					             OnboardConfig.config[3],
					             OnboardConfig.config[6],
					             OnboardConfig.config[1]};
	}

	// scales the analog input reading, rounded to the nearest integer
	public static String scale(String ai) throws Exception
	{
		int value = Integer.parseInt(ai);
		// Adding 0.5 before floor rounds halves up: 100 gives floor(1092.23 + 0.5) = 1092 and 3000
		// gives 32767; non-numeric input throws NumberFormatException.
		return String.valueOf((int)Math.floor(value * 10.922333 + 0.5));
	}
}
