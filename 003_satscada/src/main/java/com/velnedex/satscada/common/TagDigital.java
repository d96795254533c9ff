/*
 * A digital point: adds labels for states 0 and 1 and an aval byte to Tag, maps reg to 1xxxx
 * status or plain coil addresses, and uses that address as its destination. Like the analog tag,
 * it converts to and from a Base64 binary record. fromBase64 and toBase64 share that field order,
 * and the layout depends on Tag.index and Tag.version.
 */
package com.velnedex.satscada.common;

import java.nio.ByteBuffer;

import org.apache.commons.codec.binary.Base64;

public class TagDigital extends Tag {
	
	public String state0="OFF";
	public String state1="ON";
	public int aval=0;
	
	public TagDigital() {
	}
	
	public TagDigital (Boolean input) {
		super(input);
	}
	
	public TagDigital (TagDigital tag) {
		input=tag.input;
		name=tag.name;
		reg=tag.reg;
		alarm=tag.alarm;
		enable=tag.enable;
		delay=tag.delay;
		value=tag.value;
		
		state0=tag.state0;
		state1=tag.state1;
		aval=tag.aval;
		isAlarm=tag.isAlarm;
		sup=tag.sup;
		itag=tag.itag;
	}
	
	/**
	 * A value of 1 gives the state1 label and 0 gives state0; NaN or any other value gives an
	 * empty string.
	 */
	public String getUnits() {
		if (value == 1)
			return state1;
		else if (value == 0)
			return state0;
		return "";
	}
	/**
	 * Input reg 201 gives 10201, and output reg 3 stays 3.
	 */
	public int getReg() {
		if (input)
			return reg+10000; //input
		else 
			return reg; //output
	}
	
	public int getDst() {
		return getReg();
	}
	
	/**
	 * Either direction accepts reg 1 to 4 and 100 to 131, while only inputs also accept 5 and 200
	 * to 247.
	 */
	public boolean isValid() { 
		if (reg > 0 && reg < 5) { /* 4 digital output on SART1 */
			return true;
		} else if (reg > 99 && reg < 132) { /* 32 digital output on DRTU */
			return true;
		} else if (input && reg == 5) {
			return true;
		} else if (input && reg > 199 && reg < 248) /* 48 digital inputs on SART1 & DRTU */
			return true;
		
		return false;
	}

	public int getType() {
		if (input)
			return Tag.DIN;
		return Tag.DOUT;
	}

	public String toString() {
		if (Double.isNaN(value))
			return "";
		return String.format("%.0f", value);
	}
	
	/**
	 * The record is big-endian: a 16-byte name, an itag only when index is set, the reg, two
	 * 4-byte state labels, an enable byte, an aval byte, a 2-byte delay, a sup byte and, when
	 * version is above 0, an isAlarm byte. Unlike the analog record, it has no destination word.
	 */
	public void fromBase64(String s) throws Exception {
		ByteBuffer bb=ByteBuffer.wrap(Base64.decodeBase64(s));
		
		byte[] b = new byte[16];
		bb.get(b);
		name = new String(b).trim().replaceAll("[^a-zA-Z0-9 ._-]","");
		if (index)
			itag= bb.getShort() & 0xFFFF;	
		reg = bb.getShort() & 0xFFFF;

		b=new byte[4];
		bb.get(b);
		state0 = new String(b).trim();
		
		b=new byte[4];
		bb.get(b);
		state1 = new String(b).trim();

		// Only a byte of exactly 1 reads as true, so a stored 2 reads as false.
		enable = (bb.get() & 0xFF) == 1;
		aval = bb.get() & 0xFF;
		delay = bb.getShort() & 0xFFFF;
		sup = (bb.get() & 0xFF) == 1;
		
		if (Tag.version > 0)
			isAlarm = (bb.get() & 0xFF) == 1;
		else
			isAlarm = enable;

	}
	
	/**
	 * Mirrors fromBase64 field for field. Labels are padded to 4 bytes, and a longer label would
	 * move later fields; isStateValid checks that 4-character limit.
	 */
	public String toBase64() {
		ByteBuffer bb = ByteBuffer.allocate(4096);
		
		if (name.length() == 0)
			return "";

		bb.put(String.format("%-16s", name.trim()).getBytes());
		if (index)
			bb.putShort((short)itag);
		bb.putShort((short)reg);	
		
		bb.put(String.format("%-4s", state0.trim()).getBytes());
		bb.put(String.format("%-4s", state1.trim()).getBytes());

		bb.put((byte)(enable ? 1 : 0));
		bb.put((byte)(aval));
		bb.putShort((short) delay);
		bb.put((byte)(sup ? 1 : 0));
		
		if (Tag.version > 0)
			bb.put((byte)(isAlarm ? 1 : 0));
			
		if (bb.position() == 0)
			return "";
		
		byte b[] = new byte[bb.position()];
		bb.rewind();
		bb.get(b);
		
		return Base64.encodeBase64String(b);
	}
	
	@Override
	public String getRegType() {
		if (input)
			return "Status";
		return "Coil";
	}

	public boolean isStateValid() {
		boolean sn0=state0.isEmpty() || (state0.length() <= 4 && state0.matches("[a-zA-Z0-9 ._-]*"));
		boolean sn1=state1.isEmpty() || (state1.length() <= 4 && state1.matches("[a-zA-Z0-9 ._-]*"));
		return sn0 && sn1;
	}
}
