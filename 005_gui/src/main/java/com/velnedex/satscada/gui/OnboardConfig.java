/*
 * Holds the configuration of one onboard I/O port in shared static fields and converts between
 * three forms of it: the dropdown choice (disabled, digital input, digital output, analog input),
 * the mode name stored for the port in ports, and a numeric type that is a position in one of the
 * mode tables. Whether a hardware variant reads 4 decides which tables and pin numbers apply, so
 * variant must be set before index(), type(), getSin(), setPin() or getPin() is called. port must
 * be 1 to 4 before getType() or setType(String), because both read ports[port - 1]. configPin and
 * valuePin read General.variant rather than this class's variant.
 */
package com.velnedex.satscada.gui;

import com.velnedex.satscada.common.HardwareVariant;

import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OnboardConfig 
{
	private static final Logger logger = LogManager.getLogger();
	
	public static HardwareVariant variant;
	public static int port;
	public static int index;
	public static boolean input;
	public static int type;
	/**
	 * One row of four mode names per port, reached as ports[port - 1]; each row's order matches
	 * dropdown, so a column number doubles as a dropdown index.
	 */
	public static String ports[][] = new String [4][4];
	/**
	 * On variants other than 4, a type is the position of the port's mode name in this list, for
	 * example OpenDrainOutputHigh gives 6.
	 */
	private static final String config[] = {
		"Disabled",
		"Analog",
		"InputWeakPullDown",
		"InputPullUp",
		"InputPullDown",
		"OpenDrainOutputLow",
		"OpenDrainOutputHigh",
		"PushPullOutputLow",
		"PushPullOutputHigh",
	};
	
	
	/**
	 * On variant 4, type() looks up input and analog modes here and output modes in outConfig, so
	 * type 1 means Analog here but OpenDrainOutputLow there.
	 */
	private static final String inpConfig[] = {
		"Disabled",
		"Analog",
		"InputPullUp",
		"InputPullDown",
	};
	
	private static final String outConfig[] = {
		"Disabled",
		"OpenDrainOutputLow",
		"OpenDrainOutputHigh",
		"PushPullOutputLow",
		"PushPullOutputHigh",
	};

	// dropdown for general purpose pin
	private static String dropdown[] =
		{"DISABLED", "DIGITAL INPUT", "DIGITAL OUTPUT", "ANALOG INPUT"};
	
	
	public OnboardConfig()
	{	
		// initialize the ports array
		ports[0] = new String [] {
			"Disabled",
			"InputPullUp",
			"OpenDrainOutputHigh",
			"Analog",
		};
		
		ports[1] = new String [] {
			"Disabled",
			"InputPullUp",
			"OpenDrainOutputHigh",
			"Analog",
		};
		
		ports[2] = new String [] {
			"Disabled",
			"InputPullUp",
			"OpenDrainOutputHigh",
			"Analog",
		};
		
		ports[3] = new String [] {
			"Disabled",
			"InputPullUp",
			"OpenDrainOutputHigh",
			"Analog",
		};
	}
	
	public static void setHardwareVariant(HardwareVariant v)
	{
		variant = v;
	}
	
	public static void setPort(int p)
	{
		port = p;
	}
	
	/**
	 * Index 2 (DIGITAL OUTPUT) is the only value that clears input; any other value, including -1
	 * from an unmatched string, leaves input true.
	 */
	public static void setIndex(int i)
	{
		index = i;
		input = (i != 2);
	}
	
	
	public static void setIndex(String s)
	{
		setIndex(ArrayUtils.indexOf(dropdown, s));
	}
	
	public static int toIndex(String s)
	{
		return ArrayUtils.indexOf(dropdown, s);
	}
	
	public static String fromIndex(int i)
	{
		return dropdown[i];
	}
	
	/**
	 * Maps type back to a dropdown index. On variants other than 4: type 0 gives 0, 1 (Analog)
	 * gives 3, above 4 (the output modes in config) gives 2, and 2 to 4 give 1 (digital input). On
	 * variant 4 the input flag picks the table: an output with any nonzero type gives 2; an input
	 * with type 1 gives 3 and with 2 or 3 gives 1.
	 */
	public static int index()
	{
		if(variant.getVariant() != 4)
		{
			if(type == 0)
				return 0;
			else if(type == 1)
				return 3;
			else if(type > 4)
				return 2;
			else
				return 1;
		}
		else	
		{
			if(!input)
			{
				if(type == 0)
					return 0;
				else
					return 2;
			}
			else
			{
				if(type == 0)
					return 0;
				else if(type == 1)
					return 3;
				else
					return 1;
			}		
		}
	}
	
	public static String getIndex()
	{
		return dropdown[index];
	}
	
	
	public static void setInput(boolean b)
	{
		input = b;
	}
	
	public static void setType(int t)
	{
		type = t;
		// index is derived from the new type, so variant and input must already hold the right
		// values.
		index = index();
	}
	
	public static void setType(String t)
	{
		// The mode name's column in this port's row becomes index, and type() then reads that name
		// back through getType(); a name not in the row gives -1 and getType() then throws
		// ArrayIndexOutOfBoundsException.
		index = ArrayUtils.indexOf(ports[port - 1], t);
		type = type(); 
	}
	
	public static int type()
	{
		if(variant.getVariant() != 4)
			return ArrayUtils.indexOf(config, getType());
		else
		{
			if(index != 2)
				return ArrayUtils.indexOf(inpConfig, getType());
			else
				return ArrayUtils.indexOf(outConfig, getType());
		}		
	}
	
	public static String getType()
	{
		return ports[port - 1][index];
	}
	
	
	/**
	 * A value of 25 selects variant 1 and any other value selects variant 4; getSin() maps back to
	 * 25 or 61.
	 */
	public static void setSin(int s)
	{
		if(s == 25)
			setHardwareVariant(new HardwareVariant(1));
		else
			setHardwareVariant(new HardwareVariant(4));
	}
	
	
	public static int getSin()
	{
		if(variant.getVariant() != 4)
			return 25;
		else
			return 61;
	}
	
	
	/**
	 * Maps a pin number to a port from 1 to 4, leaving port 0 when nothing matches. On variant 4,
	 * pins 1, 13, 25 and 49 are input ports 1 to 4, and pins 91 and 93 are output ports 1 and 2
	 * with input cleared.
	 */
	public static void setPin(int p)
	{
		port = 0;
		input = true;
		
		if(variant.getVariant() != 4)
		{
			if(p == 1)
				port = 1;
			else if(p == 12)
				port = 2;
			else if(p == 23)
				port = 3;
			else if(p == 34)
				port = 4;
		}
		else
		{
			if(p == 1)
				port = 1;
			else if(p == 13)
				port = 2;
			else if(p == 25)
				port = 3;
			else if(p == 49)
				port = 4;
			
			if(port == 0)
			{
				input = false;
				
				if(p == 91)
					port = 1;
				else if(p == 93)
					port = 2;
			}
		}
	}
	
	
	/**
	 * Inverse of setPin. On variants other than 4, port 3 gives 3 * 11 - 10 = 23. On variant 4,
	 * input port 4 gives 5 * 12 - 11 = 49, output port 2 gives 91 + 2 = 93, and output ports above
	 * 2 give 0.
	 */
	public static int getPin()
	{
		if(variant.getVariant() != 4)
			return (port * 11) - 10;
		else
		{
			if(input)
			{
				int pinGroup[] = {1, 2, 3, 5};
				return (pinGroup[port - 1] * 12) - 11;
			}
			else
			{
				if(port > 2)
					return 0;
				else
					return 91 + (2 * (port - 1));
			}
		}
	}
	
	
	// scales the analog input reading, rounded to the nearest integer
	public static String scale(String ai) throws Exception
	{
		// parseInt throws NumberFormatException for non-numeric text; adding 0.5 before floor
		// rounds half up, for example 100 gives 1092.2333 + 0.5 = 1092.73, floored to 1092.
		int value = Integer.parseInt(ai);
		
		return String.valueOf((int)Math.floor(value * 10.922333 + 0.5));
	}
	
	
	/**
	 * When value is 2 (digital output) on variant 4, only ports 1 and 2 have pins (91 and 93), and
	 * ports 3 and 4 give 0; port must be 1 to 4 or the lookup throws.
	 */
	public static int configPin(int port, int value)
	{
		int pin[];
		
		if(General.variant.getVariant() == 4)
		{
			if(value == 2)
				pin = Arrays.copyOf(new int[] {91, 93, 0, 0}, 4);
			else
				pin = Arrays.copyOf(new int[] {1, 13, 25, 49}, 4);
		}
		else
			pin = Arrays.copyOf(new int[] {1, 12, 23, 34}, 4);
		
		return pin[port - 1];
	}
	
	
	/**
	 * Uses the same choice of table as configPin, for example input port 2 on variant 4 gives 24
	 * and port 3 on other variants gives 33.
	 */
	public static int valuePin(int port, int value)
	{
		int pin[];
		
		if(General.variant.getVariant() == 4)
		{
			if(value == 2)
				pin = Arrays.copyOf(new int[] {92, 94, 0, 0}, 4);
			else
				pin = Arrays.copyOf(new int[] {12, 24, 36, 60}, 4);
		}
		else
			pin = Arrays.copyOf(new int[] {11, 22, 33, 44}, 4);
		
		return pin[port - 1];
	}	
}
