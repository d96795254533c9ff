/*
 * Holds the global polling settings and up to 16 poll entries stored as parallel static arrays,
 * and converts each entry to and from a Base64-encoded binary record. The record layout depends on
 * General.appVersion: version 1.4.3 or later appends the port, delay, timeout and tries for each
 * entry, and both fromBase64 and toBase64 must agree on it. set() writes everything into property
 * group 208. setToDefault fills every array, so call it before any entries are loaded.
 */
package com.velnedex.satscada.gui;

import com.velnedex.satscada.common.ApplicationVersion;
import com.velnedex.satscada.common.Properties;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;

public class Poll 
{
    public static final int OK = 0;
    public static final int FAIL = 1;
    public static final int UNKNOWN = 2;

    public static int port;
    public static int interval;
    public static int delay;
    public static int timeout;
    public static int tries;
	public static boolean enableAll;
	/**
	 * Slot i in each of these arrays describes the same poll entry.
	 */
	public static boolean[] enable = new boolean[16];
    public static int[] reg = new int[16];
    public static int[] mstReg = new int[16];
    public static int[] slvReg = new int[16];
    public static int[] numReg = new int[16];
    public static int[] regLen = new int[16];
    public static int[] fc = new int[16];
    public static int[] rtuId = new int[16];
    public static int[] status = new int[16];
    public static int[] pollPort = new int[16];
    public static int[] pollDelay = new int[16];
    public static int[] pollTimeout = new int[16];
    public static int[] pollTries = new int[16];	
    /**
     * Number of records read by the last fromBase64 call.
     */
    public static int length;

    
    /**
     * Reads a big-endian record (ByteBuffer's default order) into slot i: enable byte (1 means
     * on), reg byte, four unsigned shorts, fc byte and rtuId byte, 12 bytes in all, or 22 with the
     * newer fields. More than 16 strings throws ArrayIndexOutOfBoundsException, a short record
     * throws BufferUnderflowException, and slots at length or above keep their old values.
     */
    public static void fromBase64(String[] s) throws Exception
    {    	
    	length = s.length;
    	
    	if(length == 0)
    		return;
    	
        for(int i = 0; i < length; i++)
        {
        	ByteBuffer bb = ByteBuffer.wrap(Base64.decodeBase64(s[i]));
			enable[i] = ((int)bb.get() & 0xFF) == 1;
        	reg[i] = (int)bb.get() & 0xFF;
        	mstReg[i] = (int)bb.getShort() & 0xFFFF;
        	slvReg[i] = (int)bb.getShort() & 0xFFFF;
        	numReg[i] = (int)bb.getShort() & 0xFFFF;
        	regLen[i] = (int)bb.getShort() & 0xFFFF;
        	fc[i] = (int)bb.get() & 0xFF;
        	rtuId[i] = (int)bb.get() & 0xFF;
        	
        	if(General.appVersion.compareTo(new ApplicationVersion(1, 4, 3)) >= 0)
        	{
        		pollPort[i] = (int)bb.get() & 0xFF;
        		// Masking an int with 0xFFFFFFFF leaves it unchanged, so all four bytes are kept
        		// as a signed int.
        		pollDelay[i] = bb.getInt() & 0xFFFFFFFF;
        		pollTimeout[i] = bb.getInt() & 0xFFFFFFFF;
        		pollTries[i] = (int)bb.get() & 0xFF;
        	}
        } 
    }

    /**
     * Writes only slots whose reg is nonzero, so a record's place in the result need not match its
     * slot. A 12-byte record encodes to 16 Base64 characters and a 22-byte one to 32.
     */
    public static String[] toBase64()
    {
    	if(reg.length == 0)
    		return null;
    	
    	ArrayList<String> s = new ArrayList<String>();
    	
        for(int i = 0; i < reg.length; i++)
       		if(reg[i] != 0)
       		{
				ByteBuffer bb = ByteBuffer.allocate(512);
				bb.put((byte)(enable[i] ? 1 : 0));
    			bb.put((byte)reg[i]);
    			bb.putShort((short)mstReg[i]);
    			bb.putShort((short)slvReg[i]);
    			bb.putShort((short)numReg[i]);
    			bb.putShort((short)regLen[i]);
    			bb.put((byte)fc[i]);
    			bb.put((byte)rtuId[i]);
    			
    			if(General.appVersion.compareTo(new ApplicationVersion(1, 4, 3)) >= 0)
    			{
    				bb.put((byte)pollPort[i]);
    				bb.putInt(pollDelay[i]);
    				bb.putInt(pollTimeout[i]);
    				bb.put((byte)pollTries[i]);
    			}
    			
    			// position() after the puts equals the record length; rewind() moves back to 0 so
    			// get(b) copies just the bytes written.
    			byte[] b = new byte[bb.position()];
    			bb.rewind();
    			bb.get(b);
    			s.add(Base64.encodeBase64String(b));
       		}
    	
    	String[] r = new String[s.size()];
    	s.toArray(r);
    	return r;
    }
    
    
    /**
     * Counts the slots with reg above zero, which is the number of entries toBase64 writes
     * whenever reg holds no negative values.
     */
    public static int size()
    {
    	int n = 0;
    	
    	for(int i = 0; i < reg.length; i++)
    		if(reg[i] > 0)
    			n++;
    	
    	return n;
    }
    
    
    /**
     * True only when the master switch is on and at least one entry is enabled.
     */
    public static boolean isEnabled()
    {
    	if(!enableAll)    		
    		return false;
    	
    	for(int i = 0; i < enable.length; i++)
    		if(enable[i])
    			return true;
    	
    	return false;
    }
    
    
    /**
     * True when an enabled entry's poll port is not a serial port according to Serial.isSerial.
     */
    public static boolean usesEthernet()
    {
    	if(!enableAll)    		
    		return false;
    	
    	for(int i = 0; i < enable.length; i++)
    		if(enable[i] && !Serial.isSerial(pollPort[i]))
    			return true;
    	
    	return false;
    }
    
    
    /**
     * Returns an empty set when the master switch is off; entries that share a port add it only
     * once.
     */
    public static Set<Integer> portsUsed()
    {
    	Set<Integer> set = new HashSet<Integer>();
    	
    	if(!enableAll)    		
    		return set;
    	
    	for(int i = 0; i < enable.length; i++)
    		if(enable[i])
    			set.add(pollPort[i]);
    	
    	return set;
    }

    
	public static void setToDefault()
	{
    	port = 1;
    	interval = 100;   
    	delay = 10;   
    	timeout = 5;
    	tries = 3;
    	enableAll = true;
    	length = 0;
    	Arrays.fill(enable, false);
    	Arrays.fill(reg, 0);
    	Arrays.fill(mstReg, 100);
    	Arrays.fill(slvReg, 1);
    	Arrays.fill(numReg, 1);
    	Arrays.fill(regLen, 1);
    	Arrays.fill(fc, 0);
    	Arrays.fill(rtuId, 1);
    	Arrays.fill(pollPort, 1);
    	Arrays.fill(pollDelay, 10);
    	Arrays.fill(pollTimeout, 10);
    	Arrays.fill(pollTries, 3);
    	Arrays.fill(status, UNKNOWN);
	}


	/**
	 * Writes items 7 to 12 (global settings), item 13 (the record count) and one item per record
	 * from 20 upward, so three records fill items 20 to 22 and set item 13 to "3". Items 14 and 15
	 * are added only for a serial port, and item 1 only when isEnabled() is true.
	 */
	public static void set(Properties p)
	{
		p.add(208, 7, String.valueOf(port));
		p.add(208, 8, String.valueOf(interval));
		p.add(208, 9, String.valueOf(delay));
		p.add(208, 10, String.valueOf(timeout));
		p.add(208, 11, String.valueOf(tries));
		p.add(208, 12, 
			enableAll ? "true" : "false", "boolean");
		
		if(Serial.isSerial(port))
		{
			// Serial.baudRate[port] is a position in Config.baud, so the actual baud rate is sent,
			// not its index.
			p.add(208, 14, 
				String.valueOf(Config.baud[Serial.baudRate[port]]));
			p.add(208, 15, 
				String.valueOf(Serial.parity[port]));
		}
		
		String[] s = Poll.toBase64();
		p.add(208, 13, String.valueOf(s.length));
		
		for(int i = 0; i < s.length; i++)
			p.add(208, 20 + i, s[i], "data");
		
		if(Poll.isEnabled())
			p.add(208, 1, "true", "boolean");
	}
}
