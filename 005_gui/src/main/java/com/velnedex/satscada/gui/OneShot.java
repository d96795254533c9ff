/*
 * Holds the one-shot settings as shared static fields; setToDefault disables them, with port 1,
 * delay 10 and interval 1.
 */
package com.velnedex.satscada.gui;

public class OneShot 
{
	public static boolean enable;
	public static int port;
	public static boolean invert;
	public static int delay;
	public static int interval;
	
	public static void setToDefault()
	{
		enable = false;
		port = 1;
		invert = false;
		delay = 10;
		interval = 1;
	}
}
