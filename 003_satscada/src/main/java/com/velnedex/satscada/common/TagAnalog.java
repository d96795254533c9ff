/*
 * An analog point: adds units, raw-to-engineering scaling, alarm limits and a register word format
 * to Tag, and maps reg to 3xxxx input or 4xxxx holding addresses. It packs its whole setup into a
 * fixed-order Base64 binary record and back. fromBase64 and toBase64 must keep the same field
 * order, and both depend on the static Tag.index and Tag.version flags.
 */
package com.velnedex.satscada.common;

import java.nio.ByteBuffer;

import org.apache.commons.codec.binary.Base64;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TagAnalog extends Tag {
	public String units="";
	public int scaling=0;
	public int deci=0;
	public int almType=0;
	public float loRaw=0, hiRaw=0;
	public float loEng=0, hiEng=0;
	public float lo=0, hi=0;
	public int digits=1;
	public int format=0;
	
	
	private static final Logger logger = LogManager.getLogger();
	
	public TagAnalog() {
		super();
	}
	
	public TagAnalog (Boolean input) {
		super(input);
	}
	
	/**
	 * Copies fields one by one, so a field added here or in Tag needs a line here too; range and
	 * change are not copied.
	 */
	public TagAnalog (TagAnalog tag) {
		input=tag.input;
		name=tag.name;
		reg=tag.reg;
		alarm=tag.alarm;
		almType=tag.almType;
		enable=tag.enable;
		delay=tag.delay;
		value=tag.value;
		
		units=tag.units;
		scaling=tag.scaling;
		deci=tag.deci;
		loRaw=tag.loRaw;
		hiRaw=tag.hiRaw;
		loEng=tag.loEng;
		hiEng=tag.hiEng;
		lo=tag.lo;
		hi=tag.hi;
		digits=tag.digits;
		format=tag.format;
		
		isAlarm=tag.isAlarm;
		sup=tag.sup;
		itag=tag.itag;
	}
		
	public String getUnits() {
		return units;
	}
	
	public final static int R16U=0;
	public final static int R16S=1;
	public final static int R32UM=2;
	public final static int R32UI=3;
	public final static int R32SM=4;
	public final static int R32SI=5;
	public final static int R16X2FPM=6;
	public final static int R16X2FPI=7;
	public final static int R32FPM= 8;
	public final static int R32FPI= 9;
	
	public final static int ALM_OFF=0;
	public final static int ALM_RANGE=1;
	public final static int ALM_CHANGE=2;

	@Override
	public int getReg() {
		if (input)
			return 30000+reg; /* 4 analog input SART1 */
		else 
			return 40000+reg; /* 8 analog output SART1 */
	}
	
	/**
	 * Maps a SART1 or DRTU register to its SART2 slot, spaced two apart for the first and third
	 * ranges: reg 3 gives (3-1)*2+50=54, reg 12 gives 72 and reg 105 gives 310. Other regs pass
	 * through unchanged, and then 30000 or 40000 is added by direction.
	 */
	@Override
	public int getDst () {
		int dst = reg;
		if (reg > 0 && reg < 8) /* 4 analog input SART1 -> analog output SART2 */
			dst=(reg-1)*2 + 50;
		else if (reg > 9 && reg < 20) /* 8 analog output SART1 -> analog output SART2 */
			dst=reg + 60;
		else if (reg > 99 && reg < 132) /* 32 analog output DRTU -> analog output SART2 */
			dst=(reg-100)*2+300;
		if (input)
			return dst+30000; /* 4 analog inputs SART1 */
		else
			return dst+40000;
	}
	
	/**
	 * Inputs accept reg 1 to 4 and outputs 5 to 43; regs 100 to 131 and 200 are accepted in either
	 * direction.
	 */
	@Override
	public boolean isValid() {
		if (input && reg > 0 && reg < 5) /* 4 analog input on SART1  */
			return true;
		else if (!input && reg > 4 && reg < 44) /* 8 analog output on SART1 */ 
			return true;
		else if (reg > 99 && reg < 132) /* 32 analog output on DRTU */
			return true;
		else if (reg ==200) /* generic analog output wan interface */
			return true;
		return false;
	}
	
	/**
	 * Gives the register words a value takes: 1 for the 16-bit formats, 2 for the 32-bit and float
	 * formats, and 0 for an unknown format code.
	 */
	public int getWords() {
		switch (format) {
		case R16U:
		case R16S: 
			return 1;
		case R32UM: 
		case R32UI:
		case R32SM:
		case R32SI:
		case R16X2FPM:
		case R16X2FPI:
		case R32FPI:
		case R32FPM: return 2;
		}
		return 0;
	}
	
	public int getType() {
		if (input)
			return Tag.AIN;
		return Tag.AOUT;
	}

	/**
	 * digits sets the decimal places, so 3.14159 with digits 2 gives 3.14 in the default locale; a
	 * NaN value gives an empty string.
	 */
	public String toString() {
		if (Double.isNaN(value))
			return "";
		return String.format("%."+digits+"f", value);
	}
	
	/**
	 * The record is big-endian: a 16-byte name, a 2-byte itag only when index is set, a 2-byte
	 * reg, a 2-byte destination that is skipped, 6-byte units, four format bytes, four floats for
	 * the raw and engineering ranges, an alarm type byte, lo and hi floats, a 2-byte delay, a sup
	 * byte, and an isAlarm byte only when version is above 0. Input that is too short throws
	 * BufferUnderflowException.
	 */
	public void fromBase64(String s) throws Exception {
		ByteBuffer bb=ByteBuffer.wrap(Base64.decodeBase64(s));
		
		byte[] b = new byte[16];
		bb.get(b);	
		// Strips characters outside the allowed name set, so the result passes the character test
		// in isNameValid.
		name = new String(b).trim().replaceAll("[^a-zA-Z0-9 ._-]","");  
		if (index)
			itag = bb.getShort() & 0xFFFF;	
		reg = bb.getShort() & 0xFFFF;
		bb.getShort();
		
		b=new byte[6];
		bb.get(b);
		units = new String(b).trim();
		
		digits = bb.get() & 0xFF;
		format = bb.get() & 0xFF;
		scaling = bb.get() & 0xFF;
		deci = bb.get() & 0xFF;
		loRaw = bb.getFloat();
		hiRaw = bb.getFloat();
		loEng = bb.getFloat();
		hiEng = bb.getFloat();
		almType = bb.get() & 0xFF;
		// Any nonzero alarm type enables the tag, and with version 0 isAlarm copies this too.
		if (almType == 0)
			enable = false;
		else
			enable = true;
		lo = bb.getFloat();
		hi = bb.getFloat();
		delay = bb.getShort() & 0xFFFF;
		sup = (bb.get() & 0xFF) == 1;
			
		if (Tag.version > 0)
			isAlarm = (bb.get() & 0xFF) == 1;
		else
			isAlarm = enable;
	}
	
	/**
	 * Writes the same layout fromBase64 reads, but fills the destination slot from getDst(). Only
	 * the bytes written into the 4096-byte buffer are encoded, and a blank name gives an empty
	 * string.
	 */
	public String toBase64() {
		if (name.length() == 0)
			return "";

		ByteBuffer bb = ByteBuffer.allocate(4096);
		
		// %-16s pads a short name with spaces to 16 bytes; a longer one is written whole and moves
		// every later field, so names are expected to pass isNameValid first.
		bb.put(String.format("%-16s", name.trim()).getBytes());
		if (index)
			bb.putShort((short)itag);
		bb.putShort((short)reg);	
		bb.putShort((short) getDst());
		
		bb.put(String.format("%-6s", units.trim()).getBytes());
		bb.put((byte) digits);
		bb.put((byte) format);
		bb.put((byte) scaling);
		bb.put((byte) deci);
		bb.putFloat(loRaw);
		bb.putFloat(hiRaw);
		bb.putFloat(loEng);
		bb.putFloat(hiEng);
		bb.put((byte) (almType));
		bb.putFloat(lo);
		bb.putFloat(hi);
		bb.putShort((short) delay);
		if (sup)
			bb.put((byte) 1);
		else 
			bb.put((byte) 0);
		
		if (Tag.version > 0) {
			if (isAlarm) {
				bb.put((byte) 1);
			} else {
				bb.put((byte) 0);
			}
		}
		if (bb.position() == 0)
			return "";

		logger.trace(" bb.position "+bb.position());
		byte b[] = new byte[bb.position()];
		bb.rewind();
		bb.get(b);
		
		return Base64.encodeBase64String(b);
	}

	@Override
	public String getRegType() {
		if (input)
			return "Input"; /* 4 analog inputs SART1 */
		return "Holding";
	}

	public boolean isUnitsValid() {
		if (units.isEmpty())
			return true;
		// Empty units are allowed; otherwise up to 6 characters, the width of the units field.
		return units.length() <= 6 && units.matches("[a-zA-Z0-9 ._-]*");
	}
}
