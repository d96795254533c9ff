/*
 * Encodes and decodes numeric ports: the ten-thousands digit is a channel from 1 to 3, the
 * thousands digit selects sat, cell, satcell, IP, LEO or callout, and the last three digits are
 * the device number. port builds the list of ports a device uses from these same parts.
 */
package com.velnedex.satscada.common;

import java.util.ArrayList;

public class SatCell {
	
	public static final int SAT=0;
	public static final int CELL=1;
	public static final int SATCELL=2;
	public static final int IP=3;
	public static final int LEO=4;
	public static final int CALLOUT=5;
	
	public static final int NONE=-1;
	
	/**
	 * For example, 21005/10000 gives channel 2, while LEO or callout ports such as 4005 or 5005
	 * give 0 and throw.
	 */
	public static int channel(int port) throws Exception {
		int c = port/10000;
		if (c >= 1 && c <= 3)
			return c;
		throw new Exception("Invalid channel number");
	}
	
	public static int device(int port) throws Exception {
		int d=port%1000;
		if (d == 0)
			throw new Exception("Invalid device number");
		return d;
	}
	
	/**
	 * Ports 4xxx and 5xxx return LEO or CALLOUT directly. Otherwise the thousands digit is used,
	 * so 21005 gives 21, then 1, which is CELL. A digit of 4 or more above 10000, such as 14005,
	 * yields NONE.
	 */
	public static int satcell(int port) throws Exception {
		int s=(port/1000);
		if (s == 4 || s == 5)
			return s;
		s = s%10;
		if (s < 4)
			return s;
		return NONE;
	}
	
	/**
	 * Every device gets callout 5000+d and IP ports on channels 1 and 2, and sat, cell and both
	 * each add one port per channel. Device 7 with sat only gives 5007, 13007, 23007, 10007, 20007
	 * and 30007.
	 */
	public static ArrayList<Integer> port (int device, boolean sat, boolean cell, boolean leo) throws Exception {
		if (device < 1  || device > 999)
			throw new Exception("Invalid device number");
		ArrayList<Integer> list;
		list=new ArrayList<Integer>();
		if (leo)
			list.add(4000+device);
		list.add(5000+device);
		list.add(13000+device);
		list.add(23000+device);
		
		if (sat) {
			list.add(10000+device);
			list.add(20000+device);
			list.add(30000+device);	
		}
		
		if (cell) {
			list.add(11000+device);
			list.add(21000+device);
			list.add(31000+device);
		}
		
		if (sat && cell) {
			list.add(12000+device);
			list.add(22000+device);
			list.add(32000+device);
		}
		
		return list;
	}

	/**
	 * The same ports without LEO, as an array.
	 */
	public static int[] port (int device, boolean sat, boolean cell) throws Exception {
		return port(device, sat, cell, false).stream().mapToInt(Integer::intValue).toArray();
	}

}
